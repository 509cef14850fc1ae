/*
 * Shows the income and spending history as two tabs, one for earnings and one for spending. The
 * user must be logged in first. A user id of "-1" counts as logged out, and then the tabs are only
 * added from the login callback. Before the tabs are set up, the shared refreshDdGold flag is
 * raised.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.BaseTabCust;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.listener.ILoginCallBack;

public class WallLogAct extends BaseTabCust {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "收支明细");
		String userid = DdUtil.getUserId(mthis);
		if ("-1".equals(userid)) {
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					inte();
				}
			});
		} else {
			inte();
		}
	}

	private void inte() {
		DDService.refreshDdGold = true;
		Intent it1 = new Intent(this, EarnLogAct.class);
		it1.putExtra("tab", 1);
		setIntent(it1, R.layout.tab_walletlog, R.id.tablayout, R.id.tab1, 1);
		Intent it2 = new Intent(this, SpendLogAct.class);
		it2.putExtra("tab", 2);
		setIntent(it2, R.layout.tab_walletlog, R.id.tablayout, R.id.tab2, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Result code 55 closes this screen. Result code 99 also closes it, but first hands result
		// 99 with action=finish back to its own caller, so the close can travel further up the
		// stack.
		if (responseCode == 55) {
			onBackPressed();
			finish();
		}
		if (responseCode == 99) {
			Intent it = new Intent();
			it.putExtra("action", "finish");
			setResult(99, it);
			ClassIndex.getIndex(DdUtil.getClassName(mthis));// 分析
			finish();
		}
		super.onActivityResult(requestCode, responseCode, data);
	}
}
