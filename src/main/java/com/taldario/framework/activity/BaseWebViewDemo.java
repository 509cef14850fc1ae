/*
 * Presets the title and a fixed URL before super.onCreate, so BaseWebView loads that page and
 * ignores intent extras.
 */
package com.taldario.framework.activity;

import android.os.Bundle;

public class BaseWebViewDemo extends BaseWebView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init("WebViewDemo", "http://m.example/download/coupon.jsp");
		super.onCreate(savedInstanceState);
	}
}
