/*
 * Opens coupon 1001's DetailAct, presses its share button and drives the popup grid that appears.
 * WeChat sends are recorded in StandInWXAPI.SENT and Sina posts in weibo4android.Weibo.POSTED.
 * Each case clears its list only after the screen has opened, so only the share under test is
 * counted.
 */
package com.taldario.framework.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.DetailAct;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a coupon from its detail screen through the share grid. */
@RunWith(RobolectricTestRunner.class)
public class ShareToWeiboUtilTest {

	@Test
	public void weChatGetsTheCouponsLinkAndTheAppSaysItWasSent() throws Exception {
		openCouponAndShare("1001");
		StandInWXAPI.SENT.clear();

		assertTrue(AppDriver.clickInPopup("微信"));

		// One click sends exactly one message.
		assertEquals(1, StandInWXAPI.SENT.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.SENT.get(0);
		assertEquals("【小肥羊】上海50元代金券，有人一起么？", req.message.title);
		// The description ends with the coupon's detail link, while the webpage object points at
		// weixin.jsp with the same coupon id.
		assertTrue(req.message.description, req.message.description.endsWith("detail/?couponId=1001"));
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("weixin.jsp?cid=1001"));
		// The activity the send started is followed and must finish at once, leaving the success
		// toast behind.
		Activity entry = AppDriver.follow();
		assertTrue(entry.isFinishing());
		assertEquals("发送微信成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewsShareGivenItsLinkAsActUrlLinksToIt() throws Exception {
		DetailAct detail = openCouponAndShare("1001");
		StandInWXAPI.SENT.clear();
		// postweixin is called directly with a news link; the shared webpage URL must be exactly
		// that link, not the coupon's weixin.jsp.
		assertTrue(new PostWeixinAsyncTask("本周影讯", "影讯", detail, false, "http://news.example/n21", true, null).postweixin());
		SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.SENT.get(0);
		assertEquals("http://news.example/n21", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void sinaPostsTheComposedTextWithTheSavedToken() throws Exception {
		DetailAct detail = openCouponAndShare("1001");
		// The token is saved under sina_accessToken in the "taldario" preferences before the
		// click, so the compose screen finds it; commit writes it synchronously.
		detail.getSharedPreferences("taldario", 0).edit().putString("sina_accessToken", "sina-t1").commit();

		assertTrue(AppDriver.clickInPopup("新浪微博"));
		Activity compose = AppDriver.follow();
		assertTrue(compose instanceof ShareToWeiboAct);
		// Cleared after the compose screen opens and before sending, so POSTED holds only the send
		// below.
		weibo4android.Weibo.POSTED.clear();
		assertTrue(AppDriver.click(compose, "发送"));

		assertEquals(1, weibo4android.Weibo.POSTED.size());
		String posted = weibo4android.Weibo.POSTED.get(0).toString();
		// The recorded post begins with the token, then the composed title, and carries the coupon
		// id and the image name.
		assertTrue(posted, posted.startsWith("sina-t1: 【小肥羊】上海50元代金券，有人一起么？"));
		assertTrue(posted, posted.contains("couponId=1001"));
		assertTrue(posted, posted.endsWith("[sina_share.jpg]"));
		assertEquals("分享成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static DetailAct openCouponAndShare(String id) throws Exception {
		// Called for its effect of starting the backend; its return value is not needed here.
		AppDriver.server();
		DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", id));
		View share = detail.findViewById(R.id.share);
		assertTrue(share.isShown());
		share.performClick();
		// Settling lets the share popup appear before the caller clicks in it.
		AppDriver.settle();
		return detail;
	}
}
