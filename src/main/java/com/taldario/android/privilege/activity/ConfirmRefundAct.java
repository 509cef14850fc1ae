/*
 * Shows a refund request for the user to check, built from Intent extras, and sends it to the
 * server when the commit button is pressed. initData reads the name, phone, item text, amounts and
 * reason flags into fields and fills the text views, so initViews must run first. The click
 * handler builds a query URL from those fields and passes it to DdUtil.getBin. On success it sends
 * a broadcast and shows a dialog that closes this screen when dismissed.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

public class ConfirmRefundAct extends PageListActivity {
	private TextView comfirm_name_tv;
	private TextView comfirm_phone_tv;
	private TextView comfirm_poi_content_tv;
	private TextView comfirm_poi_value_tv;
	private Button confirm_commit_btn;
	private String poi_content;
	/**
	 * Total paid and the coin-deducted part, both 0 when the extra is absent.
	 */
	private int poi_total_value;
	private int gold_deduction;
	private String refund_name;
	private String refund_phone;
	/**
	 * Holds the chosen reasons joined with no separator; it is null until initData runs with a
	 * non-null Intent.
	 */
	private StringBuilder refund_reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.confirm_refund_layout);
		super.onCreate(savedInstanceState);
		// initViews comes first because initData writes into the text views it looks up, and they
		// would be null otherwise.
		initViews();
		initData();
		needshownodata = false;

	}

	private void initViews() {
		DdUtil.setTitle(mthis, "核对申请");
		comfirm_name_tv = (TextView) findViewById(R.id.comfirm_name_tv);
		comfirm_phone_tv = (TextView) findViewById(R.id.comfirm_phone_tv);
		comfirm_poi_content_tv = (TextView) findViewById(R.id.comfirm_poi_content_tv);
		comfirm_poi_value_tv = (TextView) findViewById(R.id.comfirm_poi_value_tv);
		confirm_commit_btn = (Button) findViewById(R.id.confirm_commit_btn);
		confirm_commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each user-supplied value is passed through Uri.encode, so spaces, Chinese text
				// and symbols such as & in the name, phone or reason cannot break the query
				// string.
				DdUtil.getBin(
						mthis,
						DdUtil.getUrl(mthis, R.string.apply_for_refund) + "?order_id=" + getIntent().getStringExtra("order_id")
								+ "&userid=" + DdUtil.getUserId(mthis) + "&dynamicid=" + DdUtil.getDynamicid(mthis)
								+ "&refund_name=" + Uri.encode(refund_name) + "&refund_phone=" + Uri.encode(refund_phone)
								+ "&refund_reason=" + Uri.encode(refund_reason.toString()),
						DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
							@Override
							public void onGetBinError(String msg) {
								// On failure the error_net view is hidden and only a short toast
								// is shown, so the user stays on this screen and can press commit
								// again.
								findViewById(R.id.error_net).setVisibility(
										View.GONE);
								Toast.makeText(mthis, "提交退款申请失败，请稍后重试!",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onGet(int percent) {

							}

							@Override
							public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
								Intent intent = new Intent();
								// Sends this action to any receivers registered for it, before the
								// success dialog appears.
								intent.setAction("ddcoupon_order_refund_filter");
								sendBroadcast(intent);
								View refund_view = LayoutInflater.from(mthis)
										.inflate(
												R.layout.order_refund_success_layout,
												null, false);
								Dialog dialog = new Dialog(mthis,
										R.style.translucence_dialog);
								dialog.setContentView(refund_view);
								// Dismissing the success dialog finishes this activity, so the
								// user cannot go back to the already submitted confirmation.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface d) {
										mthis.finish();
									}
								});
								dialog.show();
								ApplyForRefundAct.finishSelf();
								OrderDetailAct.finishSelf();
							}

						});

			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			poi_content = intent.getStringExtra("poi_content");
			poi_total_value = intent.getIntExtra("poi_total_value", 0);
			gold_deduction = intent.getIntExtra("gold_deduction", 0);
			refund_name = intent.getStringExtra("refund_name");
			refund_phone = intent.getStringExtra("refund_phone");
			comfirm_name_tv.setText("姓        名:  " + refund_name);
			comfirm_phone_tv.setText("手        机:  " + refund_phone);
			comfirm_poi_content_tv.setText(poi_content);
			if (gold_deduction > 0) {
				// The coin-paid part is not refunded: a total of 50 with a deduction of 8 shows "¥
				// 42" plus a note that the 8 is kept.
				int real_refund_value = poi_total_value - gold_deduction;
				comfirm_poi_value_tv.setText("  ¥ " + real_refund_value + "（ "
						+ gold_deduction + "元丁币抵扣部分不退）");
			} else {
				comfirm_poi_value_tv.setText("  ¥ " + poi_total_value);
			}
			// Reasons 1 to 6 are checked in a fixed order, then the free text is added. Flags 2
			// and 5 give the two phrases run together. If nothing is chosen, an empty reason is
			// sent.
			refund_reason = new StringBuilder();
			if (intent.getBooleanExtra("refund_reason_1", false)) {
				refund_reason.append("快过期了，没有时间去使用");
			}
			if (intent.getBooleanExtra("refund_reason_2", false)) {
				refund_reason.append("已经过期，无法使用");
			}
			if (intent.getBooleanExtra("refund_reason_3", false)) {
				refund_reason.append("路程太远，不方便过去");
			}
			if (intent.getBooleanExtra("refund_reason_4", false)) {
				refund_reason.append("购买多了，用不掉");
			}
			if (intent.getBooleanExtra("refund_reason_5", false)) {
				refund_reason.append("购买错了");
			}
			if (intent.getBooleanExtra("refund_reason_6", false)) {
				refund_reason.append("商业原因（停业、缺货、环境不好）");
			}
			// A null or empty free-text reason is skipped; otherwise it is read again and appended
			// last.
			if (!TextUtils.isEmpty(intent.getStringExtra("other_refund_reason"))) {
				refund_reason.append(intent.getStringExtra("other_refund_reason"));
			}
		}

	}
}
