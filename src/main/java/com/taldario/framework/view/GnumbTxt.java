/*
 * A TextView that only passes the XML constructor arguments through and adds no behavior.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GnumbTxt extends TextView{
	
	public GnumbTxt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
