package com.taldario.framework.weibo;

import android.text.TextUtils;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.QuickActionWidget;
import com.tencent.weibo.oauthv2.OAuthV2;

/*
 * 直接分享（微信朋友、weibo、腾讯weibo）
 */
class ShareToWeiboUtil$4
  implements QuickActionWidget.OnQuickActionClickListener
{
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
  
  ShareToWeiboUtil$4(String[] shareMenu, String content, boolean isActivity, String title, BaseActivity activity, String aurl, String diSm, String couponId, String smsinfo, int channel)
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
    // A five-entry menu adds SMS at position 4 and the diSm "3" branches. Any other length handles
    // only positions 0 to 3.
    if (shareMenu.length == 5)
    {
      // Text that contains "http" gets a download suffix. Position 1 gets a different short link
      // and a trailing newline. Every case below reads the static real_content, so this text must
      // be built before the switch.
      if ((position == 1) && (content != null) && (content.contains("http")))
      {
        ShareToWeiboUtil.real_content = (String.valueOf(content) + "喜欢的话下载应用吧" + " http://t.cn/zjd0uBV |");
        ShareToWeiboUtil.real_content = (String.valueOf(ShareToWeiboUtil.real_content) + "\n");
      }
      else if ((content != null) && (content.contains("http")))
      {
        ShareToWeiboUtil.real_content = (String.valueOf(content) + "喜欢的话下载应用吧" + " http://t.cn/zYhJ6An |");
      }
      else
      {
        ShareToWeiboUtil.real_content = content;
      }
      // For non-activity shares, positions 0 and 3 drop the suffix and send content unchanged.
      if (((!isActivity) && (position == 0)) || ((!isActivity) && (position == 3))) {
        ShareToWeiboUtil.real_content = content;
      }
      // Activity shares replace all of the above with a template quoting title. For position 1, if
      // aurl equals one short link, the other is used instead.
      if (isActivity)
      {
        if (position == 1) {
          ShareToWeiboUtil.real_content = ("#丁丁优惠#我参加了\"" + title + "\"" + "免费活动，打开丁丁优惠手机客户端活动页面就能参与！好礼伸手即得，" + "惊喜需要把握！~关注@丁丁优惠-" + DdUtil.getCurrentCityName(activity) + "，更多免费吃喝玩乐机会在等你~" + (aurl.equals(" http://t.cn/zYhJ6An |") ? " http://t.cn/zjd0uBV |" : aurl));
        } else {
          ShareToWeiboUtil.real_content = ("#丁丁优惠#我参加了\"" + title + "\"" + "免费活动，打开丁丁优惠手机客户端活动页面就能参与！好礼伸手即得，" + "惊喜需要把握！~关注@丁丁优惠-" + DdUtil.getCurrentCityName(activity) + "，更多免费吃喝玩乐机会在等你~" + aurl);
        }
      }
      // Positions: 0 uses PostWeixinAsyncTask, 1 uses the stored Sina token, 2 uses Tencent
      // OAuthV2, 3 uses shareToFriend, 4 sends SMS.
      switch (position)
      {
      case 0: 
        if ("3".equals(diSm))
        {
          // content holds "url[####]text"
          String[] urlAndContent = content.split("\\[####]");
          String shareTitle = title;
          DdUtil.log(title);
          // Only the piece between the first and second closing bracket is kept, e.g. "[新品]Coffee"
          // becomes "Coffee".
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
          // One piece means no text part, so the title stands in. Zero pieces happens only when
          // content is nothing but separators.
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
          // The link is the news share base with couponId appended.
          String newShareUrl = String.valueOf(DdUtil.getNewsShareUrl()) + couponId;
          PostWeixinAsyncTask newsWeixinTask = new PostWeixinAsyncTask(text, shareTitle, activity, isActivity, true, url, newShareUrl);
          newsWeixinTask.execute(new Void[0]);
          break;
        }
        PostWeixinAsyncTask weixinTask = new PostWeixinAsyncTask(ShareToWeiboUtil.real_content, title, activity, isActivity, aurl);
        weixinTask.execute(new Void[0]);
        break;
      case 1: 
        // An empty saved token means login first. The callback carries activity and channel
        // forward.
        String accToken = DdUtil.readPreferences(activity, "sina_accessToken");
        // This is set before the token check so the CheckTask below gets the title and news link.
        if ("3".equals(diSm)) {
          ShareToWeiboUtil.real_content = (String.valueOf(title) + "，使用丁丁优惠，查看更多优惠信息。来自#丁丁优惠#。" + DdUtil.getNewsShareUrl() + couponId);
        }
        if (!accToken.equals("")) {
          new ShareToWeiboUtil.CheckTask(activity, String.valueOf(1), ShareToWeiboUtil.real_content, channel).execute(new Void[0]);
        } else {
          ShareToWeiboUtil.sinaLogin(activity, new ShareToWeiboUtil$4$1(this, activity, channel));
        }
        break;
      case 2: 
        // Tencent sharing needs SDK level 8 or higher. Older systems only get a tip.
        if (DdUtil.getAndroidSDKVersion() >= 8)
        {
          OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(activity);
          if ("3".equals(diSm)) {
            ShareToWeiboUtil.real_content = (String.valueOf(title) + "，使用丁丁优惠，查看更多优惠信息。来自#丁丁优惠#。" + DdUtil.getNewsShareUrl() + couponId);
          }
          if (oAuthV2.getAccessToken() != null) {
            new ShareToWeiboUtil.CheckTask(activity, String.valueOf(2), ShareToWeiboUtil.real_content, channel).execute(new Void[0]);
          } else {
            // Without a Tencent token, real_content goes to publishweiboinfo instead of CheckTask.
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
          ShareToWeiboUtil.shareToFriend(activity, text, isActivity, url, shareTitle, true, newShareUrl);
          break;
        }
        // The full content and DetailAct.smallImagePath are passed here, not the split url and
        // text.
        ShareToWeiboUtil.shareToFriend(activity, content, isActivity, DetailAct.smallImagePath, title, aurl);
        break;
      case 4: 
        // Precedence: activity template first, then the diSm "3" news text, otherwise smsinfo with
        // a prefix.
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
      // Same text preparation as above, except the activity template quotes content instead of
      // title. There are no diSm "3" branches and no SMS case.
      if ((position == 1) && (content != null) && (content.contains("http")))
      {
        ShareToWeiboUtil.real_content = (String.valueOf(content) + "喜欢的话下载应用吧" + " http://t.cn/zjd0uBV |");
        ShareToWeiboUtil.real_content = (String.valueOf(ShareToWeiboUtil.real_content) + "\n");
      }
      else if ((content != null) && (content.contains("http")))
      {
        ShareToWeiboUtil.real_content = (String.valueOf(content) + "喜欢的话下载应用吧" + " http://t.cn/zYhJ6An |");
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
        weixinTask.execute(new Void[0]);
        break;
      case 1: 
        String accToken = DdUtil.readPreferences(activity, "sina_accessToken");
        if (!accToken.equals("")) {
          new ShareToWeiboUtil.CheckTask(activity, String.valueOf(1), ShareToWeiboUtil.real_content, channel).execute(new Void[0]);
        } else {
          ShareToWeiboUtil.sinaLogin(activity, new ShareToWeiboUtil$4$2(this, activity, channel));
        }
        break;
      case 2: 
        if (DdUtil.getAndroidSDKVersion() >= 8)
        {
          OAuthV2 oAuthV2 = ShareToWeiboUtil.getTentenAuthV2(activity);
          if (oAuthV2.getAccessToken() != null) {
            new ShareToWeiboUtil.CheckTask(activity, String.valueOf(2), ShareToWeiboUtil.real_content, channel).execute(new Void[0]);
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
        ShareToWeiboUtil.shareToFriend(activity, content, isActivity, DetailAct.smallImagePath, title, aurl);
      }
    }
  }
}
