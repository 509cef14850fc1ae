/*
 * Builds a list or grid adapter whose item count comes from the drawable-resource array, showing
 * each icon with an optional title centred below it. Each row is a vertical layout created in
 * code, with no XML inflation.
 */
package com.taldario.framework.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Sets the item count; titleArray may be null or shorter than this array.
	 */
	private int[] resArray;
	private String[] titleArray;

	public MenuAdapter(Context context, int[] resArray, String[] titleArray) {
		this.context = context;
		this.resArray = resArray;
		this.titleArray = titleArray;
	}

	@Override
	public int getCount() {
		return resArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer, not the rendered view.
		return resArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is built on every call and convertView is never reused.
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView iv = new ImageView(context);
		// The cast requires each resource to resolve to a BitmapDrawable; any other drawable type
		// throws ClassCastException here.
		iv.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(
				resArray[position])).getBitmap());
		params = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		layout.addView(iv, params);

		// With four icons and three titles, position 3 shows only its icon.
		if (titleArray != null && position < titleArray.length) {
			TextView tv = new TextView(context);
			tv.setText(titleArray[position]);
			params = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			layout.addView(tv, params);
		}

		return layout;
	}
}
