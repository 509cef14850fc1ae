/*
 * Shows a paged list of activities for the current city and opens a tapped one in a web view.
 * onCreate builds a tracking map (tjmap) tagged with istopic=1, works out a topic id from extras
 * or intent data, builds the request URL, then installs the adapter and click handler before
 * calling the superclass. Each loaded page arrives in OnGetBin, which appends its rows to the
 * shared list through dealFun. The adapter and the click handler both read that same list by
 * position.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotActiveActivity extends PageListActivity {
	private LayoutInflater mInflater;
	Animation animation;
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	Animation showPicAnim;
	String jsonStr;
	String topicId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hot_act_show);
		Intent it = getIntent();
		// The extra may be absent, so an empty map is used instead, and istopic is added to
		// whichever map is kept.
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}
		tjmap.put("istopic", "1");
		needshownodata = true;
		nodataMsg = "对不起,暂无活动";
		topicId = it.getStringExtra("topicId");
		// An absent or empty "topicId" extra falls back to the "id" extra.
		if (topicId == null || topicId.length() < 1) {
			topicId = it.getStringExtra("id");
		}
		if(getIntent().getStringExtra("title") != null){
			DDService.setTitle(mthis, getIntent().getStringExtra("title"), null, null);
		}else{
			DDService.setTitle(mthis, "活动列表", null, null);	
		}
		
		
		// No id in the extras: take it from a scanned code ("[PID:...]") or the "id" query parameter
		if (topicId == null && it.getData() != null) {
			String txt = it.getDataString();
			// Example: the data string "x[PID:AB12]" has the marker at index 1, so the substring
			// runs from index 6 up to the ']' at index 10, giving "AB12". That id is then passed
			// to analyzeCode. The lowercase marker is handled the same way.
			if (txt.indexOf("[PID:") >= 0 && txt.indexOf("]") > 0) {
				topicId = txt.substring(txt.indexOf("[PID:") + 5, txt.indexOf("]"));
				topicId = DdUtil.analyzeCode(topicId);
			} else if (txt.indexOf("[pid:") >= 0 && txt.indexOf("]") > 0) {
				topicId = txt.substring(txt.indexOf("[pid:") + 5, txt.indexOf("]"));
				topicId = DdUtil.analyzeCode(topicId);
			} else {
				topicId = it.getData().getQueryParameter("id");
			}

		}
		// The URL carries the current city id as g_mapid and is then passed through
		// DDService.addTj together with the tracking map.
		url = DDService.addTj(DdUtil.getUrl(mthis, R.string.hot_activity_list) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis), tjmap);
		animation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha3);
		list = new ArrayList<>();
		listView = (ListView) findViewById(R.id.hot_act_list);
		mInflater = getLayoutInflater();
		adapter = new HotActAdapter();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				try {
					// With one header view, ListView positions are one ahead of list indexes.
					if(listView.getHeaderViewsCount() == 1) position = position - 1;
					Map<String, String> itemDatas = (Map) list.get(position);
					Intent intent = new Intent(mthis, WebViewActivity.class);
					String isSharing = itemDatas.get("is_sharing");
					String title = itemDatas.get("title");
					// Sharing is offered only when is_sharing is exactly "1". The share text falls
					// back to a fixed string when there is no title.
					if (isSharing != null  && "1".equals(isSharing)) {
						intent.putExtra("needShare", true);
						if(title != null){
							intent.putExtra("shareContent", title);
						}else{
							intent.putExtra("shareContent", "优惠快报");
						}
						
					}
					intent.putExtra("tit",title);
					// The same tjmap object is changed on every tap, so actindex and acttitle
					// always hold the most recent click.
					tjmap.put("actindex", String.valueOf(position));
					tjmap.put("acttitle",title);
					intent.putExtras(TaldaRio.getBundle("tjmap", (HashMap<?, ?>) tjmap));
					intent.putExtra("url", itemDatas.get("detail_url"));
					intent.putExtra("activitycontent", itemDatas.get("describe"));
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty, so results returned to this activity are not handed to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public class HotActAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in a ViewHolder for
			// recycled rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hot_act_item, null);
				holder = new ViewHolder();
				holder.hot_act_image = (ImageView) convertView.findViewById(R.id.hot_act_image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tip = (TextView) convertView.findViewById(R.id.tip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map itemDatas = (Map) list.get(position);
			// Each row must carry "title" and "img", because toString() throws on a missing value.
			holder.title.setText(itemDatas.get("title").toString());
			setActStatus(holder.tip,itemDatas);
			String url = itemDatas.get("img").toString();
			// The image skips the memory cache but uses the file cache, with no target width and
			// no_big as the fallback. The callback fades each loaded image in with changealpha3.
			aq.id(holder.hot_act_image).image(url, false, true, 0, R.drawable.no_big, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					aq.id(iv).animate(R.anim.changealpha3);
				};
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
	}

	private class ViewHolder {
		ImageView hot_act_image;
		TextView title;
		TextView tip;
	}

	/**
	 * Does nothing while rs_2 is null. Otherwise it appends every row, and if the list is still
	 * empty afterwards, for example when the first page has no rows, it shows the no-data message.
	 */
	public void dealFun() {
		if (rs_2 != null) {
			HashMap map = null;
			for (CommonProtoBufResult.Map obj : rs_2.getResultListList()) {
				map = DdUtil.getMapFromBin(obj);
				list.add(map);
			}

			if (list.size() == 0) {
				showNoData();
			}
		}

	}

	/**
	 * Status 1 shows the start date, 2 shows in progress, 3 and 4 show ended with results or a
	 * review. Any other number, a missing value or a non-numeric value leaves the tip blank.
	 */
	private void setActStatus(TextView tip, Map<String, String> itemDatas) {
		try{
			String status_str=itemDatas.get("activity_status");
			if(status_str!=null){
				String tip_str="";
				int activity_status=Integer.valueOf(status_str.toString());
				switch(activity_status){
				case 1:tip_str="开始日期："+itemDatas.get("start_time");
				break;
				case 2:tip_str="火热进行中";
				break;
				case 3:tip_str="已结束 " +" 名单公布";
				break;
				case 4:tip_str="已结束 "+" 活动回顾";
				break;
				default:
					break;
				}
				tip.setText(tip_str);
			}else{
				tip.setText("");
			}
			
		}catch(Exception e){
			tip.setText("");
			e.printStackTrace();
		}
		
	}
	@SuppressWarnings("unchecked")
	@Override
	public void OnGetBin() {
		dealFun();
		super.OnGetBin();
	}
}
