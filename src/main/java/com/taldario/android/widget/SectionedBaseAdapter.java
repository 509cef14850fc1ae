package com.taldario.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldario.framework.pinnedlistview.PinnedHeaderListView;

/**
 * Adapter of a list cut into sections: each section is a header row followed by its items.
 * Subclasses give sections and items by (section, position in section); header rows have id -1
 * and cannot be clicked. It also tells a CommonPinnedHeaderListView which section header to pin.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
	private static final int HEADER_TYPE = 0;
	private static final int ITEM_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/** The section of a list row, or -1 past the end. */
	public final int getSectionForPosition(int position) {
		for (int i = 0; i < getSectionCount(); i++) {
			int size = getCountForSection(i) + 1;
			if (position < size) {
				return i;
			}
			position -= size;
		}
		return -1;
	}

	/** The row's position in its section, or -1 for the section's header row. */
	public final int getPositionInSectionForPosition(int position) {
		for (int i = 0; i < getSectionCount(); i++) {
			int size = getCountForSection(i) + 1;
			if (position < size) {
				return position - 1;
			}
			position -= size;
		}
		return -1;
	}

	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public final Object getItem(int position) {
		return isSectionHeader(position) ? null
				: getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return isSectionHeader(position) ? -1
				: getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_TYPE : ITEM_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	/** Gone above the list, pushed up on a section's last row, shown otherwise. */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		return position + 1 < getCount() && isSectionHeader(position + 1) ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
	}

	/** Fills the pinned header with the header of the row's section. */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		getSectionHeaderView(getSectionForPosition(position), header, null);
	}
}
