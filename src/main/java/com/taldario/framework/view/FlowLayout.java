package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new row when the next child no longer fits.
 * vertical_spacing is the gap between rows. With isfilladjust, the width left over in a full row
 * is shared out evenly between the gaps of that row.
 */
public class FlowLayout extends ViewGroup {
	public boolean isfilladjust = false;
	public int vertical_spacing = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			if (bounded && x > 0 && x + w > maxWidth) {
				height += rowHeight + vertical_spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			widest = Math.max(widest, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		widest += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int y = getPaddingTop();
		int start = 0;
		while (start < getChildCount()) {
			// Collect one row: children from start up to end (exclusive).
			int end = start, rowWidth = 0, rowHeight = 0, shown = 0;
			while (end < getChildCount()) {
				View child = getChildAt(end);
				if (child.getVisibility() != GONE) {
					int w = child.getMeasuredWidth();
					if (shown > 0 && rowWidth + w > maxWidth) {
						break;
					}
					rowWidth += w;
					rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
					shown++;
				}
				end++;
			}
			boolean full = end < getChildCount();
			int gap = isfilladjust && full && shown > 1 ? (maxWidth - rowWidth) / (shown - 1) : 0;
			int x = getPaddingLeft();
			for (int i = start; i < end; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
				x += child.getMeasuredWidth() + gap;
			}
			y += rowHeight + vertical_spacing;
			start = end;
		}
	}
}
