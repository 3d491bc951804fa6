package com.garlano.workpool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlano.workpool.bean.ApiResponse;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's HTTP: whether the device is online, and GET or form POST returning code and body.
 */
public class WebInterface {

	private static final int TIMEOUT = 30000;

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static ApiResponse doPost(String url, List<BasicNameValuePair> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	public static ApiResponse doGet(String url) throws Exception {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("GET");
		return read(connection);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static ApiResponse read(HttpURLConnection connection) throws Exception {
		ApiResponse apiResponse = new ApiResponse();
		try {
			apiResponse.code = connection.getResponseCode();
			InputStream in = apiResponse.code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				in.close();
			}
			apiResponse.response = out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
		return apiResponse;
	}
}
