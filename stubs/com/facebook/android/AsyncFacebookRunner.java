/*
 * Stand-in for the Facebook SDK's asynchronous Graph runner, written for this app's callers. Each
 * request is a plain HTTP GET of <graph URL><graphPath>?access_token=<token> on its own thread;
 * the graph URL is the system property facebook.graph.url, the real Graph address by default.
 */
package com.facebook.android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {

	private static final String GRAPH_URL_PROPERTY = "facebook.graph.url";
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Calls listener.onComplete with the response body off the UI thread, the Graph's error body
	 * too; a request that gets no reply is only logged.
	 */
	public void request(final String graphPath, final BaseRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(get(graphPath), null);
				} catch (IOException e) {
					Log.e("AsyncFacebookRunner", "Request " + graphPath + " failed", e);
				}
			}
		}.start();
	}

	private String get(String graphPath) throws IOException {
		String url = System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com/")
				+ graphPath + "?access_token="
				+ URLEncoder.encode(facebook.getAccessToken(), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
