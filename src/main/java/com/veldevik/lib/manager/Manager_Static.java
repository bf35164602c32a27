package com.veldevik.lib.manager;

import org.apache.http.impl.client.DefaultHttpClient;

public class Manager_Static {
    
	public static final boolean 					ISLOG 					= false;									// 로그 사용 유무
	/**
	 * Error codes are strings, so compare them with equals.
	 */
	public static final String						ERROR_TIMEOUT			= "0000";									// 타임 아웃 에러 케이스
	public static final String						ERROR_NETWORK			= "2457";									// 네트워크 에러 케이스
	public static final String						ERROR_SERVER			= "5758";									// 서버 에러 케이스
	
	public static DefaultHttpClient					HTTP_CLIENT;
	
};
