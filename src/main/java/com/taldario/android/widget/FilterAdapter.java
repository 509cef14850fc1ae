/*
 * A list adapter that shows CouponFilter rows for the filter popup and highlights one selected
 * row. It keeps its own copy of the data, which updateData replaces, and a selected position that
 * select sets before redrawing. getView recycles rows through a ViewHolder. loadView and the
 * SelectColor palette then pick the name, count and divider colors and the row background,
 * depending on whether the row is the selected one. Counts appear only when setShowCount turned
 * them on.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CouponFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
	private Context mContext;
	private List<CouponFilter> mData;
	/**
	 * -1 means no row is highlighted; getView also ignores any other negative value.
	 */
	private int select = -1;
	private SelectColor selectColor = new SelectColor();
	private boolean isShowCount;

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public FilterAdapter(Context context) {
		this(context, null);
	}

	public FilterAdapter(Context context, List<CouponFilter> data) {
		mContext = context;
		// Copies the given items into a list owned by the adapter, so the caller's list can change
		// without affecting the rows.
		mData = new ArrayList<CouponFilter>();
		if (data != null)
			mData.addAll(data);
	}

	public SelectColor getSelectColor() {
		return selectColor;
	}

	public void setSelectColor(SelectColor selectColor) {
		this.selectColor = selectColor;
	}

	public void setShowCount(boolean isShowCount) {
		this.isShowCount = isShowCount;
	}

	public void select(int index) {
		select = index;
		this.notifyDataSetChanged();
	}

	/**
	 * Null or empty input leaves the list empty; the view is refreshed in every case.
	 */
	public void updateData(List<CouponFilter> data) {
		mData.clear();
		if (data != null && data.size() > 0) {
			mData.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public CouponFilter getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View retView;
		// A recycled row already carries its ViewHolder as its tag, set when that row was first
		// created below.
		if (convertView != null) {
			retView = convertView;
			holder = (ViewHolder) retView.getTag();
		} else {
			holder = new ViewHolder();
			retView = this.createView(holder);
			retView.setTag(holder);
		}
		// For example, with select at 2 only position 2 is drawn selected; with -1 no row is.
		boolean isSelected = position == select && select >= 0;
		this.loadView(isSelected, getItem(position), holder);
		
		
		if(isSelected){
			// The selectColor fields hold color resource ids, which getColor resolves to actual
			// color values.
			retView.setBackgroundColor(this.mContext.getResources().getColor(selectColor.selectedBackgroundColor));
		}else{
			retView.setBackgroundColor(this.mContext.getResources().getColor(selectColor.unSelectedBackgroundColor));
		}
		
		return retView;
	}

	private View createView(ViewHolder holder) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popwindowitem, null);
		TextView nameText = (TextView) view.findViewById(R.id.selecttex);
		TextView numberText = (TextView) view.findViewById(R.id.selectnum);
		View lineView = view.findViewById(R.id.split_line);
		holder.setNameText(nameText);
		holder.setNumberText(numberText);
		holder.setLineView(lineView);
		
		return view;
	}

	private void loadView(boolean isSelected, CouponFilter item, ViewHolder holder) {
		holder.nameText.setText(item == null ? "" : item.getShowName());
		holder.nameText.setTextColor(this.mContext.getResources().getColor(
				isSelected ? selectColor.selectedTextColor : selectColor.unSelectedTextColor));
		holder.numberText.setVisibility(isShowCount ? View.VISIBLE : View.GONE);
		// Concatenating with an empty string turns the count into text, so 12 becomes "12"; the
		// text is set even while the count is hidden.
		holder.numberText.setText(item.getCount()+"");
		holder.numberText.setTextColor(this.mContext.getResources().getColor(
				isSelected ? selectColor.selectedTextColor : selectColor.unSelectedTextColor));
		holder.lineView.setBackgroundColor(this.mContext.getResources().getColor(
				isSelected ? selectColor.selectedLineColor : selectColor.unSelectedLineColor));
	}

	/**
	 * Palette of color resource ids for row text, row background and divider, each with a selected
	 * and an unselected variant.
	 */
	public static class SelectColor {
		private int selectedTextColor = R.color.black;
		private int unSelectedTextColor = R.color.black;
		private int selectedBackgroundColor = R.color.white;
		private int unSelectedBackgroundColor = R.color.transparent;
		private int selectedLineColor = R.color.white;
		private int unSelectedLineColor = R.color.white;

		public SelectColor() {
		}

		/**
		 * Sets only the selected text color and both divider colors; the unselected text color and
		 * both backgrounds keep their defaults.
		 */
		public SelectColor(int selectedTextColor, int selectedLineColor, int unSelectedLineColor) {
			this.selectedTextColor = selectedTextColor;
			this.selectedLineColor = selectedLineColor;
			this.unSelectedLineColor = unSelectedLineColor;
		}

		public SelectColor(int selectedTextColor, int unSelectedTextColor,
				int selectedBackgroundColor, int unSelectedBackgroundColor,
				int selectedLineColor, int unSelectedLineColor) {
			this.selectedTextColor = selectedTextColor;
			this.unSelectedTextColor = unSelectedTextColor;
			this.selectedBackgroundColor = selectedBackgroundColor;
			this.unSelectedBackgroundColor = unSelectedBackgroundColor;
			this.selectedLineColor = selectedLineColor;
			this.unSelectedLineColor = unSelectedLineColor;
		}
	}

	/**
	 * Caches the three child views of an inflated row so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView nameText;
		private TextView numberText;
		private View lineView;

		public void setNameText(TextView nameText) {
			this.nameText = nameText;
		}

		public void setNumberText(TextView numberText) {
			this.numberText = numberText;
		}

		public void setLineView(View lineView) {
			this.lineView = lineView;
		}
	}
}
