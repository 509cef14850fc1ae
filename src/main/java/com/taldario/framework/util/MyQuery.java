/*
 * Wraps an AQuery-style view query with image-loading shortcuts that send each request to one of
 * three image libraries: the shared Universal Image Loader instance, a lazily created FinalBitmap,
 * or AQuery's own download path. Callers select a view through the inherited query methods, then
 * call an image method, which acts on that current view and returns this for chaining. The AQuery
 * path is overridden so that a bitmap already in AQuery's memory cache or file cache goes straight
 * onto the ImageView, and only a miss starts a download. Methods that decode resources or create
 * FinalBitmap use the Activity kept by the single-Activity constructor.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.image.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import net.tsz.afinal.FinalBitmap;

/**
 * Description: 重写AQuery扩展查询类
 */
public class MyQuery extends AbstractAQuery<MyQuery> {
	static ImageDownloader mDownloader = null;
	/**
	 * Set only by the MyQuery(Activity) constructor; imageRound, the FinalBitmap methods and the
	 * AQuery fallback path read its resources or pass it as a context, so they need an instance
	 * built that way.
	 */
	Activity mthis;
    // 共享的图片加载器
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	
	/**
	 * @param act
	 * @param view
	 */
	public MyQuery(Activity act, View view) {
		super(act, view);
	}

	public MyQuery(Activity act) {
		super(act);
		mthis=act;
	}

	public MyQuery(Context act) {
		super(act);
	}

	public MyQuery(View view) {
		super(view);
	}
	/**
	 * 设置圆角矩形显示图片
	 * 
	 * @param url 网络图片地址或者根据此地址找到的本地缓存
	 * @return
	 */
	public MyQuery imageRound(String url) {
		return imageRound(url, R.drawable.default_none_round);
	}
	
	/**
	 * 设置圆角矩形显示图片，有缓存时直接使用缓存图片生成圆角
	 * 
	 * @param url 网络图片地址或者根据此地址找到的本地缓存
	 * @param backimgId 默认显示图片
	 * @return 
	 */
	public MyQuery imageRound(String url,int backimgId) {
		// Caches in both memory and file, rounds corners with radius 7, and decodes the default
		// image as the preset that is shown while the download runs.
		ImageOptions options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.round = 7;
		options.preset =BitmapFactory.decodeResource(mthis.getResources(), backimgId);
		// A cached bitmap is rounded here with the same radius 7, so it looks the same as a
		// downloaded one; only a miss goes on to the image(String, ImageOptions) override below
		// with the options above.
		Bitmap tbmm=id(view).getCachedImage(url);
		if(tbmm!=null){
			id(view).image(DdUtil.toRoundCorner(tbmm, 7));
		}else{
			id(view).image(url, options);
		}		
		return this;
	}

	/**
	 * 根据图片地址加载图片
	 * 
	 * @param url
	 *            网络图片地址或者本地图片路径
	 * @param loadingimg
	 *            默认显示图片
	 * @return
	 */
	public MyQuery image(final String url, int loadingimg) {
		// Only a url that starts exactly with "http" (so https too) goes to the AQuery override,
		// with both caches on and R.drawable.none as fallback; loadingimg is not used on that
		// path. Anything else, such as a local path, goes to Universal Image Loader with
		// loadingimg as the stub, empty-URI and failure image.
		if (url.indexOf("http") == 0) {
			return image(url, true, true, 0, R.drawable.none);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(loadingimg)
					.showImageForEmptyUri(loadingimg).showImageOnFail(loadingimg)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The cast assumes the current view is an ImageView; when no view is set, nothing is
			// loaded.
			if (this.view != null) {

				imageLoader.displayImage(url, (ImageView) view, options);
			}
			return this;
		}
	}
	/**
	 * 加载图片
	 * @param url 网络图片地址或者是本地图片路径
	 * @return
	 */
	@Override
	public MyQuery image(final String url) {
		// Both branches pass url to Universal Image Loader with its default display options, so no
		// placeholder is set. url must not be null, because indexOf runs before anything else.
		if (url.indexOf("http") == 0) {
			if (this.view != null) {
				imageLoader.displayImage(url, (ImageView) view);
			}
		} else {
			if (this.view != null) {

				imageLoader.displayImage(url, (ImageView) view);
			}
		}
		return this;
	}
	
	/**
	 * 加载本地资源图片
	 * @param rid 图片资源Id
	 * @return
	 */
	public MyQuery imageil(int rid) {
		return image(rid);
	}
	/**
	 * 根据图片地址加载图片
	 * 
	 * @param url
	 *            图片路径
	 * @return
	 */
	public MyQuery imageil(final String url) {
		return displayImage(url, R.drawable.none);
	}
	
	/**
	 * 根据图片地址加载图片
	 * 
	 * @param url
	 *            图片路径
	 * @param loadingimg
	 *            默认显示图片
	 * @return
	 */
	public MyQuery imageil(final String url, int loadingimg) {
		return displayImage(url, loadingimg);
	}
	/**
	 * 异步加载图片
	 * @param url 图片路径
	 * @param loadingimg 默认显示图片
	 * @return
	 */
	public MyQuery displayImage(final String url, int loadingimg) {
			// Uses the same options as the non-http branch of image(String, int): loadingimg for
			// loading, empty URI and failure, caching in memory and on disc, and decoding as
			// RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(loadingimg)
					.showImageForEmptyUri(loadingimg).showImageOnFail(loadingimg)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			if (this.view != null) {

				imageLoader.displayImage(url, (ImageView) view, options);
			}
			return this;
	}
	
	/**
	 * 异步加载图片加强版 增加imageLoadingListener 回调函数
	 * @param url 图片路径
	 * @param lst 回调函数
	 * @return
	 */
	public MyQuery image(final String url, ImageLoadingListener lst) {
		// A view must be set before this call, since it is cast and passed on without a null
		// check; no display options are given, so the loader's defaults apply and lst receives the
		// loading events.
		imageLoader.displayImage(url, (ImageView) view,lst);
		return this;
	}
	
	/**
	 * Created on first use by whichever FinalBitmap method runs first, then reused by this query
	 * object for every later call.
	 */
	private FinalBitmap fb;
	private FinalBitmap fb2;
	/**
	 * 异步加载图片
	 * @param url 图片路径
	 * @return
	 */
	public MyQuery imageaf(String url) {
		return imageaf(url, R.drawable.none);
	}
	public MyQuery imageaf(int rid) {
		return image(rid);
	}
	public MyQuery imageaf(String url,int rsLoadingImage) {
		// The placeholders are set again on every call, so the image for this call replaces
		// whatever the previous call set on the shared fb.
		if (fb == null) {
			fb = FinalBitmap.create(mthis);// 初始化FinalBitmap模块
		}
		fb.configLoadingImage(rsLoadingImage);// 默认背景图片
		fb.configLoadfailImage(rsLoadingImage);// 加载失败图片
		fb.display((ImageView) view, url);
		return this;
	}
	/**
	 * 异步加载图片
	 * @param url 图片路径
	 * @param loadingimg 默认显示图片 
	 * @param width 显示宽度
	 * @param height 显示高度
	 * @return
	 */
	public MyQuery image(String url, int loadingimg,int width,int height) {
		// Here the placeholders are set only when this call creates fb. If imageaf created it
		// first, its last placeholder stays: imageaf(u, A) followed by image(u2, B, w, h) still
		// shows A while loading. width and height go to FinalBitmap as the display size.
		if (fb == null) {
			fb = FinalBitmap.create(mthis);// 初始化FinalBitmap模块
			fb.configLoadingImage(loadingimg);// 默认背景图片
			fb.configLoadfailImage(loadingimg);// 加载失败图片
		}
		fb.display((ImageView) view, url,width,height);
		return this;
	}

	/**
	 * 异步加载图片
	 * @param url 图片路径
	 * @param loadingImage 默认背景图片 
	 * @param useMemoryCache 是否使用内存缓存
	 * @return
	 */
	public MyQuery image(String url, int loadingImage, boolean useMemoryCache) {
		// Memory caching follows useMemoryCache, while disc caching is always on; passing false
		// still reuses the file on disc but keeps the decoded bitmap out of memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(loadingImage)
				.showImageForEmptyUri(loadingImage)
				.showImageOnFail(loadingImage).cacheInMemory(useMemoryCache)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, (ImageView) view, options);
		return this;
	}
		
	/**
	 * Same as the four-argument version, but with R.drawable.none as placeholders, which are again
	 * set only when this call creates fb.
	 */
	public MyQuery image(String url,int width,int height) {
		if (fb == null) {
			fb = FinalBitmap.create(mthis);// 初始化FinalBitmap模块
			fb.configLoadingImage(R.drawable.none);// 默认背景图片
			fb.configLoadfailImage(R.drawable.none);// 加载失败图片
		}
		fb.display((ImageView) view, url,width,height);
		return this;
	}
	/**
	 * 按比例压缩加载图片
	 * @param url 图片路径
	 * @param inSampleSize 压缩比例 如果是2 就表示压缩2倍
	 * @return
	 */
	public MyQuery imageCompress(String url) {
		return imageCompress(url, 2);
	}

	/** Sets the view's background to the color resource colorId. */
	public MyQuery backgroundColorId(int colorId) {
		return backgroundColor(getContext().getResources().getColor(colorId));
	}

	public MyQuery imageCompress(String url, int inSampleSize) {
		// inSampleSize makes the decoder skip pixels: 2 decodes an 800x600 image as 400x300, a
		// quarter of the memory; the decoder treats values of 1 or less as 1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.none)
				.showImageForEmptyUri(R.drawable.none)
				.showImageOnFail(R.drawable.none).decodingOptions(opts)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, (ImageView) view, options);
		return this;
	}

	/**
	 * Cache-first override of AQuery's load. A null or empty url shows fallbackId through
	 * image(int). Next comes a bitmap in AQuery's memory cache, then AQuery's cached file for url,
	 * decoded on the calling thread. A download starts only when neither exists.
	 */
	@Override
	public MyQuery image(final String url, boolean memCache, boolean fileCache,
			int targetWidth, int fallbackId) {
		if (url == null || url.length() == 0) {
			return image(fallbackId);
		}
		// The memory lookup always uses width 0, whatever targetWidth is, and ignores memCache; so
		// imageaq, which passes false, still shows a bitmap that is already in memory.
		Bitmap tbmm=BitmapAjaxCallback.getMemoryCached(url, 0);
		if(tbmm==null){		
			File file = getCachedFile(url);
			if (file != null) {				
				try {
					// A file that cannot be decoded gives a null bitmap, which clears the
					// ImageView; if an exception is thrown, its stack trace is printed and nothing
					// is shown.
					FileInputStream fis = new FileInputStream(file);
		            BufferedInputStream buffer = new BufferedInputStream(fis);
		            Bitmap bm = BitmapFactory.decodeStream(buffer);
		            ((ImageView)view).setImageBitmap(bm);
		            buffer.close();
		            fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Falls through to AQuery's full download method with fallback id 0, and with the
				// fallbackId resource decoded as the preset bitmap shown until the download
				// finishes.
				return image(url, memCache, fileCache, targetWidth, 0,
						BitmapFactory.decodeResource(mthis.getResources(),
								fallbackId),0);
			}
		}else{
			((ImageView) view).setImageBitmap(tbmm);
		}
		return this;
	}
	@Override
	public MyQuery image(String url, boolean memCache, boolean fileCache) {
		 // Goes through the cache-first override above with target width 0 and fallback 0, so a
		 // null or empty url ends in image(0).
		 return image(url, memCache, fileCache, 0, 0);
	}

	/**
	 * 加载图片并在下载后回调
	 * 
	 * @param url
	 *            图片地址
	 * @param callback
	 *            图片下载后的回调
	 * @return
	 */
	public MyQuery image(String url, BitmapAjaxCallback callback) {
		// Calls AQuery's callback variant directly and skips the cache-first override, so AQuery
		// alone decides cache use here: memory cache off, file cache on.
		return image(url, false, true, 0, 0, callback);
	}

	/**
	 * 加载图片 如果有缓存就用缓存里面的
	 * 
	 * @param url
	 * @return
	 */
	public MyQuery imageaq(String url) {
		return image(url, false, true, 0, R.drawable.none);
	}

	/**
	 * 加载图片 如果有缓存就用缓存里面的
	 * 
	 * @param url
	 * @param fallbackId
	 * @return
	 */
	public MyQuery imageaq(String url, int fallbackId) {
		return image(url, false, true, 0, fallbackId);
	}

	/**
	 * 加载图片并在下载后回调
	 * 
	 * @param url
	 * @param fallbackId
	 * @param callback
	 * @return
	 */
	public MyQuery imageaq(String url, int fallbackId,
			BitmapAjaxCallback callback) {
		return image(url, false, true, 0, fallbackId, callback);
	}

	/**
	 * Same cache-first lookup as the boolean override; on a miss it passes options to AQuery's
	 * three-argument image method, and imageRound's uncached branch ends up here.
	 */
	@Override
	public MyQuery image(String url, ImageOptions options) {
		Bitmap tbmm=BitmapAjaxCallback.getMemoryCached(url, 0);
		if(tbmm==null){		
				File file = getCachedFile(url);
				if (file != null) {					
					try {
						FileInputStream fis = new FileInputStream(file);
			            BufferedInputStream buffer = new BufferedInputStream(fis);
			            Bitmap bm = BitmapFactory.decodeStream(buffer);
			            ((ImageView)view).setImageBitmap(bm);
			            buffer.close();
			            fis.close();	
					} catch (Exception e) {
						e.printStackTrace();
					}			
				} else {
					return image(url, options, null);
				}
		}else{
			((ImageView) view).setImageBitmap(tbmm);
		}
		return this;
	}


	/**
	 * Requires a view; only VISIBLE counts, so both INVISIBLE and GONE return false.
	 */
	public boolean isVisible() {
		return (this.view.getVisibility() == View.VISIBLE);
	}

	/**
	 * 为ListView添加头部
	 * @param headviewid 头部样式
	 * @return
	 */
	public MyQuery addHeaderView(int headviewid) {
		// Adds the header only when the current view is a ListView and otherwise does nothing; the
		// layout is inflated without a root.
		if (view != null && view instanceof ListView) {
			((ListView) view).addHeaderView(inflate(null, headviewid, null));
		}
		return this;
	}
	
	/**
	 * 为ListView添加头部
	 * @param hview 头部样式
	 * @return
	 */
	public MyQuery addHeaderView(View hview) {
		// Null data and false make the header not selectable, so a tap on it is not reported as a
		// list item click.
		if (view != null && view instanceof ListView) {
			((ListView) view).addHeaderView(hview, null, false);
		}
		return this;
	}
	
	/**
	 * 获取控件在屏幕中的位置
	 * @return
	 */
	public int[] getLocationOnScreen() {
		// Returns null when no view is set; otherwise a two-element array holding the view's x and
		// then y on screen, in pixels.
		int[] location = null;
		if (view != null) {
			location = new int[2];
			view.getLocationOnScreen(location);
		}
		return location;
	}
	
	
	@Override
	public MyQuery clicked(View.OnClickListener listener) {
		return super.clicked(listener);
	}
	
	
}
