package com.cysanix.smarttouch.sem.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.cymetor.utils.LOG;

/**
 * HTTP client of the SEMS, OTA and rights servers. It sends the app key as the "appKey" header
 * (when given) and a JSON body as UTF-8, and returns the reply text, also for an error status,
 * since the SEMS error block comes in that body. It throws nothing: any failure returns null,
 * which the callers treat as an empty response. The setting NetworkFeatures.SERVER_URL_PROPERTY, when
 * set, replaces the scheme, host and port of every URL.
 */
public class Network {

	private static final int TIMEOUT = 30 * 1000;

	/**
	 * GET
	 */
	public static String getServerMessage(String url, String appKey) {
		return getServerMessage(url, appKey, null, "GET");
	}

	/**
	 * POST jsonBody
	 */
	public static String getServerMessage(String url, String appKey, String jsonBody) {
		return getServerMessage(url, appKey, jsonBody, "POST");
	}

	public static String getServerMessage(String url, String appKey, String jsonBody, String method) {
		LOG.info(">> getServerMessage()");
		LOG.info("++ url : [%s]", url);
		LOG.info("++ method : [%s]", method);

		String server = System.getProperty(NetworkFeatures.SERVER_URL_PROPERTY);
		if (server != null && url != null) {
			url = server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			if (appKey != null) {
				conn.setRequestProperty("appKey", appKey);
			}

			if (jsonBody != null) {
				byte[] body = jsonBody.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			LOG.info("++ status : [%s]", status);

			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return null;
			}
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					reply.write(buf, 0, n);
				}
				return reply.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LOG.error(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
