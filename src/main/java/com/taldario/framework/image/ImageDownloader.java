package com.taldario.framework.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.BaseAsyncTask;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * This helper class download images from the Internet and binds those with the
 * provided ImageView.
 * 
 */
public class ImageDownloader {
	// 缓存容器
	private ImageCache imageCache;
	// 本地文件缓存
	private ImageFile imageFile;
	// 是否读取缓存
	public boolean readCache = true;
	// 为true时内存缓存未命中即交由异步任务加载
	public boolean isRelease = true;
	// 路径名称
	private String path;
	// 当前界面
	private Activity mthis;

	/**
	 * bitmap is null when nothing could be loaded, and imageView may be null.
	 */
	public interface IdownloadAsyncCallBack {
		public void getCallBackImage(Bitmap bitmap, ImageView imageView);
	}

	/**
	 * Constructor
	 */
	public ImageDownloader(Activity act, String filePath) {
		mthis = act;
		// A path already on the card is used as is. Anything else is taken relative to
		// DdUtil.getSysPath.
		if (filePath.contains("mnt/sdcard")) {
			path = filePath;
		} else {
			path = DdUtil.getSysPath(mthis) + filePath;
		}
		imageCache = ImageCache.getInstance();
		// Building ImageFile scans the directory and may prune it, both on the calling thread.
		imageFile = new ImageFile(path);
	}

	public void downloadAsync(String path, ImageView imageView) {
		ImageView imv = null;
		// A throwaway ImageView is substituted so the main overload always has a view to hold the
		// placeholder. The result is not shown anywhere.
		if (imageView == null) {
			imv = new ImageView(mthis);
		} else {
			imv = imageView;
		}
		downloadAsync(path, imv, false, null);
	}

	/**
	 * Memory cache, then disk, then network, all synchronously on the calling thread.
	 */
	public Drawable downloadAsync(String path) {
		Drawable drawable = null;
		Bitmap bmp = imageCache.getBitmapFromCache(path);
		if (bmp != null) {
			drawable = DdUtil.bitmap2Drawable(bmp);
		} else {
			bmp = getLocalBitMap(path);
			SoftReference<Bitmap> resf = new SoftReference<Bitmap>(bmp);
			bmp = null;
			if (resf.get() != null) {
				drawable = DdUtil.bitmap2Drawable(resf.get());
			} else {
				bmp = DdUtil.downloadBitmap(path, false);
				if (bmp != null) {
					drawable = DdUtil.bitmap2Drawable(bmp);
				}
			}
		}
		return drawable;
	}

	/**
	 * This uses the same lookup order as downloadAsync(String), and the result is rounded.
	 */
	public Drawable downloadImgRound(String path) {
		Drawable drawable = null;
		Bitmap bmp = imageCache.getBitmapFromCache(path);
		if (bmp == null) {
			bmp = getLocalBitMap(path);
			SoftReference<Bitmap> resf = new SoftReference<Bitmap>(bmp);
			if (resf.get() != null) {
				bmp = resf.get();
			} else {
				bmp = DdUtil.downloadBitmap(path, false);
			}
		}
		drawable = DdUtil.bitmap2Drawable(DdUtil.getRoundedBitmap(mthis, bmp,
				true));
		return drawable;
	}

	/**
	 * Lookup is synchronous, in the order memory cache, disk, then network. The callback always
	 * receives a null view.
	 */
	public Drawable downloadAsync(String imgUrl,
			IdownloadAsyncCallBack idownloadAsyncCallBack) {
		Drawable drawable = null;
		if (imgUrl == null || imgUrl.length() == 0) {
			if (idownloadAsyncCallBack != null) {
				idownloadAsyncCallBack.getCallBackImage(null, null);
			}
			return drawable;
		} else {
			String imgName = DdUtil.getFileName(imgUrl);
			if (imgName.contains(".")) {
				// 图片时下载缓存还是返回Drawable
			} else {
				if (idownloadAsyncCallBack != null) {
					idownloadAsyncCallBack.getCallBackImage(null, null);
				}
				return drawable;
			}
		}
		Bitmap bmp = imageCache.getBitmapFromCache(imgUrl);
		if (bmp != null) {
			if (idownloadAsyncCallBack != null) {
				idownloadAsyncCallBack.getCallBackImage(bmp, null);
			}
			drawable = (DdUtil.bitmap2Drawable(bmp));
		} else {
			bmp = getLocalBitMap(imgUrl);
			SoftReference<Bitmap> softbitmap = new SoftReference<Bitmap>(bmp);
			bmp = null;
			if (softbitmap.get() != null) {
				if (idownloadAsyncCallBack != null) {
					idownloadAsyncCallBack.getCallBackImage(softbitmap.get(), null);
				}
				drawable = (DdUtil.bitmap2Drawable(softbitmap.get()));
			} else {
				bmp = DdUtil.downloadBitmap(imgUrl, false);
				if (bmp != null) {
					if (idownloadAsyncCallBack != null) {
						idownloadAsyncCallBack.getCallBackImage(bmp, null);
					}
					drawable = (DdUtil.bitmap2Drawable(bmp));
				}
			}
		}
		return drawable;
	}

	public void downloadAsync2(String imageUrl, String preferenceName,
			String imagename) {
		try {
			// Exceptions from starting the task are logged and dropped. The result is never handed
			// back to the caller.
			new MyAsyncTask(imagename, preferenceName).execute(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private String imagename;
		private String preferenceName;

		public MyAsyncTask(String imagename, String preferenceName) {
			super();
			this.imagename = imagename;
			this.preferenceName = preferenceName;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap btm = DdUtil.downloadBitmap(params[0], false);
			DdUtil.log(params[0] + "下载结果：" + btm);
			return btm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				if (result != null) {
					Drawable dw = DdUtil.bmpToDrawAble(result);
					// The image goes to a fixed launcher directory, not this downloader's path,
					// and enters neither cache. The preference is written only when saving returns
					// true.
					if (DdUtil.saveDrawable(
							mthis,
							(DdUtil.getSysDir(mthis)
									+ "/taldario/cache/launcher/images/"),
							imagename, dw)) {

						DdUtil.writePreferences(mthis, preferenceName, imagename);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

	}

	public void downloadAsync(String imgUrl, ImageView imageView,
			boolean isNoNeedOp) {
		ImageView imv = null;
		if (imageView == null) {
			imv = new ImageView(mthis);
		} else {
			imv = imageView;
		}
		IdownloadAsyncCallBack idownloadAsyncCallBack = null;
		downloadAsync(imgUrl, imv, isNoNeedOp, idownloadAsyncCallBack);
	}

	public void downloadAsync(String imgUrl, ImageView imageView,
			IdownloadAsyncCallBack idownloadAsyncCallBack) {
		downloadAsync(imgUrl, imageView, false, idownloadAsyncCallBack);
	}

	/**
	 * Download the specified image from the Internet and binds it to the
	 * provided ImageView. The binding is immediate if the image is found in the
	 * cache and will be done asynchronously otherwise.
	 * 
	 * @param imgUrl
	 *            The URL of the image to download.
	 * @param imageView
	 *            The ImageView to bind the downloaded image to.
	 * @param isNoNeedOp
	 *            是否截取操作标记(true：不进行截取操作；false:根据图片适配器大小将图片作截取处理)
	 */
	public void downloadAsync(String imgUrl, ImageView imageView,
			boolean isNoNeedOp, IdownloadAsyncCallBack idownloadAsyncCallBack) {

		// An empty URL reaches the callback only when a view is given, and nothing is bound.
		if (imgUrl == null || imgUrl.length() == 0) {
			if (idownloadAsyncCallBack != null && imageView != null) {
				idownloadAsyncCallBack.getCallBackImage(null, imageView);
			}
		} else {
			String imgName = DdUtil.getFileName(imgUrl);
			if (imgName.contains(".")) {
				// 图片时下载缓存还是返回Drawable
			} else {
				if (idownloadAsyncCallBack != null && imageView != null) {
					idownloadAsyncCallBack.getCallBackImage(null, imageView);
				}
				// A file name without a dot is not treated as an image. The callback gets null,
				// and nothing is downloaded or bound.
				return;
			}

			Bitmap bitmap = imageCache.getBitmapFromCache(imgUrl);
			if (bitmap != null) {
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				if (idownloadAsyncCallBack != null) {
					idownloadAsyncCallBack.getCallBackImage(bitmap, imageView);
				}
			} else if (isRelease) {
				// With isRelease true, a memory miss goes straight to a task, which checks the
				// disk file off the calling thread.
				if (cancelPotentialDownload(imgUrl, imageView)) {
					BitmapDownloaderTask task = new BitmapDownloaderTask(
							imageView, isNoNeedOp, idownloadAsyncCallBack);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
							task);
					if (imageView != null) {
						// The placeholder must be set before execute so that a later request on
						// the same view can find this task through getBitmapDownloaderTask and
						// either cancel it or keep it.
						imageView.setImageDrawable(downloadedDrawable);
					}

					task.execute(imgUrl);
				}

			} else {
				// The disk file is decoded here on the calling thread. A task downloads it only if
				// no file is found.
				bitmap = getLocalBitMap(imgUrl);
				SoftReference<Bitmap> resf = new SoftReference<Bitmap>(bitmap);
				if (resf.get() != null) {
					if (imageView != null) {
						imageView.setImageBitmap(resf.get());
					}
					if (idownloadAsyncCallBack != null) {
						idownloadAsyncCallBack.getCallBackImage(resf.get(),
								imageView);
					}
				} else {
					if (cancelPotentialDownload(imgUrl, imageView)) {

						BitmapDownloaderTask task = new BitmapDownloaderTask(
								imageView, isNoNeedOp, idownloadAsyncCallBack);
						DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
								task);
						if (imageView != null) {
							imageView.setImageDrawable(downloadedDrawable);
						}

						task.execute(imgUrl);
					}

				}
			}
		}
	}

	public Set<String> getmFileNameSet() {
		// This returns the live set the downloader updates, not a copy.
		return imageFile.mFileNameSet;
	}

	public interface MyImageDownloadFinish {
		public void onFinish(Bitmap bm);
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		// A null view, or a view showing anything but a DownloadedDrawable, yields no task. This
		// then returns true and a fresh download starts.
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	class BitmapDownloaderTask extends BaseAsyncTask<String, Void, Bitmap> {
		private String url;
		private WeakReference<ImageView> imageViewReference;
		/**
		 * 是否执行裁剪操作
		 */
		private boolean isNoNeedOp = false;
		private IdownloadAsyncCallBack idownloadAsyncCallBack;

		public BitmapDownloaderTask(ImageView imageView, boolean isNoNeedOp,
				IdownloadAsyncCallBack idownloadAsyncCallBack) {
			// The view is held weakly so a pending download does not keep a discarded view alive.
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.idownloadAsyncCallBack = idownloadAsyncCallBack;
			this.isNoNeedOp = isNoNeedOp;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			try {
				// url is set only once background work starts. Until then, cancelPotentialDownload
				// sees null, treats any new request on the same view as a different URL, and
				// cancels this task.
				url = params[0];
				bmp = getBitmap(params[0], isNoNeedOp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task never reaches the callback. Otherwise the callback fires even when
			// bitmap is null or the view has been collected, and then it receives a null view.
			if (!isCancelled() && imageViewReference != null) {
				ImageView wImageView = imageViewReference.get();
				if (wImageView != null) {
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(wImageView);
					// Change bitmap only if this process is still associated
					// with it
					if ((this == bitmapDownloaderTask) && (bitmap != null)) {
						wImageView.setImageBitmap(bitmap);
					}
				}
				if (idownloadAsyncCallBack != null) {
					idownloadAsyncCallBack.getCallBackImage(bitmap, wImageView);
				}
			}
		}
	}

	/**
	 * A fake Drawable that will be attached to the imageView while the download
	 * is in progress.
	 * 
	 * <p>
	 * Contains a reference to the actual download task, so that a download task
	 * can be stopped if a new binding is required, and makes sure that only the
	 * last started download process can bind its result, independently of the
	 * download finish order.
	 * </p>
	 */
	static class DownloadedDrawable extends ColorDrawable {
		/**
		 * The task is held weakly. Once it is gone, getBitmapDownloaderTask returns null and the
		 * view counts as having no download in progress.
		 */
		private WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {

			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * The actual image download and post process from url
	 */
	private Bitmap getBitmap(String url, boolean isNoNeedOp) {
		String imgName = DdUtil.getFileName(url);
		// This runs on the task's background thread. The disk file is tried first and the network
		// only on a miss.
		Bitmap bitmap = getLocalBitMap(url);
		if (bitmap == null) {
			bitmap = DdUtil.downloadBitmap(url, isNoNeedOp);

			if (bitmap != null) {

				// The file is saved under the name taken from the URL. That name is added to the
				// set so later getLocalBitMap calls look for it on disk.
				DdUtil.saveBitmap(mthis, path, imgName, bitmap);
				// With readCache false, neither downloads nor disk hits enter the memory cache.
				if (readCache) {
					imageCache.addBitmapToCache(url, bitmap);
				}
				imageFile.mFileNameSet.add(imgName);
			}
		}
		return bitmap;
	}

	/***
	 * 
	 * 获取本地缓存图片
	 * 
	 * @param url
	 *            待获取图片的URL地址
	 * */
	private Bitmap getLocalBitMap(String url) {
		String imgName = DdUtil.getFileName(url);
		Bitmap bitmap = null;
		if (bitmap == null) {
			// Only names from the directory scan or added after a save are looked up. Any other
			// file counts as absent without touching the disk.
			if (imageFile.mFileNameSet.contains(imgName)) {
				if (bitmap == null) {
					bitmap = imageFile.getImage(path, imgName);
				}
				if (bitmap != null && readCache) {
					imageCache.addBitmapToCache(url, bitmap);
				}
			}
		}
		return bitmap;
	}

}
