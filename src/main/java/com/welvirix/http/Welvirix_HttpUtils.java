package com.welvirix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvirix.utils.Welvirix_Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helpers for the Welvirix HTTP calls
 */
public final class Welvirix_HttpUtils {

	/**
	 * Creates the HttpClient shared by all calls. Its pooled connection manager lets requests run
	 * from several threads at once.
	 * 
	 * @return the shared HttpClient
	 */
	public static DefaultHttpClient createHttpClient() {
		return new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	/**
	 * Builds the address of a call: the server url, the path and the parameters as a URL-encoded
	 * query.
	 * 
	 * @param path
	 *            path of the call, such as "/v1/user/info"
	 * @param params
	 *            parameters of the call
	 * @return the full address of the call
	 */
	public static String generateUriWithParams(final String path, final HashMap<String, String> params) {
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (final Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return Welvirix_Constants.getServerUrl() + path + "?" + URLEncodedUtils.format(pairs, "UTF-8");
	}

	/**
	 * @param context
	 *            the service context
	 * @return true when the active network is connected
	 */
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
