/*
 * Shows a merchant's membership card: card face, card number and optionally a QR code. The card
 * info request is keyed by the "merchantid" extra. On a success flag it shows the card face, using
 * a cached bitmap if there is one and downloading it otherwise, then sets the card number and
 * wires three rows to onClick. onClick relies on the merchantid and card_level stored from that
 * response and opens either a web page activity, a flipping web dialog (upvipdis) or
 * PrivilegeDesc. A "cardid" extra independently triggers the QR download.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.anim.Animation3d;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;

public class VipCardDetailAct extends BaseActivity implements View.OnClickListener
{
	private String merchantid,card_level, card_explain, card_upgrade,cardid;
	private Animation3d animation3d;
	private ImageView img_qr,vipcard;
	private RelativeLayout load_ll,load_rl; 
	private LinearLayout ll_qr;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.vipcarddetail);
		super.onCreate(savedInstanceState);
		needcache = false;
		init();
	}

	private void init()
	{
		img_qr=(ImageView) findViewById(R.id.img_qr);
		ll_qr=(LinearLayout) findViewById(R.id.ll_qr);
		vipcard=(ImageView) findViewById(R.id.vipcard);
		load_ll=(RelativeLayout) findViewById(R.id.load_ll);
		load_rl=(RelativeLayout) findViewById(R.id.load_rl);
		merchantid = this.getIntent().getStringExtra("merchantid");
		cardid = this.getIntent().getStringExtra("cardid");
		// The card request and the QR load are independent: with only cardid present, just the QR
		// image is loaded.
		if (!TextUtils.isEmpty(merchantid))
		{
			DDService.setTitle(mthis,"会员卡");
			String url = DdUtil.getUrl(mthis, R.string.get_membercard_info) + "?userid=" + DdUtil.getUserId(mthis) + "&merchantid=" + merchantid;
			DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, 0d, new OnGetBinListener()
			{
				public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt)
				{
					if (bin != null)
					{
						String flag = bin.getInfoMap().get("flag");
						String card_face_url = bin.getInfoMap().get("card_face");
						final CommonProtoBufResult.Map rs1 = bin.getInfoMap();
						// Only flag "1" fills in the card. Any other value, or a null response,
						// leaves the screen with the generic title and no row listeners.
						if (flag != null && flag.equals("1"))
						{
							DDService.setTitle(mthis, rs1.get("merchant_name"));
							
							card_level = rs1.get("card_level");
							// merchantid is overwritten with the server's value. Together with
							// card_level it is what onClick puts into every page URL.
							merchantid = rs1.get("merchantid");
							aq.id(R.id.vipcard).gone();
							//从本地获取图片
							if(!TextUtils.isEmpty(card_face_url)&&card_face_url.contains("http://")){
								Bitmap bmp = aq.id(R.id.vipcard).getCachedImage(card_face_url);
								// Until the download settles, the card number and QR area are
								// hidden so they are not drawn over an empty card.
								if(null==bmp){
									aq.id(R.id.txt_num).visibility(View.INVISIBLE);
									ll_qr.setVisibility(View.INVISIBLE);
									aq.id(R.id.vipcard).image(rs1.get("card_face"), new BitmapAjaxCallback() {
										@Override
										protected void callback(String url, ImageView iv, final Bitmap bm,
												AjaxStatus status) {
											super.callback(url, iv, bm, status);
											// The result is applied on the UI thread. On success,
											// the downloaded bitmap becomes the background of
											// load_ll and the vipcard ImageView stays gone.
											mthis.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													load_rl.setVisibility(View.GONE);
													
													aq.id(R.id.txt_num).visibility(View.VISIBLE);
													ll_qr.setVisibility(View.VISIBLE);
													aq.id(R.id.load_ll).getView().setBackgroundDrawable(DdUtil.bitmap2Drawable(bm));
													aq.id(R.id.vipcard).gone();
												}
											});
										}
										@Override
										public void failure(int code, String message) {
											super.failure(code, message);
											mthis.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													load_rl.setVisibility(View.GONE);
													aq.id(R.id.txt_num).visibility(View.VISIBLE);
													aq.id(R.id.vipcard).visible();
													aq.id(R.id.vipcard).image(rs1.get("card_face"), true, true);
													ll_qr.setVisibility(View.VISIBLE);
												}
											});

										}
									});
								}else{
									aq.id(R.id.load_ll).getView().setBackgroundDrawable(DdUtil.bitmap2Drawable(bmp));
									aq.id(R.id.vipcard).gone();
									load_rl.setVisibility(View.GONE);
								}
								
							}else{
								load_rl.setVisibility(View.GONE);
							}
							// The number and the three click targets are set only inside the flag
							// "1" branch. So onClick is reachable only after card_level and
							// merchantid have been filled.
							aq.id(R.id.txt_num).text(rs1.get("card_no"));
							aq.id(R.id.gold_card_rl).clicked(VipCardDetailAct.this);
							aq.id(R.id.card_level_up_rl).clicked(VipCardDetailAct.this);
							aq.id(R.id.valid_shop_rl).clicked(VipCardDetailAct.this);

						}
					}
				}
				public void onGetBinError(String msg)
				{
				}
				public void onGet(int percent)
				{
				}
			});

		}
		if(!TextUtils.isEmpty(cardid)){
			//显示二维码
			loadEwmImage();
		}
	}
	private void loadEwmImage(){
		String urlcode=DdUtil.getUrl(mthis, R.string.use_2dcode_coupon_bin)+"?"
				+"codetype="+"8"+"&cardid="+cardid+"&deviceid="+AndroidUtil.getPrimaryKey(mthis);
		// The user id is appended only for a logged-in user; the device id is always sent.
		if(DdUtil.isUserLogin(mthis)){
			urlcode+="&userid="+DdUtil.getUserId(mthis);
		}
		if(AndroidUtil.isDebug()){
			Log.v("url", urlcode);
		}
		// The QR image is downloaded straight into img_qr.
		DDService.download2DImg(mthis, img_qr, urlcode, null,true);
		
	}
	public void onClick(View v)
	{
		String text_jsp = "http://wap.couponapp.example/other/vip/list_member_info.jsp";
		// The test-server pages are used only when the debug check passes and the test server URL
		// resource is the active one.
		if(AndroidUtil.isDebug()&&DdUtil.urlresid==R.string.server_url_test){
			text_jsp = "http://waptest.couponapp.example/mobile-activity/vip/list_member_info.jsp";
		}
		// The level-up page also carries the user id, while the privilege-list page below carries
		// only merchant and level.
		text_jsp += "?merchantId=" + merchantid + "&levelId=" + card_level+"&userid="+DdUtil.getUserId(mthis);
		


		String text_list_jsp = "http://wap.couponapp.example/other/vip/member_info.jsp";
		if(AndroidUtil.isDebug()&&DdUtil.urlresid==R.string.server_url_test){
			text_list_jsp = "http://waptest.couponapp.example/mobile-activity/vip/member_info.jsp";
		}
		text_list_jsp += "?merchantId=" + merchantid + "&levelId=" + card_level;
		switch (v.getId())
		{
		case R.id.gold_card_rl:
			Intent intent = new Intent(mthis,WebViewActivity.class);
			intent.putExtra("hidetit", false);
			intent.putExtra("tit", "会员特权");
			intent.putExtra("isneedpg", true);
			intent.putExtra("url", text_list_jsp);
			startActivityForResult(intent, 99);
			break;
		case R.id.card_level_up_rl:
			upvipdis(text_jsp);

			break;
		case R.id.valid_shop_rl:
			intent = new Intent(mthis, PrivilegeDesc.class);
			intent.putExtra("id", merchantid);
			// The value named bin is not declared in this class, so it comes from the superclass;
			// it is passed under the "json" extra.
			intent.putExtra("json", bin);
			intent.putExtra("cityno", DdUtil.getLocationCityId(mthis));
			intent.putExtra("type", "3");
			// This case has no break and falls into default, which only breaks.
			startActivityForResult(intent, 101);
		default:
			break;
		}
	}

	/**
	 * Shows the given page in a dialog containing a JavaScript-enabled WebView with zoom controls,
	 * and plays a 350 ms Animation3d on the content when it appears. The content is hidden before
	 * the dialog is shown and made visible just before the animation, and initParam runs when the
	 * animation ends.
	 */
	void upvipdis(String url)
	{
		final Dialog dialog = new Dialog(mthis, R.style.dialog_detail);
		View v = aq.inflate(null, R.layout.vip_show_tip, null);
		View cancel = v.findViewById(R.id.cancel);
		aq.id(cancel).clicked(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				aq.dismiss(dialog);
			}
		});
		// The touch listener dismisses on the first touch and returns false, so the click listener
		// above also runs and dismisses again.
		cancel.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event)
			{
				dialog.dismiss();
				aq.dismiss(dialog);
				return false;
			}

		
		});
		WebView webView = (WebView) v.findViewById(R.id.WebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		if (AndroidUtil.isDebug()){
			Log.v("url", url);
		}
		webView.loadUrl(url);
		aq.id(v).gone();
		dialog.setContentView(v);
		aq.show(dialog);
		aq.id(v).visible();
		// The animation is built with 180 and 0 as its first two arguments and half the screen
		// width as its last; a new instance is made for each dialog.
		animation3d = new Animation3d(180, 0, 0, 0, 0, DdUtil.screenWidth / 2);
		animation3d.setDuration(350);
		// A touch outside the dialog also closes it.
		dialog.setCanceledOnTouchOutside(true);
		aq.id(v).animate(animation3d);
		animation3d.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationEnd(Animation animation)
			{
				animation3d.initParam();
			}
		});
	}
}
