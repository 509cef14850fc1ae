/*
 * Collects a refund request: the account holder's name and phone, six preset reasons and a
 * free-text reason. initData reads the item text, total value and gold deduction from the
 * launching Intent. The commit button checks the form with checkCanApplyOrNot and saves the name
 * and phone in shared preferences to prefill them next time. It then starts ConfirmRefundAct with
 * every field as an extra. The static mStatic holds the live instance so finishSelf can close this
 * screen from elsewhere, and onDestroy clears it.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;

/**
 * 申请退款
 */
public class ApplyForRefundAct extends BaseActivity {

	private EditText refund_user_name_et;
	private EditText refund_user_phone_et;
	private EditText other_refund_reason_et;

	private CheckBox refund_reason_cb1;
	private CheckBox refund_reason_cb2;
	private CheckBox refund_reason_cb3;
	private CheckBox refund_reason_cb4;
	private CheckBox refund_reason_cb5;
	private CheckBox refund_reason_cb6;

	private Button commit_refund_btn;

	private SharedPreferences mSharedPreferences;

	public static final String LAST_FILL_IN_NAME = "refund_act_last_fill_in_name";
	public static final String LAST_FILL_IN_PHONE_NUM = "refund_act_last_fill_in_phone_num";

	private TextView refund_reason_tv;

	private String poi_content;

	/**
	 * Points at the most recently created instance; onDestroy clears it only if it is still that
	 * instance, so a newer screen's reference is kept.
	 */
	public static Activity mStatic;

	private String poi_total_value;

	private int gold_deduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.apply_for_refund_layout);
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		mStatic = mthis;
	}

	/**
	 * 各种View的初始化。
	 */
	private void initViews() {
		DdUtil.setTitle(mthis, "申请退款");
		refund_user_name_et = (EditText) findViewById(R.id.refund_user_name_et);
		refund_user_phone_et = (EditText) findViewById(R.id.refund_user_phone_et);
		other_refund_reason_et = (EditText) findViewById(R.id.other_refund_reason_et);

		refund_reason_cb1 = (CheckBox) findViewById(R.id.refund_reason_cb1);
		refund_reason_cb2 = (CheckBox) findViewById(R.id.refund_reason_cb2);
		refund_reason_cb3 = (CheckBox) findViewById(R.id.refund_reason_cb3);
		refund_reason_cb4 = (CheckBox) findViewById(R.id.refund_reason_cb4);
		refund_reason_cb5 = (CheckBox) findViewById(R.id.refund_reason_cb5);
		refund_reason_cb6 = (CheckBox) findViewById(R.id.refund_reason_cb6);

		commit_refund_btn = (Button) findViewById(R.id.commit_refund_btn);

		commit_refund_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Nothing is saved or sent unless every check passes; the check that fails shows
				// its own tip.
				if (checkCanApplyOrNot()) {
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString(LAST_FILL_IN_NAME, refund_user_name_et
							.getText().toString());
					editor.putString(LAST_FILL_IN_PHONE_NUM, refund_user_phone_et.getText()
							.toString());
					editor.commit();

					Intent intent = new Intent(mthis, ConfirmRefundAct.class);
					intent.putExtra("poi_content", poi_content);
					// The total value arrives as a string and is passed on rounded to a whole
					// number, so "12.5" becomes 13; it must parse as a number or parseFloat
					// throws.
					intent.putExtra("poi_total_value", Math.round(Float.parseFloat(poi_total_value)));
					intent.putExtra("gold_deduction", gold_deduction);
					// The order id is forwarded straight from this screen's own Intent and is not
					// kept in a field.
					intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					intent.putExtra("refund_name", refund_user_name_et.getText().toString());
					intent.putExtra("refund_phone", refund_user_phone_et.getText().toString());
					intent.putExtra("refund_reason_1", refund_reason_cb1.isChecked());
					intent.putExtra("refund_reason_2", refund_reason_cb2.isChecked());
					intent.putExtra("refund_reason_3", refund_reason_cb3.isChecked());
					intent.putExtra("refund_reason_4", refund_reason_cb4.isChecked());
					intent.putExtra("refund_reason_5", refund_reason_cb5.isChecked());
					intent.putExtra("refund_reason_6", refund_reason_cb6.isChecked());
					intent.putExtra("other_refund_reason", other_refund_reason_et.getText().toString());
					
					startActivity(intent);
				}
			}
		});

		// The preferences are opened after the listener is attached; the listener reads
		// mSharedPreferences only on a tap, by which time this line has run.
		mSharedPreferences = getSharedPreferences("apply_for_refund_act",
				MODE_PRIVATE);
		String last_fill_in_name = mSharedPreferences.getString(LAST_FILL_IN_NAME,
				null);
		String last_fill_in_phone_num = mSharedPreferences
				.getString(LAST_FILL_IN_PHONE_NUM, null);

		// Saved values prefill the fields only when non-empty, so a first visit leaves them blank.
		if (!TextUtils.isEmpty(last_fill_in_name)) {
			refund_user_name_et.setText(last_fill_in_name);
		}

		if (!TextUtils.isEmpty(last_fill_in_phone_num)) {
			refund_user_phone_et.setText(last_fill_in_phone_num);
		}

		other_refund_reason_et.addTextChangedListener(mTextWatcher);
		
		refund_reason_tv = (TextView) findViewById(R.id.refund_reason_tv);
		// The 21-character prompt is styled in two spans: characters 0 to 6, the heading, in red
		// at 26 px, and characters 6 to 21, the hint in parentheses, in gray at 22 px.
		SpannableString ss = new SpannableString("说明退款原因(至少选一条，或说明其他原因)");
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 6, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(22), 6, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(26), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		refund_reason_tv.setText(ss);
	}

	/**
	 * 获取从前一个Intent传过来的数据。
	 */
	private void initData() {
		// With no Intent the string fields stay null and gold_deduction stays 0; a missing
		// gold_deduction extra also gives 0.
		Intent intent = getIntent();
		if (intent != null) {
			poi_content = intent.getStringExtra("poi_content");
			poi_total_value = intent.getStringExtra("poi_total_value");
			gold_deduction = intent.getIntExtra("gold_deduction", 0);
		}
	}

	/**
	 * 判断输入框等需要填写的项目是否符合要求。 不符合要求则给出提示，并返回false。
	 * 
	 * @return true：符合要求，
	 */
	private boolean checkCanApplyOrNot() {
		boolean canApply = false;
		// Checks run in order and stop at the first failure: empty name, empty phone, a phone that
		// DdUtil.isPhoneNumberValid rejects, then no reason at all. The last check passes if any
		// one box is ticked or the other-reason text is not empty.
		if (TextUtils.isEmpty(refund_user_name_et.getText())) {
			DdUtil.showTip(mthis, "请输入退款账户姓名");
		} else if (TextUtils.isEmpty(refund_user_phone_et.getText())) {
			DdUtil.showTip(mthis, "请输入正确的手机号码");
		} else if (!DdUtil.isPhoneNumberValid(refund_user_phone_et.getText()
				.toString())) {
			DdUtil.showTip(mthis, "请输入正确的手机号码");
		} else if (!refund_reason_cb1.isChecked()
				&& !refund_reason_cb2.isChecked()
				&& !refund_reason_cb3.isChecked()
				&& !refund_reason_cb4.isChecked()
				&& !refund_reason_cb5.isChecked()
				&& !refund_reason_cb6.isChecked()
				&& TextUtils.isEmpty(other_refund_reason_et.getText())) {
			// 没有选取退款理由
			DdUtil.showTip(mthis, "请选择退款理由");
		} else {
			canApply = true;
		}
		return canApply;
	}

	/**
	 * Caps the other-reason text at 250 characters by removing input past the limit and putting
	 * the cursor back.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int charMaxNum = 250;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Over the limit, the range from one before the cursor start to the cursor end is deleted.
		// Typing a 251st character at the end gives start and end 251, so delete(250, 251) removes
		// it and leaves 250.
		public void afterTextChanged(Editable s) {
			editStart = other_refund_reason_et.getSelectionStart();
			editEnd = other_refund_reason_et.getSelectionEnd();
			if (temp.length() > charMaxNum) {
				Toast.makeText(ApplyForRefundAct.this,
						"你输入的字数已经超过了" + charMaxNum + "！", Toast.LENGTH_SHORT)
						.show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				other_refund_reason_et.setText(s);
				other_refund_reason_et.setSelection(tempSelection);
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mStatic == this) {
			mStatic = null;
		}
		super.onDestroy();
	}

	/**
	 * Finishes the live instance if there is one, and does nothing once onDestroy has cleared
	 * mStatic.
	 */
	public static void finishSelf() {
		if (mStatic != null) {
			mStatic.finish();
		}
	}
}
