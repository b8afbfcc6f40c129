/*
 * Opens an HTTP GET with 15-second connect and read timeouts and returns the body stream, which
 * the caller must close. HttpURLConnection.getInputStream() throws an IOException for error status
 * codes.
 */
package com.lantetix.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a GET request and returns the answer body.
 */
public final class HttpHelper {
	private static final int TIMEOUT = 15000;

	public static InputStream openStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		return conn.getInputStream();
	}
}
