/*
 * Shows a coupon's details and its QR code image, and lets the user send the coupon to a phone
 * number by SMS. onCreate reads the coupon fields from the intent, builds the QR image URL from
 * id, type and the user id, and sets the usage hint from diSm and diShow. showqrcodeText turns two
 * phrases in a memo into links handled by MyURLSpan. Those links start screens for result, so
 * onActivityResult can redraw the memo and reload the QR image after a login. The download button
 * opens a phone-number dialog whose confirm button sends the request on an AsyncTask and stores
 * the number on success.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.OAuth;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.UserManager;

/**
 * 用户查看优惠券详情
 * 
 * */

public class UsePrivilegeActivity extends TaldarioActivity {
	String _priTitle;
	String _head_title;
	String _priContent;
	String diShow;
	String diSm;
	private String id;
	String type;
	int datenum;
	private TextView pointBtn;
	private TextView head_title;
	private Button setPoint = null;
	private Button downBtn = null;
	private TextView priTitle;
	private TextView priContent;
	String img;
	SharedPreferences preferences;
	TextView phonetext;
	CheckBox sina_radio;
	CheckBox tencent_radio;
	String sinatoken = null;
	String sinatokensecret = null;
	String tencenttoken = null;
	String tencenttokensecret = null;
	ImageSDDownloader imageSDownloader;
	DialogInterface dialogs;
	String qrcode_memo;

	/**
	 * Builds a blue anchor whose href and text are both the given string; wrapHtml("好礼") gives an
	 * anchor with href '好礼', so the link's URL is the phrase itself, which MyURLSpan.onClick later
	 * matches on.
	 */
	public static String wrapHtml(String url) {
		String results = "<a style=\"color:blue;\"";
		results += " href='" + url + "'>" + url + "</a>";
		return results;
	}

	// 二维码说明展示
	public void showqrcodeText() {

		// Picks the memo by state: type set with no user gives key "2", type set with a user gives
		// "1", and no type gives "3"; the result replaces any qrcode_memo value taken from the
		// intent.
		if (type != null) {
			if (UserManager.getInstance().getUser(mthis) == null) {
				qrcode_memo = Preferences.memoMap.get("2").toString();
			} else {
				qrcode_memo = Preferences.memoMap.get("1").toString();

			}
		} else {
			qrcode_memo = Preferences.memoMap.get("3").toString();
		}

		// Wrapping each phrase makes Html.fromHtml create a URLSpan over it; a memo without the
		// phrase is left unchanged and gets no link there.
		qrcode_memo = qrcode_memo
				.replace("请登录", wrapHtml("请登录"));
		qrcode_memo = qrcode_memo.replace("好礼", wrapHtml("好礼"));
		TextView this2Code = (TextView) findViewById(R.id.this2Code);
		this2Code.setText(Html.fromHtml(qrcode_memo));
		// LinkMovementMethod is what lets the spans receive clicks.
		this2Code.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence text = this2Code.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) this2Code.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			// The builder copies every span from text, including the URLSpans that would open the
			// href directly, so all are removed and each link is re-added as a MyURLSpan over the
			// same start and end; the characters are identical, so offsets read from sp stay
			// valid.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

				style.setSpan(myURLSpan, sp.getSpanStart(url), sp
						.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			}

			this2Code.setText(style);
		}

	}

	/**
	 * Routes a memo link click by the phrase carried as its URL instead of opening it; every
	 * target uses request code 100, which makes onActivityResult refresh the memo and QR image on
	 * return.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			if (mUrl.indexOf("请登录") >= 0) {
				Intent intent = new Intent(mthis, UserLoginActivity.class);
				startActivityForResult(intent, 100);

			}

			if (mUrl.indexOf("好礼") >= 0) {

				// The 好礼 link leads to MyCommodityActivity without a logged-in user and to
				// MyExchangeListActivity with one.
				if (UserManager.getInstance().getUser(mthis) == null) {
					Intent intent = new Intent(mthis,
							MyCommodityActivity.class);
					startActivityForResult(intent, 100);

				} else {
					Intent intent = new Intent(mthis,
							MyExchangeListActivity.class);
					startActivityForResult(intent, 100);

				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.use_privilege);
		int[] sizes = DdUtil.getDownImgWidthHeight(mthis);
		int newWidth = sizes[0];
		int newHeight = sizes[1];

		// Cached images go under a per-city folder on external storage, scaled to the size from
		// DdUtil.getDownImgWidthHeight.
		imageSDownloader = new ImageSDDownloader(Environment
				.getExternalStorageDirectory().getPath()
				+ "/taldario/cache/couponlist/images/"
				+ SettingManager.getCityId(mthis) + "/", newWidth, newHeight,
				this, "sd", this, this);

		_priTitle = getIntent().getStringExtra("priTitle");
		_head_title = getIntent().getStringExtra("head_title");
		_priContent = getIntent().getStringExtra("priContent");
		diShow = getIntent().getStringExtra("diShow");
		qrcode_memo = getIntent().getStringExtra("qrcode_memo");
		type = getIntent().getStringExtra("type");

		diSm = getIntent().getStringExtra("diSm");
		id = getIntent().getStringExtra("id");
		// A missing extra defaults to 1, so only an explicit 0 blocks the SMS download below.
		datenum = getIntent().getIntExtra("datenum", 1);//datenum=0表示该优惠券过期
		showqrcodeText();

		head_title = (TextView) findViewById(R.id.g_head_top_tv);
		img = getIntent().getStringExtra("img");
		// With an image name, the image view replaces relativ_b and the file is fetched
		// asynchronously into it.
		if (img != null) {
			findViewById(R.id.relativ_b).setVisibility(View.GONE);
			findViewById(R.id.imagedownload).setVisibility(View.VISIBLE);
			String imgurl = "http://timg.example/city/images/small/" + img;
			imageSDownloader.downloadAsync(imgurl, (ImageView)findViewById(R.id.imagedownload), null, 0);

		}

		// With type set the URL uses use_2dcode_coupon and adds the user id; otherwise it uses
		// detail_coupon. Both end with an image name built from the user id and coupon id, e.g.
		// user 7 and coupon 42 give "//coupon-7-42.png". onActivityResult builds the same URL the
		// same way.
		if (id != null) {

			String url;
			if (type != null) {
				url = DDService.getServiceUrl(mthis, R.string.use_2dcode_coupon) + "?couponid=" + id + "&userid=" + DdUtil.getUserId(mthis) + "&imgname=//coupon-"
						+ DDService.getUserId(mthis) + "-" + id + ".png";

			} else {
				url = DDService.getServiceUrl(mthis, R.string.detail_coupon) + "?couponid=" + id + "&imgname=//coupon-"
						 + DDService.getUserId(mthis) + "-" + id + ".png";

			}

			if (Preferences.DEBUG) {
				Log.v("url", url);
			}
			DDService.download2DImg(mthis, (ImageView) findViewById(R.id.image2code), url, findViewById(R.id.loading_text));

		}

		head_title.setText(_head_title);
		setPoint = (Button) findViewById(R.id.pointBtn);
		priTitle = (TextView) findViewById(R.id.priTitle);
		priTitle.setText(_priTitle);

		priContent = (TextView) findViewById(R.id.priContent);
		priContent.setText(_priContent);

		setPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(UsePrivilegeActivity.this,
						PingfenActivity.class);
				// Passes the coupon id as cid to the rating screen.
				it.putExtra("cid", id);

				startActivity(it);

			}
		});

		downBtn = (Button) findViewById(R.id.downloadBtn);
		TextView priUseDexc = (TextView) findViewById(R.id.priUseDexc);

		// diSm "0" hides the SMS button; then diShow "1" keeps a show-this-page hint, and any
		// other value hides the hint and its divider. Otherwise the button stays and the hint says
		// whether showing the page also works alongside SMS.
		if (diSm != null && diSm.equals("0")) {// di_sm为0，不需要短信下载优惠券
			downBtn.setVisibility(View.GONE);
			if (diShow.equals("1")) {
				priUseDexc.setText("将此页直接展示可使用");
			}else {
				priUseDexc.setVisibility(View.GONE);
				findViewById(R.id.linex).setVisibility(View.GONE);
				
			}

		} else {
			if (diShow.equals("1")) {
				priUseDexc.setText("将此页直接展示\n或短信下载均可使用");
			} else {
				priUseDexc.setText("短信下载到手机可使用");
			}
		}

		downBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                //如果点击下载时发现优惠券已经过期，则不允许短信下载，弹出提示
				if(datenum == 0){
					DdUtil.showTip(mthis, "此优惠券已过期!");
				}else{
				
				// Only reached when datenum is not 0. Prefills the number saved after the last
				// successful send, falling back to the device's line number from TelephonyManager.
				SharedPreferences preferences = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
				String phone = preferences.getString("phone", (((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number()));

				RelativeLayout phone_text = (RelativeLayout) getLayoutInflater().inflate(R.layout.privilege_download_v1, null);
				phonetext = (TextView) phone_text.findViewById(R.id.phonetext);
				ImageView phonebook = (ImageView) phone_text.findViewById(R.id.phonebook);

				phonetext.setText(phone);

				sina_radio = (CheckBox) phone_text.findViewById(R.id.sina_radio);
				tencent_radio = (CheckBox) phone_text.findViewById(R.id.tencent_radio);

				// Each checkbox starts checked only when both its token and its secret are stored.
				sinatoken = preferences.getString("sina_accessToken", null);
				sinatokensecret = preferences.getString("sina_accessTokenSecret", null);
				if ((sinatoken != null) && (sinatokensecret != null)) {
					sina_radio.setChecked(true);

				} else {
					sina_radio.setChecked(false);
				}
				tencenttoken = preferences.getString("tencent_accessToken", null);
				tencenttokensecret = preferences.getString("tencent_accessTokenSecret", null);
				if ((tencenttoken != null) && (tencenttokensecret != null)) {
					tencent_radio.setChecked(true);

				} else {

					tencent_radio.setChecked(false);
				}
				// Checking a box whose token or secret is missing starts LoginWeiboActivity,
				// unchecks the box and finishes this activity. The uncheck fires the listener
				// again with false, which skips the login branch. Any change also dismisses the
				// dialog saved in dialogs, which is set only once the confirm button has been
				// pressed.
				sina_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							if ((sinatoken == null) || (sinatokensecret == null)) {
								Intent loginintent = new Intent(UsePrivilegeActivity.this, LoginWeiboActivity.class);
								startActivity(loginintent);
								sina_radio.setChecked(false);
								finish();

							}

						}
						if (dialogs != null) {
							dialogs.dismiss();
						}
					}
				});

				tencent_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							if ((tencenttoken == null) || (tencenttokensecret == null)) {
								Intent loginintent = new Intent(UsePrivilegeActivity.this, LoginWeiboActivity.class);
								startActivity(loginintent);
								tencent_radio.setChecked(false);
								finish();
							}

						}
						if (dialogs != null) {
							dialogs.dismiss();
						}
					}
				});
				phonebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// SettingManager.names and listItem must line up: the chosen index selects
						// the map in listItem and reads its value under names[which].
						if (SettingManager.listItem != null && SettingManager.listItem.size() != 0) {
							new AlertDialog.Builder(mthis).setTitle("请选择联系人")
									.setItems(SettingManager.names,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int which) {
													String phone = SettingManager.listItem
															.get(which)
															.get(SettingManager.names[which]).toString();
													if (phone != null) {
														phonetext
																.setText(phone);

													} else {
														phonetext
																.setText("");
													}
												}
											}).create().show();
						} else {
							DdUtil.showTip(mthis, "对不起,你没有联系人");
						}
					}
				});

				new AlertDialog.Builder(UsePrivilegeActivity.this).setTitle("输入手机号").setView(phone_text).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kept so the checkbox listeners can dismiss it.
						dialogs = dialog;
						String urlstr = mthis.getResources().getString(R.string.smsurl);
						// The number must be non-empty and exactly 11 characters long; a
						// 10-character entry gets the second toast and no request is sent.
						if (phonetext.getText().toString().equals("")) {

							Toast.makeText(mthis, "请输入手机号码", Toast.LENGTH_SHORT).show();
						} else if (phonetext.getText().toString().length() != 11) {
							Toast.makeText(mthis, "您的手机号不正确", Toast.LENGTH_SHORT).show();
						} else {
							final StringBuilder sb = new StringBuilder();
							sb.append(urlstr);
							sb.append("?dis_id=").append(id);
							// The request carries the coupon id, the number and the current city
							// id as dis_id, mobileno and g_mapid.
							sb.append("&mobileno=").append(phonetext.getText().toString()).append("&g_mapid=" + DdUtil.getCurrentCityId(mthis));
							final AlertDialog.Builder builder = new AlertDialog.Builder(UsePrivilegeActivity.this);
							new AsyncTask<Void, Void, String>() {
								// Set when the GET throws, so onPostExecute can tell a network
								// failure from a reply that lacks the success text.
								private boolean failed = false;

								@Override
								protected String doInBackground(Void... params) {
									try {
										return NetUtil.getSourceByGET(sb.toString());
									} catch (Exception e) {
										e.printStackTrace();
										failed = true;
										return null;
									}
								}

								@Override
								protected void onPostExecute(String result) {
							try {
								if (failed) {
									builder.setTitle("短信发送").setMessage("网络连接失败，稍候再试").setPositiveButton("确定", null).create().show();
									return;
								}
								// Success is judged only by the reply containing 成功; a null or any
								// other reply shows the send-failed message.
								if (result != null && result.indexOf("成功") != -1) {
									// This writes to the same "taldario" preferences read above, so
									// the next dialog is prefilled with this number.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("phone", phonetext.getText().toString());
									editor.commit();

									builder.setTitle("短信发送").setMessage("免费短信下载优惠券成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create().show();
								} else {
									builder.setTitle("短信发送").setMessage("短信发送失败").setPositiveButton("确定", null).create().show();
								}
							} catch (Exception e) {

								e.printStackTrace();
								builder.setTitle("短信发送").setMessage("网络连接失败，稍候再试").setPositiveButton("确定", null).create().show();
							}
								}
							}.execute();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			}
		});
	}

	/**
	 * Posts arg0[0] as a status through OAuth.UpdataWeiboStatus with the stored sina token and
	 * secret; any exception is dropped and nothing is returned.
	 */
	class LoginSinaAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA, getSharedPreferences("taldario", Context.MODE_PRIVATE).getString("sina_accessToken", null), getSharedPreferences("taldario", Context.MODE_PRIVATE).getString("sina_accessTokenSecret", null), arg0[0], null);
			} catch (Exception e) {
			}
			return null;

		}

	}

	/**
	 * Works like LoginSinaAsyncTask, using the tencent token and secret keys.
	 */
	class LoginTencentAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			try {

				String token = getSharedPreferences("taldario", Context.MODE_PRIVATE).getString("tencent_accessToken", null);
				String secret = getSharedPreferences("taldario", Context.MODE_PRIVATE).getString("tencent_accessTokenSecret", null);
				OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.TENCENT, token, secret, arg0[0], null);
			} catch (Exception e) {
			}
			return null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Cursor cursor = null;
		// Runs for every returning request so the memo follows the new login state; with a user
		// present the QR image is fetched again using the same URL rules as onCreate.
		showqrcodeText();
		if (UserManager.getInstance().getUser(mthis) != null) {
			String url;
			if (type != null) {
				url = DDService.getServiceUrl(mthis, R.string.use_2dcode_coupon) + "?couponid=" + id + "&userid=" + DdUtil.getUserId(mthis) + "&imgname=//coupon-"
						+ DDService.getUserId(mthis)+ "-" + id + ".png";

			} else {
				url = DDService.getServiceUrl(mthis, R.string.detail_coupon) + "?couponid=" + id + "&imgname=//coupon-"
						+ DDService.getUserId(mthis)+ "-" + id + ".png";

			}

			DDService.download2DImg(mthis, (ImageView) findViewById(R.id.image2code), url, findViewById(R.id.loading_text));
		}
		// Request code 1 treats the returned data URI as a contact and copies its "number" column
		// into phonetext.
		if (requestCode == 1) {
			try {
				if (data != null)
					cursor = getContentResolver().query(data.getData(), null, null, null, null);

				if (cursor != null) {
					cursor.moveToFirst();
					String phone = cursor.getString(cursor.getColumnIndex("number"));
					System.out.println(phone);

					if (phone != null) {
						phonetext.setText(phone);
					}

				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
