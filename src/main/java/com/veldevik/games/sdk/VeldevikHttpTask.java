package com.veldevik.games.sdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 서버 HTTP 요청 작업을 처리하는 클래스
 * 
 */
public class VeldevikHttpTask extends AsyncTask<String, Void, String> {

	/**
	 * 
	 * URL 타입<br>
	 * <br>
	 * type은 URL의 타입을 구분하는 값 <br>
	 * 
	 */
	public enum UrlType {

		/** 
		 * 기본값 
		 */
		type_url_none,

		/**
		 *  초기화(주소) 
		 */
		type_url_init
	};

	/**
	 * 접속 주소
	 */
	private String _url = "";

	/**
	 * 호출 방식
	 */
	private String _method = "";

	/**
	 * 변수
	 */
	private String _parameter = "";

	private UrlType _type = UrlType.type_url_none;

	/**
	 * This runs on a background thread. An exception or a non-200 status returns an empty string,
	 * never null.
	 */
	@Override
	protected String doInBackground(String... params) {
		StringBuffer sBuffer = new StringBuffer();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(this._url);
			Veldevik.log("task -> " + this._url);
			conn = (HttpURLConnection) url.openConnection();

			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);

			conn.setRequestMethod(this._method); // 호출 방식 설정 (GET / POST)
			conn.setDoInput(true); // InputStream으로 서버로 부터 응답을 받겠다는 의미
			// Output is on for POST only: with it on, the platform sends a GET as a POST.
			conn.setDoOutput(this._method.equals("POST")); // OutputStream으로 POST 데이터를 넘겨주겠다는 의미

			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");

			if (this._method.equals("POST")) {
				// OutputStream으로 POST 데이터를 넘겨주겠다는 의미
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());

				osw.write(this._parameter);
				osw.flush();

				Veldevik.log("test1 : " + this._parameter);
			}

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 연결 성공하면
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					// Each line gets a trailing "\n", including the last one.
					sBuffer.append(line + "\n");
				}

				br.close();
			}
			conn.disconnect();

		}
		catch (Exception e) {
			// A failure part way still releases the connection and its streams.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// end of doInBackground
		return sBuffer.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null ) {
			Veldevik.log("tesk result -> " + result);
		}

		// Only the init type is handed on, and it needs an existing session.
		if (this._type == UrlType.type_url_init) {
			Veldevik.getCurrentSession().responseVeldevik(result);
		}
		super.onPostExecute(result);
	}

	protected void send(UrlType type, String url, String param, String method) {
		this._type = type;

		this._url = url;
		this._parameter = param;
		this._method = method;

		// An AsyncTask instance runs only once, so each request needs a new task object.
		this.execute("");
	}

}
