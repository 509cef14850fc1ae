/*
 * A Dialog subclass that only forwards its context constructor.
 */
package com.taldario.android.privilege;

import android.app.Dialog;
import android.content.Context;

public class DdDialog  extends Dialog{

   	public DdDialog(Context context) {
	    super(context);
	}

}
