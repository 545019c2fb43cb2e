/*
 * Blocking HTTP helper. It opens a connection with a 5 s connect timeout and a 10 s read timeout.
 * When a body is given, it writes it form-encoded as UTF-8, which turns the request into a POST.
 * It then reads the whole response and decodes it as UTF-8.
 */
package com.lanletro.update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {
	/** GET url，返回内容；失败时抛出异常 */
	public static String getContent(String url) throws Exception {
		return getContent(url, null);
	}

	/** post不为null时把它作为表单POST到url，否则GET url，返回内容；失败时抛出异常 */
	public static String getContent(String url, String post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (post != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream o = conn.getOutputStream();
				o.write(post.getBytes("UTF-8"));
				o.close();
			}
			// HttpURLConnection throws here for status codes of 400 and above, so callers receive
			// those as exceptions.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs whether reading succeeds or throws, so the connection is released in both cases
			// while errors still reach the caller.
			conn.disconnect();
		}
	}
}
