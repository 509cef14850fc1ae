/*
 * Shows a paged list of topic albums. onCreate resolves a topic id and picks one of two endpoints
 * for url, then sets list, listView and adapter before calling the base onCreate. OnGetBin appends
 * each result map to list through dealFun before the base class handles the response. Tapping a
 * row records its position and id in tjmap and hands the row to DdUtil.dealAllSwitchEvent.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends PageListActivity {

	/**
	 * Always gets "istopic"=1; each tap also adds "topicindex" and "topicid".
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();

	/**
	 * Taps are dispatched only while this stays false.
	 */
	private boolean show_old_topic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zj_show);

		// Used by ListAdapter.getView to inflate rows.
		mInflater = this.getLayoutInflater();

		Intent it = getIntent();

		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		tjmap.put("istopic", "1");

		// The "topicId" extra wins; the "id" extra is used when it is null or empty.
		topicId = it.getStringExtra("topicId");
		if (topicId == null || topicId.length() < 1) {
			topicId = it.getStringExtra("id");
		}
		title = getIntent().getStringExtra("title");
		if (title != null) {
			DDService.setTitle(mthis, title, null, null);
		} else {
			DDService.setTitle(mthis, "专辑列表", null, null);
		}
		// Runs only when no extra gave an id. The uppercase marker is checked before the lowercase
		// one, and the +5 skips the marker, so "x[PID:abc]" yields "abc" before
		// DdUtil.analyzeCode. Without a marker, the "id" query parameter is used and the launch is
		// treated as coming from push.
		if (topicId == null && it.getData() != null) {
			String txt = it.getDataString();
			if (txt.indexOf("[PID:") >= 0 && txt.indexOf("]") > 0) {
				topicId = txt
						.substring(txt.indexOf("[PID:") + 5, txt.indexOf("]"));
				topicId = DdUtil.analyzeCode(topicId);
			} else if (txt.indexOf("[pid:") >= 0 && txt.indexOf("]") > 0) {
				topicId = txt
						.substring(txt.indexOf("[pid:") + 5, txt.indexOf("]"));
				topicId = DdUtil.analyzeCode(topicId);
			}  else {
				topicId=it.getData().getQueryParameter("id");
				isFromPush = true;
				
			}
		}

		String new_album_list_flag = getIntent().getStringExtra("new_album_list_flag");
		String topics_group_id = getIntent().getStringExtra("topics_group_id");
		
		// Flag "1" loads the topics group named by the topics_group_id extra. A push launch uses
		// the same endpoint with topicId as the group id. Otherwise the general topic list for the
		// current city is loaded. Each URL carries the tracking map via DDService.addTj.
		if(!TextUtils.isEmpty(new_album_list_flag) && new_album_list_flag.equals("1")){
			url = DDService.addTj(DdUtil.getUrl(mthis,
					R.string.get_topics_group) + "?g_mapid="
					+ DdUtil.getCurrentCityId(mthis) + "&topics_group_id=" + topics_group_id, tjmap);
		}
		else{
	 	    if(isFromPush ){
				 url = DDService.addTj(DdUtil.getUrl(mthis,
						R.string.get_topics_group) + "?g_mapid="
						+ DdUtil.getCurrentCityId(mthis) + "&topics_group_id=" + topicId, tjmap);
			}else{
				url = DDService.addTj(DdUtil.getUrl(mthis,
						R.string.coupon_topics_bin) +"?g_mapid="+DdUtil.getCurrentCityId(mthis), tjmap);
			}
		}

		animation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha3);
		list = new ArrayList<Map<String, Object>>();
		listView = (ListView) findViewById(R.id.listviewalbum_list);
		adapter = new ListAdapter(this, list, R.layout.zj_list_item,
				new String[] { "title", "content" },
				new int[] { R.id.a_title, R.id.a_content });
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View arg1, int position,
					long arg3) {
				try {
					// A single header row shifts positions by one, so a tap at 3 reads list index
					// 2.
					if (listView.getHeaderViewsCount() == 1) {
						position = position - 1;
					}
					HashMap<String, String> hashMap = (HashMap<String, String>) list
							.get(position);
					String s = hashMap.get("id");
					String s1 = hashMap.get("title");
					String s2 = hashMap.get("jump_flag");
					
					
					tjmap.put("topicindex", String.valueOf(position));
					tjmap.put("topicid", hashMap.get("id"));

					if (show_old_topic == false) {
						
						boolean needNavigation = false;
						  // A row with had_search_input "1" asks the dispatcher for navigation.
						  String had_search_input = hashMap.get("had_search_input");
						  if("1".equals(had_search_input)){
							  needNavigation = true;
						  }
					    DdUtil.dealAllSwitchEvent(mthis, hashMap, tjmap,needNavigation);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Runs last, after the layout and the url, list, listView and adapter fields are all
		// assigned.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnGetBin() {
		// Rows are added to list before the base class processes the response.
		dealFun();
		super.OnGetBin();
	}

	public void dealFun() {
		// With no response object, nothing is added.
		if (rs_2 != null) {
			for (CommonProtoBufResult.Map obj : rs_2.getResultListList()) {
				list.add(DdUtil.getMapFromBin(obj));
			}
		}
	}

	private class ViewHolder {
		ImageView album_image;
		TextView title;
		TextView content;
	}

	private LayoutInflater mInflater;
	String jsonStr;

	String topicId;
	String title;

	Animation showPicAnim;

	Animation animation;
	

	/**
	 * Binds rows by hand instead of through SimpleAdapter's mapping, reusing views through a
	 * ViewHolder stored as the view tag.
	 */
	public class ListAdapter extends SimpleAdapter {
		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.zj_list_item, null);
				holder.album_image = (ImageView) convertView
						.findViewById(R.id.album_image_show);
				holder.title = (TextView) convertView.findViewById(R.id.a_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.a_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map itemData = (Map) list.get(position);
			holder.title.setText(DdUtil.getStrNotNull(itemData.get("title")));

			holder.content.setText(DdUtil.getStrNotNull(itemData.get("content")));
			// An empty image URL shows the no_big drawable; any other value is loaded with no_big
			// as the placeholder.
			String url = itemData.get("image").toString();
			if (url != null && (url == null || !url.equals(""))) {
				aq.id(holder.album_image).imageaq(url,
						R.drawable.no_big);
			} else {
				aq.id(holder.album_image).image(R.drawable.no_big);
			}

			return convertView;
		}
	}

	/**
	 * Results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Set when the topic id came from the "id" query parameter; it selects the topics-group
	 * endpoint.
	 */
	boolean isFromPush=false;
	
}
