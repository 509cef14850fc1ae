package com.taldario.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a quick action popup: an icon and a title.
 */
public class MyQuickAction {
	Drawable icon;
	String title;

	public MyQuickAction(Context context, int iconRes, String title) {
		this.icon = context.getResources().getDrawable(iconRes);
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
