/*
 * Shows one web page in a WebView under a title bar. A subclass may call init(title, url) before
 * super.onCreate. Otherwise the private init takes "url" and "title" from the launching intent.
 */
package com.taldario.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;

public class BaseWebView extends BaseActivity {
	private String gUrl = null;
	private String gTitle = "Web页面";
	public WebView gWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_exchange_explain);
		init();
		DDService.setTitle(mthis, gTitle, null, null);
		// The page is only loaded when the URL contains "http:" or "https:". Otherwise the layout
		// shows no page and gWebView stays null.
		if (gUrl != null && (gUrl.contains("http:") || gUrl.contains("https:"))) {
			gWebView = (WebView) findViewById(R.id.my_exchange_web);
			DdUtil.setWebView(mthis, gWebView, gUrl);
		}
	}

	public void init(String title, String url) {
		gTitle = title;
		gUrl = url;
	}

	private void init() {
		Intent intent = getIntent();
		// Intent extras are read only when no URL was preset, so a preset URL also keeps the
		// preset title.
		if (gUrl == null) {
			if (intent.getStringExtra("url") != null) {
				gUrl = intent.getStringExtra("url");
			}
			if (intent.getStringExtra("title") != null) {
				gTitle = intent.getStringExtra("title");
			}
		}
	}
}
