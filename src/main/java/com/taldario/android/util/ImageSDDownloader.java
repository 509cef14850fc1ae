/*
 * Stores downloaded images as files named after the last segment of their URL, and hands decoded
 * bitmaps to callers and callback interfaces. The constructor picks the directory: the given path
 * for type "sd", otherwise the app's files directory. It then fills mFileNameSet from that
 * directory's listing; downloadFile adds each newly saved name and clearDir empties the set.
 * downloadBitmap is the shared path: a known name is decoded from disk, an unknown one is fetched
 * first, and each decoded result is remembered in weakReference. downloadAsync answers on the
 * calling thread for a known name with a non-null view, and otherwise runs BitmapDownloaderTask,
 * whose onPostExecute feeds sHardBitmapCache, the caller's map and the callbacks.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageSDDownloader {

	public static String TAG = "ImageSDDownloader";
	int mImageHeight;
	int mImageWidth;
	Activity activity;
	/**
	 * Names of files present in mPath, checked by downloadAsync and downloadBitmap to choose
	 * between reading from disk and downloading. It is a synchronized set because downloadFile
	 * adds to it on BitmapDownloaderTask threads.
	 */
	Set<String> mFileNameSet;
	/**
	 * Static, so each new instance overwrites it for all the others. onPostExecute parses it after
	 * dropping its last two characters, and fitSizeImg logs it on OutOfMemoryError.
	 */
	static String mem;// 可用内存
	public String mPath;
	File mDirectory;
	String type;
	/**
	 * bitmaps, position and url hold the arguments of the most recent downloadAsync call, and each
	 * BitmapDownloaderTask copies them when it is created.
	 */
	Map<Integer, Bitmap> bitmaps;
	int position;
	String url;
	IloadingEnd loadingend;
	INetCallBack iNetCallBack;
	IdownloadAsyncCallBack idownloadAsyncCallBack;
	/**
	 * Maps a file name to a weakly held bitmap. downloadBitmap fills it on task threads while
	 * downloadAsync reads it on the caller's thread, so every access locks on the map.
	 */
	HashMap<String, WeakReference<Bitmap>> weakReference;
	BitmapCacheManager manager;

	private static final int IO_BUFFER_SIZE = 4 * 1024;

	public ImageSDDownloader(String path, int ImageWidth, int ImageHeight,
			Activity activity, String type, IloadingEnd loadingend,
			INetCallBack inetcallback) {
		mFileNameSet = Collections.synchronizedSet(new HashSet<String>());
		// Any type but "sd" keeps its files where downloadFile writes them, in the app's private
		// files area.
		this.mPath = "sd".equals(type) ? path : activity.getFilesDir().getPath() + "/";
		this.loadingend = loadingend;
		this.iNetCallBack = inetcallback;
		manager = BitmapCacheManager.instance();
		this.type = type;
		this.mImageWidth = ImageWidth;
		this.activity = activity;
		// Sampled once here; the memory checks in onPostExecute read this stored text rather than
		// a fresh value.
		mem = DdUtil.getAvailMemory(activity);
		this.mImageHeight = ImageHeight;
		mDirectory = new File(mPath);
		try {
			// A missing directory is created; an existing one seeds mFileNameSet, so images saved
			// in earlier runs are read from disk instead of being downloaded again.
			if (!mDirectory.exists()) {
				mDirectory.mkdirs();
			} else {
				// If mPath exists but is not a directory, list() returns null and the loop's
				// NullPointerException is caught below, leaving the set empty.
				String[] fileName = mDirectory.list();
				for (String name : fileName) {
					this.mFileNameSet.add(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		weakReference = new HashMap<String, WeakReference<Bitmap>>();
		Log.d(TAG, mFileNameSet.size()+"");
	}

	public Set<String> getmFileNameSet() {
		return mFileNameSet;
	}

	public Bitmap download(String url) {
		return downloadBitmap(url);
	}

	/**
	 * Pumps in to out in IO_BUFFER_SIZE chunks until the end of the stream; neither stream is
	 * flushed or closed here.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * 获取远程位图
	 * 
	 * @param url
	 */
	public static Bitmap GetNetBitmap(String url) {

		// Reads the whole response body into memory and decodes it in one call, bypassing the
		// directory and all caches. It returns null on an IOException or when the bytes don't
		// decode.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new URL(url)
					.openStream(), 4 * 1024);
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(dataStream,
					4 * 1024);
			copy(in, out);
			// Pushes the last partial buffer into dataStream; without it data would miss the tail
			// of the image.
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;

	}



	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// lowerBound is the smallest factor keeping the pixel count within maxNumOfPixels, and
		// upperBound the largest keeping both scaled sides at least minSideLength; -1 turns off
		// either limit. Example: a 4000x3000 image with maxNumOfPixels 1000000 gives
		// ceil(sqrt(12)) = 4, and minSideLength 500 gives min(8, 6) = 6, so 6 is returned.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Factors up to 8 are rounded up to a power of two, larger ones up to a multiple of 8: 3
		// becomes 4, 6 becomes 8, 13 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 从本地路径解码图片，内存不足时返回空值
	 */
	public static Bitmap fitSizeImg(String localPath) {
		Bitmap resizeBmp = null;
		// A null or empty path returns null before any decode is attempted.
		if (localPath == null || localPath.length() < 1)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at full size with no sampling. OutOfMemoryError is caught, so callers get null
		// instead of a crash.
		opts.inJustDecodeBounds = false;
		try {
			resizeBmp = BitmapFactory.decodeFile(localPath, opts);
		} catch (OutOfMemoryError error) {
			Log.e("is out mem", mem);
		}
		return resizeBmp;
	}

	public Bitmap getLoacalBitmapByAssets(String url) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = this.activity.getResources().getAssets().open(url);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(in, null);
		}
		return bitmap;
	}

	public void closeStream(InputStream in, OutputStream out) {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取资源文件里的图片
	 * 
	 * @param resId
	 * @return Bitmap
	 */
	public Bitmap getRes(String resId) {
		ApplicationInfo appInfo = activity.getApplicationInfo();
		// resId is a resource name, not a numeric id; it is resolved to a drawable id in the app's
		// package at runtime.
		int resID = activity.getResources().getIdentifier(resId, "drawable",
				appInfo.packageName);
		return BitmapFactory.decodeResource(activity.getResources(), resID);
	}

	/**
	 * url, bitmaps, position and the callback are stored on the instance. BitmapDownloaderTask
	 * captures url, bitmaps and position when it is created, so it uses the values of the call
	 * that started the task.
	 */
	public void downloadAsync(String url1, ImageView imageView,
			Map<Integer, Bitmap> bitmaps, int position, boolean needBack,
			IdownloadAsyncCallBack idownloadAsyncCallBack) {
		Bitmap bitmap = null;
		this.idownloadAsyncCallBack = idownloadAsyncCallBack;
		this.bitmaps = bitmaps;
		this.url = url1;
		this.position = position;
				
		// The synchronous path needs both a known file name and a non-null imageView. Otherwise
		// the work goes to a background task, which still reads from disk when the file is known.
		String imgName = getImageName(url1);
		if (this.mFileNameSet.contains(imgName)
				&& imageView != null) {
			WeakReference<Bitmap> ref;
			synchronized (weakReference) {
				ref = weakReference.get(imgName);
			}
			// A live weak entry avoids decoding. A missing or cleared one decodes the file from
			// mPath, and that bitmap is not stored back into weakReference here.
			if (ref != null && ref.get() != null) {
				bitmap = ref.get();
			} else {
				File file = new File(this.mPath, imgName);

				bitmap = fitSizeImg(file.getAbsolutePath());
			}
			// When mImageHeight is 0, heigthScale is 0 and takes widthScale instead; e.g. 200 over
			// a 400-pixel-wide bitmap gives 0.5 for both axes. A null decode runs no callbacks.
			if (bitmap != null) {
				float widthScale = (float) mImageWidth / bitmap.getWidth();
				float heigthScale = (float) mImageHeight / bitmap.getHeight();
				if (heigthScale == 0)
					heigthScale = widthScale;
				Matrix matrix = new Matrix();
				matrix.postScale(widthScale, heigthScale);
				// Callbacks run on the caller's thread in this order: reflected images, the
				// caller's callback, then both loadingEnd overloads.
				this.iNetCallBack.createReflectedImages(bitmap, imageView);
				idownloadAsyncCallBack.getCallBackImage(bitmap, imageView);
				this.loadingend.loadingEnd();
				this.loadingend.loadingEnd(bitmap);
			}
		} else {
			BitmapDownloaderTask bit = new BitmapDownloaderTask(imageView,
					needBack, idownloadAsyncCallBack);
			// doInBackground reads only the first element.
			String[] ur = { url1, null, null };
			bit.execute(ur);

		}
	}

	/**
	 * Uses needBack true and a callback that does nothing. Passing a non-null callback matters,
	 * because onPostExecute skips all its delivery work when the callback is null.
	 */
	public void downloadAsync(String url1, ImageView imageView,
			Map<Integer, Bitmap> bitmaps, int position) {
		downloadAsync(url1, imageView, bitmaps, position, true,
				new IdownloadAsyncCallBack() {

					@Override
					public void getCallBackImage(Bitmap bitmap,
							ImageView imageView) {
					}
				});
	}

	/**
	 * Same as the full overload with needBack fixed to true.
	 */
	public void downloadAsyncCallBack(String url1, ImageView imageView,
			Map<Integer, Bitmap> bitmaps, int position,
			IdownloadAsyncCallBack idownloadAsyncCallBack) {
		downloadAsync(url1, imageView, bitmaps, position, true,
				idownloadAsyncCallBack);
	}

	/**
	 * 尝试从本地或网络获取bitmap.
	 * <p>
	 * 处理错误(I/O或格式).
	 * </p>
	 * 
	 * @param url
	 * @return 下载位图或如果出现错误则返回空值
	 */
	public Bitmap downloadBitmap(String url) {

		// A known name is decoded from mPath with no network access. An unknown one is fetched by
		// downloadFile, which also adds it to mFileNameSet.
		String imgName = getImageName(url);
		File file;
		if (this.mFileNameSet.contains(imgName)) {

			if (manager.bitMapHash.get(imgName) != null) {
			}
			file = new File(this.mPath, imgName);
			
		} else {
			file = downloadFile(url);
		}
		Bitmap bitmap = null;
		// A null file comes from a null URL or a failed download, and yields a null bitmap.
		if (file == null) {
		} else {
			bitmap = fitSizeImg(file.getAbsolutePath());

			if (bitmap != null) {
				float widthScale = (float) mImageWidth / bitmap.getWidth();
				float heigthScale = (float) mImageHeight / bitmap.getHeight();
				if (heigthScale == 0)
					heigthScale = widthScale;
				Matrix matrix = new Matrix();
				matrix.postScale(widthScale, heigthScale);
				// Only successful decodes are remembered, under the map's lock because this runs
				// on task threads.
				synchronized (weakReference) {
					weakReference.put(imgName, new WeakReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	/**
	 * Downloads the specified image from the Internet and saves it locally.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * @return the saved file, or null if an error occurred.
	 */
	public File downloadFile(String url) {
		// A null url returns null without building a client.
		if (url != null) {
			// Get the file name
			String imgName = getImageName(url);
			// Get an HTTP client
			HttpClient client = new DefaultHttpClient();
			// Perform a GET request
			HttpGet getRequest = new HttpGet(url);
			try {
				// Each call builds its own client and shuts its connection manager down in
				// finally, so downloads share no connections.
				HttpResponse response = client.execute(getRequest);
				// Check the response status
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 returns null before the body is read, and nothing is
				// written to disk.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w(TAG, "Error " + statusCode
							+ " while retrieving bitmap from " + url);
					return null;
				}

				HttpEntity entity = response.getEntity();
				// The whole body is buffered in memory before it is written.
				byte[] inByte = EntityUtils.toByteArray(entity);
				// Type "sd" writes straight into mPath. Other types use openFileOutput, which
				// writes into the app's files directory, where the constructor pointed mPath, so
				// the File built below refers to what was written.
				if (this.type.equals("sd")) {
					File file = new File(mPath, imgName);
					FileOutputStream stream = new FileOutputStream(file);
					try {
						stream.write(inByte);
					} finally {
						stream.close();
					}
				} else {
					FileOutputStream outStream = this.activity.openFileOutput(
							imgName, Context.MODE_PRIVATE);
					try {
						outStream.write(inByte);
					} finally {
						outStream.close();
					}
				}
				File file = new File(mPath, imgName);
				// The name is recorded only after the write finished; an exception skips this, so
				// the next request downloads again.
				mFileNameSet.add(imgName);
				return file;

			} catch (IOException e) {
				// Every failure aborts the request and returns null; the finally shutdown still
				// runs.
				getRequest.abort();
				Log.w(TAG, "I/O error while retrieving file from " + url, e);
				return null;
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w(TAG, "Incorrect URL: " + url);
				return null;
			} catch (Exception e) {
				getRequest.abort();
				Log.w(TAG, "Error while retrieving file from " + url, e);
				return null;
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}


	/**
	 * 清除目录
	 */
	public void clearDir() {
		// Deletes each entry listed in mPath, then forgets every name, so later requests download
		// again.
		File dir = new File(mPath);
		File listFile[] = dir.listFiles();
		for (File f : listFile) {
			f.delete();
		}
		this.mFileNameSet.clear();
	}

	/**
	 * 删除文件
	 */
	public boolean deleteFile(String filePath) {

		// Delegates to DdUtil.deleteFile with the path as given; mFileNameSet is left as it is.
		return DdUtil.deleteFile(filePath);
	}


	/**
	 * Runs downloadBitmap off the UI thread and delivers the result in onPostExecute. url, bitmaps
	 * and position are field initializers, so they copy the outer fields when the task is
	 * constructed, before execute is called.
	 */
	public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		ImageView mImageView;
		IdownloadAsyncCallBack idownloadAsyncCallBack;
		/**
		 * Mirrors needBack: when true, the loadingEnd pair at the end of onPostExecute also runs.
		 */
		boolean need;
		String url = ImageSDDownloader.this.url;
		Map<Integer, Bitmap> bitmaps = ImageSDDownloader.this.bitmaps;
		int position = ImageSDDownloader.this.position;

		public BitmapDownloaderTask(ImageView imageView, boolean need,
				IdownloadAsyncCallBack idownloadAsyncCallBack) {
			mImageView = imageView;
			this.idownloadAsyncCallBack = idownloadAsyncCallBack;
			this.need = need;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			final Bitmap bitmap = downloadBitmap(params[0]);
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap bm) {
			Log.d(TAG, "bm is not null");
			// Keyed by the URL of the downloadAsync call that started this task.
			addBitmapToCache(url, bm);
			if (idownloadAsyncCallBack != null) {
				// The memory text minus its last two characters must parse as a float, or
				// NumberFormatException is thrown here. Values above 10 but below 70, with a
				// non-null bitmap and view, set the image directly; any other value above 10 goes
				// to createReflectedImages.
				if (Float.parseFloat(mem.substring(0, mem.length() - 2)) > 10) {
					float abc = Float
							.parseFloat(mem.substring(0, mem.length() - 2));
					if (abc < 70 && mImageView != null && bm != null) {
						// onPostExecute already runs on the UI thread, so runOnUiThread runs each
						// Runnable at once rather than posting it.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mImageView.setImageBitmap(bm);
							}
						});
					}

					else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								iNetCallBack.createReflectedImages(bm,
										mImageView);
							}
						});

					}


					// Runs for every result, null included; with need true, loadingEnd() is called
					// a second time below.
					loadingend.loadingEnd();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							idownloadAsyncCallBack.getCallBackImage(bm,
									mImageView);

						}
					});
					if (bm != null) {
						synchronized (bm) {
							// The caller's map is updated only when it already holds more than one
							// entry; with a single entry the bitmap is not stored.
							if (bitmaps != null && bitmaps.size() > 1) {

								bitmaps.remove(position);
								bitmaps.put(position, bm);
							}
						}
					}

					if (need) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingend.loadingEnd();
								loadingend.loadingEnd(bm);
							}
						});

					}
				} else {
					// Shown when the parsed value is 10 or less; no callbacks run in that case.
					DdUtil.showTip(activity, "当前手机内存不足");
				}

			}
		}
	}

	/**
	 * Adds this bitmap to the cache.
	 * 
	 * @param bitmap
	 *            The newly downloaded bitmap.
	 */
	private void addBitmapToCache(String url, Bitmap bitmap) {
		// Null bitmaps are skipped. Entries are keyed by URL, unlike weakReference, which is keyed
		// by file name.
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}

	private static final int DELAY_BEFORE_PURGE = 10 * 1000;
	private static final int HARD_CACHE_CAPACITY = 10;
	/**
	 * Static, so entries spilled from any instance's hard cache are shared. The GC may clear a
	 * soft reference under memory pressure.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			5);


	/**
	 * One per instance despite the prefix. The third argument true makes the map access-ordered,
	 * so the eldest entry is the least recently used.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// A put that makes the size 11 moves the eldest entry into sSoftBitmapCache and drops
			// it here.
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to
				// soft reference cache
				sSoftBitmapCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};
	

	/**
	 * 对于图片路径获取图片名称 <br>
	 * 
	 * @param path
	 *            图片路径
	 * @return
	 */
	public static String getImageName(String path) {
		if (path == null || "".equals(path)) {
			return "";
		}
		String imageName;
		int s = path.lastIndexOf("/") + 1;
		if (s == 0) {
			imageName = path;
		} else {
			imageName = path.substring(s);
		}
		return imageName;
	}
}
