/*
 * Builds one child view per adapter item inside a RelativeLayout. setAdapter triggers the build
 * and attaches the stored touch and click listeners to each child, so the listeners must be set
 * before the adapter.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutForListView extends RelativeLayout{
	private AdapterForRelativeLayout adapter;
	private View.OnTouchListener onTouchListener = null;
	private View.OnClickListener onClickListener = null;
	
	public RelativeLayoutForListView(Context context){
		super(context);
	}
	
	public RelativeLayoutForListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Children are added in position order and existing ones are kept, so each call appends
	 * another set; a null adapter throws here.
	 */
	public void bindRelativeLayout(){
		int count = adapter.getCount();
		for(int i=0;i<count;i++){
			// Passing null for convertView and parent asks the adapter for a fresh view each time,
			// with no recycling.
			View v = adapter.getView(i, null, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(lp);
			v.setOnTouchListener(onTouchListener);
			v.setOnClickListener(onClickListener);
			// Each child's id equals its position (0 to count-1), so a shared listener can find
			// the item from v.getId().
			v.setId(i);
			addView(v, i);
		}
	}
	
	public AdapterForRelativeLayout getAdpater(){
		return adapter;
	}
	
	public View.OnTouchListener getOnTouchListener(){
		return onTouchListener;
	}
	
	public View.OnClickListener getOnclickListner(){
		return onClickListener;
	}
	
	public void setAdapter(AdapterForRelativeLayout adapter){
		this.adapter = adapter;
		bindRelativeLayout();
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener){
		this.onTouchListener = onTouchListener;
	}
	
	public void setOnclickLinstener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
}
