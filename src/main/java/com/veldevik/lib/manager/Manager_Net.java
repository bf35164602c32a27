/*
 * Provides a lazily created singleton that checks connectivity, sends form parameters to a server,
 * downloads images into an app directory and decodes them scaled down, and trims cache
 * directories. Connect_Server first calls Connect_Network, creates the shared pooled client in
 * Manager_Static.HTTP_CLIENT through getThreadSafeClient on first use, and returns either the
 * response body or an error-code string. Download_Bitmap builds a local file path with
 * getDownloadPath and tries SafeDecodeBitmapFile on it. Only when that gives null does it fetch
 * the URL with its own client, save the bytes and decode again. The two ManageFileCache overloads
 * delete files by count or by age.
 */
package com.veldevik.lib.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.veldevik.lib.VeldevikLog;
import com.veldevik.lib.object.Data_Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 네트워크 매니저 클래스
 * 
 */
public class Manager_Net {

	/**
	 * Holds the single instance that getInstance creates on its first call and returns on every
	 * later call.
	 */
	private static Manager_Net mNetInstance;

	public static Manager_Net getInstance() {
		if (mNetInstance == null) {
			mNetInstance = new Manager_Net();
		}

		return mNetInstance;
	}

	/**
	 * Gives true only when there is an active network and its type is Wi-Fi, mobile or WiMAX; any
	 * other type, or no active network, gives false.
	 */
	public Boolean Connect_Network(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			int networkType = cManager.getActiveNetworkInfo().getType();
			if (networkType == ConnectivityManager.TYPE_WIFI
					|| networkType == ConnectivityManager.TYPE_MOBILE
					|| networkType == ConnectivityManager.TYPE_WIMAX) {
				return true;
			}

		}
		return false;
	}

	/**
	 * 데이터 Connector.
	 * 
	 * @param method
	 *            POST or GET
	 * @param url
	 *            주소
	 * @param params
	 *            데이터
	 * @return 성공 시 응답 본문, 실패 시 오류 코드
	 */
	public String Connect_Server(Context context, String url,
			List<Data_Request> params, String method) {
		// Starts as ERROR_NETWORK and is replaced in the catch blocks, so callers tell success
		// from failure only by comparing the returned string with the Manager_Static error
		// constants.
		String Error_Code = Manager_Static.ERROR_NETWORK;

		// With no usable network, ERROR_NETWORK is returned without attempting the request.
		if (Connect_Network(context) == false) {
			return Error_Code;
		}

		try {

			// Created once and kept in a static field, so every later call reuses the same client
			// and its connection pool.
			if (Manager_Static.HTTP_CLIENT == null) {
				Manager_Static.HTTP_CLIENT = getThreadSafeClient();
			}

			// make request
			List<NameValuePair> request_params = new ArrayList<NameValuePair>();
			// With null params no pairs are sent; a GET then goes to the URL followed by a bare
			// "?".
			if (params != null) {
				Manager_Util.DevLog("COONECT URL : " + url);

				for (int i = 0; i < params.size(); i++) {
					request_params.add(new BasicNameValuePair(params.get(i).name,
							params.get(i).value));
					Manager_Util.DevLog("COONECT PARAM : " + params.get(i).name
							+ ", " + params.get(i).value);
				}
			}

			HttpResponse httpResponse = null;
			
			// Any method other than exactly "POST" is sent as GET. A null method throws inside the
			// try and returns ERROR_SERVER.
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				httpPost.setHeader("Accept-Charset", HTTP.UTF_8);
				httpPost.setEntity(new UrlEncodedFormEntity(request_params, HTTP.UTF_8));
				
				httpResponse = Manager_Static.HTTP_CLIENT.execute(httpPost);
			} else {
				// Form-encodes the pairs, e.g. [("id","7"),("q","a b")] becomes "id=7&q=a+b", and
				// the request goes to url?id=7&q=a+b.
				String str_params = URLEncodedUtils.format(request_params, "utf-8");
				HttpGet httpGet = new HttpGet(url+"?"+str_params);
				
				httpResponse = Manager_Static.HTTP_CLIENT.execute(httpGet);
			}
			
			// Only status 200 with a non-null entity returns the body. Every other status, and any
			// other failure, returns ERROR_SERVER; another status's body is consumed first, which gives
			// its connection back to the shared pool.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// response
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity == null) {
					throw new Exception();
				} else {
					return EntityUtils.toString(httpEntity, HTTP.UTF_8);
				}
			} else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new Exception();
			}

		} catch (UnknownHostException e) {
			// Only an unknown host maps to ERROR_TIMEOUT; other I/O failures, including socket
			// timeouts, fall to the generic catch and give ERROR_SERVER.
			VeldevikLog.e(String.format("ERROR_TIMEOUT : %1$s", e.getMessage()));
			Error_Code = Manager_Static.ERROR_TIMEOUT;
		} catch (Exception e) {
			VeldevikLog.e(String.format("ERROR_SERVER : %1$s", e.getMessage()));
			Error_Code = Manager_Static.ERROR_SERVER;
		}

		return Error_Code;
	}

	/**
	 * ManageFileCache - 파일 캐시관리
	 * 
	 * @param DIR_PATH
	 *            캐시 파일 PATH
	 * @param MAX_COUNT
	 *            같은 디렉토리에 최대 파일 개수
	 */
	public void ManageFileCache(String DIR_PATH, int MAX_COUNT) {
		try {
			// Each pass deletes the file with the oldest modification time until at most MAX_COUNT
			// remain. A missing directory makes listFiles return null, and the exception is
			// swallowed.
			while (true) {

				File[] files = new File(DIR_PATH).listFiles();
				if (files.length <= MAX_COUNT) {
					break;
				} else {
					// Starting at Long.MAX_VALUE means the first file always becomes a candidate;
					// the strict comparison keeps the earlier file in list order when times tie.
					// Example: MAX_COUNT 3 with 5 files takes two passes, deleting the two oldest.
					long lastModifiedTime_1st = Long.MAX_VALUE;
					File toDelete = null;

					for (int i = 0; i < files.length; i++) {
						if (lastModifiedTime_1st > files[i].lastModified()) {
							lastModifiedTime_1st = files[i].lastModified();
							toDelete = files[i];
						}
					}

					if (toDelete != null) {
						toDelete.delete();
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 캐시 파일 삭제 다운로드한지 일주일이 지난 파일은 삭제
	 * 
	 * @param DIR_PATH
	 *            캐시 파일 PATH
	 */
	public void ManageFileCache(String DIR_PATH) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			long beforeOneWeek = calendar.getTimeInMillis();
			Manager_Util.DevLog("delete file1 : " + beforeOneWeek);

			// Files whose modification time is strictly earlier than seven calendar days before
			// now are deleted. A missing directory gives a null array, and the resulting exception
			// is swallowed.
			File[] files = new File(DIR_PATH).listFiles();
			for (int i = 0; i < files.length; i++) {
				File toDelete = null;
				Manager_Util.DevLog("delete file2 : " + files[i].lastModified());
				if (beforeOneWeek > files[i].lastModified()) {
					toDelete = files[i];
				}
				if (toDelete != null) {
					toDelete.delete();
					Manager_Util.DevLog(" 삭제 ");
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Bitmap 다운로드 처리
	 * */
	final int IMAGE_MAX_SIZE = 1024;
	/**
	 * The *_ERROR sides are used for a second decode after OutOfMemoryError and are half the
	 * normal ones; the _S pair replaces the normal pair when isSmallSize is true.
	 */
	final int IMAGE_MAX_SIZE_ERROR = 512;
	final int IMAGE_MAX_SIZE_S = 256;
	final int IMAGE_MAX_SIZE_S_ERROR = 128;

	public Bitmap Download_Bitmap(Context context, String imageUrl,
			String savePath, boolean isSmallSize) {
		Bitmap result = null;
		int maxthumSize = IMAGE_MAX_SIZE;
		int maxthumSizeError = IMAGE_MAX_SIZE_ERROR;

		if (isSmallSize) {
			maxthumSize = IMAGE_MAX_SIZE_S;
			maxthumSizeError = IMAGE_MAX_SIZE_S_ERROR;
		}

		if (imageUrl == null || imageUrl.length() == 0 || savePath == null
				|| savePath.length() == 0) {
			return result;
		}

		savePath = getDownloadPath(context, savePath)
				+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		savePath = savePath.replaceAll("\\?", "");

		// Bitmap 생성 시도
		result = SafeDecodeBitmapFile(savePath, maxthumSize,
				maxthumSizeError);

		if (result == null) { // 로컬에 파일이 없거나 만든다 오류 발생시 다시 다운 로드
			// Uses a fresh client for each download rather than the shared pooled one in
			// Manager_Static.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(imageUrl);
			
			InputStream is = null;

			HttpResponse getResponse = null;
			try {
				getResponse = client.execute(getRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// A non-200 status returns null and leaves any previously saved file untouched.
				if (getResponse.getStatusLine().getStatusCode() != 200) {
					return null;
				}

				final HttpEntity getResponseEntity = getResponse
						.getEntity();
				if (getResponseEntity != null) {

					try {
						is = getResponseEntity.getContent();

						FileOutputStream fos;
						File target = new File(savePath);

						fos = new FileOutputStream(target);

						// Copies the body to the file in 1024-byte chunks until read returns 0 or
						// -1.
						byte[] buffer = new byte[1024];
						int count = 0;
						InputStream inputStream = new FlushedInputStream(
								is);

						try {
							while ((count = inputStream.read(buffer)) > 0) {
								fos.write(buffer, 0, count);
							}
							fos.flush();
							fos.close();

							result = SafeDecodeBitmapFile(savePath,
									maxthumSize, maxthumSizeError);
							if (result == null) {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;

								// The response stream is already drained, so the bounds come from
								// the file it was saved to.
								BitmapFactory.decodeFile(savePath, opts);

								// Example with maxthumSize 1024 and a 4000x3000 image: 12,000,000
								// >= 1,048,576; 1024/4000 = 0.256, log base 0.5 is about 1.97,
								// which rounds to 2, giving inSampleSize 4 and a 1000x750 decode.
								if ((opts.outHeight * opts.outWidth) >= (maxthumSize * maxthumSize)) {
									double img_scale = ((maxthumSize) / (double) Math
											.max(opts.outHeight,
													opts.outWidth));
									img_scale = Math.log(img_scale)
											/ Math.log(0.5);
									opts.inSampleSize = (int) Math
											.round(img_scale);
									opts.inSampleSize = (int) Math.pow(2,
											opts.inSampleSize);
								}

								opts.inJustDecodeBounds = false;
								// Sends the same request again and decodes straight from the new
								// stream with the sample size just computed.
								getResponse = client.execute(getRequest);
								if (getResponse.getStatusLine()
										.getStatusCode() != 200) {
									return null;
								}

								final HttpEntity getResponseEntity_temp = getResponse
										.getEntity();
								if (getResponseEntity_temp != null) {
									InputStream is_temp = null;
									try {
										is_temp = getResponseEntity_temp
												.getContent();

										result = BitmapFactory
												.decodeStream(
														new FlushedInputStream(
																is_temp),
														null, opts);
									} catch (OutOfMemoryError oom2) {
										// oom
										double img_scale = (double) (maxthumSizeError / 2)
												/ (double) Math
														.max(opts.outHeight,
																opts.outWidth);
										// Aims at half of maxthumSizeError, e.g. 512/2 = 256
										// against a 4000-pixel side: 0.064 gives about 3.97, which
										// rounds to 4, so inSampleSize 16 and about 250 pixels on
										// the long side.
										img_scale = Math
												.log(img_scale)
												/ Math.log(0.5);
										opts.inSampleSize = (int) Math
												.round(img_scale);
										opts.inSampleSize = (int) Math
												.pow(2,
														opts.inSampleSize);

										opts.inJustDecodeBounds = false;

										// The failed decode consumed part of the body, so the
										// request is sent again for the retry.
										is_temp.close();
										is_temp = client.execute(getRequest).getEntity().getContent();
										result = BitmapFactory
												.decodeStream(
														new FlushedInputStream(
																is_temp),
														null,
														opts);
									} catch (Exception e) {
									} finally {
										// Closing the stream and consuming the entity gives the
										// connection back even when decoding failed.
										if (is_temp != null) {
											is_temp.close();
										}
										getResponseEntity_temp
												.consumeContent();
									}
								}
							}
						} catch (Exception e) {
							// 저장이나 디코딩 중 오류가 나면 받은 파일 삭제
							if (target.exists()) {
								target.delete();
							}
							fos.close();
						}

					} catch (Exception e) {
					} finally {
						if (is != null) {
							is.close();
						}

						// Consumes whatever is left of the first response body after the file copy
						// and decode attempts.
						getResponseEntity.consumeContent();
					}
				}

			} catch (IllegalStateException e) {
				// Aborting releases the request's connection; result keeps whatever value it had
				// when the exception was raised.
				getRequest.abort();
			} catch (Exception e) {
				getRequest.abort();
			}

			Manager_Util.DevLog("Downlaod_Bitmap(HTTP) : " + imageUrl);
		} else {
			Manager_Util.DevLog("Downlaod_Bitmap(FILE) : " + imageUrl);
		}

		return result;
	}

	// 파일하나만 가져와서 Bitmap 변환
	Bitmap SafeDecodeBitmapFile(String strFileName, int maxthumSize,
			int maxthumSizeError) {
		// Returns null when the file does not exist; otherwise it reads only the bounds first and
		// picks a power-of-two inSampleSize so that the longer side lands near maxthumSize.
		File file = new File(strFileName);
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strFileName, opts);

			// The test compares area, not the longer side: with maxthumSize 1024 a 2000x100 image
			// has area 200,000 < 1,048,576 and decodes at full size. A 1100x1000 image passes but
			// gets 1024/1100 = 0.93, an exponent near 0.1 that rounds to 0, so inSampleSize is 1.
			if ((opts.outHeight * opts.outWidth) >= (maxthumSize * maxthumSize)) {
				double img_scale = (double) maxthumSize
						/ (double) Math.max(opts.outHeight, opts.outWidth);
				img_scale = (Math.log(img_scale) / Math.log(0.5));
				opts.inSampleSize = (int) Math.round(img_scale);
				opts.inSampleSize = (int) Math.pow(2, opts.inSampleSize);
			}

			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			opts.inDither = true;

			try {
				try {
					return BitmapFactory.decodeFile(strFileName, opts);
				} catch (OutOfMemoryError e) {
					// Same formula with the smaller side, e.g. maxthumSize 256 with 1000x800 first
					// gives inSampleSize 4 (250x200), and the 128 retry gives 1000/128 = 7.8, an
					// exponent near 2.97 that rounds to 3, so inSampleSize 8.
					double img_scale = (double) maxthumSizeError
							/ (double) Math.max(opts.outHeight, opts.outWidth);
					img_scale = (Math.log(img_scale) / Math.log(0.5));
					opts.inSampleSize = (int) Math.round(img_scale);
					opts.inSampleSize = (int) Math.pow(2, opts.inSampleSize);

					opts.inJustDecodeBounds = false;

					opts.inPurgeable = true;
					opts.inDither = true;

					return BitmapFactory.decodeFile(strFileName, opts);
				}
			} catch (Exception e) {
				// Only Exception is caught here; an OutOfMemoryError from the retry is an Error,
				// so it propagates to the caller.
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Wraps streams handed to BitmapFactory.decodeStream so that skip keeps going until n bytes
	 * are skipped or the end is reached.
	 */
	class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the inner skip makes no progress, reading one byte tells the end of stream
				// apart from a stall. Example: n = 100 with inner skips of 60 and then 0 reads one
				// byte, giving 61, then loops for the remaining 39.
				if (bytesSkipped == 0L) {
					int by = read();
					if (by < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Uses the app's external files directory when storage is mounted, else internal files. subDir
	 * is appended directly, so it needs a leading "/": "img" gives ".../filesimg/". The directory
	 * is created if missing, and the returned path always ends with "/".
	 */
	public String getDownloadPath(Context context, String subDir) {
		String downloadpath = null;
		final String LnDir = "/";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			downloadpath = context.getExternalFilesDir(null).getAbsolutePath()
					+ subDir + LnDir;
		else
			downloadpath = context.getFilesDir().getAbsolutePath() + subDir
					+ LnDir;

		File dirFile = new File(downloadpath);
		if (!dirFile.exists())
			dirFile.mkdirs();
		return downloadpath;
	}
	
	
	// 여러 스레드에서 함께 쓰는 HttpClient 생성
	public DefaultHttpClient getThreadSafeClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, so URLs with other schemes
        // cannot be executed by this client.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
		// The same 30-second value serves as both connect timeout and socket read timeout.
		Integer CONNECTION_TIMEOUT = 30 * 1000;
		Integer CONNECTION_POOL = 30;
		
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECTION_TIMEOUT);
		// 30 connections in total and 30 per route, so a single host can have up to 30 requests in
		// flight at once.
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, CONNECTION_POOL);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(CONNECTION_POOL));
		// Turning off expect-continue makes POST bodies go out without waiting for a 100 response.
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // The thread-safe manager lets the one shared client serve several threads. A connection
        // returns to the pool only after its entity is consumed, which is why Connect_Server
        // consumes non-200 bodies.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(ccm, params);
    }
	
	
}
