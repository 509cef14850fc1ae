package com.taldario.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of quick actions shown under an anchor view. Its views are rebuilt from the actions on
 * every show, so icons and titles changed in between appear. A tap on an action tells the listener
 * its position and, unless turned off, dismisses the popup.
 */
public abstract class QuickActionWidget extends PopupWindow {
	protected final Context context;
	protected final List<MyQuickAction> actions = new ArrayList<MyQuickAction>();
	protected String title;
	private boolean dismissOnClick = true;
	private OnQuickActionClickListener listener;

	public interface OnQuickActionClickListener {
		public void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	public QuickActionWidget(Context context) {
		super(context);
		this.context = context;
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addQuickAction(MyQuickAction action) {
		actions.add(action);
	}

	public MyQuickAction getQuickAction(int position) {
		return actions.get(position);
	}

	public void setDismissOnClick(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		this.listener = listener;
	}

	/** Builds the popup's content from title and actions. */
	protected abstract View createContent();

	public void show(View anchor) {
		setContentView(createContent());
		showAsDropDown(anchor);
	}

	protected void onQuickActionClicked(int position) {
		if (listener != null) {
			listener.onQuickActionClicked(this, position);
		}
		if (dismissOnClick) {
			dismiss();
		}
	}
}
