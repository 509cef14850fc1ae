package com.taldario.framework.weibo;

import android.content.DialogInterface;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.util.DdUtil;
import com.tencent.weibo.oauthv2.OAuthV2;

class ShareToWeiboUtil$2 implements DialogInterface.OnClickListener {
    private final String content;
    private final boolean isActivity;
    private final BaseActivity activity;
    private final String aurl;
    private final String smsinfo;

    ShareToWeiboUtil$2(String content, boolean isActivity,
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
	// Cleared on every click so text from an earlier share never carries into this one.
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

	// Later steps override the trimmed text. Non-activity shares on channel 0 keep content
	// unchanged, and activity shares on channels 0 to 3 are rebuilt whole.
	if (this.isActivity == false) {
	    if (which == 0) {
		ShareToWeiboUtil.real_content = content;
	    }
	}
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
	    ShareToWeiboUtil.shareToFriend(activity, ShareToWeiboUtil.real_content, isActivity,
		    DetailAct.smallImagePath, ShareToWeiboUtil.real_content, aurl);
	    break;
	case 2:
	    // 发新浪

	    if (!DdUtil.readPreferences(activity, "sina_accessToken")
		    .equals("")) {
		// With a stored token the check runs at once. Otherwise login comes first, and the
		// callback shares afterwards.
		new ShareToWeiboUtil.CheckTask(activity, String.valueOf(1),ShareToWeiboUtil.real_content)
			.execute();
	    } else {
		ShareToWeiboUtil.sinaLogin(activity, new ShareToWeiboUtil$2$1(this, activity));
	    }
	    break;
	// This path needs Android API level 8 or higher. Older devices only get a tip.
	case 3:
	    // 发腾讯
	    if (DdUtil.getAndroidSDKVersion()>= 8) {
		OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(activity);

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
	    // SMS ignores the text built above. Activity shares rebuild it here, and the others send
	    // smsinfo.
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
