package com.taldario.framework.weibo;

import android.content.Context;
import android.util.AttributeSet;

import com.taldario.android.widget.CitySiderBar;

/**
 * The A to Z bar beside the friend list: CitySiderBar reading and writing the friend list's
 * letter state in Constant instead of the city list's.
 */
public class SideBar extends CitySiderBar {

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Integer indexOf(String letter) {
		return Constant.letter_index.get(letter);
	}

	@Override
	protected void setTouched(int index, boolean touching) {
		Constant.letter = index;
		Constant.clicked = touching;
	}
}
