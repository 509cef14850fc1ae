/*
 * Builds a state-dependent background from three drawable resource ids, one each for normal,
 * focused and pressed.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class SelButton extends View {

	public SelButton(Context context)
	{
		super(context);
	}
	/**
	 * sp needs at least three entries: index 0 for normal, 1 for focused, 2 for pressed; fewer
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public StateListDrawable setbg(Integer[] sp){
		StateListDrawable bg = new StateListDrawable();
		Drawable a = getResources().getDrawable(sp[0]);
	    Drawable b = getResources().getDrawable(sp[1]);
	    Drawable c = getResources().getDrawable(sp[2]);
		// StateListDrawable uses the first state set that matches, so pressed is added before the
		// plain enabled set, which would otherwise match first.
		bg.addState(View.PRESSED_ENABLED_STATE_SET, c);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, b);
		bg.addState(View.ENABLED_STATE_SET, a);
		bg.addState(View.FOCUSED_STATE_SET, b);
		// 定义View.EMPTY_STATE_SET为默认状态
		bg.addState(View.EMPTY_STATE_SET, a);

		return bg;
	}

}
