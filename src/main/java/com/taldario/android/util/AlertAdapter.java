/*
 * Supplies one TextView per row to a list dialog from a fixed list that the constructor builds:
 * the optional title, then the given items, then the cancel text as the last row. The title row
 * reports itself as disabled so it ignores clicks. getView styles each row by its position and by
 * comparing its text with defaultStr.
 */
package com.taldario.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bottom list dialog of DDAlert: the title first when it is not empty, then the
 * items, then the cancel text. The title row cannot be clicked; the item equal to defaultStr is
 * shown in bold red.
 */
public class AlertAdapter extends BaseAdapter {
	private Context context;
	private boolean hasTitle;
	private String defaultStr;
	private List<String> rows = new ArrayList<String>();

	public AlertAdapter(Context context, String title, String[] items, String defaultStr, String cancelStr) {
		this.context = context;
		this.defaultStr = defaultStr;
		// A null or empty title means there is no title row, so item positions start at 0; with a
		// title they start at 1.
		hasTitle = title != null && title.length() > 0;
		if (hasTitle) {
			rows.add(title);
		}
		if (items != null) {
			for (String item : items) {
				rows.add(item);
			}
		}
		// Cancel is appended even when it is null, so the count is always at least 1.
		rows.add(cancelStr);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false whenever a title exists, which makes the list ask isEnabled row by row.
		return !hasTitle;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(hasTitle && position == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is restyled in full below, because it may still carry title or
		// highlight styling from another position.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		String text = rows.get(position);
		tv.setText(text);
		boolean isTitle = hasTitle && position == 0;
		// The title and the last row (cancel) are never highlighted. For rows [Title, A, B,
		// Cancel], a defaultStr of Cancel highlights nothing, while B makes row 2 bold red.
		boolean isDefault = !isTitle && position < rows.size() - 1 && text != null && text.equals(defaultStr);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTitle ? 14 : 18);
		tv.setTextColor(isTitle ? Color.GRAY : isDefault ? Color.RED : Color.BLACK);
		tv.setTypeface(null, isDefault ? Typeface.BOLD : Typeface.NORMAL);
		return tv;
	}
}
