/*
 * Builds the popup's view from the title, actions and context that it inherits from
 * QuickActionWidget. The result is a white vertical layout: the title first, only when it is not
 * empty, then rows of four equal cells. Tapping a cell passes the action's index to
 * onQuickActionClicked.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quick actions laid out as a grid of icon-over-title cells, four to a row, under an optional
 * title.
 */
public class QuickActionGrid extends QuickActionWidget {
	private static final int COLUMNS = 4;

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	protected View createContent() {
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The same 10 dp padding is used around the content, below the title, and above and below
		// each cell.
		int pad = (int) (10 * dp);
		content.setPadding(pad, pad, pad, pad);
		if (title != null && title.length() > 0) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			titleView.setTextColor(Color.BLACK);
			titleView.setPadding(0, 0, 0, pad);
			content.addView(titleView);
		}
		LinearLayout row = null;
		for (int i = 0; i < actions.size(); i++) {
			// A new row starts at every fourth action; with 6 actions, the second row holds two
			// quarter-width cells on the left, since its weight sum stays 4.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setWeightSum(COLUMNS);
				content.addView(row);
			}
			MyQuickAction action = actions.get(i);
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setText(action.title);
			cell.setTextColor(Color.DKGRAY);
			cell.setCompoundDrawablesWithIntrinsicBounds(null, action.icon, null, null);
			cell.setCompoundDrawablePadding((int) (4 * dp));
			cell.setPadding(0, pad, 0, pad);
			// The index is copied into a final variable so the click listener can capture it for
			// this cell.
			final int position = i;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onQuickActionClicked(position);
				}
			});
			// A width of 0 with weight 1 out of the row's weight sum of 4 makes each cell a
			// quarter of the row.
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return content;
	}
}
