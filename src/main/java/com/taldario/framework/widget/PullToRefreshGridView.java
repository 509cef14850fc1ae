/*
 * Wraps a GridView built from the same layout attributes so that a vertical pull can start or end
 * a refresh. The base class asks the two readiness checks whether the grid is at its top or bottom
 * edge before a pull may begin.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * A GridView that refreshes when pulled down from its first row. The layout's grid attributes
 * (columns, spacing) are given to the GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// The id from the layout belongs to this wrapper.
		grid.setId(View.NO_ID);
		return grid;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		Adapter adapter = mRefreshableView.getAdapter();
		// An empty or absent adapter counts as ready at both ends, so an empty grid can still be
		// pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		// A null first child, with nothing laid out yet, means not ready; otherwise the first row
		// must be shown and its top must not sit above the top padding.
		return mRefreshableView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = mRefreshableView.getLastVisiblePosition();
		// Child indexes count from the first visible position, so with positions 12 to 20 shown,
		// item 20 is child 8.
		View lastChild = mRefreshableView.getChildAt(last - mRefreshableView.getFirstVisiblePosition());
		return last == mRefreshableView.getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
