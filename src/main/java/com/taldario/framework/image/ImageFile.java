/*
 * Keeps a directory of cached image files on external storage. Construction records the names
 * already in the directory into mFileNameSet, creating the directory if it is absent, and then
 * trims it. getImage decodes a named file and refreshes its modification time, so files read
 * recently sort later under FileLastModifSort and outlast the oldest-first deletion in
 * removeCache. A file that fails to decode is deleted when read.
 */
package com.taldario.framework.image;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.taldario.android.util.DdUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 从本地取图
 */

public class ImageFile {
	/**
	 * 缓存所需的SD卡最小剩余空间
	 * **/
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	/**
	 * 缓存分配空间
	 * **/
	private static final int CACHE_SIZE = 5;
	/**
	 * 默认缓存时间
	 * **/
	private static final long mTimeDiff = 1000 * 60 * 60 * 24 * 5;
	/**
	 * 是否清理丢过缓存
	 * **/
	public Boolean isClear = true;
	/**
	 * 目录缓存容器
	 * **/
	public Set<String> mFileNameSet = new HashSet<String>();
	/**
	 * File转换
	 */
	private int MB = 1024 * 1024;// 用于计算1MB.

	public ImageFile(String path) {
		getDirList(path);
		removeCache(path);
	}

	/**
	 * 
	 * 描述获取文件夹文件方法
	 * 
	 * @param filePath
	 *            文件地址
	 * **/
	public Set<String> getDirList(String filePath) {
		File mDir = new File(filePath);
		try {
			if (!mDir.exists()) {
				mDir.mkdirs();
			} else {
				String[] filelist = mDir.list();
				for (String content : filelist) {
					mFileNameSet.add(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFileNameSet;
	}

	/**
	 * 获取图片
	 * 
	 * @param filePath
	 *            文件所在目录
	 * @param fileName
	 *            文件名称
	 * **/
	public Bitmap getImage(String filePath, String fileName) {
		File file = new File(filePath, fileName);
		if (file.exists()) {
			Bitmap bitmap = DdUtil.localBitmap(file.getAbsolutePath());
			if (bitmap != null) {
				// 修改图片更新时间
				updateFileTime(file.getAbsolutePath());
				return bitmap;
			} else {
				// 若无法读取该图片，则把本地图片文件删除
				file.delete();
			}
		}
		return null;
	}

	/**
	 * 
	 * 描述若存储的空间太小，移除存储的文件
	 * 
	 * @param dirPath
	 *            文件所在目录
	 * */
	public boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// listFiles gives null when the directory is missing or unreadable, which counts as
		// nothing to trim.
		if (files == null) {
			return true;
		}

		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return false;
		}
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}

		// 目录大小超过 CACHE_SIZE * MB 或者sdcard 剩余空间小于
		// FREE_SD_SPACE_NEEDED_TO_CACHE 时清理
		try {

			// Trimming runs when the files total more than 5 MB (CACHE_SIZE * MB bytes), or when
			// the free space reported by DdUtil.getFreeSpaceOnSd falls below 10.
			if (dirSize > CACHE_SIZE * MB
					|| FREE_SD_SPACE_NEEDED_TO_CACHE > DdUtil
							.getFreeSpaceOnSd()) {
				// Deletes roughly 40% of the files plus one, oldest first. With 10 files,
				// (int)(4.0 + 1) = 5 are removed; with a single file, that one file is removed.
				int removeFactor = (int) ((0.4 * files.length) + 1);// 约40%
				// 按修改时间排序，最旧的在前
				Arrays.sort(files, new FileLastModifSort());
				Log.i("ImageFileCache", "清理缓存文件");
				for (int i = 0; i < removeFactor; i++) {
					// 删除选择的文件
					files[i].delete();
				}
			}
		} catch (Exception e) {
		}
		// The result tells whether free space stays above CACHE_SIZE after any trimming; the
		// constructor ignores it.
		if (DdUtil.getFreeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 描述移除过期的文件
	 * 
	 * @param dirPath
	 *            文件所在目录
	 * @param filename
	 *            文件名称
	 * */
	public void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		long currentTime = System.currentTimeMillis();
		// mTimeDiff is 5 days in milliseconds, 432,000,000. The time refresh in getImage resets
		// this age.
		if (currentTime - file.lastModified() > mTimeDiff) {
			Log.i("ImageFileCache", "Clear some expiredcache files ");
			file.delete();
		}
	}

	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 
	 * 按最后修改时间升序排序
	 * */
	private class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}
}
