/*
 * Copies the body of an HTTP response into a file on the calling thread. Set the listeners first,
 * then call download. It opens the connection, creates the parent folders, and copies the body in
 * 8 KB chunks, sending a progress update whenever the whole percent changes. At the end, exactly
 * one of the error or complete listeners is told: any exception goes to the error listener, and a
 * finished copy goes to the complete listener along with the File.
 */
package com.taldario.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a path on the calling thread, telling its listeners each new whole percent,
 * the end (with the file) or the error.
 */
public class DownloadManagerAsync {
	public interface OnDownloadCompleteListener {
		void onDownloadComplete(DownloadManagerAsync manager, Object result);
	}

	public interface OnDownloadUpdateListener {
		void onDownloadUpdate(DownloadManagerAsync manager, int percent);
	}

	public interface OnDownloadErrorListener {
		void onDownloadError(DownloadManagerAsync manager, Exception e);
	}

	private OnDownloadCompleteListener completeListener;
	private OnDownloadUpdateListener updateListener;
	private OnDownloadErrorListener errorListener;

	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
		completeListener = listener;
	}

	public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
		updateListener = listener;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		errorListener = listener;
	}

	public void download(String url, String path) {
		File file = new File(path);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength gives -1 when the server sends no length, and every update then
			// reports 0.
			int total = conn.getContentLength();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long done = 0;
				// Starting last at -1 makes the first chunk always send an update, even when it is
				// at 0 percent.
				int last = -1;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					// done is a long, so done * 100 cannot overflow for large files; for example,
					// total 200000 and done 8192 give 819200 / 200000 = 4.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last && updateListener != null) {
						updateListener.onDownloadUpdate(this, percent);
					}
					last = percent;
				}
			} finally {
				// The try-with-resources closes both streams before this finally runs.
				conn.disconnect();
			}
		} catch (Exception e) {
			if (errorListener != null) {
				errorListener.onDownloadError(this, e);
			}
			// The return skips the complete listener after an error.
			return;
		}
		if (completeListener != null) {
			completeListener.onDownloadComplete(this, file);
		}
	}
}
