/*
 * Holds the keyword maps in a list that only grows through addObject, and each add refreshes the
 * attached view. getView shows the map's "text" in a centred, single-line TextView. It reuses the
 * recycled row when that row is a TextView, and styles it again on every call.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recommended search keywords for MovieLayout. Each item is a map whose "text" is shown.
 */
public class MovieAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	public MovieAdapter(Context context) {
		this.context = context;
	}

	public void addObject(Map<String, Object> item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 8 dp becomes pixels for the current screen; at a density of 2 that gives 16 px on the
		// sides and 8 px above and below.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextColor(Color.DKGRAY);
		Object text = items.get(position).get("text");
		// A missing or null "text" shows as an empty string, not as "null".
		tv.setText(text == null ? "" : text.toString());
		return tv;
	}
}
