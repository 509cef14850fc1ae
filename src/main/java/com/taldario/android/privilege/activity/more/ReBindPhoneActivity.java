/*
 * Walks the user through replacing the bound phone number as a four-state screen: an entry button,
 * a form for the new number, a countdown after a code is sent, and a resend option once it
 * expires. Clicks are routed by click() to getAuthCode() or checkAuthCode(), which call the server
 * through DdUtil.getBin and switch states with showView() on a "flag" of "1". The countdown is a
 * RemainingSecondsRunnable posted on mHandler. That Handler chain, mLeftSeconds and mCurrentState
 * are shared by the lifecycle callbacks, clearData() and onBackPressed(), so all of them must keep
 * the three values consistent.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 重新绑定手机
 */
public class ReBindPhoneActivity extends BaseActivity {
	/**
	 * Each entry is a visibility mask read by showView, one bit per view. Bit 0 is mBindNewText,
	 * then mBindPhoneView, mNewPhoneEdit, mGetAuthView, mAuthView and mTimeText, and bit 6 is
	 * mAgainView. For example 0x0d is binary 0001101, so state 1 shows the new-number edit, the
	 * get-code button and mBindNewText. 0x02 shows only the bind button. mConfirmText is not in
	 * the mask.
	 */
	private static final int[] STEPS = { 0x02, 0x0d, 0x35, 0x55 }; // 每一位对应一个控件的显示状态
	@ViewInject(id = R.id.tv_bind_new)
	TextView mBindNewText;
	@ViewInject(id = R.id.btn_bind_new, click = "click")
	View mBindPhoneView;
	@ViewInject(id = R.id.new_phone)
	EditText mNewPhoneEdit;
	@ViewInject(id = R.id.code)
	View mAuthView;
	@ViewInject(id = R.id.tv_auth_code)
	EditText mAuthCodeEdit;
	@ViewInject(id = R.id.get_auth_code, click = "click")
	View mGetAuthView;
	@ViewInject(id = R.id.old_phone)
	TextView mOldPhoneText;
	@ViewInject(id = R.id.tv_confirm, click = "click")
	TextView mConfirmText;
	@ViewInject(id = R.id.tv_tip)
	TextView mTimeText;
	@ViewInject(id = R.id.again, click = "click")
	TextView mAgainView;

	private Animation mClickAnimation;
	/**
	 * Index into STEPS of the mask last shown, from 0 to 3. onStart and onBackPressed branch on
	 * it, so any new mask must also be added to STEPS.
	 */
	private int mCurrentState; // 当前状态

	private Runnable mRemainingsRunnable; // 发送验证码成功，剩余秒数递减
	/**
	 * Countdown value; the runnable decrements it before displaying it. It is reset to 120 when
	 * the countdown expires and in clearData.
	 */
	private int mLeftSeconds = 120;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_rebind_phone);
		mClickAnimation = AnimationUtils.loadAnimation(mthis,
				R.anim.changealpha_but);
		DDService.setTitle(mthis, "绑定手机");
		showView(STEPS[0]);
		loadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The countdown is only resumed while waiting for a code (state 2). Removing first keeps a
		// second copy of the runnable from being queued, which would make the seconds drop twice
		// as fast.
		if (mRemainingsRunnable != null && mCurrentState == 2) {
			mHandler.removeCallbacks(mRemainingsRunnable);
			mHandler.postDelayed(mRemainingsRunnable, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pausing here stops UI updates while hidden; onStart resumes from the current
		// mLeftSeconds.
		if (mRemainingsRunnable != null) {
			mHandler.removeCallbacks(mRemainingsRunnable);
		}
	}

	/**
	 * 根据当前的类型状态显示指定的内容
	 * 
	 * @param states
	 */
	private void showView(int states) {
		// 记录当前状态在STEPS中的下标
		for (int cnt = 0; cnt < STEPS.length; cnt++) {
			// A mask that is not in STEPS leaves mCurrentState at its previous value, while still
			// applying the visibilities.
			if (states == STEPS[cnt]) {
				mCurrentState = cnt;
				break;
			}
		}
		// Bit n is shifted to position 0 and masked. With 0x35 = 0110101, bit 5 is 1, so mTimeText
		// becomes visible, and bit 6 is 0, so mAgainView is gone.
		mBindNewText.setVisibility(((states >> 0) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
		mBindPhoneView.setVisibility(((states >> 1) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
		mNewPhoneEdit.setVisibility(((states >> 2) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
		mGetAuthView.setVisibility(((states >> 3) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
		mAuthView.setVisibility(((states >> 4) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
		mTimeText.setVisibility(((states >> 5) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
		mAgainView.setVisibility(((states >> 6) & 0x01) == 0x01 ? View.VISIBLE
				: View.GONE);
	}

	private void loadData() {
		Intent intent = getIntent();
		if (intent != null) {
			String phone = intent.getStringExtra("phone");
			mOldPhoneText.setText("已绑定：" + phone);
		}
		mRemainingsRunnable = new RemainingSecondsRunnable();
		String again = "点此重新获取验证码>";
		SpannableStringBuilder builder = new SpannableStringBuilder(again);
		// The text is 10 characters long, so both spans cover the whole label.
		builder.setSpan(new UnderlineSpan(), 0, 10,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(0xffff0000), 0, 10,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAgainView.setText(builder);
	}

	public void click(View v) {
		// The bind button switches state without the click animation; every other routed view gets
		// it first.
		if (v.getId() != R.id.btn_bind_new) {
			v.startAnimation(mClickAnimation);
		}
		switch (v.getId()) {
		case R.id.btn_bind_new:
			showView(STEPS[1]);
			break;
		case R.id.get_auth_code:
		case R.id.again:
			// 获取验证码
			String phone = mNewPhoneEdit.getText().toString();
			getAuthCode(phone);
			break;
		case R.id.tv_confirm:
			// The number is taken from the new-phone field, the same source getAuthCode uses.
			String old = mNewPhoneEdit.getText().toString();
			String code = mAuthCodeEdit.getText().toString();
			checkAuthCode(old, code);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getAuthCode(final String phone) {
		if (StrUtil.isNullOrEmpty(phone)) {
			DdUtil.showTip(mthis, "请输入正确的手机号码！");
		} else {
			StringBuilder addr = new StringBuilder();
			addr.append(DdUtil.getUrl(mthis, R.string.get_auth_code));
			addr.append("?phone=").append(phone);
			addr.append("&").append("userid=").append(DdUtil.getUserId(mthis));
			DdUtil.getBin(mthis, addr.toString(), DdUtil.LoadingType.SYSTEMLOADING,
					new OnGetBinListener() {

						@Override
						public void onGet(int sumNumber) {

						}

						@Override
						public void onGetFinish(CommonProtoBufResult.rs resultMessage,
								byte[] buffer) {
							CommonProtoBufResult.Map map = resultMessage.getInfoMap();
							String flag = map.get("flag");
							// Only the exact string "1" counts as success. A missing flag goes to
							// the failure tip, which falls back to a generic message when no
							// reason is given.
							if ("1".equals(flag)) {
								// 获取验证码成功
								showView(STEPS[2]);
								// The first run decrements immediately, so the first value shown
								// is 119, not 120.
								mHandler.post(mRemainingsRunnable);
							} else {
								String reason = map.get("reason");
								DdUtil.showTip(
										mthis,
										StrUtil.isNullOrEmpty(reason) ? "网络请求失败"
												: reason);
							}
						}

						@Override
						public void onGetBinError(String result) {
							DdUtil.showTip(mthis, result);
						}
					});
		}
	}

	/**
	 * 校验验证码
	 * 
	 * @param phone
	 * @param code
	 */
	private void checkAuthCode(final String phone, String code) {
		if (StrUtil.isNullOrEmpty(phone)) {
			DdUtil.showTip(mthis, "您还未输入手机号码！");
		} else if (StrUtil.isNullOrEmpty(code)) {
			DdUtil.showTip(mthis, "您还未输入验证码！");
		} else {
			StringBuilder addr = new StringBuilder();
			addr.append(DdUtil.getUrl(mthis, R.string.check_auth_code))
					.append("?phone=").append(phone);
			addr.append("&").append("userid=").append(DdUtil.getUserId(mthis));
			addr.append("&").append("code=").append(code);
			DdUtil.getBin(mthis, addr.toString(), DdUtil.LoadingType.SYSTEMLOADING,
					new OnGetBinListener() {

						@Override
						public void onGet(int sumNumber) {

						}

						@Override
						public void onGetFinish(CommonProtoBufResult.rs resultMessage,
								byte[] buffer) {
							CommonProtoBufResult.Map map = resultMessage.getInfoMap();
							String flag = map.get("flag");
							String reason = map.get("reason");
							// On success the new number is stored under "userphone" and the screen
							// returns to state 0 with the label updated. The keyboard is hidden
							// and clearData stops any running countdown and empties the code
							// field.
							if ("1".equals(flag)) {
								// 绑定手机成功
								DdUtil.writePreferences(mthis, "userphone",
										phone);
								showView(STEPS[0]);
								DdUtil.showTip(mthis,
										StrUtil.isNullOrEmpty(reason) ? "绑定成功"
												: reason);
								mOldPhoneText.setText("已绑定：" + phone);
								// 隐藏软键盘
								InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (manager != null) {
									manager.hideSoftInputFromWindow(
											mAuthCodeEdit.getWindowToken(), 0);
								}
								clearData();
							} else {
								DdUtil.showTip(
										mthis,
										StrUtil.isNullOrEmpty(reason) ? "网络请求失败"
												: reason);
							}
						}

						@Override
						public void onGetBinError(String result) {
							DdUtil.showTip(mthis, result);
						}
					});
		}
	}

	/**
	 * 定时刷新时间
	 * 
	 */
	private class RemainingSecondsRunnable implements Runnable {

		@Override
		public void run() {
			// The runnable posts itself every 1000 ms while the value stays above 0. With 1 left
			// it shows 0, switches to state 3 (resend link, no timer) and resets to 120 for the
			// next request.
			mLeftSeconds--;
			mTimeText.setText(getString(R.string.remaining_seconds, mLeftSeconds));
			if (mLeftSeconds > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				showView(STEPS[3]);
				mLeftSeconds = 120;
			}
		}
	};

	/**
	 * 清除数据
	 */
	private void clearData() {
		if (mRemainingsRunnable != null) {
			mHandler.removeCallbacks(mRemainingsRunnable);
		}
		mLeftSeconds = 120;
		// The new-number field is left filled, so going back to the form keeps the typed number.
		mAuthCodeEdit.getText().clear();
	}

	@Override
	public void onBackPressed() {
		// State 0 closes the screen. States 3 and 2 both go back to the form mask STEPS[1],
		// because state 3 is first lowered to 2, and state 1 returns to STEPS[0]. showView updates
		// mCurrentState each time, and clearData cancels the countdown.
		if (mCurrentState <= 0) {
			finish();
		} else {
			if (mCurrentState == 3) {
				mCurrentState--;
			}
			showView(STEPS[mCurrentState - 1]);
			clearData();
		}
	}

}
