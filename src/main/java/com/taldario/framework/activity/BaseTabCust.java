/*
 * Base ActivityGroup for a tab screen whose tabs host child activities. The onCreate overloads
 * chain down to the four-argument form. That form sets the g_tab_top layout, binds gTabHost to the
 * group's LocalActivityManager, clears its padding and sets the title through DDService.
 * Subclasses add tabs afterwards with setIntent, which needs gTabHost, so it only works once
 * onCreate has run.
 */
package com.taldario.framework.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;

public class BaseTabCust extends ActivityGroup {
	public TabHost gTabHost;
	public final BaseTabCust mthis = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cast picks the two-argument overload here rather than any other two-argument
		// onCreate.
		this.onCreate(savedInstanceState, (String) null);
	}

	protected void onCreate(Bundle savedInstanceState, String tit) {
		this.onCreate(savedInstanceState, tit, null, null);
	}

	protected void onCreate(Bundle savedInstanceState, String tit, String btnTxt, View.OnClickListener ol) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_top);
		gTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Binding to the LocalActivityManager is what lets a tab use an Intent as its content.
		gTabHost.setup(this.getLocalActivityManager());
		gTabHost.setPadding(0, 0, 0, 0);
		TabWidget gTabWidget = gTabHost.getTabWidget();
		gTabWidget.setPadding(0, 0, 0, 0);
		// Without button text, the listener is also dropped and no button is set.
		if (btnTxt != null) {
			DDService.setTitle(mthis, tit, btnTxt, ol);
		} else {
			DDService.setTitle(mthis, tit, null, null);
		}
	}

	/**
	 * Inflates layout, takes the view with tabId as the tab's indicator and empties the layoutId
	 * container. It then adds a tab tagged with id as a string that runs intent it.
	 */
	public void setIntent(Intent it, int layout, int layoutId, int tabId, int id) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		LinearLayout ll = (LinearLayout) view.findViewById(layoutId);
		View tab = view.findViewById(tabId);
		ll.removeAllViews();
		gTabHost.addTab(gTabHost.newTabSpec(id + "").setIndicator(tab).setContent(it));
	}
}
