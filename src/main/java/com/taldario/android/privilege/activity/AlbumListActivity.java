/*
 * Shows one album's list of entries, loaded from a URL built from the album id and tracking
 * parameters. onCreate reads the id, tracking map and title from the launching Intent. It then
 * builds the request URL and finds the list view, all before handing control to the base class.
 * When a result arrives in OnGetBin, the entries are grouped under pinned section headers if the
 * result's info map marks it as labelled, and shown as a flat list otherwise. Both layouts pass
 * taps to DDService.dealListClickFun with the tapped entry and the tracking map.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.pinnedlistview.AlbumListAdapter;
import com.taldario.framework.pinnedlistview.AlbumListBaseActivity;
import com.taldario.framework.pinnedlistview.PinnedHeaderListView;
import com.taldario.framework.pinnedlistview.SectionListAdapter;
import com.taldario.framework.pinnedlistview.SectionListItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @usefor 专辑列表展现
 * 
 */
public class AlbumListActivity extends AlbumListBaseActivity {
	private static final int MAX_TITLE_LENGTH = 11;
	int height;

	/**
	 * Tracking parameters that are appended to the request URL and passed along with each tap;
	 * onCreate always adds istopic=1.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	private String topicsid;
	private String title;
	/**
	 * 如果 has_set_adapter = true 说明已经设置过普通listview
	 */
	private boolean has_set_adapter = false;
	private LayoutInflater mInflater;
	boolean isFromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A missing extra falls back to an empty map, so the put of istopic below always has a map
		// to write into.
		if (intent.getSerializableExtra("tjmap") == null) {
			tjmap = new HashMap<String, String>();
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, String> temp = (HashMap<String, String>) intent
					.getSerializableExtra("tjmap");
			tjmap = temp;
		}
		tjmap.put("istopic", "1");
		topicsid = intent.getStringExtra("topicsid");
		// The id comes from the topicsid extra when present; otherwise it comes from the id query
		// parameter of the Intent's data URI, and isFromPush marks that case.
		if (!TextUtils.isEmpty(topicsid)) {
			isFromPush = false;
		} else {
			if (intent.getData() != null) {
				topicsid = intent.getData().getQueryParameter("id");
				isFromPush = true;
			}
		}
		title = intent.getStringExtra("title");
		mInflater = getLayoutInflater();

		setContentView(R.layout.album_list);

		if (title != null && !title.equals("")) {
			// Titles longer than 11 characters are cut to 11 and given an ellipsis, so a
			// 15-character title shows as 14 characters; a null or empty title shows the default
			// heading.
			if (title.length() > MAX_TITLE_LENGTH) {
				title = title.substring(0, MAX_TITLE_LENGTH) + "...";
			}
			DDService.setTitle(mthis, title);
		} else {
			DDService.setTitle(mthis, "专辑列表");
		}
		initData();
		initViews();
		// The base onCreate runs last, after url, list and listView have been set.
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		list = new ArrayList<SectionListItem>();

		// ~获取专辑列表。
		url = DdUtil.getUrl(mthis, R.string.get_topics_coupon_list);
		url += "?topicsid=" + topicsid;
		url = DDService.addTj(url, tjmap);
	}

	private void initViews() {
		mInflater = getLayoutInflater();
		listView = (PinnedHeaderListView) findViewById(R.id.album_list);
	}

	@Override
	public void OnGetBin() {
		// rs_2 is the result held by the base class; a null result goes straight to the base
		// handler.
		if (rs_2 != null) {
			try {
				String is_label = rs_2.getInfoMap().get("is_label");
				// Labelled results arrive as groups, and each group's key becomes the section
				// label of every entry built from it, so a group of three entries adds three items
				// with the same key.
				if (is_label != null && "1".equals(is_label)) {
					for (CommonProtoBufResult.OptMap obj : rs_2.getOptResultListList()) {
						for (CommonProtoBufResult.Map map : obj.getValueList()) {
							SectionListItem item = new SectionListItem(map,
									obj.getKey());
							list.add(item);
						}
					}
					has_title = true;
					// The pinned header is inflated without being attached to the list, then drawn
					// at alpha 230 of 255, which makes it slightly translucent.
					View header = mInflater.inflate(R.layout.list_section,
							listView, false);
					if (header.getBackground() != null)
						header.getBackground().setAlpha(230);
					listView.setPinnedHeaderView(header);
					albumListAdapter = new AlbumListAdapter(mthis, aq,
							densityUtil, mInflater, list, 1);
					// The section adapter wraps the album adapter and is also registered as the
					// list's scroll listener.
					sectionListAdapter = new SectionListAdapter(mthis,
							aq, densityUtil, mInflater,
							albumListAdapter, listView);
					listView.setAdapter(sectionListAdapter);
					listView.setOnScrollListener(sectionListAdapter);
					// Over-scroll is turned off through reflection on API level 9 and up; any
					// failure there is only logged.
					if (Build.VERSION.SDK_INT >= 9) {
						java.lang.reflect.Method m;
						try {
							Class[] parameterTypes = { int.class };
							m = View.class.getDeclaredMethod("setOverScrollMode",
									parameterTypes);
							m.setAccessible(false);
							Object[] args = new Object[1];
							args[0] = View.OVER_SCROLL_NEVER;
							m.invoke(listView, args);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// Positions count any list header, so with one header view a tap
								// at position 3 reads list index 2.
								position = listView.getHeaderViewsCount() == 1 ? position - 1
										: position;
								SectionListItem item = list.get(position);
								CommonProtoBufResult.Map hashMap = item.item;
								DDService.dealListClickFun(mthis, hashMap, tjmap,
										DdUtil.getCurrentCityId(mthis));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// Unlabelled results give flat entries with an empty section key, appended to
					// the same list.
					for (CommonProtoBufResult.Map obj : rs_2.getResultListList()) {
						SectionListItem item = new SectionListItem(obj, "");

						list.add(item);
					}
					// The flat adapter and its click listener are created only for the first
					// unlabelled result; later results only add to list, the list that adapter was
					// built on.
					if (!has_set_adapter) {
						has_set_adapter = true;
						albumListAdapter = new AlbumListAdapter(mthis, aq,
								densityUtil, mInflater, list, 0);
						listView.setAdapter(albumListAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									position = listView.getHeaderViewsCount() == 1 ? position - 1
											: position;
									SectionListItem item = list.get(position);
									CommonProtoBufResult.Map hashMap = item.item;
									DDService.dealListClickFun(mthis, hashMap, tjmap,
											DdUtil.getCurrentCityId(mthis));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The base handler runs after the list has been filled, whether or not rs_2 was present.
		super.OnGetBin();
	}
}
