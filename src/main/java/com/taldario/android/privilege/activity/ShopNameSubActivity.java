/*
 * Edits the merchant's name, prefilled from the MerchantInfo in the "bundle" extra. Submitting
 * needs a non-empty trimmed name and a loaded merchant; it sends the name to the edit endpoint
 * with empty contact fields. On flag "1" the local MerchantInfo name is updated,
 * BusinessInfoActivity.hasChange is set, a tip is shown and the screen closes. Any other flag
 * shows the server's reason.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;
import com.tencent.mm.sdk.platformtools.Log;

/**
 * 修改商家名称
 */
public class ShopNameSubActivity extends BaseActivity {
	private TextView submit_change;
	private EditText shop_name_edit;
	private MerchantInfo merchantInfo;
	private String shop_name;
	private String merchantname;
	private String flag;
	private String reason;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_name);
		DdUtil.setTitle(mthis, "商家名称");
		DdUtil.keyboardOff(this.mthis);
		Intent intent = this.getIntent();
		submit_change = (TextView) this.findViewById(R.id.submit_change);
		shop_name_edit = (EditText) this.findViewById(R.id.shop_name_edit);
		if (intent != null) {
			// The intent must carry a "bundle" extra, because getBundleExtra returns null without
			// it.
			merchantInfo = (MerchantInfo) intent.getBundleExtra("bundle")
					.getSerializable("merchantInfo");
			if (merchantInfo != null && merchantInfo.getMerchantname() != null) {
				shop_name_edit.setText(merchantInfo.getMerchantname());
			}
		}
		submit_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The trimmed name decides whether to submit and is stored locally. The URL
					// carries the same trimmed name, encoded.
					shop_name = shop_name_edit.getText().toString().trim();
					// An empty name takes priority over a missing merchant when choosing which tip
					// to show.
					if(!StrUtil.isNullOrEmpty(shop_name) && merchantInfo != null)
						submit_name();
					else if (StrUtil.isNullOrEmpty(shop_name))
						DdUtil.showTip(mthis, "输入不能为空");
					else
						DdUtil.showTip(mthis, "获取信息失败");
			}
		});

	}

	public void submit_name() {
		// Uri.encode escapes the name, e.g. a space becomes %20, and the contact parameters are
		// sent empty.
		String url = DdUtil.getUrl(mthis, R.string.edit_mbmerchant)
				+ "?merchant_id=" + merchantInfo.getMerchantid()
				+ "&merchant_name=" + Uri.encode(shop_name)
				+ "&contact_name=" + "&contact_phone=" + "&contact_sex=";
		Log.e("url--------------", url);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs resultMessage,
							byte[] content) {
						flag = resultMessage.getInfoMap().get("flag");
						reason = resultMessage.getInfoMap().get("reason");
						if ("1".equals(flag)) {
							// Updates this screen's MerchantInfo, while the static hasChange flag
							// lets BusinessInfoActivity learn of the edit.
							merchantInfo.setMerchantname(shop_name);
							BusinessInfoActivity.hasChange = true;
							if(!StrUtil.isNullOrEmpty(reason))
							DdUtil.showTip(mthis, reason);
							else
								DdUtil.showTip(mthis, "更改店名成功");
							finish();
						} else {
							// Failure shows the server's reason with no fallback text.
							DdUtil.showTip(mthis, reason);
						}
					}

					@Override
					public void onGetBinError(String ex) {

					}

					@Override
					public void onGet(int readBytes) {

					}
				});
	}
}
