package com.taldario.framework.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.taldario.android.widget.TouchImageView;

/**
 * A ViewPager that does not turn the page while the TouchImageView under the finger is zoomed and
 * can still pan that way.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			return ((TouchImageView) v).canPanHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
