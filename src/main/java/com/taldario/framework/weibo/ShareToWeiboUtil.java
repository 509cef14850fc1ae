/*
 * Builds the text of a share and sends it to WeChat, WeChat friends, Sina Weibo, Tencent Weibo,
 * Renren, Kaixin or SMS. Three entry points lead here: the share dialog, the share grid and
 * shareWeiBoNew. Each first writes the share text into the static real_content, then hands it to a
 * task or a sign-in step. For Sina and Tencent, CheckTask checks the saved token in the
 * background, then opens the compose screen through toAtFriendAct or starts sign-in. The sign-in
 * listeners read real_content only when sign-in ends, so it must be set before they are created.
 * Tencent's authorisation is cached in tentenAuthV2 and rebuilt from preferences on first use.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.renren.mobile.rmsdk.core.RMConnectCenter;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.widget.MyQuickAction;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.android.widget.QuickActionWidget;
import com.taldario.framework.listener.IshareLogin;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.utils.QArrayList;
import com.tencent.weibo.api.RequestAPI;
import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sharing to WeChat, Sina Weibo, Tencent Weibo, Renren, Kaixin and SMS: the share dialog and grid,
 * the sign-in state of each service, and the compose screen (ShareToWeiboAct) with its picture.
 * Platforms as ShareToWeiboAct numbers them: "1" Sina, "2" Tencent, "3" Renren, "4" Kaixin.
 */
public final class ShareToWeiboUtil {
	/** The text of the share being made, as the share listeners build it. */
	public static String real_content = "";
	/** The detail page's picture for a Sina share from the grid (channel 2), and the text shown with it. */
	public static Bitmap mBitmap;
	public static SpannableString spannableString;
	/** False while a compose screen opened by toAtFriendAct is open (it sets it back on destroy). */
	public static boolean has_to_act = true;
	/** A page that, opened in WebViewActivity, starts the Renren sign-in. */
	public static final String RenrenUrl = "http://graph.renren.com/oauth/authorize";
	/**
	 * Passed with the consumer key to Weibo.getInstance in sinaLogin, as the address the Sina
	 * authorisation returns to.
	 */
	static final String SINA_REDIRECT_URL = "http://sinasuccess";
	static final String TENCENT_POST_URL = "https://open.t.qq.com/api/t/add";
	/**
	 * publishweiboinfo posts here instead of TENCENT_POST_URL whenever a picture file is given.
	 */
	static final String TENCENT_POST_PIC_URL = "https://open.t.qq.com/api/t/add_pic";
	/**
	 * Null until getTentenAuthV2 first builds it from preferences. After that, only tencentLogin
	 * and setTentenAuthV2 change it, so later preference writes alone are not seen.
	 */
	private static OAuthV2 tentenAuthV2;

	/**
	 * Only static members; no instances.
	 */
	private ShareToWeiboUtil() {
	}

	/** The share dialog (items of R.array.share_categroy; no SMS on a tablet). */
	public static void share(BaseActivity activity, String content, String couponId, boolean isPhone,
			String smsinfo, boolean isActivity, String aurl) {
		String[] items = activity.getResources().getStringArray(R.array.share_categroy);
		// Item indexes become ShareDialogListener's which (0 WeChat, 1 WeChat friends, 2 Sina, 3
		// Tencent, 4 SMS), so the array must keep that order. Keeping the first four drops only
		// the fifth item.
		if (!isPhone) {
			items = java.util.Arrays.copyOf(items, 4);
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(items, new ShareDialogListener(content, isActivity, activity, aurl, smsinfo)).show();
	}

	/**
	 * Phone or tablet comes from DdUtil.isPhoneOrTablet; the share is treated as a non-activity
	 * share with an empty link.
	 */
	public static void share(BaseActivity activity, String content, String couponId, String diSm, String smsinfo) {
		share(activity, content, couponId, DdUtil.isPhoneOrTablet(activity), smsinfo, false, "");
	}

	/** The share grid: WeChat, Sina, Tencent, WeChat friends, and SMS when there is an SMS text. */
	public static QuickActionGrid share(BaseActivity activity, String content, String couponId, String diSm,
			String smsinfo, boolean isActivity, String aurl, int channel, String title) {
		// With no SMS text the menu has four entries. ShareGridListener picks its branch by this
		// length (5 or 4).
		String[] shareMenu = smsinfo != null ? new String[] { "微信", "新浪微博", "腾讯微博", "朋友圈", "短信" }
				: new String[] { "微信", "新浪微博", "腾讯微博", "朋友圈" };
		// Five icons in menu order. The loop reads only as many as the menu has, so a four-entry
		// menu leaves out the last icon.
		int[] icons = { R.drawable.ic_share_wechat, R.drawable.ic_share_xinlang, R.drawable.ic_share_tencent,
				R.drawable.ic_share_wechat_friend, R.drawable.ic_share_message };
		QuickActionGrid grid = new QuickActionGrid(activity);
		grid.setTitle("分享到");
		for (int i = 0; i < shareMenu.length; i++) {
			grid.addQuickAction(new MyQuickAction(activity, icons[i], shareMenu[i]));
		}
		// A null link becomes "" so the listener's aurl.equals calls see a string.
		grid.setOnQuickActionClickListener(new ShareGridListener(shareMenu, content, isActivity, title, activity,
				aurl == null ? "" : aurl, diSm, couponId, smsinfo, channel));
		return grid;
	}

	/** One target of the share pop-up: 0 WeChat, 1 Sina, 2 Tencent, 3 Renren, 4 Kaixin, 5 SMS. */
	public static void shareWeiBoNew(final BaseActivity base, final String content, int which, String smsInfo,
			boolean isActivity, String aurl) {
		// Set before any branch, because the Sina sign-in listener reads real_content only when
		// sign-in ends.
		real_content = content;
		switch (which) {
		case 0:
			new PostWeixinAsyncTask(content, content, base, isActivity, aurl).execute();
			break;
		case 1:
			// With a saved token, CheckTask checks again in the background and opens the compose
			// screen. Without one, sign-in runs first and its listener opens the screen.
			if (isSinaLogin(base)) {
				new CheckTask(base, "1", content).execute();
			} else {
				sinaLogin(base, new SinaLoginListener(null, base));
			}
			break;
		case 2:
			if (isTencentLogin(base)) {
				new CheckTask(base, "2", content).execute();
			} else {
				// toEdit true: signs in to Tencent if needed, then opens the compose screen as
				// platform "2" instead of posting.
				publishweiboinfo(content, null, base, true);
			}
			break;
		case 3:
			if (renrenIsLoginv2(base)) {
				toAtFriendAct(base, "3", content);
			} else {
				// The compose screen opens for Renren ("3") only after renrenLoginv2 finds the
				// account signed in.
				renrenLoginv2(base, new IshareLogin() {
					@Override
					public void loginend() {
						toAtFriendAct(base, "3", content);
					}
				}, null);
			}
			break;
		case 4:
			new ShareToKaixin(base, content, false, null, false).shareToKaixin(base, content);
			break;
		// Every other value, including 5, sends an SMS: a fixed prefix plus smsInfo.
		default:
			DdUtil.sendSMS(base, "【丁丁优惠】" + smsInfo);
		}
	}

	/** Shares to WeChat friends: text with its link. */
	public static void shareToFriend(BaseActivity activity, String content, boolean isActivity, String imagePath,
			String title, String aurl) {
		// The link is added only for a non-activity share with a non-empty link that the content
		// does not already hold. Example: content "Deal", aurl "u" gives "Deal u"; content "Deal
		// u" stays as it is.
		String text = isActivity || TextUtils.isEmpty(aurl) || content.contains(aurl) ? content : content + " " + aurl;
		new ShareFriendsDinner(activity, title, text, aurl, null).sendTextToWeiXinUseAsyncTask(text);
	}

	public static void shareToFriend(BaseActivity activity, String text, boolean isActivity, String imageUrl,
			String shareTitle, boolean isNews, String newShareUrl) {
		// The title goes before the text. Example: shareTitle "T", text "x" gives "T x".
		// newShareUrl takes the place of the link.
		shareToFriend(activity, shareTitle + " " + text, isActivity, imageUrl, shareTitle, newShareUrl);
	}

	/** Opens the compose screen for platform; channel 2 shows mBitmap under the text. */
	public static void toAtFriendAct(Activity activity, String platform, String content, int channel) {
		// Only one compose screen at a time: while has_to_act is false, any further call returns
		// at once.
		if (!has_to_act) {
			return;
		}
		has_to_act = false;
		Intent intent = new Intent(activity, ShareToWeiboAct.class);
		intent.putExtra("platform", platform);
		intent.putExtra("share_content", content);
		intent.putExtra("channel", channel);
		// Example: content "Hi" gives temp "Hi\n\n" (length 4) and the text "Hi\n\n ". The span
		// covers 4..5, the trailing space, which the picture replaces.
		if (channel == 2 && mBitmap != null) {
			String temp = content + "\n\n";
			spannableString = new SpannableString(temp + " ");
			spannableString.setSpan(new ImageSpan(activity, mBitmap), temp.length(), temp.length() + 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			intent.putExtra("sp_share_content", spannableString);
		} else if (channel == 2) {
			intent.putExtra("channel", 0);
		}
		activity.startActivity(intent);
	}

	public static void toAtFriendAct(Activity activity, String platform, String content) {
		toAtFriendAct(activity, platform, content, 0);
	}

	/**
	 * Signed in means only that the saved token is not the empty string; Sina is not asked.
	 */
	public static boolean isSinaLogin(Context ctx) {
		return !DdUtil.readPreferences(ctx, "sina_accessToken").equals("");
	}

	public static void sinaLogin(Context ctx, IshareLogin login) {
		sinaLogin(ctx, login, false);
	}

	/** Authorises with Sina; the listener saves the token and then calls login. */
	public static void sinaLogin(Context ctx, IshareLogin login, boolean needClearToken) {
		// needClearToken removes the saved token before authorising, so isSinaLogin is false until
		// the listener saves a new one.
		if (needClearToken) {
			DdUtil.delPrefer(DdUtil.getPreferences(ctx), "sina_accessToken");
		}
		// ctx is cast to Activity, so a plain Context fails here with ClassCastException.
		Weibo.getInstance(weibo4android.Weibo.CONSUMER_KEY, SINA_REDIRECT_URL).authorize(ctx,
				new SinaOauthDialogListener((Activity) ctx, login, needClearToken));
	}

	/** The lifetime in seconds saved with Sina's token, or "0" for another token. */
	public static String getExpiresTime(Context ctx, String token) {
		// Example: if token equals the saved Sina token, the saved "expires_in" is returned
		// (default "0"); for any other token, or null, the result is "0".
		return token != null && token.equals(DdUtil.readPreferences(ctx, "sina_accessToken"))
				? DdUtil.readPreferences(ctx, "expires_in", "0") : "0";
	}

	/** Tencent's authorisation, with the token saved ("qq_access_token"). */
	public static OAuthV2 getTentenAuthV2(Context ctx) {
		if (tentenAuthV2 == null) {
			tentenAuthV2 = new OAuthV2();
			String token = DdUtil.readPreferences(ctx, "qq_access_token");
			// An empty saved token leaves the new object with no token, so isTencentLogin reports
			// false.
			if (token.length() > 0) {
				tentenAuthV2.setAccessToken(token);
				tentenAuthV2.setOpenid(DdUtil.readPreferences(ctx, "qq_open_id"));
			}
		}
		return tentenAuthV2;
	}

	public static void setTentenAuthV2(OAuthV2 oAuthV2) {
		tentenAuthV2 = oAuthV2;
	}

	public static boolean isTencentLogin(Context ctx) {
		return !TextUtils.isEmpty(getTentenAuthV2(ctx).getAccessToken());
	}

	public static void tencentLogin(Context ctx, IshareLogin login) {
		OAuthV2 oAuthV2 = new OAuthV2();
		// On failure only a tip is shown. Nothing is saved and login is not called.
		if (!OAuthV2Client.accessToken(oAuthV2)) {
			DdUtil.showTip(ctx, "腾讯微博授权失败");
			return;
		}
		DdUtil.writePreferences(ctx, "qq_access_token", oAuthV2.getAccessToken());
		DdUtil.writePreferences(ctx, "qq_open_id", oAuthV2.getOpenid());
		// The token is saved and cached before loginend, so isTencentLogin is already true inside
		// the callback.
		tentenAuthV2 = oAuthV2;
		if (login != null) {
			login.loginend();
		}
	}

	/** Posts content (file as its picture) to Tencent Weibo; the answer's JSON, or "" on failure. */
	public static String publishweiboinfo(String content, File file, OAuthV2 oAuthV2) {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", "127.0.0.1"));
		if (file != null) {
			// The picture goes in as the file's absolute path under "pic".
			params.add(new BasicNameValuePair("pic", file.getAbsolutePath()));
		}
		try {
			return new RequestAPI().postContent(file != null ? TENCENT_POST_PIC_URL : TENCENT_POST_URL, params, oAuthV2);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** As above with the saved authorisation; shows a tip for a success that DDService.showShareSuccess asks for. */
	public static String publishweiboinfo(String content, File file, final Context ctx) {
		String result = publishweiboinfo(content, file, getTentenAuthV2(ctx));
		// Success is judged by the answer text holding "msg":"ok". The flag is cleared first, so
		// each request from DDService gives at most one tip.
		if (DDService.showShareSuccess && result.contains("\"msg\":\"ok\"")) {
			DDService.showShareSuccess = false;
			// Posted to the main looper, so the tip shows on the UI thread even when the post ran
			// on a background thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					DdUtil.showTip(ctx, "已成功分享到腾讯微博");
				}
			});
		}
		return result;
	}

	/** Signs in to Tencent when needed, then opens the compose screen (toEdit) or posts at once. */
	public static void publishweiboinfo(final String content, File file, final BaseActivity activity,
			final boolean toEdit) {
		// One continuation for both paths: run at once when signed in, or passed to tencentLogin
		// to run after sign-in.
		IshareLogin next = new IshareLogin() {
			@Override
			public void loginend() {
				if (toEdit) {
					toAtFriendAct(activity, "2", content);
				} else {
					new PostTencentAsyncTask(content, activity, true).execute();
				}
			}
		};
		if (isTencentLogin(activity)) {
			next.loginend();
		} else {
			tencentLogin(activity, next);
		}
	}

	public static RMConnectCenter getRMCforRenren(Context ctx) {
		return ShareToRenRenUtil.getmCenter(ctx);
	}

	public static boolean renrenIsLoginv2(Context ctx) {
		return getRMCforRenren(ctx).hasLogin();
	}

	/**
	 * ctx is cast to Activity for center.login.
	 */
	public static void renrenLoginv2(Context ctx, IshareLogin login, RenrenRefreshListener listener) {
		RMConnectCenter center = getRMCforRenren(ctx);
		center.login((Activity) ctx);
		// The callbacks run only if hasLogin is true right after center.login returns. Otherwise
		// this method calls neither of them.
		if (!center.hasLogin()) {
			return;
		}
		if (listener != null) {
			listener.verifySucc(center);
		}
		if (login != null) {
			login.loginend();
		}
	}

	public static void rerenLogoutv2(Context ctx) {
		getRMCforRenren(ctx).logout(ctx);
	}

	/**
	 * Checks the sign-in of platform "1" (Sina) or "2" (Tencent) and, for channel 2, fetches the
	 * detail page's picture; then opens the compose screen, or signs in first.
	 */
	static class CheckTask extends AsyncTask<Void, Void, Boolean> {
		final BaseActivity activity;
		final String platform;
		final String content;
		final int channel;

		CheckTask(BaseActivity activity, String platform, String content) {
			// Channel 0, so no picture is fetched and the compose screen shows plain text.
			this(activity, platform, content, 0);
		}

		CheckTask(BaseActivity activity, String platform, String content, int channel) {
			this.activity = activity;
			this.platform = platform;
			this.content = content;
			this.channel = channel;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread because it loads the picture over the network. Only a Sina
			// share on channel 2 with a known DetailAct.smallImagePath fetches it.
			if (channel == 2 && "1".equals(platform) && DetailAct.smallImagePath != null) {
				// Replaces any earlier picture. If the load gives null, toAtFriendAct later falls
				// back to channel 0.
				mBitmap = ImageSDDownloader.GetNetBitmap(DetailAct.smallImagePath);
				saveSinaPicture();
			}
			// Sina ("1") checks the saved Sina token. Every other platform value checks Tencent.
			return "1".equals(platform) ? isSinaLogin(activity) : isTencentLogin(activity);
		}

		/** Where ShareToWeiboAct posts the picture from. */
		private void saveSinaPicture() {
			// Writes nothing when the load failed.
			if (mBitmap == null) {
				return;
			}
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/taldario/cache/coupon/images/sina_share.jpg");
			// The cache folders are created first. The stream is closed even if compress throws,
			// and errors are only printed.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			// Runs on the UI thread. Not signed in: Sina signs in and CheckLoginListener then
			// opens the screen; any other platform goes through Tencent sign-in with toEdit true.
			if (loggedIn) {
				toAtFriendAct(activity, platform, content, channel);
			} else if ("1".equals(platform)) {
				sinaLogin(activity, new CheckLoginListener(this));
			} else {
				publishweiboinfo(content, null, activity, true);
			}
		}

		/*
		* 授权成功
		*/
		private static class CheckLoginListener
		  implements IshareLogin
		{
		  final ShareToWeiboUtil.CheckTask checkTask;
  
		  CheckLoginListener(ShareToWeiboUtil.CheckTask task)
		  {
		    checkTask = task;
		  }
  
		  public void loginend()
		  {
		    // Uses the task's own content and channel, not real_content, so a picture fetched for
		    // channel 2 is still shown.
		    ShareToWeiboUtil.toAtFriendAct(checkTask.activity, "1", checkTask.content, checkTask.channel);
		  }
		}
	}

	/**
	 * Handles the share dialog: which is the item index (0 WeChat, 1 WeChat friends, 2 Sina, 3
	 * Tencent, 4 SMS). It builds real_content, then dispatches on which.
	 */
	private static class ShareDialogListener implements DialogInterface.OnClickListener {
	    private final String content;
	    private final boolean isActivity;
	    private final BaseActivity activity;
	    private final String aurl;
	    private final String smsinfo;

	    ShareDialogListener(String content, boolean isActivity,
		    BaseActivity activity, String aurl, String smsinfo2) {
		this.content = content;
		this.isActivity = isActivity;
		this.activity = activity;
		this.aurl = aurl;
		this.smsinfo = smsinfo2;
	    }

	    @Override
	    public void onClick(
		    DialogInterface dialog, int which) {
		// Cleared first so nothing from an earlier share remains.
		ShareToWeiboUtil.real_content = "";

		if (which == 2
			&& content != null && content.contains("http")) {
		    ShareToWeiboUtil.real_content = content
			    .substring(0, content.indexOf("http"))
			    + " http://t.cn/zjd0uBV |";
		} else {
		    if (content != null
			    && content.contains("http")) {
			ShareToWeiboUtil.real_content = content.substring(0,
				content.indexOf("http"))
				+ " http://t.cn/zYhJ6An |";
		    } else {
			ShareToWeiboUtil.real_content = content;
		    }
		}

		// A non-activity WeChat share always sends the original content.
		if (this.isActivity == false) {
		    if (which == 0) {
			ShareToWeiboUtil.real_content = content;
		    }
		}
		// An activity share rebuilds the text from a fixed template with content, the current city
		// name and aurl. For Sina, aurl equal to the non-Sina short link is swapped for the Sina
		// one. SMS (4) builds its own text below.
		if (this.isActivity == true) {
		    switch (which) {
		    case 0:
		    case 1:
			ShareToWeiboUtil.real_content = "#乐享折扣#"
				+ "我参加了\"" + content
				+ "\"免费活动，打开乐享折扣手机客户端" + "活动页面就能参与！"
				+ "好礼伸手即得，惊喜需要把握！" + "~关注@乐享折扣-"
				+ DdUtil.getCurrentCityName(activity)
				+ "，更多免费吃喝玩乐机会在等你~" + aurl;
			break;
		    case 2:
			ShareToWeiboUtil.real_content = "#乐享折扣#"
				+ "我参加了\"" + content + "\""
				+ "免费活动，打开乐享折扣手机客户端" + "活动页面就能参与！"
				+ "好礼伸手即得，惊喜需要把握！" + "~"
				+ "关注@乐享折扣-"
				+ DdUtil.getCurrentCityName(activity)
				+ "，更多免费吃喝玩乐机会在等你~"
				+ ((aurl
					.equals(" http://t.cn/zYhJ6An |")) ? " http://t.cn/zjd0uBV |"
					: aurl);
			break;
		    case 3:
			ShareToWeiboUtil.real_content = "#乐享折扣#"
				+ "我参加了\"" + content + "\""
				+ "免费活动，打开乐享折扣手机客户端" + "活动页面就能参与！"
				+ "好礼伸手即得，惊喜需要把握！" + "~"
				+ "关注@乐享折扣-"
				+ DdUtil.getCurrentCityName(activity)
				+ "，更多免费吃喝玩乐机会在等你~" + aurl;
			break;
		    }
		}
		switch (which) {
		case 0:
		    // 分享到微信
		    PostWeixinAsyncTask weixtask = new PostWeixinAsyncTask(
		     ShareToWeiboUtil.real_content, content, activity, isActivity,  aurl);
		     weixtask.execute();
		    break;
		case 1:
		    // The text is passed as both content and title.
		    ShareToWeiboUtil.shareToFriend(activity, ShareToWeiboUtil.real_content, isActivity,
			    DetailAct.smallImagePath, ShareToWeiboUtil.real_content, aurl);
		    break;
		case 2:
		    // 发新浪

		    if (!DdUtil.readPreferences(activity, "sina_accessToken")
			    .equals("")) {
			new ShareToWeiboUtil.CheckTask(activity, "1",ShareToWeiboUtil.real_content)
				.execute();
		    } else {
			ShareToWeiboUtil.sinaLogin(activity, new SinaLoginListener(this, activity));
		    }
		    break;
		case 3:
		    // 发腾讯
		    if (DdUtil.getAndroidSDKVersion()>= 8) {
			OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(activity);

			// Only null counts as no token here. An empty token still reaches CheckTask, whose
			// isTencentLogin check then starts sign-in.
			if (oAuthV2.getAccessToken() != null) {
			    new ShareToWeiboUtil.CheckTask(activity, String
				    .valueOf(2),ShareToWeiboUtil.real_content).execute();
			} else {
			    ShareToWeiboUtil.publishweiboinfo(ShareToWeiboUtil.real_content, null, activity,
				    true);
			}
		    } else {
			DdUtil.showTip(activity,
				"抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
		    }
		    break;
		case 4:
		    // An activity SMS uses its own text, not the real_content built above; any other SMS
		    // is the prefix plus smsinfo.
		    if (isActivity) {
			ShareToWeiboUtil.real_content = "乐享折扣" + content + " " + aurl;
			ShareToWeiboUtil.real_content += "  活动火热进行，好礼伸手即得，惊喜需要把握，立即访问wap.shop.example下载乐享折扣手机客户端参与！";
			DdUtil.sendSMS(activity, ShareToWeiboUtil.real_content);
		    } else {
			DdUtil.sendSMS(activity, "[乐享折扣]" + smsinfo);
		    }
		    break;
		}
	    }
	}

	/**
	 * After Sina sign-in, opens the compose screen with real_content as it is when loginend runs.
	 */
	private static class SinaLoginListener implements IshareLogin {
		final ShareDialogListener outer;
		private final BaseActivity activity;

		SinaLoginListener(ShareDialogListener o, BaseActivity activity) {
		    outer = o;
		    this.activity = activity;
		}
		@Override
		public void loginend() {
		    ShareToWeiboUtil.toAtFriendAct(activity, "1",ShareToWeiboUtil.real_content);
		}
	}

	/*
	 * 直接分享（微信朋友、weibo、腾讯weibo）
	 */
	private static class ShareGridListener
	  implements QuickActionWidget.OnQuickActionClickListener
	{
	  /**
	   * Handles the share grid: position 0 WeChat, 1 Sina, 2 Tencent, 3 WeChat friends, 4 SMS. The
	   * five-entry menu also handles news items (diSm "3").
	   */
	  private final String[] shareMenu;
	  private final String content;
	  private final boolean isActivity;
	  private final String title;
	  private final BaseActivity activity;
	  private final String aurl;
	  private final String diSm;
	  private final String couponId;
	  private final String smsinfo;
	  private final int channel;
  
	  ShareGridListener(String[] shareMenu, String content, boolean isActivity, String title, BaseActivity activity, String aurl, String diSm, String couponId, String smsinfo, int channel)
	  {
	    this.shareMenu = shareMenu;
	    this.content = content;
	    this.isActivity = isActivity;
	    this.title = title;
	    this.activity = activity;
	    this.aurl = aurl;
	    this.diSm = diSm;
	    this.couponId = couponId;
	    this.smsinfo = smsinfo;
	    this.channel = channel;
	  }
  
	  @Override
	  public void onQuickActionClicked(QuickActionWidget widget, int position)
	  {
	    if (shareMenu.length == 5)
	    {
	      // A content with a link gets a fixed phrase and short link added. For Sina (position 1)
	      // the link differs and a newline follows.
	      if ((position == 1) && (content != null) && (content.contains("http")))
	      {
	        ShareToWeiboUtil.real_content = content + "喜欢的话下载应用吧" + " http://t.cn/zjd0uBV |";
	        ShareToWeiboUtil.real_content = ShareToWeiboUtil.real_content + "\n";
	      }
	      else if ((content != null) && (content.contains("http")))
	      {
	        ShareToWeiboUtil.real_content = content + "喜欢的话下载应用吧" + " http://t.cn/zYhJ6An |";
	      }
	      else
	      {
	        ShareToWeiboUtil.real_content = content;
	      }
	      // Non-activity WeChat and WeChat-friends shares keep the raw content.
	      if (((!isActivity) && (position == 0)) || ((!isActivity) && (position == 3))) {
	        ShareToWeiboUtil.real_content = content;
	      }
	      // In this branch the activity template quotes title, not content.
	      if (isActivity)
	      {
	        if (position == 1) {
	          ShareToWeiboUtil.real_content = ("#丁丁优惠#我参加了\"" + title + "\"" + "免费活动，打开丁丁优惠手机客户端活动页面就能参与！好礼伸手即得，" + "惊喜需要把握！~关注@丁丁优惠-" + DdUtil.getCurrentCityName(activity) + "，更多免费吃喝玩乐机会在等你~" + (aurl.equals(" http://t.cn/zYhJ6An |") ? " http://t.cn/zjd0uBV |" : aurl));
	        } else {
	          ShareToWeiboUtil.real_content = ("#丁丁优惠#我参加了\"" + title + "\"" + "免费活动，打开丁丁优惠手机客户端活动页面就能参与！好礼伸手即得，" + "惊喜需要把握！~关注@丁丁优惠-" + DdUtil.getCurrentCityName(activity) + "，更多免费吃喝玩乐机会在等你~" + aurl);
	        }
	      }
	      switch (position)
	      {
	      case 0: 
	        // News item: content holds "url[####]text". The regex matches the literal "[####]", so
	        // "u[####]t" splits into "u" and "t".
	        if ("3".equals(diSm))
	        {
	          // content holds "url[####]text"
	          String[] urlAndContent = content.split("\\[####]");
	          String shareTitle = title;
	          DdUtil.log(title);
	          // A bracketed prefix on the title is dropped by keeping the part after the first "]"
	          // or "】". Example: "[Hot]Deal" gives "Deal".
	          if ((!TextUtils.isEmpty(title)) && (title.contains("[")))
	          {
	            shareTitle = title.split("]")[1];
	          }
	          else if ((!TextUtils.isEmpty(title)) && (title.contains("【")))
	          {
	            shareTitle = title.split("】")[1];
	          }
	          String url = "";
	          String text = "";
	          // With no text part, the title is used. Content made only of separators splits to
	          // nothing, so url and text both become the title; example: "[####]" gives length 0.
	          if (urlAndContent.length >= 2)
	          {
	            url = urlAndContent[0];
	            text = urlAndContent[1];
	          }
	          else if (urlAndContent.length == 1)
	          {
	            url = urlAndContent[0];
	            text = shareTitle;
	          }
	          else if (urlAndContent.length == 0)
	          {
	            url = shareTitle;
	            text = shareTitle;
	          }
	          // The news link is DdUtil.getNewsShareUrl() followed by couponId.
	          String newShareUrl = String.valueOf(DdUtil.getNewsShareUrl()) + couponId;
	          PostWeixinAsyncTask newsWeixinTask = new PostWeixinAsyncTask(text, shareTitle, activity, isActivity, true, url, newShareUrl);
	          newsWeixinTask.execute();
	          break;
	        }
	        PostWeixinAsyncTask weixinTask = new PostWeixinAsyncTask(ShareToWeiboUtil.real_content, title, activity, isActivity, aurl);
	        weixinTask.execute();
	        break;
	      case 1: 
	        String accToken = DdUtil.readPreferences(activity, "sina_accessToken");
	        // For news, the Sina text becomes the title, a fixed phrase and the news link,
	        // replacing what was built above.
	        if ("3".equals(diSm)) {
	          ShareToWeiboUtil.real_content = title + "，使用丁丁优惠，查看更多优惠信息。来自#丁丁优惠#。" + DdUtil.getNewsShareUrl() + couponId;
	        }
	        if (!accToken.equals("")) {
	          // channel goes on to CheckTask, so channel 2 fetches the picture for the compose
	          // screen.
	          new ShareToWeiboUtil.CheckTask(activity, "1", ShareToWeiboUtil.real_content, channel).execute();
	        } else {
	          // The listener keeps channel, so the picture path still applies after sign-in.
	          ShareToWeiboUtil.sinaLogin(activity, new SinaLoginChannelListener(this, activity, channel));
	        }
	        break;
	      case 2: 
	        if (DdUtil.getAndroidSDKVersion() >= 8)
	        {
	          OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(activity);
	          if ("3".equals(diSm)) {
	            ShareToWeiboUtil.real_content = title + "，使用丁丁优惠，查看更多优惠信息。来自#丁丁优惠#。" + DdUtil.getNewsShareUrl() + couponId;
	          }
	          // As in the dialog, only a null token counts as not signed in here.
	          if (oAuthV2.getAccessToken() != null) {
	            new ShareToWeiboUtil.CheckTask(activity, "2", ShareToWeiboUtil.real_content, channel).execute();
	          } else {
	            ShareToWeiboUtil.publishweiboinfo(ShareToWeiboUtil.real_content, null, activity, true);
	          }
	        }
	        else
	        {
	          DdUtil.showTip(activity, "抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
	        }
	        break;
	      case 3: 
	        if ("3".equals(diSm))
	        {
	          String[] urlAndContent = content.split("\\[####]");
	          String shareTitle = title;
	          if ((!TextUtils.isEmpty(title)) && (title.contains("[")))
	          {
	            shareTitle = title.split("]")[1];
	          }
	          else if ((!TextUtils.isEmpty(title)) && (title.contains("【")))
	          {
	            shareTitle = title.split("】")[1];
	          }
	          String url = "";
	          String text = "";
	          if (urlAndContent.length >= 2)
	          {
	            url = urlAndContent[0];
	            text = urlAndContent[1];
	          }
	          else if (urlAndContent.length == 1)
	          {
	            url = urlAndContent[0];
	            text = shareTitle;
	          }
	          else if (urlAndContent.length == 0)
	          {
	            url = shareTitle;
	            text = shareTitle;
	          }
	          String newShareUrl = String.valueOf(DdUtil.getNewsShareUrl()) + couponId;
	          // The seven-argument overload puts shareTitle in front of text.
	          ShareToWeiboUtil.shareToFriend(activity, text, isActivity, url, shareTitle, true, newShareUrl);
	          break;
	        }
	        ShareToWeiboUtil.shareToFriend(activity, content, isActivity, DetailAct.smallImagePath, title, aurl);
	        break;
	      case 4: 
	        // SMS: an activity gets a fixed promotional text, a news item gets title and news
	        // link, and anything else gets the prefix plus smsinfo.
	        if (isActivity)
	        {
	          ShareToWeiboUtil.real_content = ("【丁丁优惠】" + content + " " + aurl + "  活动火热进行，好礼伸手即得，惊喜需要把握，立即访问wap.coupon.example下载丁丁优惠手机客户端参与！");
	          DdUtil.sendSMS(activity, ShareToWeiboUtil.real_content);
	        }
	        else if ("3".equals(diSm))
	        {
	          ShareToWeiboUtil.real_content = ("分享给你一条优惠信息：" + title + "," + DdUtil.getNewsShareUrl() + couponId + " 【丁丁优惠】");
	          DdUtil.sendSMS(activity, ShareToWeiboUtil.real_content);
	        }
	        else
	        {
	          DdUtil.sendSMS(activity, "【丁丁优惠】" + smsinfo);
	        }
	        break;
	      }
	    }
	    else
	    {
	      // Four-entry menu (no SMS text): the same text rules, with content quoted by the
	      // activity template and no news or SMS cases.
	      if ((position == 1) && (content != null) && (content.contains("http")))
	      {
	        ShareToWeiboUtil.real_content = content + "喜欢的话下载应用吧" + " http://t.cn/zjd0uBV |";
	        ShareToWeiboUtil.real_content = ShareToWeiboUtil.real_content + "\n";
	      }
	      else if ((content != null) && (content.contains("http")))
	      {
	        ShareToWeiboUtil.real_content = content + "喜欢的话下载应用吧" + " http://t.cn/zYhJ6An |";
	      }
	      else
	      {
	        ShareToWeiboUtil.real_content = content;
	      }
	      if (((!isActivity) && (position == 0)) || ((!isActivity) && (position == 3))) {
	        ShareToWeiboUtil.real_content = content;
	      }
	      if (isActivity)
	      {
	        if (position == 1) {
	          ShareToWeiboUtil.real_content = ("#丁丁优惠#我参加了\"" + content + "\"" + "免费活动，打开丁丁优惠手机客户端活动页面就能参与！好礼伸手即得，" + "惊喜需要把握！~关注@丁丁优惠-" + DdUtil.getCurrentCityName(activity) + "，更多免费吃喝玩乐机会在等你~" + (aurl.equals(" http://t.cn/zYhJ6An |") ? " http://t.cn/zjd0uBV |" : aurl));
	        } else {
	          ShareToWeiboUtil.real_content = ("#丁丁优惠#我参加了\"" + content + "\"" + "免费活动，打开丁丁优惠手机客户端活动页面就能参与！好礼伸手即得，" + "惊喜需要把握！~关注@丁丁优惠-" + DdUtil.getCurrentCityName(activity) + "，更多免费吃喝玩乐机会在等你~" + aurl);
	        }
	      }
	      switch (position)
	      {
	      case 0: 
	        PostWeixinAsyncTask weixinTask = new PostWeixinAsyncTask(ShareToWeiboUtil.real_content, title, activity, isActivity, aurl);
	        weixinTask.execute();
	        break;
	      case 1: 
	        String accToken = DdUtil.readPreferences(activity, "sina_accessToken");
	        if (!accToken.equals("")) {
	          new ShareToWeiboUtil.CheckTask(activity, "1", ShareToWeiboUtil.real_content, channel).execute();
	        } else {
	          ShareToWeiboUtil.sinaLogin(activity, new SinaLoginChannelListener(this, activity, channel));
	        }
	        break;
	      case 2: 
	        if (DdUtil.getAndroidSDKVersion() >= 8)
	        {
	          OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(activity);
	          if (oAuthV2.getAccessToken() != null) {
	            new ShareToWeiboUtil.CheckTask(activity, "2", ShareToWeiboUtil.real_content, channel).execute();
	          } else {
	            ShareToWeiboUtil.publishweiboinfo(ShareToWeiboUtil.real_content, null, activity, true);
	          }
	        }
	        else
	        {
	          DdUtil.showTip(activity, "抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
	        }
	        break;
	      case 3: 
	        // Last case of the switch, so no break is needed.
	        ShareToWeiboUtil.shareToFriend(activity, content, isActivity, DetailAct.smallImagePath, title, aurl);
	      }
	    }
	  }
	}

	/**
	 * Like SinaLoginListener, but it keeps the grid's channel so a channel-2 Sina share can show
	 * its picture.
	 */
	private static class SinaLoginChannelListener implements IshareLogin {
		final ShareGridListener outer;
		private final BaseActivity activity;
		private final int channel;

		SinaLoginChannelListener(ShareGridListener o, BaseActivity activity, int i) {
		    outer = o;
		    this.activity = activity;
		    channel = i;
		}
		@Override
		public void loginend() {
		      ShareToWeiboUtil.toAtFriendAct(activity, "1",ShareToWeiboUtil.real_content,channel);
		}
	}
}
