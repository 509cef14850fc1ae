package com.taldario.android.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.taldario.android.privilege.activity.BaseActivity;

/**
 * Loads a list's pictures from the network into their ImageViews, kept in BitmapCacheManager. A
 * recycled view shows only the picture last asked for it.
 */
public class ImageDownloader {
	public enum Mode {
		/** Downloads in an AsyncTask, with no placeholder while it runs. */
		NO_DOWNLOADED_DRAWABLE
	}

	private Mode mode = Mode.NO_DOWNLOADED_DRAWABLE;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Shows url's picture in imageView with animation; position of count is the row's place in the list. */
	public void download(final String url, final ImageView imageView, final Animation animation, int count,
			final BaseActivity activity, int position) {
		imageView.setTag(url);
		Bitmap cached = BitmapCacheManager.instance().get(url);
		if (cached != null) {
			show(url, cached, imageView, null);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return fetch(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (!activity.isFinishing()) {
					show(url, bitmap, imageView, animation);
				}
			}
		}.execute();
	}

	private static Bitmap fetch(String url) {
		Bitmap bitmap = ImageSDDownloader.GetNetBitmap(url);
		if (bitmap != null) {
			BitmapCacheManager.instance().put(url, bitmap);
		}
		return bitmap;
	}

	private static void show(String url, Bitmap bitmap, ImageView imageView, Animation animation) {
		if (bitmap == null || !url.equals(imageView.getTag())) {
			return;
		}
		imageView.setImageBitmap(bitmap);
		if (animation != null) {
			imageView.startAnimation(animation);
		}
	}
}
