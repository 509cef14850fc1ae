/*
 * A ListView for use inside a ScrollView that, while a finger is on it, stops the assigned parent
 * ScrollView from intercepting touches so the list can scroll, and lets the parent intercept again
 * on release or cancel. It can also cap its own measured height. setParentScrollView must be
 * called before any touch arrives, because the touch handling calls straight into that field.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class InnerListView extends ListView {
	private int maxHeight;
	ScrollView parentScrollView;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A true flag lets the parent intercept again; false blocks it, so the value is negated for
	 * requestDisallowInterceptTouchEvent.
	 */
	private void setParentScrollAble(boolean flag) {
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public ScrollView getParentScrollView() {
		return parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setParentScrollAble(false);// 当手指触到listview的时候，让父ScrollView交出ontouch权限，也就是让父scrollview停住不能滚动
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:// 当手指松开时，让父ScrollView重新拿到onTouch权限
			setParentScrollAble(true);
			break;

		}

		// Only the parent is affected; whether the list itself intercepts stays the ListView
		// default.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any maxHeight of 0 or more becomes an AT_MOST cap, and the field starts at 0, so -1 or
		// less is needed to keep the parent's height spec.
		super.onMeasure(
				widthMeasureSpec,
				(maxHeight > -1) ? MeasureSpec.makeMeasureSpec(maxHeight,
						MeasureSpec.AT_MOST) : heightMeasureSpec);
		View view = this.getChildAt(0);
		System.out.println(view);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}
}
