/*
 * Keeps one process-wide map from URL strings to Bitmaps, made lazily by instance(). Only clear is
 * synchronized.
 */
package com.taldario.android.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCacheManager {
	private static BitmapCacheManager instance;

	public static BitmapCacheManager instance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	Map bitMapHash = new HashMap();

	public synchronized void clear() { // 清除内存
		bitMapHash.clear();
		// After the clear, a new map is also assigned, so the old map object is let go.
		bitMapHash = new HashMap();
	}

	public void remove(String url) {
		bitMapHash.remove(url);
	}

	public void put(String url, Bitmap bitmap) {
		bitMapHash.put(url, bitmap);
	}

	public Bitmap get(String url) {
		return (Bitmap) bitMapHash.get(url);
	}
}
