package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.MyMessageActivity;
import com.taldario.framework.activity.BaseTabCust;

/**
 * Two-tab message screen. Tab 1 shows system messages and tab 2 shows notifications, each in a
 * MyMessageActivity.
 */
public class MessageAct extends BaseTabCust {
	public static MyMessageActivity myMessageActivityThis;
	public static MessageAct messageActThis;
	public static final String HAS_SYSTEM_MSG = "hasSystemMsg";
	public static final String HAS_NOTIFY_MSG = "hasNotifyMsg";
	private boolean hasSystemMsg;
	private boolean hasNotifyMsg;

	@Override
	public 
	void onCreate(Bundle savedInstanceState) {
		// The flags default to false when the extras are absent.
		Intent it = getIntent();
		if (it != null) {
			hasSystemMsg = it.getBooleanExtra(HAS_SYSTEM_MSG, false);
			hasNotifyMsg = it.getBooleanExtra(HAS_NOTIFY_MSG, false);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_top_message);
		llone = (RelativeLayout)findViewById(R.id.llone);
		lltwo = (RelativeLayout)findViewById(R.id.lltwo);
		tv1 = (TextView)findViewById(R.id.tv1);
		tv2 = (TextView)findViewById(R.id.tv2);

		gTabHost = (TabHost) findViewById(android.R.id.tabhost);
		//注意一个Activity下只能创建一个TabHost对象，用它管理多个TabActivity。
		gTabHost.setup(this.getLocalActivityManager());
		gTabHost.setPadding(0, 0, 0, 0);
		gTabHost.getTabWidget().setPadding(0, 0, 0, 0);
		// These locals hold the same views as the fields they shadow. The listeners reach the
		// fields through MessageAct.this.
		RelativeLayout llone = (RelativeLayout) findViewById(R.id.llone);
		llone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The selected tab gets the highlighted background and red text. It also becomes
				// unclickable, so only the other tab responds to taps.
				gTabHost.setCurrentTab(0);
				MessageAct.this.llone.setBackgroundResource(R.drawable.title_l_ch);
				lltwo.setBackgroundResource(R.drawable.title_r);
				MessageAct.this.llone.setClickable(false);
				lltwo.setClickable(true);
				MessageAct.this.tv1.setTextColor(getResources().getColor(R.color.red));
				tv2.setTextColor(Color.WHITE);
			}
		});
		RelativeLayout lltwo = (RelativeLayout) findViewById(R.id.lltwo);
		lltwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				gTabHost.setCurrentTab(1);
				MessageAct.this.llone.setBackgroundResource(R.drawable.title_l);
				MessageAct.this.lltwo.setBackgroundResource(R.drawable.title_r_ch);
				MessageAct.this.llone.setClickable(true);
				MessageAct.this.lltwo.setClickable(false);
				tv1.setTextColor(Color.WHITE);
				MessageAct.this.tv2.setTextColor(getResources().getColor(R.color.red));
			}
		});
		
		Button but_edt = (Button) findViewById(R.id.but_edt);
		but_edt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles delete mode on whichever tab's activity myMessageActivityThis currently
				// points to.
				if (myMessageActivityThis.opened == false) {
					
					myMessageActivityThis.showDel();
				}else{
					
					myMessageActivityThis.dismissDel();
				}
			}
		});
		messageActThis = this;

		Intent it1 = new Intent(this,MyMessageActivity.class);
		it1.putExtra("tab", 1);
		it1.putExtra("showSys", "true");
		setIntent(it1, R.layout.tab_message, R.id.tablayout, R.id.tab1, 1);
		
		Intent it2 = new Intent(this,MyMessageActivity.class);
		it2.putExtra("tab", 2);
		it2.putExtra("showSys", "false");
		setIntent(it2, R.layout.tab_message, R.id.tablayout, R.id.tab2, 2);
		
		if (hasSystemMsg) {
			// Badges are shown only if the view exists in the current layout.
			if (mthis.findViewById(R.id.sys_msg_num) != null) {
				mthis.findViewById(R.id.sys_msg_num).setVisibility(View.VISIBLE);
			}
		}
		if (hasNotifyMsg) {
			if (mthis.findViewById(R.id.msg_num) != null) {
				mthis.findViewById(R.id.msg_num).setVisibility(View.VISIBLE);
			}
		}
		// Opens the notification tab only when there are notifications and no system messages. If
		// both exist, the first tab stays selected.
		if (hasNotifyMsg && !hasSystemMsg) {
			gTabHost.setCurrentTab(1);
		}
        // Registered after the initial setCurrentTab(1), so that switch does not run this
        // listener.
        gTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String arg0) {
				// Tab ids "1" and "2" select the matching MyMessageActivity instance for the edit
				// button.
				if ("1".equals(arg0)) {
					myMessageActivityThis = MyMessageActivity.MyMessageActivityThis1;
				}else if ("2".equals(arg0)) {
					myMessageActivityThis = MyMessageActivity.MyMessageActivityThis2;
				}
			}
		});
	}
	RelativeLayout llone,lltwo;
	TextView	tv1,tv2;
	/**
	 * Position 0 controls the system badge and position 1 the notification badge. Other positions
	 * are ignored. A count of zero or less hides the badge.
	 */
	public void unreadMsgChanged(int position, int unreadCount) {
		switch (position) {
			case 0:
				mthis.findViewById(R.id.sys_msg_num).setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
				break;
			case 1:
				mthis.findViewById(R.id.msg_num).setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
		}
	}
}
