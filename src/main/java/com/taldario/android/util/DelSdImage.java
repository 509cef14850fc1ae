/*
 * Deletes image files in one directory by matching each file name against the last path segment of
 * given paths or URLs. delPath runs on the caller's thread and deletes every file not named in the
 * list. delPathByAsycn runs on an AsyncTask and deletes only the files that are named. findPath
 * reports whether a named file is present. The directory is static, so the most recently
 * constructed instance decides which directory all of these use, including the static findPath.
 */
package com.taldario.android.util;

import android.os.AsyncTask;

import java.io.File;

public class DelSdImage {
	static File mDirectory;
	String[] delPath;
	String path;

	/**
	 * 清除文件夹数据
	 * 
	 * @param path 图片所在文件夹
	 */
	public DelSdImage(String path) {
		this.path = path;
		mDirectory = new File(path);
	}

	public void delPath(String[] delPath) {

		if (mDirectory.exists()) {
			mDirectory.mkdirs();
			File[] files = mDirectory.listFiles();

			for (int i = 0; i < files.length; i++) {
				boolean needdel = true;

				for (int y = 0; y < delPath.length; y++) {
					String filesName = files[i].getName();
					String imageName = getImageName(delPath[y]);
					if (filesName.equals(imageName)) {
						needdel = false;
					}
				}
				// 没有就删除
				if (needdel) {
					files[i].delete();
				}
			}
		}
	}

	public static boolean findPath(String path) {
		String imageName = getImageName(path);
		if (mDirectory.exists()) {
			mDirectory.mkdirs();
			File[] files = mDirectory.listFiles();

			for (int i = 0; i < files.length; i++) {
				String filesName = files[i].getName();
				if (filesName.equals(imageName)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Returns the text after the last "/", or the whole string when there is none: "a/b/c.jpg"
	 * gives "c.jpg", and "a/b/" gives "".
	 */
	private static String getImageName(String url) {
		String substring = url;
		int indexOf = url.lastIndexOf("/") + 1;
		if (indexOf != 0) {
			substring = url.substring(indexOf);
		}
		return substring;
	}

	public void delPathByAsycn(String[] delPath) {
		// The list reaches the background task through this field, which doInBackground reads only
		// when it runs.
		this.delPath = delPath;
		DelSdTask ds = new DelSdTask();
		ds.execute();
	}

	private class DelSdTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (mDirectory.exists()) {
				mDirectory.mkdirs();
				File[] files = mDirectory.listFiles();

				for (int i = 0; i < files.length; i++) {
					boolean needdel = false;
					for (int y = 0; y < delPath.length; y++) {
						String filesName = files[i].getName();
						String imageName = getImageName(delPath[y]);
						if (filesName.equals(imageName)) {
							needdel = true;
						}
					}
					// 在列表中就删除
					if (needdel) {
						files[i].delete();
					}
				}
			}

			return null;
		}
	}
}
