/*
 * Shows the exchange help page: it sets the title and loads the URL from the intent extra "url"
 * into the WebView through Tools.setWebView. Without that extra, the WebView is left unloaded.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.taldario.android.privilege.R;
import com.taldario.android.util.Tools;

/**
 * 兑换--兑换说明 详详情
 * 
 */
public class MyExchangeExplainActivity extends TaldarioActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_exchange_explain);
		DDService.setTitle(mthis, "兑换帮助", null, null);
		String url=getIntent().getStringExtra("url");
		if (url!=null) {
			WebView webView = (WebView) findViewById(R.id.my_exchange_web);
			Tools.setWebView(mthis, webView, url);
			
		}
	}
}
