package com.taldario.framework.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * picture cache management
 */
public class BitmapCacheManager {
	private static BitmapCacheManager instance;

	/** memory cache HashMap */
	public Map bitMapHash = new HashMap();

	public static BitmapCacheManager instance() {
		if (BitmapCacheManager.instance == null) {
			BitmapCacheManager.instance = new BitmapCacheManager();
		}
		return BitmapCacheManager.instance;
	}

	/** empty caches */
	public synchronized void clear() {
		bitMapHash.clear();
		bitMapHash = new HashMap();
	}

	/**
	 * 根据url取得图片
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap get(String url) {
		// Returns null when the URL is not cached.
		return (Bitmap) bitMapHash.get(url);
	}

	/**
	 * 以url为key保存（存入）图片
	 * 
	 * @param url
	 * @param bm
	 */
	@SuppressWarnings("unchecked")
	public void put(String url, Bitmap bm) {
		bitMapHash.put(url, bm);
	}

	/**
	 * 删除url对应的图片,根据key
	 * 
	 * @param url
	 */
	public void remove(String url) {
		bitMapHash.remove(url);
	}
}
