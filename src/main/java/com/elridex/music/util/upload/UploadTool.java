/*
 * Sends a POST whose body is a byte range of a local file and returns the response body as text.
 * The constructor builds one pooled, thread-safe HTTP client and a shared context from the static
 * timeouts and connection limits, so each instance reuses connections across calls. post attaches
 * a CustomFileEntity and the given headers, runs the request with that context and reads the reply
 * line by line.
 */
package com.elridex.music.util.upload;

import com.elridex.music.exception.KmusicException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class UploadTool {
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_TIMEOUT = 120 * 1000;
	private static final int DEFAULT_CONNECT_TIMEOUT = 60 * 1000;

	private static int maxConnections = DEFAULT_MAX_CONNECTIONS;
	private static int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
	private static int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	private final DefaultHttpClient httpClient;
	private final HttpContext httpContext;

	public UploadTool() {
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, socketTimeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
		// The pool-wide cap uses the default constant, while the per-route cap uses
		// maxConnections; both are 10 here.
		ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Requests to http and https URLs on their default ports are both served from this one
		// pool.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		// The synchronized wrapper lets one context be passed to requests made from several
		// threads.
		httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		httpClient = new DefaultHttpClient(manager, httpParams);

	}

	public String post(String urlStr, String filePath, Map<byte[], byte[]> headers, long start, long end, long totalLen, CustomFileEntity.ProgressListener progressListener) throws KmusicException {

		// Sets the cookie policy on the client's shared parameters, so it applies to every later
		// request from this instance, not only this one.
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

		HttpPost httppost = new HttpPost(urlStr);

		// A null path sends the POST with no body; otherwise the content type is set to an empty
		// string.
		if (filePath != null) {
			CustomFileEntity fileEntity = new CustomFileEntity(filePath, "", start, end, progressListener);
			httppost.setEntity(fileEntity);
		}

		// headers must not be null; each key and value is decoded with the platform default
		// charset.
		for(Iterator<Map.Entry<byte[], byte[]>> iterator = headers.entrySet().iterator(); iterator.hasNext(); ) {

			Map.Entry<byte[], byte[]> entry = iterator.next();
			httppost.addHeader(new String(entry.getKey()), new String(entry.getValue()));
		}

		HttpResponse response;

		StringBuilder builder = new StringBuilder();

		try {
			response = httpClient.execute(httppost, httpContext);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				// Lines are joined without their line separators.
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
			}
			else {
				response.getEntity().consumeContent();
				// This exception is caught by the block below, as is any I/O failure, so the
				// caller gets an empty string and no exception.
				throw new KmusicException("服务器返回状态码：" + responseCode);
			}
		}
		catch (Exception e) {

			// The failure shows up only in the stack trace; the builder keeps whatever was read
			// before it.
			e.printStackTrace();
		}

		return builder.toString();
	}
}
