/*
 * Supplies a vertically scrolling MultiColumnListView as the refreshable view of the
 * pull-to-refresh base. It also says whether a pull may begin at the top or the bottom. Both
 * checks read the list's adapter, its visible positions and the edges of its children.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.taldario.android.privilege.R;

public class MyMultiPullView extends PullToRefreshBase<MultiColumnListView> {

    public MyMultiPullView(Context context) {
        super(context);
    }

    public MyMultiPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMultiPullView(Context context, Mode mode) {
        super(context, mode);
    }

    public MyMultiPullView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected MultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
        MultiColumnListView columnListView = new MultiColumnListView(context, attrs);
        columnListView.setId(R.id.columnListView);
        return columnListView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        boolean b = false;
        // Pulling at the end is ready once the last item is visible within the list.
        // With no child, it is never ready.
        View scrollViewChild = mRefreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            b = isLastItemVisible();
        }
        return b;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Needs both no vertical scroll offset on the list and the first child's top at or below
        // the list's top.
        return (mRefreshableView.getScrollY() == 0 && isFirstItemVisible());
    }
    
    public boolean isFirstItemVisible() {
        final Adapter adapter = mRefreshableView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            // Accepts a first visible position of 0 or 1, then compares the top of child 0 with
            // the list's own top.
            if (mRefreshableView.getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = mRefreshableView.getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= mRefreshableView.getTop();
                }
            }
        }
        return false;
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = mRefreshableView.getAdapter();
        // Unlike the start check, an empty or missing adapter counts as the last item being
        // visible, though isReadyForPullEnd still needs a child to exist.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            final int lastItemPosition = mRefreshableView.getCount() - 1;
            final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
            // This allows being one short of the last position. With 20 items (last index 19), a
            // last visible position of 18 or 19 passes, and then the bottom edge of the child at
            // lastVisible minus firstVisible is checked.
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
                final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
                }
            }
        }
        return false;
    }
}
