/*
 * Keeps headerView outside the list's children and measures, lays out and draws it by hand, so it
 * floats over the rows without being an adapter row. setAdapter keeps the adapter only if it
 * implements PinnedHeaderAdapter, setPinnedHeaderView supplies the view, and configureHeaderView,
 * called by the owner for the top row, sets headerVisible, which dispatchDraw reads on every
 * frame.
 */
package com.taldario.framework.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.taldario.framework.activity.PullToRefreshListView;

/**
 * A pull-to-refresh list that draws a section header pinned over its top rows. The adapter says,
 * for the row at the top, whether the header is gone, shown, or being pushed up by the next
 * section; configureHeaderView applies that for a row and the list draws the header over itself.
 */
public class PinnedHeaderListView extends PullToRefreshListView {

	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		public int getPinnedHeaderState(int position);

		public void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter pinnedAdapter;
	private View headerView;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		// measureChild reads the child's layout params, so a view without any gets match-width,
		// wrap-height ones.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		headerView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The argument is checked rather than getAdapter(), which returns ListView's header
		// wrapper when header rows exist, as the pull area always adds one.
		pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// Laid out at the top here; configureHeaderView moves it when pushed up.
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		}
	}

	/** Places and fills the pinned header for the adapter row at position. */
	public void configureHeaderView(int position) {
		if (headerView == null || pinnedAdapter == null) {
			return;
		}
		// position counts rows of the given adapter, so at or past its count the header is hidden.
		if (position >= ((ListAdapter) pinnedAdapter).getCount()) {
			headerVisible = false;
			return;
		}
		int height = headerView.getMeasuredHeight();
		switch (pinnedAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(headerView, position, 255);
			placeHeader(0);
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			// Example: with a 60 px header and the first visible row's bottom at 20, y = -40 and
			// alpha = 255 * 20 / 60 = 85, so the header slides up and fades with the row.
			int y = first != null && first.getBottom() < height ? first.getBottom() - height : 0;
			// A header not yet measured has height 0; full alpha avoids dividing by it.
			int alpha = height == 0 ? 255 : 255 * (height + y) / height;
			pinnedAdapter.configurePinnedHeader(headerView, position, alpha);
			placeHeader(y);
			break;
		default:
			headerVisible = false;
			break;
		}
	}

	private void placeHeader(int y) {
		// Layout runs only when the top actually moves, not on every call for an unchanged
		// position.
		if (headerView.getTop() != y) {
			headerView.layout(0, y, headerView.getMeasuredWidth(), y + headerView.getMeasuredHeight());
		}
		headerVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the header sits on top of them.
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
