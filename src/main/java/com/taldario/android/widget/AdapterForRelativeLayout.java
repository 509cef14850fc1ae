package com.taldario.android.widget;

import android.widget.BaseAdapter;

/**
 * Adapter whose views RelativeLayoutForListView adds as its children, one per item.
 */
public abstract class AdapterForRelativeLayout extends BaseAdapter {
}
