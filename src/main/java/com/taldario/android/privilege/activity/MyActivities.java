/*
 * Shows the signed-in user's activities in a paged list and, when that list comes back empty, can
 * switch to the current city's activity list. Each loaded page arrives through OnGetBin, which
 * hands it to dealFun. dealFun appends the rows and then shows the no-data view, shows the footer
 * link to HotActiveActivity, or reloads from the city URL. The isMyActivitiesLink flag records
 * which of the two URLs the rows came from, and reloadAll restores the user URL. Tapping a row
 * opens its detail_url in WebViewActivity with tracking data from tjmap.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Works on fields from PageListActivity (list, listView, adapter, url, rs_2, aq, mthis), which are
 * filled here and in the callbacks below.
 */
public class MyActivities extends PageListActivity {
	public static final int MY_ACTIVITIES_REQUESR_CODE = 9527;
	@ViewInject(id = R.id.no_data)
	private View mNoDataView;
	@ViewInject(id = R.id.interested_activities)
	private TextView mInterestedActvitiesText;
	/**
	 * True while url points at the user's own list; false after falling back to the city list.
	 */
	private boolean isMyActivitiesLink = true;
	private TextView mCityActivitiesView;
	/**
	 * Tracking parameters passed to every opened detail page; istopic is set once, while actindex
	 * and acttitle are overwritten on each tap.
	 */
	private HashMap<String, String> tjmap = new HashMap<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_activities);
		DdUtil.setTitle(mthis, "我参加的活动");
		initAllInterestedView();
		loadListView();
		tjmap.put("istopic", "1");
		// The user list URL carries both the current city id and the user id; reloadAll rebuilds
		// the same string.
		url = DdUtil.getUrl(mthis, R.string.my_hot_activity_list)+"?g_mapid="+DdUtil.getCurrentCityId(mthis)+ "&user_id=" + DdUtil.getUserId(mthis);
		needshownodata = false;
		super.onCreate(savedInstanceState);
	}

	private void initAllInterestedView() {
		// Inflated once and reused, so the add and remove helpers below always work on the same
		// footer instance.
		mCityActivitiesView = (TextView)LayoutInflater.from(mthis).inflate(R.layout.my_activities_footer, null);
		String text = "大家都感兴趣的活动>";
		mCityActivitiesView.setText(StrUtil.changeTextStyle(text, 0, text.length(), Color.GRAY));
		mCityActivitiesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mthis, HotActiveActivity.class), MY_ACTIVITIES_REQUESR_CODE);
			}
		});
	}

	private void loadListView() {
		listView = (ListView) findViewById(R.id.hot_act_list);
		adapter = new HotActAdapter();
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> ad, View arg1, int position,long arg3) {
				try {
					// With exactly one header the tapped position is one ahead of the data index:
					// tapping the first row gives 1, which becomes 0.
					if (listView.getHeaderViewsCount() == 1) {
						position--;
					}
					@SuppressWarnings("unchecked")
					Map<String, String> itemData = (Map<String, String>) list.get(position);
					Intent intent = new Intent(MyActivities.this, WebViewActivity.class);
					String isSharing = itemData.get("is_sharing");
					String title = itemData.get("title");
					// Sharing is enabled only when is_sharing is exactly "1"; the fixed share text
					// is used when the item has no title.
					if (isSharing != null && "1".equals(isSharing)) {
						intent.putExtra("needShare", true);
						if (title != null) {
							intent.putExtra("shareContent", title);
						} else {
							intent.putExtra("shareContent", "丁丁优惠");
						}
					}
					intent.putExtra("tit", title);
					// The stored index is taken after the header adjustment, so it matches the
					// row's index in list.
					tjmap.put("actindex", String.valueOf(position));

					tjmap.put("acttitle", title);
					intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					intent.putExtra("url", itemData.get("detail_url"));
					startActivityForResult(intent, MY_ACTIVITIES_REQUESR_CODE); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void OnGetBin() {
		super.OnGetBin();
		dealFun();
	}

	private void reloadAll() {
		// Resets the mode flag so the next result is handled as the user's list again.
		url = DdUtil.getUrl(mthis, R.string.my_hot_activity_list) + "?g_mapid=" +DdUtil.getCurrentCityId(mthis)+ "&user_id=" + DdUtil.getUserId(mthis);;
		isMyActivitiesLink = true;
		getBin(url, true);
	}
	
	public void dealFun() {
		// With no result, nothing is appended or toggled.
		if (rs_2 == null) {
			return;
		}
		// Rows are appended, not replaced, so paged loads accumulate in list.
		for (CommonProtoBufResult.Map obj : rs_2.getResultListList()) {
			list.add(DdUtil.getMapFromBin(obj));
		} 
		// In user mode the interested-activities text stays hidden and the empty check decides the
		// view; in city mode the text appears only when rows exist.
		if (isMyActivitiesLink) {
			mInterestedActvitiesText.setVisibility(View.GONE);
			loadCityActivitiesByCondition();
		} else {
			if (!isActivitiesEmpty()) {
				mInterestedActvitiesText.setVisibility(View.VISIBLE);
			} 
		}
	}

	private void loadCityActivitiesByCondition() {
		if (isActivitiesEmpty()) {
			mNoDataView.setVisibility(View.VISIBLE);
			removeAllInterestedFooter();
			mInterestedActvitiesText.setVisibility(View.GONE);
			// Falls back only when the info map reports is_act as "1"; otherwise only the no-data
			// view shows. Clearing isMyActivitiesLink first sends the refreshed result down
			// dealFun's city branch, so this fallback runs at most once until reloadAll sets the
			// flag back.
			if (hasActivitiesInCurrentCity()) {
				isMyActivitiesLink = false;
				url = DdUtil.getUrl(mthis, R.string.hot_activity_list) + "?g_mapid=" +DdUtil.getCurrentCityId(mthis);
				refresh();
			} 
		} else {
			mNoDataView.setVisibility(View.GONE);
			showCityActivitiesLink();
		}
	}

	private boolean isActivitiesEmpty() {
		return list == null || list.size() <= 0;
	}
	
	private boolean hasActivitiesInCurrentCity() {
		CommonProtoBufResult.Map infoMap = rs_2.getInfoMap();
		// A missing info map, or any is_act value other than "1", counts as no city activities.
		return infoMap != null && "1".equals(infoMap.get("is_act"));
	}
	
	private void showCityActivitiesLink() {
		if (hasActivitiesInCurrentCity()) {
			addAllInterestedFooter();
		} else {
			removeAllInterestedFooter();
		}
	}
	
	private void addAllInterestedFooter() {
		// Checks the footer count so the footer is not added twice when several pages arrive.
		if (listView.getFooterViewsCount() < 1) {
			listView.addFooterView(mCityActivitiesView);
		} 
	}
	
	private void removeAllInterestedFooter() {
		if (listView.getFooterViewsCount() >= 1) {
			listView.removeFooterView(mCityActivitiesView);
		} 
	}

	/**
	 * Same destination and request code as the footer's click listener.
	 */
	public void click(View view) {
		startActivityForResult(new Intent(mthis, HotActiveActivity.class), MY_ACTIVITIES_REQUESR_CODE);
	}

	public class HotActAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and reused through the tag when the
			// row is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(mthis).inflate(R.layout.hot_act_item, null);
				holder = new ViewHolder();
				holder.hot_act_image = (ImageView) convertView.findViewById(R.id.hot_act_image);
				holder.title = (TextView) convertView.findViewById(R.id.title);				
				holder.tip = (TextView) convertView.findViewById(R.id.tip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
 			@SuppressWarnings("unchecked")
			Map<String, String> itemData = (Map<String, String>) list.get(position);
			holder.title.setText(itemData.get("title"));
			setActStatus(holder.tip, itemData);
			String url = itemData.get("img");
			// Loads with file caching but no memory caching, shows R.drawable.no_big as the
			// fallback, and fades the image in once the bitmap callback completes.
			aq.id(holder.hot_act_image).image(url, false, true, 0, R.drawable.no_big, new BitmapAjaxCallback() {
				protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
					super.callback(url, iv, bm, status);
					aq.id(iv).animate(R.anim.changealpha3);
				}
			});
			convertView.setTag(holder);
			return convertView;
		}
		

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		private void setActStatus(TextView tip, Map<String, String> itemDatas) {
			try {
				Object status = itemDatas.get("activity_status");
				if (status != null) {
					String tip_str = "";
					// A non-numeric status throws, and the catch below leaves the tip blank.
					int activity_status = Integer.valueOf(status.toString());
					// Status 1 shows the start time and 2 shows the end time read from ent_time; 3
					// and 4 show fixed ended labels, and any other number leaves the tip empty.
					switch (activity_status) {
					case 1:
						tip_str = "开始日期：" + itemDatas.get("start_time");
						break;
					case 2:
						tip_str = "截止日期：" + itemDatas.get("ent_time");
						break;
					case 3:
						tip_str = "已结束  名单公布";
						break;
					case 4:
						tip_str = "已结束  活动回顾";
						break;
					}
					tip.setText(tip_str);
				} else {
					tip.setText("");
				}
			} catch (Exception e) {
				tip.setText("");
				e.printStackTrace();
			}
		}

		private class ViewHolder {
			ImageView hot_act_image;
			TextView title;
			TextView tip;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, so a child activity must return 9527 as its result to
		// trigger reloadAll.
		if (resultCode == MY_ACTIVITIES_REQUESR_CODE) {
			reloadAll();
		}
	};
}
