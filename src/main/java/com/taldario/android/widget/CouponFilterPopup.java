package com.taldario.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taldario.android.privilege.entity.CouponFilter;

import java.util.List;

/**
 * Drop-down of filter options under a filter label. The options come from the listener's
 * onParsing, loaded off the main thread. In two-list mode the left list holds the top options and
 * the right list the children of the selected one; in single-line mode there is only the left
 * list. Picking an option without children tells the listener and closes the popup; closing it
 * any way tells the listener's dismiss.
 */
public class CouponFilterPopup extends PopupWindow {

	public enum FilterType {
		FILTER, CENTER
	}

	public interface FilterListener {
		public List<CouponFilter> onParsing();

		public void itemClick(CouponFilter item, int postision);

		public void dismiss();
	}

	private final Context context;
	private final FilterListener listener;
	private final boolean singleLine;
	private boolean showCount;
	private float customWeight = 1f;
	private LinearLayout content;
	private FilterAdapter parentAdapter;
	private FilterAdapter childAdapter;

	public CouponFilterPopup(Context context, FilterListener listener, boolean singleLine) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.singleLine = singleLine;
	}

	public void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	/** Weight of the left list against the right list's weight of 1. */
	public void setCustomWeight(float customWeight) {
		this.customWeight = customWeight;
	}

	public void init() {
		content = new LinearLayout(context);
		parentAdapter = new FilterAdapter(context);
		parentAdapter.setShowCount(showCount);
		ListView parentList = addList(singleLine ? 1f : customWeight, parentAdapter);
		parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CouponFilter item = parentAdapter.getItem(position);
				parentAdapter.select(position);
				if (!singleLine && item.hasChildren()) {
					childAdapter.select(-1);
					childAdapter.updateData(item.getChildren());
				} else {
					pick(item, position);
				}
			}
		});
		if (!singleLine) {
			childAdapter = new FilterAdapter(context);
			childAdapter.setShowCount(showCount);
			ListView childList = addList(1f, childAdapter);
			childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					childAdapter.select(position);
					pick(childAdapter.getItem(position), position);
				}
			});
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.dismiss();
			}
		});
	}

	private ListView addList(float weight, FilterAdapter adapter) {
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		content.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return list;
	}

	private void pick(CouponFilter item, int position) {
		listener.itemClick(item, position);
		dismiss();
	}

	public void setBackgroundResource(int resId) {
		content.setBackgroundResource(resId);
	}

	/**
	 * Loads the options and marks the current choice: the top option named parentName, or the one
	 * that holds an option named text, and the option named text.
	 */
	public void asyncLoading(final String parentName, final String text) {
		new AsyncTask<Void, Void, List<CouponFilter>>() {
			@Override
			protected List<CouponFilter> doInBackground(Void... params) {
				return listener.onParsing();
			}

			@Override
			protected void onPostExecute(List<CouponFilter> filters) {
				parentAdapter.updateData(filters);
				if (filters == null) {
					return;
				}
				for (int i = 0; i < filters.size(); i++) {
					CouponFilter item = filters.get(i);
					int child = indexOf(item.getChildren(), text);
					if (TextUtils.equals(item.getRealName(), parentName) || TextUtils.equals(item.getRealName(), text) || child >= 0) {
						parentAdapter.select(i);
						if (childAdapter != null) {
							childAdapter.updateData(item.getChildren());
							childAdapter.select(child);
						}
						return;
					}
				}
			}
		}.execute();
	}

	private static int indexOf(List<CouponFilter> items, String realName) {
		for (int i = 0; items != null && i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getRealName(), realName)) {
				return i;
			}
		}
		return -1;
	}
}
