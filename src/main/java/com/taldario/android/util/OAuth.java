package com.taldario.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taldario.android.privilege.entity.Token;
import com.taldario.framework.weibo.Constant;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * Sign-in and posting for Sina Weibo and Tencent Weibo, and the Kaixin API addresses. Sina uses
 * the OAuth 1.0a token pair of weibo4android; Tencent uses an OAuth2 access token.
 */
public class OAuth {
	public static final String KAIXIN_CONTENT_URL = "https://api.kaixin001.com/";
	public static final String KAIXIN_SEND_RECORD = "records/add.json";
	public static final String KAIXIN_FRIENDS_INFO = "friends/me.json";
	/** Where Sina's authorisation page sends the browser back (WebViewActivity watches for it). */
	public static final String SINA_CALLBACK = "http://sinasuccess";

	public enum WeiboProvider {
		SINA, TENCENT
	}

	/** A request token pair to authorise; for Tencent, whose OAuth2 needs none, the access token and open id. */
	public static Token getRequestToken(WeiboProvider provider) throws WeiboException {
		if (provider == WeiboProvider.TENCENT) {
			OAuthV2 oAuthV2 = new OAuthV2();
			if (!OAuthV2Client.accessToken(oAuthV2)) {
				throw new WeiboException("腾讯微博授权失败");
			}
			return new Token(oAuthV2.getAccessToken(), oAuthV2.getOpenid());
		}
		String[] pair = new Weibo().getOAuthRequestToken(SINA_CALLBACK);
		return new Token(pair[0], pair[1]);
	}

	/** Trades the authorised request token (with the page's verifier) for an access token pair. */
	public static Token getAccessToken(String token, String verifier, String tokenSecret, WeiboProvider provider)
			throws WeiboException {
		if (provider == WeiboProvider.TENCENT) {
			return new Token(token, tokenSecret);
		}
		String[] pair = new Weibo().getOAuthAccessToken(token, tokenSecret, verifier);
		return new Token(pair[0], pair[1]);
	}

	/** Posts content (with file as its picture, if any) under the given token pair; throws when it fails. */
	public static void UpdataWeiboStatus(Context ctx, WeiboProvider provider, String token, String tokenSecret,
			String content, File file) throws WeiboException {
		if (provider == WeiboProvider.TENCENT) {
			OAuthV2 oAuthV2 = new OAuthV2();
			oAuthV2.setAccessToken(token);
			String result = ShareToWeiboUtil.publishweiboinfo(content, file, oAuthV2);
			try {
				if (!"ok".equals(new JSONObject(result.length() == 0 ? "{}" : result).optString("msg"))) {
					throw new WeiboException("腾讯微博发布失败");
				}
			} catch (JSONException e) {
				throw new WeiboException("腾讯微博发布失败");
			}
			return;
		}
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		if (file != null) {
			weibo.uploadStatus(content, file);
		} else {
			weibo.updateStatus(content);
		}
	}

	/**
	 * Posts content with the saved token ("sina_accessToken"), with file or else the picture at
	 * filePath. Returns 1 on success and -1 on failure, whose message goes to Constant.error_msg;
	 * with showTip a success is shown as a tip.
	 */
	public static Long UpdataWeiboStatus(final Context ctx, WeiboProvider provider, String content, File file,
			boolean showTip, String filePath) {
		if (file == null && filePath != null && new File(filePath).exists()) {
			file = new File(filePath);
		}
		try {
			if (provider == WeiboProvider.TENCENT) {
				UpdataWeiboStatus(ctx, provider, DdUtil.readPreferences(ctx, "qq_access_token"), null, content, file);
			} else {
				UpdataWeiboStatus(ctx, provider, DdUtil.readPreferences(ctx, "sina_accessToken"),
						DdUtil.readPreferences(ctx, "sina_accessTokenSecret"), content, file);
			}
		} catch (WeiboException e) {
			Constant.error_msg = String.valueOf(e.getMessage());
			return -1L;
		}
		if (showTip) {
			final boolean tencent = provider == WeiboProvider.TENCENT;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					DdUtil.showTip(ctx, tencent ? "已成功分享到腾讯微博" : "已成功分享到新浪微博");
				}
			});
		}
		return 1L;
	}
}
