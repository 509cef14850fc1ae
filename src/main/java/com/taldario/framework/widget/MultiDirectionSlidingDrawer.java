package com.taldario.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A drawer whose content slides up out of sight when it closes. open() shows it in place at once;
 * animateClose() slides it up, then hides it and tells the close listener. Closing a drawer that
 * is closed or closing does nothing.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {
	private static final int DURATION = 300;
	private boolean opened = true;
	private OnDrawerCloseListener closeListener;

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context) {
		super(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	public void open() {
		animate().cancel();
		setTranslationY(0);
		setVisibility(VISIBLE);
		opened = true;
	}

	public void animateClose() {
		if (!opened) {
			return;
		}
		opened = false;
		animate().translationY(-getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				if (closeListener != null) {
					closeListener.onDrawerClosed();
				}
			}
		});
	}
}
