/*
 * Collects a delivery name, phone number and address, then sends the request to exchange a gift
 * for coins with delivery. onCreate shows the cost, wires the submit button and fetches any saved
 * delivery address to prefill the form. store checks the name, then the phone against
 * telphoneFormat, then the address, and stops at the first failure with a dialog. Only when all
 * three pass does it send the exchange request with the text fields URL-encoded. On a success flag
 * it marks the wallet and profile for refresh and offers to open the award message. Choosing that
 * sets result 99 and closes the screen.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.MyMessageAwardNotActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreChangeChooseAct extends BaseActivity {
	/**
	 * Cost in coins as text, taken from the need_cash extra and sent unchanged as costgold.
	 */
	String need_cashStr;// 需花费的丁币
	EditText name;// 收货人
	EditText tel;// 手机号码
	EditText address;// 收获地址
	Button btn_sub;// 提交
	TextView need_cash;
	String giftid;
	private String receive_name;
	private String receive_mobile;
	private String receive_address;
	// 检测电话有效
	String telphoneFormat = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|"
			+ "(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
	/**
	 * When checked, the address is sent with is_default=1; a prefilled saved address checks it.
	 */
	CheckBox issvae;// 保存新地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis,"兑换礼品");
		DdUtil.keyboardOff(mthis);
		setContentView(R.layout.store_change_choose);
		need_cash = (TextView) findViewById(R.id.need_cash);
		// need_cashStr is read here, so it must already have been set from the intent by
		// getIntentData; otherwise the text reads "null".
		need_cash.setText("需花费：" + need_cashStr + "丁币");
		name = (EditText) findViewById(R.id.name);
		tel = (EditText) findViewById(R.id.tel);
		address = (EditText) findViewById(R.id.address);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		issvae = (CheckBox) findViewById(R.id.issvae);
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				store();

			}
		});
		// Asks for the user's stored delivery address; the error handler is empty, so the form
		// simply stays blank if the request fails.
		DdUtil.getBin(mthis, new StringBuilder(String.valueOf(DdUtil.getUrl(mthis, R.string.get_delivery_address))).append("?userid=")
				.append(DdUtil.getUserId(mthis)).toString(),
				DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
					@Override
					public void onGet(int percent) {

					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						name.setText(bin.getInfoMap().get("receive_name"));
						tel.setText(bin.getInfoMap().get("receive_mobile"));
						address.setText(bin.getInfoMap().get("receive_address"));
						// Checking the box after prefilling means a resubmitted saved address is
						// sent as the default again unless the user unchecks it.
						issvae.setChecked(true);
					}

					@Override
					public void onGetBinError(String msg) {

					}
				});
	}

	@Override
	protected void getIntentData() {
		giftid = getIntent().getStringExtra("giftid");
		need_cashStr = getIntent().getStringExtra("need_cash");
	}

	private String is_default;

	/**
	 * UTF-8 is a charset every Java platform must support, so the fallback to the raw value is not
	 * expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	void store() {

		receive_name = name.getText().toString();
		receive_mobile = tel.getText().toString();
		receive_address = address.getText().toString();
		Pattern pattern = Pattern.compile(telphoneFormat);
		// The phone is trimmed only for matching; the untrimmed text is what gets encoded and
		// sent.
		Matcher matcher = pattern.matcher(receive_mobile.trim());
		if (receive_name != null && receive_name.trim().length() != 0) {
			if (receive_mobile != null && receive_mobile.trim().length() != 0
					&& matcher.matches()) {
				if (receive_address != null
						&& receive_address.trim().length() != 0) {
					if (issvae.isChecked()) {
						is_default = "1";
					} else {
						is_default = "0";
					}
					// Only the free-text fields are encoded; giftid and costgold go into the URL
					// as received, and receivetype=2 marks delivery, in contrast to receivetype=1
					// in StoreChangeSelfAct.
					String url = new StringBuilder(String.valueOf(DdUtil.getUrl(mthis, R.string.exchange_gift)))
							.append("?giftid=").append(giftid)
							.append("&userid=").append(DdUtil.getUserId(mthis))
							.append("&receive_name=").append(encodeParam(receive_name))
							.append("&receive_mobile=").append(encodeParam(receive_mobile))
							.append("&receive_address=").append(encodeParam(receive_address))
							.append("&is_default=").append(is_default)
							.append("&receivetype=2&costgold=").append(need_cashStr).toString();
					DdUtil.getBin(mthis, url,
							DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
								@Override
								public void onGet(int percent) {

								}

								@Override
								public void onGetFinish(CommonProtoBufResult.rs bin,
										byte[] bt) {
									String flag = bin.getInfoMap().get("flag");
									// Only a flag of exactly "1" counts as success; a missing flag
									// falls into the failure branch.
									if ("1".equals(flag)) {
										DDService.refreshWallet = true;
										DDService.refreshMySpace = true;
										// Refreshes the message count so that the new award
										// message is counted.
										DDService.getMessageNumber(mthis, null);
										AlertDialog.Builder b = new AlertDialog.Builder(
												mthis)
										.setTitle("提示：")
										.setMessage(
												bin.getInfoMap().get(
														"exchangemsg"));
										b.setPositiveButton(
												"去看看",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														Intent it = new Intent(
																mthis,
																MyMessageAwardNotActivity.class);
														it.putExtra(
																"mid",
																bin.getInfoMap()
																.get("msgid"));
														it.putExtra(
																"receivetype",
																"2");
														startActivity(it);
														dialog.cancel();
														Intent it1 = new Intent();
														it1.putExtra("action",
																"finish");
														// Result code 99 tells the gift list that opened
														// this chain to reload.
														setResult(99, it1);
														ClassIndex.getIndex(DdUtil.getClassName(mthis));
														finish();
													}

												}).create().show();
									} else {
										// exchangemsg takes priority over reason; if both are
										// missing, no tip is shown.
										if (bin.getInfoMap().get("exchangemsg") != null) {
											DdUtil.showTip(mthis, bin
													.getInfoMap().get(
															"exchangemsg"));
										} else if (bin.getInfoMap().get(
												"reason") != null) {

											DdUtil.showTip(mthis, bin
													.getInfoMap()
													.get("reason"));
										}

									}

								}

								@Override
								public void onGetBinError(String msg) {

								}
							});
				} else {
					DdUtil.systemDialog(mthis, "请填写地址");
				}
			} else {
				DdUtil.systemDialog(mthis, "请填写正确的手机号码");
			}
		} else {
			DdUtil.systemDialog(mthis, "请填写收货人");
		}
	}

}
