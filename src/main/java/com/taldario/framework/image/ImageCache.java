/*
 * A two-level bitmap cache keyed by URL. A strong map kept in access order holds up to 20 bitmaps.
 * When a put pushes it past 20, its least recently used entry moves into a soft-reference map,
 * which is emptied once it holds more than 80. Lookups try the strong map first, then the soft
 * map, and move soft hits back into the strong map. The maps are static, and getInstance creates
 * the strong map together with the singleton.
 */
package com.taldario.framework.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

	private static ImageCache imgCache =null;
	
	/**
	* 硬引用缓存区能够存储图片的最大数量
	*/
	private final static int HARD_CACHE_SIZE = 20;
	private final static int SOFT_CACHE_SIZE = 80;
	/**图片硬引用缓存容器*/
	private static HashMap<String, Bitmap> mHardBitmapCache;
	/**图片软引用缓存容器*/
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE);
	public static ImageCache getInstance(){
		// The strong map only exists after the first getInstance call; the instance methods depend
		// on it.
		if(imgCache==null){
			imgCache = new ImageCache();
			// Initial capacity 20, load factor 0.8; the true argument orders entries by access
			// instead of insertion.
			mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
					HARD_CACHE_SIZE, 0.8f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(
						Map.Entry<String, Bitmap> eldest) {
					// Runs after each put, so the 21st entry evicts the least recently used one
					// and the size stays at 20.
					if (size() > HARD_CACHE_SIZE) {
						// The soft map is emptied whole rather than trimmed, before the evicted
						// entry is added.
						if (mSoftBitmapCache.size() > SOFT_CACHE_SIZE) {
							// clear the soft cache
							mSoftBitmapCache.clear();
						}
						mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest
								.getValue()));
						return true;
					}
					else
						return false;
				}
			};
		}
		return imgCache;
	}
	
	
	  /**
     * 从缓存中获取图片
     */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bmp = null;
        // 首先从硬引用缓存中获取，若获取到，则将该图片移到缓存顶端
        // 若没有获取到，则尝试从软引用缓存中获取
        // 同样，当软引用缓存中获取到图片，则将该图片移到硬引用缓存顶端
        // 若两级缓存都无图片，则表示缓存失效。
        synchronized (mHardBitmapCache) {
            bmp = mHardBitmapCache.get(url);
            if(bmp != null){
                // Removing and re-putting places the hit at the most-recently-used end.
                mHardBitmapCache.remove(url);
                mHardBitmapCache.put(url, bmp);
                return bmp;
            }
        }
        SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
        if(bitmapReference != null){
            Bitmap bitmap2 = bitmapReference.get();
            if (bitmap2 != null) {
                // Bitmap found in soft cache
                synchronized (mHardBitmapCache) {
                    // Promoting a soft hit can itself push another strong entry into the soft map.
                    mHardBitmapCache.put(url, bitmap2);
                }
                mSoftBitmapCache.remove(url);
                return bitmap2;
            } else {
                // A reference whose bitmap was already collected is dropped, so later lookups skip
                // it.
                mSoftBitmapCache.remove(url);
            }
        }

        
        return null;
    }


    
    /**
     * 添加缓存
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        // Null bitmaps are ignored; an existing URL has its bitmap replaced.
        if (bitmap != null) {
            synchronized (mHardBitmapCache) {
                mHardBitmapCache.put(url, bitmap); //若缓存中已有该URL的图片，则更新，若没有则添加
                
            }
        }
    }
    
    public void clearCache(){
    	mHardBitmapCache.clear();
    	mSoftBitmapCache.clear();
    }
    

}
