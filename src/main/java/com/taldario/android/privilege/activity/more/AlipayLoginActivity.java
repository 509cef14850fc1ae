/*
 * Runs a trust-login request through an external secure-pay client as soon as the activity is
 * created, then returns the signed reply to the caller. onCreate reads the notify URL, the user id
 * and the sub-type flag from the launching intent. It then calls reqLogin, which builds the
 * request text with getLoginReqInfo, signs it with RSA and passes it to MobileSecurePayer together
 * with mHandler and message code 1. mHandler pulls the resultStatus out of the reply and checks
 * its signature. On status 9000 it hands the raw reply back with result code 15 and finishes.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taldario.android.alipay.BaseHelper;
import com.taldario.android.alipay.MobileSecurePayHelper;
import com.taldario.android.alipay.MobileSecurePayer;
import com.taldario.android.alipay.ResultChecker;
import com.taldario.android.alipay.Rsa;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.listener.ILoginCallBack;

import java.net.URLEncoder;

public class AlipayLoginActivity extends BaseActivity {

	/**
	 * When true, getLoginReqInfo adds app_userid, biz_sub_type and sharedata fields; it comes from
	 * the intent extra and is false on a fresh instance.
	 */
	boolean isNeedBiz_sub_type;

	private String notifyurl, app_userid;

	/**
	 * Result code passed to setResult only when the reply reports status 9000, so the caller's
	 * onActivityResult can tell this result apart.
	 */
	private int alipay_resp_code = 15;

	/**
	 * Receives the pay client's reply; case 1 matches the message code that reqLogin passes to
	 * pay.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				DdUtil.log(strRet);

				switch (msg.what) {
				case 1: {
					try {
						String strStatus;
						// The reply fields come in two orders: a reply starting with memo has its
						// status between "resultStatus={" and "};result=", otherwise the status
						// ends at "};memo=". For example,
						// "resultStatus={9000};memo={};result={...}" yields 9000 through the
						// second branch.
						if (strRet.indexOf("memo") == 0) {
							strStatus = strRet.substring(
									strRet.indexOf("resultStatus={") + "resultStatus={".length(),
									strRet.indexOf("};result="));
						} else {
							strStatus = strRet.substring(
									(strRet.indexOf("resultStatus=") + "resultStatus={"
											.length()),
									strRet.indexOf("};memo="));
						}

						// 校验返回数据的签名，1 表示校验失败
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();

						if (retVal == 1) {
							BaseHelper.showDialog(mthis, "提示", getResources()
									.getString(R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else if (strStatus.equals("9000")) {
							Intent i = new Intent();
							i.putExtra("strRet", strRet);
							setResult(alipay_resp_code, i);
							mthis.finish();
							DDService.cleanAct("MyOrderActivity");
						} else {
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(mthis, "提示", strRet,
								R.drawable.infoicon);
					}

				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean checkInfo() {
		String partner = "YOUR_PARTNER_ID";
		String seller = "YOUR_PARTNER_ID";
		if (partner == null || partner.length() <= 0 || seller == null
				|| seller.length() <= 0) {
			return false;
		}
		return true;
	}

	private void checkMsph() {
		MobileSecurePayHelper msp = new MobileSecurePayHelper(this,
				new ILoginCallBack() {

					@Override
					public void OnLogin() {
						reqLogin();
					}
				});
		if (msp.detectMobile_sp()) {
			reqLogin();
		}
	}

	/**
	 * Builds the trust login request info.
	 * 
	 */
	private String getLoginReqInfo() {
		// Each field is written as key="value" and joined by &, for example
		// partner="..."&notify_url="..."&app_name="mc"&biz_type="trust_login".
		StringBuilder loginReqInfo = new StringBuilder();
		if (app_userid == null
				|| (app_userid != null && app_userid.equals(""))) {
			loginReqInfo.append("partner=").append("\"")
					.append("YOUR_PARTNER_ID").append("\"").append("&")
					.append("notify_url=").append("\"").append(notifyurl)
					.append("\"").append("&").append("app_name=")
					.append("\"mc\"").append("&").append("biz_type=")
					.append("\"trust_login\"");
		} else {
			loginReqInfo.append("partner=").append("\"")
					.append("YOUR_PARTNER_ID").append("\"").append("&")
					.append("notify_url=").append("\"").append(notifyurl)
					.append("\"").append("&").append("app_name=")
					.append("\"mc\"").append("&").append("biz_type=")
					.append("\"trust_login\"");
		}
		if (isNeedBiz_sub_type) {
			loginReqInfo.append("&").append("app_userid=").append("\"")
					.append(app_userid).append("\"").append("&")
					.append("biz_sub_type=").append("\"dataauth\"").append("&")
					.append("sharedata=")
					.append("\"name&gender&certinfo&email&mobile&address&usergrade\"");
		}
		DdUtil.log(loginReqInfo);
		return loginReqInfo.toString();
	}

	private void reqLogin() {
		if (!checkInfo()) {
			BaseHelper.showDialog(mthis, "提示", "缺少partner或者seller。",
					R.drawable.infoicon);
			return;
		}

		try {

			String loginReqInfo = getLoginReqInfo();
			String signType = getSignType();

			// The signature covers only the request fields; sign and sign_type are appended after
			// signing, so they are not part of the signed text.
			String signStr = sign(signType, loginReqInfo);
			// The signature is URL-encoded before it is quoted into the request.
			signStr = URLEncoder.encode(signStr);
			loginReqInfo = loginReqInfo + "&sign=\"" + signStr + "\"&"
					+ getSignType();
			MobileSecurePayer msp = new MobileSecurePayer();

			msp.pay(loginReqInfo, mHandler, 1, this);
		} catch (Exception ex) {
			Toast.makeText(mthis, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		notifyurl = it.getStringExtra("notifyurl");
		app_userid = it.getStringExtra("app_userid");

		// The current field value serves as the default, so a missing extra leaves the flag false.
		isNeedBiz_sub_type = it.getBooleanExtra("isNeedBiz_sub_type",
				isNeedBiz_sub_type);
		// A null or empty notify URL is replaced by the callback URL from resources.
		if (notifyurl == null
				|| (notifyurl != null && notifyurl.equals(""))) {
			notifyurl = DdUtil.getUrl(mthis, R.string.alipay_login_calbak);
		}
		// The login starts immediately; no layout is set for this activity.
		reqLogin();
	}

	/**
	 * 使用 RSA 对请求信息进行签名
	 * 
	 * @param signType
	 *            签名方式（未使用）
	 * @param content
	 *            待签名信息
	 */
	String sign(String signType, String content) {
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

}
