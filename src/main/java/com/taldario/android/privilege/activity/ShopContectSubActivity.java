/*
 * Edits the merchant contact person (name, phone, gender) of a MerchantInfo passed in the
 * launching intent and submits the change to the server. onCreate fills the fields from
 * MerchantInfo. The submit button copies trimmed field values into instance fields, requires name
 * and phone to be non-empty, then calls submit_name, which builds a query URL and requests it
 * through DdUtil.getBin. A response with flag "1" sets BusinessInfoActivity.hasChange, shows the
 * server reason or a default message, and closes the screen. Any other flag shows the reason or a
 * failure message and stays open.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;

public class ShopContectSubActivity extends BaseActivity {
	private String contactname;// 联系人姓名
	private String contextsex;// 联系人性别
	private String mobilenumber;// 联系人电话

	private TextView submit_change;// 提交修改按钮
	private EditText num_edit;// 联系人电话输入框
	private RadioGroup sex;// 联系人性别输入框
	private EditText name_edit;// 联系人姓名输入框

	private String reason;
	private String flag;
	private MerchantInfo merchantInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_contect);
		DdUtil.setTitle(mthis, "商家联系人");
		DdUtil.keyboardOff(mthis);
		Intent intent = getIntent();
		submit_change = (TextView) findViewById(R.id.submit_change);
		num_edit = (EditText) findViewById(R.id.num_edit);
		sex = (RadioGroup) findViewById(R.id.sex);
		name_edit = (EditText) findViewById(R.id.name_edit);
		if (intent != null) {
			merchantInfo = (MerchantInfo) intent.getBundleExtra("bundle")
					.getSerializable("merchantInfo");

			if (merchantInfo != null) {
				name_edit.setText(merchantInfo.getContactname());
				num_edit.setText(merchantInfo.getContactphone());
				// Only "1" selects male; any other value, including null, selects female.
				if ("1".equals(merchantInfo.getContactsex())) {
					aq.id(R.id.male).checked(true);
				} else {
					aq.id(R.id.female).checked(true);
				}
			}
		}
		submit_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (merchantInfo != null) {

					// Gender is taken from the checked button's label: "先生" maps to "1", any other
					// label to "0".
					int radioButtonId = sex.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) mthis
							.findViewById(radioButtonId);
					String sex = rb.getText().toString().trim();
					if ("先生".equals(sex)) {
						contextsex = "1";
					} else {
						contextsex = "0";
					}
					mobilenumber = num_edit.getText().toString().trim();
					contactname = name_edit.getText().toString().trim();
					// Values are trimmed first, so input made only of spaces counts as empty.
					if (contactname.length() > 0 && mobilenumber.length() > 0) {
						submit_name();
					} else {
						DdUtil.showTip(mthis, "联系人姓名和电话不能为空");
					}
				} else {
					DdUtil.showTip(mthis, "获取信息失败");
				}
			}
		});
	}

	/**
	 * 提交修改
	 * */
	public void submit_name() {
		// Reads contactname, mobilenumber and contextsex from fields that onClick sets just before
		// calling it. merchant_name is sent empty; name and phone are URI-encoded.
		StringBuilder editnameurl = new StringBuilder(String.valueOf(DdUtil.getUrl(mthis,
				R.string.edit_mbmerchant)));
		editnameurl.append("?merchant_id=");
		editnameurl.append(merchantInfo.getMerchantid());
		editnameurl.append("&merchant_name=");
		editnameurl.append("&contact_name=").append(Uri.encode(contactname));
		editnameurl.append("&contact_phone=").append(Uri.encode(mobilenumber));
		editnameurl.append("&contact_sex=").append(contextsex);
		DdUtil.getBin(mthis, editnameurl.toString(),
				DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						// The response's info map supplies "flag" and an optional "reason", which
						// replaces the default message when present.
						flag = bin.getInfoMap().get("flag");
						reason = bin.getInfoMap().get("reason");
						if ("1".equals(flag)) {
							BusinessInfoActivity.hasChange = true;
							if (!StrUtil.isNullOrEmpty(reason)) {
								DdUtil.showTip(mthis, reason);
							} else {
								DdUtil.showTip(mthis, "更改联系人成功");
							}
							finish();
						} else {
							if (!StrUtil.isNullOrEmpty(reason)) {
								DdUtil.showTip(mthis, reason);
							} else {
								DdUtil.showTip(mthis, "提交失败");
							}
						}
					}

					@Override
					public void onGetBinError(String error) {
					}

					@Override
					public void onGet(int speed) {
					}
				});

	}
}
