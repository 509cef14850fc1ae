package com.taldario.framework.pinnedlistview;

import com.taldario.framework.entity.CommonProtoBufResult;

/**
 * One row of a sectioned list: the row's data and the name of the section it belongs to.
 */
public class SectionListItem {
	public CommonProtoBufResult.Map item;
	public String section;

	public SectionListItem(CommonProtoBufResult.Map item, String section) {
		this.item = item;
		this.section = section;
	}
}
