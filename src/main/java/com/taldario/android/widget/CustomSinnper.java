/*
 * A TextView used as a filter dropdown trigger: a tap opens a CouponFilterPopup under an anchor
 * view, and the popup calls back through the FilterListener methods here. Taps are only handled
 * after setSinnperListener registers the click handler. The popup is built once, on the first tap,
 * from the single-line, count, weight and background settings stored at that moment. itemClick
 * writes the chosen item back into this view and forwards it, and dismiss restores the unselected
 * look.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CouponFilter;
import com.taldario.framework.util.StrUtil;

import java.util.List;

public class CustomSinnper extends TextView implements CouponFilterPopup.FilterListener {
	private CouponFilterPopup popup;
	private View anchor;
	private String key;
	private String parentName;
	private OnClickListener listener;
	private int popupBackgroud;
	private boolean isSingleLine;
	private boolean isShowCount;
	/**
	 * 点击前的背景
	 */
	private int unSelectedBg = R.drawable.filter_bg3;
	/**
	 * 点击后的背景
	 */
	private int selectedBg = R.drawable.filter_bg3ed;
	
	private int selectedColor=Color.RED;
	private int unSelectedColor=Color.BLACK;
	/**
	 * customWieght reaches the popup only when bCustomWeight was set by setCustomWieght, so a
	 * weight of 0 stays distinguishable from no weight.
	 */
	private float customWieght=0f;
	private boolean bCustomWeight=false;

	public CustomSinnper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomSinnper setShowCount(boolean isShowCount) {
		this.isShowCount = isShowCount;
		return this;
	}
	
	public View getAnchor() {
		return anchor != null ? anchor : this;
	}
	
	public CustomSinnper setAnchor(View anchor) {
		this.anchor = anchor;
		return this;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public CustomSinnper setKey(String key) {
		this.key = key;
		return this;
	}
	
	public String getKey() {
		return StrUtil.isNullOrEmpty(key) ? "" : key;
	} 
	
	public CustomSinnper singleLine(boolean isSingleLine) {
		this.isSingleLine = isSingleLine;
		return this;
	}
	private void init(final Context context) {
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup == null) {
					// The popup is built lazily and then kept, so setters called after the first
					// tap do not reach it.
					popup = new CouponFilterPopup(context, CustomSinnper.this,isSingleLine);
					popup.setShowCount(isShowCount);
					if(bCustomWeight){
						popup.setCustomWeight(customWieght);
					}
					popup.init();
					// A value of 0 means no popup background was set, and the popup keeps its own
					// default.
					if(popupBackgroud>0){
						popup.setBackgroundResource(popupBackgroud);
					}
				}
				popup.showAsDropDown(getAnchor());
				// Each tap reloads the entries for parentName and passes the shown text, or an
				// empty string when there is none.
				popup.asyncLoading(parentName,
						getText() != null ? getText().toString() : "");
				setBackgroundResource(selectedBg);
				setTextColor(selectedColor);
			}
		});
	}
	
	public void setCustomWieght(float customWieght){
		bCustomWeight=true;
		this.customWieght = customWieght;
	}
	
	public void setSinnperListener(OnClickListener listener) {
		this.listener = listener;
		// The click handler is installed only here, so a view that never got a listener ignores
		// taps.
		init(getContext());
	}

	/**
	 * Stores the key both in the field and as the view tag, and shows an empty string for a null
	 * text.
	 */
	public CustomSinnper setDefaulText(String text, String key) {
		this.key = key;
		this.setText(text == null ? "" : text);
		this.setTag(key);
		return this;
	}

	public CustomSinnper setBackground(int unSelectedBg, int selectedBg) {
		this.unSelectedBg = unSelectedBg;
		this.selectedBg = selectedBg;
		setBackgroundResource(unSelectedBg);
		return this;
	}

	public void setPopupBackgroud(int popupBackgroud) {
		this.popupBackgroud = popupBackgroud;
	}

	@Override
	public List<CouponFilter> onParsing() {
		return listener != null ? listener.onParsing() : null;
	}
	
	@Override
	public void itemClick(CouponFilter item, int postision) {
		// Choosing an item clears parentName, so the next tap loads with an empty parent.
		setDefaulText(item.getRealName(), item.getKeyword());
		this.parentName = "";
		if (listener != null) {
			listener.itemClick(item, postision);
		}
	}

	public interface OnClickListener {
		public List<CouponFilter> onParsing();

		public void itemClick(CouponFilter item, int postision);
	}

	@Override
	public void dismiss() {
		setBackgroundResource(unSelectedBg);
		setTextColor(unSelectedColor);
	}

	public void setSelectColor(int selectedColor,int unSelectedColor){
		this.selectedColor = selectedColor;
		this.unSelectedColor = unSelectedColor;
	}
}
