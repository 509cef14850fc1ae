/*
 * A RelativeLayout that, on each touch-down, sends a broadcast with a fixed action when the stored
 * user id is not "-1", the my_space_come_count preference is below 3 and DDService.comeformspace
 * is set.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;

public class SpaceRelativelayout extends RelativeLayout {
	
	public Context context;

	public SpaceRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SpaceRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SpaceRelativelayout(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			
			// A missing count reads as 0, so it still passes; the values 0, 1 and 2 pass.
			if (!"-1".equals(DdUtil.getUserId(context)) && DdUtil.readPreferencesInt(context,"my_space_come_count",0) < 3){
				if(DDService.comeformspace){
					Intent intent = new Intent();
					intent.setAction("com.taldario.coupon.activity.space.spaceRelativelayout");
					context.sendBroadcast(intent);
				}
			}
			
			break;
		}
		
		// The event is never consumed here, so the children still receive it.
		return super.dispatchTouchEvent(event);
	}

}
