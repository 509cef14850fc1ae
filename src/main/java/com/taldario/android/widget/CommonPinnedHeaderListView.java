package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.taldario.framework.pinnedlistview.PinnedHeaderListView;

/**
 * A PinnedHeaderListView for a SectionedBaseAdapter: the pinned header is one of the adapter's
 * section header views, kept up to date with the top row on every draw.
 */
public class CommonPinnedHeaderListView extends PinnedHeaderListView {

	public CommonPinnedHeaderListView(Context context) {
		super(context);
	}

	public CommonPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SectionedBaseAdapter) {
			setPinnedHeaderView(((SectionedBaseAdapter) adapter).getSectionHeaderView(0, null, this));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		configureHeaderView(getFirstVisiblePosition() - getHeaderViewsCount());
		super.dispatchDraw(canvas);
	}
}
