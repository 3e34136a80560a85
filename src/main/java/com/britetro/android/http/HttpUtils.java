/*
 * Static helpers for HTTP calls over Apache HttpClient. createHttpClient builds a fresh client
 * with 20-second timeouts, HTTP and HTTPS schemes, retries and no connection reuse, and every
 * request method makes its own client. doPost and doPostByteArray send a form or raw body and pass
 * the response to an OnHttpRequestListener by status. getResponse adds HttpParamBuilder.build() to
 * the URL for a GET, and getString reads that response as text. Scheme names, the charset and log
 * prefixes come from stringTable, which the static initializer at the bottom fills. requestCount
 * and Logger.toastCount each step the other up under a condition.
 */
package com.britetro.android.http;

import android.text.TextUtils;

import com.britetro.android.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * http访问返回
 */
public class HttpUtils {
	/**
	 * Increased in getResponse only when Logger.toastCount is non-zero; createHttpClient in turn
	 * increases Logger.toastCount only when this is non-zero.
	 */
	public static int requestCount = 0;

	public static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		
		// Limit on how long to wait for a pooled connection (20000 ms), apart from the socket read
		// and connect timeouts set below.
		ConnManagerParams.setTimeout(params, 20000);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean());
		HttpConnectionParams.setStaleCheckingEnabled(params, false);//可能影响性能，是否关闭
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setTcpNoDelay(params, true);//收发包
		// Socket buffer of 8 * 1024 = 8192 bytes.
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpClientParams.setRedirecting(params, true);
		try {
			// The user agent comes from a system property named by stringTable[5]; any exception
			// is swallowed so that the client is still built.
			HttpProtocolParams.setUserAgent(params, System.getProperty(stringTable[5]));
		} catch (Exception e) {
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets on port 80 and SSL sockets on port 443, under the scheme names
		// stringTable[4] and stringTable[2].
		schemeRegistry.register(new Scheme(stringTable[4], PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme(stringTable[2], SSLSocketFactory.getSocketFactory(), 443));
		
		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, params);
		
		// Retries a request up to 5 times on I/O failure, including requests that were already
		// sent.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));

		// No connection is kept for reuse, so each request opens its own connection.
		httpClient.setReuseStrategy(new NoConnectionReuseStrategy());
		httpClient.setRedirectHandler(new DefaultRedirectHandler());
		
		if (requestCount != 0)
			Logger.toastCount++;

		return httpClient;
	}
	
	/**
	 * post方式访问<br>
	 * 回调会运行在子线程中，需要自己实现切换到UI线程做操作(runOnUiThread)
	 * @param url 链接
	 * @param params POST的参数
	 * @param listener 结果监听
	 * @throws IOException
	 */
	public static void doPost(String url, HttpParamBuilder params, final OnHttpRequestListener listener) throws IOException {
		DefaultHttpClient httpClient = createHttpClient();

		HttpPost httpPost = new HttpPost(url);
		
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf sends a null value as the text "null".
			postDatas.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		// The form body is encoded with the charset stringTable[6].
		httpPost.setEntity(new UrlEncodedFormEntity(postDatas, stringTable[6]));
		
		// execute blocks, so the listener runs on the thread that called doPost; HttpClient
		// consumes the entity after the handler returns, so the body must be read inside the
		// callback.
		httpClient.execute(httpPost, new ResponseHandler<Void>() {
			@Override
			public Void handleResponse(HttpResponse response) throws IOException {
				if (response == null) {
					if (listener != null) {
						listener.onFail(response);
						return null;
					}
				}
				// Only status 200 counts as success; any other code, 204 included, goes to onFail.
				// With a null listener nothing is told.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (listener != null)
						listener.onSuccess(response);
				} else {
					if (listener != null)
						listener.onFail(response);
				}
				return null;
			}
		});
	}
	
	/**
	 * post方式访问<br>
	 * 回调会运行在子线程中，需要自己实现切换到UI线程做操作(runOnUiThread)
	 * @param url 链接
	 * @param bytes 字节数组参数
	 * @param listener 结果监听
	 * @throws IOException
	 */
	public static void doPostByteArray(String url, byte[] bytes, final OnHttpRequestListener listener) throws IOException {
		DefaultHttpClient httpClient = createHttpClient();

		HttpPost httpPost = new HttpPost(url);
		// The raw bytes are the whole body, and no content type is set here.
		httpPost.setEntity(new ByteArrayEntity(bytes));
		httpClient.execute(httpPost, new ResponseHandler<Void>() {
			@Override
			public Void handleResponse(HttpResponse response) throws IOException {
				if (response == null) {
					if (listener != null) {
						listener.onFail(response);
						return null;
					}
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (listener != null)
						listener.onSuccess(response);
				} else {
					if (listener != null)
						listener.onFail(response);
				}
				return null;
			}
		});

		// Runs after execute has returned and the handler has finished, and closes this client's
		// connections.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * 直接得到返回的HttpResponse
	 * @param url 链接
	 * @param params 参数
	 * @throws IOException
	 */
	public static HttpResponse getResponse(String url, HttpParamBuilder params) throws IOException {
		// A null or empty URL is rejected with a NullPointerException whose message is
		// stringTable[0].
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException(stringTable[0]);
		}

		// A null params gives an empty map, so build() returns an empty query.
		if (params == null) {
			params = new HttpParamBuilder();
		}

		StringBuilder urlBuilder = new StringBuilder(url);
		// The separator is added only when the URL does not already end with it.
		if (!url.endsWith("")) {
			urlBuilder.append("");
		}
		urlBuilder.append(params.build());

		url = urlBuilder.toString();
		Logger.log(stringTable[3] + url);

		HttpGet get = new HttpGet(url);
		DefaultHttpClient httpClient = createHttpClient();
		// The response comes back unread, so the caller must consume its entity.
		HttpResponse httpResponse = httpClient.execute(get);
		if (Logger.toastCount != 0)
			requestCount++;
		return httpResponse;
	}
	
	/**
	 * 得到String类型的返回数据
	 * @param url 链接
	 * @param params 参数
	 */
	public static String getString(String url, HttpParamBuilder params) {
		try {
			HttpResponse response = getResponse(url, params);
			// For a non-200 status the code is logged and the method falls through to return "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), stringTable[6]);
			} else {
				Logger.log(stringTable[1] + response.getStatusLine().getStatusCode() + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Seven strings, indexed 0 to 6, for the methods above; class initialization finishes before
	 * any of those methods runs.
	 */
	private static final String[] stringTable;
	static {
		// two packed segments; each XOR-encoded chunk is followed by the length of the next one
		String[] strings = new String[7];
		int count = 0;
		String[] segments = { "", "" };
		// Length of the first chunk in each segment.
		char[] firstLengths = { 12, 10 };
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			int start = 0;
			char segmentLength = firstLengths[segment];
			while (true) {
				// Chunk layout: with a first length of 12, the chunk is [0, 12), the char at 12
				// gives the next length L, and the next chunk is [13, 13 + L).
				char[] chars = data.substring(start, start + segmentLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					// Same seven-step XOR cycle as in HttpParamBuilder, but with different mask
					// values.
					switch (i % 7) {
					case 0:
						mask = 88;
						break;
					case 1:
						mask = 110;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 51;
						break;
					default:
						mask = 93;
						break;
					}
					chars[i] = (char) (mask ^ chars[i]);
				}
				strings[count++] = new String(chars).intern();
				int next = start + segmentLength;
				// A segment ends when the next position reaches its length; no length char follows
				// the last chunk.
				if (next >= data.length()) {
					break;
				}
				segmentLength = data.charAt(next);
				start = next + 1;
			}
		}

		stringTable = strings;
	}
}
