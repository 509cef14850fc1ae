package com.taldario.android.util;

import android.content.Context;
import android.webkit.WebView;

import com.taldario.android.privilege.service.DDService;

import java.util.HashMap;

/**
 * The object a web page of the app sees as "javatojs", and the address it is opened at: the page's
 * own address with the user, city and position (when it needs them) and the statistics marks.
 */
public class WebJs {
	private final Context context;
	private final String baseUrl;
	private final HashMap<String, String> tjmap;
	private final boolean fromMessage;
	private final boolean needParams;

	private WebJs(Context context, String baseUrl, WebView webView, HashMap<String, String> tjmap,
			boolean fromMessage, boolean needParams) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.tjmap = tjmap;
		this.fromMessage = fromMessage;
		this.needParams = needParams;
	}

	public static WebJs getInstance(Context context, String baseUrl, WebView webView,
			HashMap<String, String> tjmap, boolean fromMessage, boolean needParams) {
		return new WebJs(context, baseUrl, webView, tjmap, fromMessage, needParams);
	}

	public String intiUrl() {
		StringBuilder url = new StringBuilder(baseUrl).append(baseUrl.contains("?") ? "&" : "?");
		if (needParams) {
			String[] xy = DdUtil.getXy(context);
			url.append("userid=").append(DdUtil.getUserId(context))
					.append("&g_mapid=").append(DdUtil.getCurrentCityId(context))
					.append("&x=").append(xy[0]).append("&y=").append(xy[1])
					.append("&appversion=").append(DdUtil.appversion).append('&');
		}
		url.append("frommessage=").append(fromMessage ? "1" : "0");
		return DDService.addTj(url.toString(), tjmap);
	}
}
