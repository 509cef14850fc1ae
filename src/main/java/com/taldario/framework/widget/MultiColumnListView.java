/*
 * Lays out an adapter's item views in two equal columns, putting each item under whichever column
 * is shorter, with footer views stacked across the full width below the taller column. rebuild
 * makes one view per adapter position whenever the adapter or the footers change; onMeasure sizes
 * them, and onLayout places them and records itemsBottom and contentHeight. scrollTo uses those to
 * clamp scrolling and to call the load-more listener once, until onLoadMoreComplete clears
 * loadingMore. Touches drag and fling by scrolling this view itself, pausing the image loader
 * during a fling; a tap without a drag becomes an item click.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A waterfall list: the adapter's items are laid in two columns, each item under the shorter
 * column, and the footer views follow across the full width. It scrolls and flings vertically;
 * when the bottom of the items comes into view it calls the OnLoadMoreListener once, until
 * onLoadMoreComplete. The image loader given with that listener is paused during flings. A tap on
 * an item calls the item click listener; footers report id -1.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
	private static final int COLUMNS = 2;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private ListAdapter adapter;
	private final List<View> items = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private OnLoadMoreListener loadMoreListener;
	private ImageLoader imageLoader;
	/**
	 * Set when onLoadMore is called and cleared only by onLoadMoreComplete, so the listener is
	 * called at most once per load.
	 */
	private boolean loadingMore;
	/**
	 * Bottom of the taller column in content coordinates, set in onLayout; once it comes into
	 * view, load-more fires.
	 */
	private int itemsBottom;
	private int contentHeight;
	private Drawable selector;
	private View pressed;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFling, maxFling;
	private float downY, lastY;
	private boolean dragging;

	/**
	 * Any change or invalidation of the adapter rebuilds every child view.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Returns to the top so the old offset does not carry over to the new content.
		scrollTo(0, 0);
		rebuild();
	}

	public void addFooterView(View footer) {
		footers.add(footer);
		rebuild();
	}

	public void setSelector(int resId) {
		selector = getResources().getDrawable(resId);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener, ImageLoader imageLoader) {
		loadMoreListener = listener;
		this.imageLoader = imageLoader;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	/** Items and footers, as a ListView counts them. */
	public int getCount() {
		return items.size() + footers.size();
	}

	/**
	 * Returns the index of the first child that overlaps the visible window, footers included; 0
	 * when none does, while the last-visible search returns -1.
	 */
	public int getFirstVisiblePosition() {
		for (int i = 0; i < getChildCount(); i++) {
			if (isShown(getChildAt(i))) {
				return i;
			}
		}
		return 0;
	}

	public int getLastVisiblePosition() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (isShown(getChildAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private boolean isShown(View child) {
		// Children sit at content coordinates and this view scrolls itself, so the visible window
		// runs from scrollY to scrollY plus height.
		return child.getBottom() > getScrollY() && child.getTop() < getScrollY() + getHeight();
	}

	private void rebuild() {
		// Each item view is made anew with a null convertView and none is recycled. Children are
		// added as items in adapter order, then footers, and the click code relies on that order.
		removeAllViewsInLayout();
		items.clear();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, this);
			items.add(item);
			addViewInLayout(item, -1, generateDefaultLayoutParams(), true);
		}
		for (View footer : footers) {
			addViewInLayout(footer, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		// Items get exactly half the inner width and any height they need; e.g. width 720 with 10
		// px padding on each side gives inner 700 and columns of 350.
		int column = MeasureSpec.makeMeasureSpec(inner / COLUMNS, MeasureSpec.EXACTLY);
		int full = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (View item : items) {
			item.measure(column, free);
		}
		for (View footer : footers) {
			footer.measure(full, free);
		}
		// The view takes the height its parent offers; the content's height is worked out in
		// onLayout instead.
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int[] bottoms = new int[COLUMNS];
		for (int c = 0; c < COLUMNS; c++) {
			bottoms[c] = getPaddingTop();
		}
		for (View item : items) {
			// Picks the column with the smallest bottom, ties going to the lower index, so the
			// first item goes left. With bottoms 300 and 250 the next item goes right, under 250.
			int c = 0;
			for (int i = 1; i < COLUMNS; i++) {
				if (bottoms[i] < bottoms[c]) {
					c = i;
				}
			}
			int x = getPaddingLeft() + c * columnWidth;
			item.layout(x, bottoms[c], x + columnWidth, bottoms[c] + item.getMeasuredHeight());
			bottoms[c] += item.getMeasuredHeight();
		}
		// Footers start below the taller column, so they overlap neither column.
		int y = getPaddingTop();
		for (int bottom : bottoms) {
			y = Math.max(y, bottom);
		}
		itemsBottom = y;
		for (View footer : footers) {
			// A GONE footer is still laid out, but at zero height, and takes no space.
			int h = footer.getVisibility() == GONE ? 0 : footer.getMeasuredHeight();
			footer.layout(getPaddingLeft(), y, getPaddingLeft() + footer.getMeasuredWidth(), y + h);
			y += h;
		}
		contentHeight = y + getPaddingBottom();
		// Reapplies the clamp for the new contentHeight and rechecks load-more against the new
		// itemsBottom.
		scrollTo(0, getScrollY());
	}

	private int maxScroll() {
		// Zero when the content is shorter than the view, which pins it at the top.
		return Math.max(0, contentHeight - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// The x argument is ignored and y is clamped to 0..maxScroll. With contentHeight 2000 and
		// height 800, maxScroll is 1200, so scrollTo(0, 1500) lands at 1200.
		super.scrollTo(0, Math.max(0, Math.min(maxScroll(), y)));
		// Fires when the window's bottom edge reaches itemsBottom, that is when the footers start
		// to show; the height check keeps it from firing before the view has a size.
		if (!loadingMore && loadMoreListener != null && !items.isEmpty() && getScrollY() + getHeight() >= itemsBottom && getHeight() > 0) {
			loadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		// During a fling each pass scrolls to the scroller's position and asks for another frame;
		// resume is called on every pass with no fling running, not only right after one.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		} else if (imageLoader != null) {
			imageLoader.resume();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// A touch that lands during a fling stops it and counts as a drag at once, so it does
			// not click the child under the finger.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		}
		// Returning true takes the gesture from the children; until then they receive the events.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// The child under the finger is kept for the pressed highlight and for the click on
			// release.
			pressed = childAt(ev.getX(), ev.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				pressed = null;
			}
			if (dragging) {
				// Content moves against the finger: a finger moving up 30 px raises the scroll
				// offset by 30 px.
				scrollTo(0, getScrollY() + (int) (lastY - ev.getY()));
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity in pixels per second, capped at maxFling; the fling uses its negative
				// because scrolling runs against the finger.
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFling) {
					if (imageLoader != null) {
						imageLoader.pause();
					}
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
					postInvalidate();
				}
			} else if (pressed != null) {
				int position = indexOfChild(pressed);
				// Children after the items are footers, which report id -1.
				long id = position < items.size() ? adapter.getItemId(position) : -1;
				performItemClick(pressed, position, id);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Runs for both UP and CANCEL: clears the drag and press state and releases the
			// tracker, so the next touch obtains a new one.
			dragging = false;
			pressed = null;
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	private View childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Touch coordinates are relative to the screen window, so scrollY is added before
			// comparing them with children's content positions.
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y + getScrollY() >= child.getTop() && y + getScrollY() < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (selector != null && pressed != null) {
			// Drawn after the children, so the pressed-state drawable lies over the pressed view.
			selector.setBounds(pressed.getLeft(), pressed.getTop(), pressed.getRight(), pressed.getBottom());
			selector.setState(new int[] { android.R.attr.state_pressed });
			selector.draw(canvas);
		}
	}
}
