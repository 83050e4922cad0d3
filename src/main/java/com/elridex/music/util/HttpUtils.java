/*
 * Wraps Apache HttpClient for GET and POST requests and turns responses into streams or strings.
 * connectNetByGet, connectNetByPost and requestByPost each store their response in the
 * httpResponse field, which getInputStream then reads, so getInputStream must follow one of them
 * on the same instance. requestByPost takes its client from HttpClientFactory and maps status
 * codes to the app's exceptions, while the other two build a new DefaultHttpClient per call.
 */
package com.elridex.music.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elridex.music.exception.KmusicCredentialsException;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.exception.KmusicParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类
 */
public class HttpUtils {
	/**
	 * Shared by all calls on this instance; each request replaces the response.
	 */
	private HttpEntity entity;
	private HttpResponse httpResponse;

	/**
	 * 判断网络是否通畅
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Counts a network when isAvailable says it could connect, not only when it is connected,
		// unlike DeviceUtil.isNetworkAvailable, which requires CONNECTED.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] result = connectivityManager.getAllNetworkInfo();
		if (result != null) {
			for (NetworkInfo res : result) {
				if (res.isAvailable()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Http Get方式链接
	 * 
	 * @param path
	 *            网络链接
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public HttpResponse connectNetByGet(String path)
			throws IllegalStateException, IOException {

		HttpGet httpRequest = new HttpGet(path);
		// Allows 5 s to connect and 10 s waiting for data.
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置连接链接时间
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		// 设置连接读取数据时间
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		HttpClient httpClient = new DefaultHttpClient(httpParams);

		httpResponse = httpClient.execute(httpRequest);
		return httpResponse;
	}

	/**
	 * Http Post方式链接
	 * 
	 * @param path
	 * @param params
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public HttpResponse connectNetByPost(String path,
			List<NameValuePair> params) throws IllegalStateException,
			IOException {
		HttpPost request = new HttpPost(path);
		// No timeouts are set on this client, so the library defaults apply.
		HttpClient client = new DefaultHttpClient();

		request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		httpResponse = client.execute(request);
		return httpResponse;
	}

	/**
	 * 获取InputStream流
	 * 
	 * @throws Exception
	 */
	public InputStream getInputStream() throws Exception {

		// Needs a prior request on this instance. Any status other than 200 returns null instead
		// of the body.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			entity = httpResponse.getEntity();
			return entity.getContent();
		} else {
			return null;
		}
	}

	/**
	 * 将InputStream流转化为String
	 */
	public String getStringFromURL(InputStream inputStream) {
		// Lines are joined without their line breaks and decoded with the platform default
		// charset. Returns null on a read failure.
		String str = "";
		StringBuffer stringBuffer = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			String inputString = null;
			while ((inputString = reader.readLine()) != null) {
				stringBuffer.append(inputString);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		str = stringBuffer.toString();
		return str;
	}
	
	public String requestByPost(String uri, List<NameValuePair> nameValuePair)
			throws IllegalStateException, IOException,
			KmusicCredentialsException, KmusicParseException,
			KmusicException {
		HttpPost post = new HttpPost(uri);
		HttpClient client = HttpClientFactory.getHttpClient();
		// Expired connections kept by the factory client are closed before this request reuses it.
		client.getConnectionManager().closeExpiredConnections();
		post.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
		httpResponse = client.execute(post);
		// 200 returns the body decoded by EntityUtils. For 401, 404 and any other code, the body
		// is consumed to release the connection, then an exception carrying the status line is
		// thrown; 401 throws the credentials exception.
		switch (httpResponse.getStatusLine().getStatusCode()) {
		case 200:
			try {
				return EntityUtils.toString(httpResponse.getEntity());
			} catch (ParseException e) {
				throw new KmusicParseException(e.getMessage());
			}
		case 401:
			httpResponse.getEntity().consumeContent();
			throw new KmusicCredentialsException(httpResponse.getStatusLine()
					.toString());
		case 404:
			httpResponse.getEntity().consumeContent();
			throw new KmusicException(httpResponse.getStatusLine().toString());
		default:
			httpResponse.getEntity().consumeContent();
			throw new KmusicException(httpResponse.getStatusLine().toString());
		}

	}

}
