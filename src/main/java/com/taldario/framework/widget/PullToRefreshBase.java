/*
 * Places a header loading area, the content view T and a footer loading area in a line along the
 * scroll direction, with negative padding hiding both areas. onInterceptTouchEvent takes a gesture
 * once it moves past the touch slop toward an end that the mode allows and the subclass reports as
 * ready. onTouchEvent then scrolls this view by half the finger's travel to reveal the area,
 * switching its label when the pull reaches the area's size. A release at or past that size holds
 * the area in view and calls the listener; onRefreshComplete, or a shorter release, resets both
 * areas and scrolls back to 0.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrolling view T between a header and a footer loading area, both hidden. When T is at
 * its start (or end) and the user keeps pulling, this view scrolls to show the loading area; a
 * release past the area's size starts a refresh and calls the OnRefreshListener, and
 * onRefreshComplete hides the area again. Subclasses create T and say when it is at either end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The content moves one pixel for every FRICTION pixels the finger moves. */
	private static final float FRICTION = 2f;

	/**
	 * Which ends may be pulled; with DISABLED, onInterceptTouchEvent never takes a gesture.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** The loading areas show a spinner in either style. */
	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private OnRefreshListener<T> onRefreshListener;
	private boolean scrollingWhileRefreshing;
	private boolean refreshing;
	private boolean dragging;
	private boolean pullingStart;
	private float initialMotion, lastMotion;
	private int touchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, null, mode);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
		super(context, attrs);
		this.mode = mode;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// getPullToRefreshScrollDirection is called from this constructor before any subclass
		// field is set, so an override must not depend on those fields.
		setOrientation(isVertical() ? VERTICAL : HORIZONTAL);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		// createRefreshableView also runs during construction, and attrs may be null here.
		mRefreshableView = createRefreshableView(context, attrs);
		// Each loading area is 60 dp; at a density of 2 that is 120 px.
		int size = (int) (60 * context.getResources().getDisplayMetrics().density);
		addView(headerLayout, isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, size) : new LayoutParams(size, LayoutParams.MATCH_PARENT));
		// Weight 1 lets the content take the space between the two areas.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		addView(footerLayout, isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, size) : new LayoutParams(size, LayoutParams.MATCH_PARENT));
		// Negative padding hides both loading areas; the content keeps this view's full size.
		if (isVertical()) {
			setPadding(0, -size, 0, -size);
		} else {
			setPadding(-size, 0, -size, 0);
		}
	}

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullEnd();

	protected abstract boolean isReadyForPullStart();

	private boolean isVertical() {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		scrollingWhileRefreshing = allowScrollingWhileRefreshing;
	}

	/** The labels of the pull-down loading area. */
	public ILoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.reset();
		footerLayout.reset();
		// A scroll of 0 puts both areas back behind the negative padding.
		scrollTo(0, 0);
	}

	private float motion(MotionEvent ev) {
		return isVertical() ? ev.getY() : ev.getX();
	}

	private int areaSize() {
		// The header's size serves for both ends, since both areas are added with the same size;
		// it is 0 before layout.
		return isVertical() ? headerLayout.getHeight() : headerLayout.getWidth();
	}

	private void setPull(int value) {
		if (isVertical()) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		// While refreshing without scrolling allowed, every gesture is taken and then consumed in
		// onTouchEvent, so the content gets no touches.
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialMotion = lastMotion = motion(ev);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing with scrolling allowed, moves pass to the content and no new pull
			// starts.
			if (refreshing) {
				break;
			}
			// lastMotion stays at the down point until a drag starts, so diff is the whole travel
			// so far; positive means toward the start.
			float diff = motion(ev) - lastMotion;
			if (Math.abs(diff) > touchSlop) {
				if (diff > 0 && mode.permitsStart() && isReadyForPullStart()) {
					dragging = true;
					pullingStart = true;
				} else if (diff < 0 && mode.permitsEnd() && isReadyForPullEnd()) {
					dragging = true;
					pullingStart = false;
				}
				if (dragging) {
					lastMotion = motion(ev);
				}
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		if (!dragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastMotion = motion(ev);
			// The pull is measured from the down point at half the finger's speed. Pulling down
			// from y 100 to 340 gives (100 - 340) / 2 = -120, scrolling 120 px toward the header.
			int value = Math.round((initialMotion - lastMotion) / FRICTION);
			// A pull from the start can only be negative and one from the end only positive, so
			// reversing the finger stops at 0 instead of revealing the other area.
			value = pullingStart ? Math.min(0, value) : Math.max(0, value);
			setPull(value);
			(pullingStart ? headerLayout : footerLayout).pulled(Math.abs(value) >= areaSize());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Reads back the applied scroll, which is the last value set during the moves.
			int pulled = Math.abs(isVertical() ? getScrollY() : getScrollX());
			// With no listener a full pull just snaps back, since nothing would call
			// onRefreshComplete.
			if (pulled >= areaSize() && onRefreshListener != null) {
				refreshing = true;
				(pullingStart ? headerLayout : footerLayout).refreshing();
				// Holds exactly one area's size in view during the refresh, however far the pull
				// went.
				setPull(pullingStart ? -areaSize() : areaSize());
				onRefreshListener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		// Any other action during a drag is consumed too.
		return true;
	}

	/** A loading area: a spinner, the state label and the last-updated label. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ProgressBar progress;
		private final TextView label;
		private final TextView updated;
		/**
		 * The setters below change these texts for the next reset, pulled or refreshing call, not
		 * the text already shown.
		 */
		private CharSequence pullLabel = "\u4e0b\u62c9\u5237\u65b0";
		private CharSequence releaseLabel = "\u677e\u5f00\u5237\u65b0";
		private CharSequence refreshingLabel = "\u6b63\u5728\u5237\u65b0...";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(progress);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER);
			label = new TextView(context);
			updated = new TextView(context);
			updated.setVisibility(GONE);
			texts.addView(label);
			texts.addView(updated);
			addView(texts);
			// Starts in the pull state with the spinner hidden.
			reset();
		}

		void reset() {
			progress.setVisibility(GONE);
			label.setText(pullLabel);
		}

		void pulled(boolean farEnough) {
			label.setText(farEnough ? releaseLabel : pullLabel);
		}

		void refreshing() {
			progress.setVisibility(VISIBLE);
			label.setText(refreshingLabel);
		}

		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		public void setLastUpdatedLabel(CharSequence text) {
			updated.setText(text);
			// A null text hides the last-updated label.
			updated.setVisibility(text == null ? GONE : VISIBLE);
		}

		public void setLoadingDrawable(Drawable drawable) {
			progress.setIndeterminateDrawable(drawable);
		}

		public void setTextTypeface(Typeface tf) {
			label.setTypeface(tf);
			updated.setTypeface(tf);
		}
	}
}
