package com.taldario.framework.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldario.android.privilege.R;

/**
 * A ListView that refreshes when pulled down from its top. Its single header row holds the pull
 * area, hidden above the top until pulled, and two blank headers that screens show or hide:
 * blankheader (spacer hb2_1) and blankheader2 (ad image img_ad, spacer hb2_2).
 * A pull past the pull area's height and a release set state REFRESHING and call the listener;
 * onRefreshComplete sets DONE and hides the area again. isRefreshable false turns pulling off.
 */
public class PullToRefreshListView extends ListView {
	public final static int RELEASE_TO_REFRESH = 0;
	public final static int PULL_TO_REFRESH = 1;
	public final static int REFRESHING = 2;
	public final static int DONE = 3;
	/** The pull area moves one pixel for every RATIO pixels the finger moves. */
	private final static int RATIO = 3;

	public int state = DONE;
	public boolean isRefreshable = true;
	public View blankheader;
	public View blankheader2;

	private LinearLayout headView;
	private TextView tipsText;
	private ProgressBar progressBar;
	private int headHeight;
	private boolean recording;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int dp45 = (int) (45 * context.getResources().getDisplayMetrics().density);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// The pull area wraps a row of fixed height; its top padding, from -headHeight up to 0,
		// sets how much of that row shows.
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		row.addView(progressBar);
		tipsText = new TextView(context);
		tipsText.setPadding(dp45 / 4, 0, 0, 0);
		row.addView(tipsText);
		headHeight = dp45;
		headView = new LinearLayout(context);
		headView.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp45));
		container.addView(headView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout blank = new LinearLayout(context);
		blank.addView(spacer(context, R.id.hb2_1, dp45));
		blankheader = blank;
		container.addView(blankheader);

		LinearLayout blank2 = new LinearLayout(context);
		blank2.setOrientation(LinearLayout.VERTICAL);
		ImageView ad = new ImageView(context);
		ad.setId(R.id.img_ad);
		ad.setAdjustViewBounds(true);
		ad.setVisibility(View.GONE);
		blank2.addView(ad, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		blank2.addView(spacer(context, R.id.hb2_2, dp45));
		blankheader2 = blank2;
		container.addView(blankheader2);

		addHeaderView(container, null, false);
		changeHeaderViewByState();
	}

	private static View spacer(Context context, int id, int height) {
		View v = new View(context);
		v.setId(id);
		v.setVisibility(View.GONE);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		return v;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Called with the list's scroll events: scrolling away from the top drops an unfinished pull. */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > 0 && (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH)) {
			state = DONE;
			recording = false;
			changeHeaderViewByState();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshable) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording && state != REFRESHING) {
					int pulled = (y - startY) / RATIO;
					int next = pulled <= 0 ? DONE : pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (next != state) {
						state = next;
						changeHeaderViewByState();
					}
					if (state != DONE) {
						setSelection(0);
						headView.setPadding(0, pulled - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				recording = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Shows the pull area as state says. */
	public void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setText("\u677e\u5f00\u5237\u65b0");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setText("\u4e0b\u62c9\u5237\u65b0");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsText.setText("\u6b63\u5728\u5237\u65b0...");
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsText.setText("\u4e0b\u62c9\u5237\u65b0");
			break;
		}
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
}
