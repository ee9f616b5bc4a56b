/*
 * Reads a whole HTTP GET response into a string on the calling thread.
 */
package com.dornemex.kisflag.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的 HTTP 请求，须在后台线程调用
 */
public class KDHttp {

	/**
	 * GET url，返回响应内容（UTF-8）
	 */
	public static String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			// Decoding once at the end keeps intact a multi-byte character that was split between
			// two reads.
			return out.toString("UTF-8");
		} finally {
			// disconnect also runs when reading throws.
			conn.disconnect();
		}
	}
}
