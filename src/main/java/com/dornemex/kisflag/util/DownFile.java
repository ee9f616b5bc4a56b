/*
 * Downloads a URL to a file on a new thread for each call and reports through the caller's
 * Handler, so messages are handled on that Handler's thread. Progress goes out after every chunk.
 * Success sends the done message and then the finished message; failure sends only the done
 * message.
 */
package com.dornemex.kisflag.util;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.dornemex.kisflag.common.Const;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件，通过 handler 报告：Const.HAND_DOING(119) 进度文字，HAND_DONE(120) 结束（关闭进度框），
 * HAND_THEEAD(121) 下载完成
 */
public class DownFile {

	private Handler handler;

	private ProgressBar progressBar;

	/**
	 * progressBar 可为 null，不为 null 时同时显示下载百分比
	 */
	public DownFile(Handler handler, ProgressBar progressBar) {
		this.handler = handler;
		this.progressBar = progressBar;
	}

	public void downFile(final String url, final String savePath) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength is -1 when the server gives no length, and the percent then
					// stays 0.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(savePath);
					byte[] buf = new byte[8192];
					int n, done = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// Example: total 200000 and done 50000 give 25.
						int percent = total > 0 ? done * 100 / total : 0;
						if (progressBar != null)
							progressBar.setProgress(percent);
						send(Const.HAND_DOING, "已下载 " + percent + "%");
					}
					out.close();
					in.close();
					conn.disconnect();
					// HAND_DONE comes first on both paths, so it always closes the progress box,
					// and only HAND_THEEAD marks success.
					send(Const.HAND_DONE, null);
					send(Const.HAND_THEEAD, null);
				} catch (Exception e) {
					e.printStackTrace();
					send(Const.HAND_DONE, null);
				}
			}
		}.start();
	}

	private void send(int what, Object obj) {
		handler.sendMessage(Message.obtain(handler, what, obj));
	}
}
