/*
 * Lays out each child that is not GONE in reading order. onMeasure and onLayout compute the cell
 * size with the same formula, so the sizes measured match the places laid out. GONE children take
 * no cell, and the grid closes up around them. The gap is 4 dp, converted to pixels once in the
 * constructor.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children as square cells, three to a row, with a small gap between cells: the picture
 * grid of a post.
 */
public class GridLayout extends ViewGroup {
	private static final int COLUMNS = 3;
	private final int spacing;

	public GridLayout(Context context) {
		this(context, null);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	private int cellSize(int width) {
		// For a width of 300 px with no padding and a density of 2 (spacing 8), the cell is (300 -
		// 16) / 3 = 94; max keeps very narrow widths at 0.
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		int shown = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(spec, spec);
				shown++;
			}
		}
		// This is ceiling division: 7 shown children give 3 rows.
		int rows = (shown + COLUMNS - 1) / COLUMNS;
		// Gaps go only between rows: 3 rows of 94 with spacing 8 give 298.
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
		// resolveSize lets an exact or smaller height from the parent win over the height wanted.
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// index counts only shown children, so the fifth shown child (index 4) goes to column
			// 1 of row 1.
			int x = getPaddingLeft() + (index % COLUMNS) * (cell + spacing);
			int y = getPaddingTop() + (index / COLUMNS) * (cell + spacing);
			child.layout(x, y, x + cell, y + cell);
			index++;
		}
	}
}
