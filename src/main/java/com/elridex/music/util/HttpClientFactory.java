/*
 * Lazily builds one pooled HttpClient that all callers share. The getter is synchronized, so
 * concurrent first calls still create only one client.
 */
package com.elridex.music.util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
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

/**
 * 共享的Http客户端：一个线程安全的连接池，供所有请求同时使用
 */
public class HttpClientFactory {
	/**
	 * The same limit is used per route and in total, so a single host can take all 10 pooled
	 * connections.
	 */
	private static final int MAX_CONNECTIONS = 10;
	private static final int SOCKET_TIMEOUT = 30 * 1000;
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			// In the connection-manager params this timeout is how long a request waits for a free
			// pooled connection, here 30 s.
			ConnManagerParams.setTimeout(httpParams, SOCKET_TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(MAX_CONNECTIONS));
			ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);
			// Read timeout of 30 s per socket and 10 s to establish a connection.
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Maps each URL scheme to its socket factory and default port; a URL with any other
			// scheme has no registered factory.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The thread-safe manager is what lets requests on different threads use the one
			// client at the same time.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		}
		return httpClient;
	}
}
