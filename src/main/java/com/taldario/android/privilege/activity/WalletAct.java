/*
 * Shows the gold-coin mall as three tabs: the user's own wallet, a spending screen and a rules web
 * page. The wallet tab and the ledger header buttons are added only for a logged-in user. A
 * logged-out user gets a login prompt, and a successful login restarts this activity and finishes
 * the current one. The static _this field points at the current instance while it is alive. A
 * tab-change listener shows the ledger button only on tab "1". It can also restart the activity
 * once after a login, when DDService.refreshWallet is set.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.BaseTabCust;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.NotificationUtil;

public class WalletAct extends BaseTabCust {
	private Bundle	savedInstanceState;
	public static WalletAct _this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_this = this;
		// Opening the wallet clears the shared wallet tip counter.
		DDService.tip_wallet = 0;
		this.savedInstanceState = savedInstanceState;
		if (DdUtil.isUserLogin(mthis)) {
			DdUtil.setPreferStr(this, "gold_new_flag_string", "1");
			// In both header buttons, each click goes through DdUtil.userLogin, and the ledger
			// screen opens from the login callback.
			super.onCreate(savedInstanceState, "金币商城", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.userLogin(mthis, new ILoginCallBack() {
						@Override
						public void OnLogin() {
							Intent it = new Intent(mthis, WallLogAct.class);
							startActivity(it);
						}
					});
				}
			});
			Button g_head_top_btn2 = (Button) findViewById(R.id.g_head_top_tv2);
			g_head_top_btn2.setVisibility(View.VISIBLE);
			g_head_top_btn2.setText("账本");
			g_head_top_btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DdUtil.userLogin(mthis, new ILoginCallBack() {
						@Override
						public void OnLogin() {
							Intent it = new Intent(mthis, WallLogAct.class);
							startActivity(it);
						}
					});
				}
			});
			findViewById(R.id.img_leftline2).setVisibility(View.VISIBLE);
			Intent it1 = new Intent(this, MyWalletAct.class);
			it1.putExtra("tab", 1);
			setIntent(it1, R.layout.tab_wallet, R.id.tablayout, R.id.tab1, 1);
		} else {
			isnotlogin = true;
			super.onCreate(savedInstanceState, "金币商城");
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent it = new Intent(mthis, WalletAct.class);
					startActivity(it);
					finish();
				}
			});
		}
		// Removes the notification whose id arrives in the "midid" extra; the id is 0 when the
		// extra is absent.
		int mid = getIntent().getIntExtra("midid", 0);
		NotificationUtil.deleteNotification(mthis, mid);
		Intent it2 = new Intent(this, SpendMoneyAct.class);
		it2.putExtra("tab", 2);
		setIntent(it2, R.layout.tab_wallet, R.id.tablayout, R.id.tab2, 2);
		Intent it3 = new Intent(this, WebViewActivity.class);
		it3.putExtra("tab", 3);
		it3.putExtra("url", "http://wap.citymap.example/coupongold/rules/index.jsp");
		it3.putExtra("hidetit", true);
		setIntent(it3, R.layout.tab_wallet, R.id.tablayout, R.id.tab3, 3);
		gTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (!"1".equals(tabId)) {
					findViewById(R.id.g_head_top_tv2).setVisibility(View.GONE);
					findViewById(R.id.img_leftline2).setVisibility(View.GONE);
				} else {
					if (DdUtil.isUserLogin(mthis)) {
						findViewById(R.id.g_head_top_tv2).setVisibility(View.VISIBLE);
						findViewById(R.id.img_leftline2).setVisibility(View.VISIBLE);
					}
					// isnotlogin is true only when the activity was created logged out. It is
					// cleared on the first visit to tab "1", so the restart check below runs at
					// most once per instance.
					if (isnotlogin) {
						isnotlogin = false;
						if (DDService.refreshWallet) {
							DDService.refreshWallet = false;
							Intent it2 = new Intent(mthis, WalletAct.class);
							startActivity(it2);
							finish();
						}
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// The field is cleared only if it still points at this instance, so a newer WalletAct that
		// has already replaced it keeps its reference.
		if (_this == this) {
			_this = null;
		}
		super.onDestroy();
	}

	/** 账本 */
	public void intibutton() {
		if (DdUtil.isUserLogin(mthis)) {
			DDService.setTitle(mthis, "钱包",
					"账本",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mthis, WallLogAct.class);
							startActivity(it);
						}
					}
					);
		}
	}

	private boolean	isnotlogin;

}
