/*
 * Shows the entries of one topic, loaded from the old topics endpoint keyed by topicsid. onCreate
 * resolves the topic id from extras or from the data URI, builds the url, list and adapter, and
 * calls the base onCreate last. dealFun takes the title from "topicstitle" and appends the result
 * rows. A tap dispatches on the row's numeric "type": 0 opens DetailAct, 6 opens NewsActivity, 1
 * opens a brand coupon list and 2 opens DiscntDetail; any other type does nothing. Every started
 * intent carries the tracking map.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.TaldaRio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivityOld extends PageListActivity {
/**
 * Tracking map from the "tjmap" extra, with "istopic"=1 added.
 */
private HashMap<String, String> tjmap=new HashMap<String, String>();

@Override
protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.zj_show);
	Intent it=getIntent();
	tjmap=(HashMap<String, String>)getIntent().getSerializableExtra("tjmap");
	if(tjmap==null){
		tjmap=new HashMap<String, String>();
	}
	tjmap.put("istopic","1");
	// "topicId" extra first, then "id" when that is null or empty.
	topicId=it.getStringExtra("topicId");
	if(topicId==null||topicId.length()<1){
		topicId=it.getStringExtra("id");
	}
	
	if(it.getStringExtra("title")!=null){
		DDService.setTitle(mthis, it.getStringExtra("title"), null, null);
	}else{
		DDService.setTitle(mthis, "专辑", null, null);
	}
	// Used only when extras gave no id: "[PID:" is checked before "[pid:", so "a[pid:7]" yields
	// "7" before DdUtil.analyzeCode. Without a marker, the "id" query parameter is used.
	if(topicId==null&&it.getData()!=null){
		String txt=it.getDataString();
		if(txt.indexOf("[PID:")>=0&&txt.indexOf("]")>0){					
			 topicId=txt.substring(txt.indexOf("[PID:")+5,txt.indexOf("]"));					
			topicId=DdUtil.analyzeCode(topicId); 
		}else if(txt.indexOf("[pid:")>=0&&txt.indexOf("]")>0){					
			topicId=txt.substring(txt.indexOf("[pid:")+5,txt.indexOf("]"));			
			topicId=DdUtil.analyzeCode(topicId);					
		}else{
			topicId=it.getData().getQueryParameter("id");
		}
	}
	
	// The request is keyed only by topic id plus tracking data; no city id is sent.
	url=DDService.addTj(DdUtil.getUrl(mthis, R.string.coupon_topics_bin_old)+"?topicsid="+topicId, tjmap);
	animation=AnimationUtils.loadAnimation(mthis, R.anim.changealpha3);	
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
				// With one header row, tapped positions are shifted back by one.
				if(listView.getHeaderViewsCount()==1){
					position=position-1;
				}

				HashMap<String, String> hashMap = (HashMap<String, String>) list
						.get(position);
				// The type goes through String.valueOf, so a missing "type" becomes "null"; the
				// parse then fails, the exception is caught below and the tap does nothing.
				Integer type=Integer.parseInt(String.valueOf(hashMap.get("type")));
				Intent intent;
				switch (type) {
				// Coupon detail: the row is then saved as a browse entry with source type "1" and
				// its "cid" copied into "id".
				case 0:
					intent = new Intent(mthis, DetailAct.class);
					intent.putExtra("id", hashMap.get("cid").toString());
					intent.putExtra("fromtype", "index");
					intent.putExtras(TaldaRio.getBundle("tjmap",
							tjmap));
					startActivity(intent);
					// 增加浏览记录
					hashMap.put("sort_type", "1");
					hashMap.put("coupon_sourcetype", "1");
					hashMap.put("id", hashMap.get("cid"));
					hashMap.put("recommend_flag", "0");
					hashMap.put("image_small", "image");
					DDService.saveWatch(mthis, hashMap);
					break;
				// News entry: saved the same way as case 0, but with source type "3".
				case 6:
					intent = new Intent(mthis, NewsActivity.class);
		            intent.putExtra("couponId", hashMap.get("cid").toString());
		            intent.putExtras(TaldaRio.getBundle(
							"tjmap", tjmap));
		           mthis.startActivity(intent);
					// 增加浏览记录
					hashMap.put("sort_type", "1");
					hashMap.put("coupon_sourcetype", "3");
					hashMap.put("id", hashMap.get("cid"));
					hashMap.put("recommend_flag", "0");
					hashMap.put("image_small", "image");
					DDService.saveWatch(mthis, hashMap);
					break;
				// Brand entry: opens a coupon search by brandid for the current city, titled with
				// the row title.
				case 1:
					intent=new Intent(mthis,DiscntInfoList.class);
					intent.putExtra("tit", hashMap.get("title").toString());
					intent.putExtra("fromtype", "index");
					intent.putExtras(TaldaRio.getBundle("tjmap",tjmap));
					intent.putExtra("isbrand", true);
					intent.putExtra("url", DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin) + "?g_mapid="
				        + DdUtil.getCurrentCityId(mthis) + "&brandid=" + hashMap.get("brandid").toString());
					mthis.startActivity(intent);
					break;
				// Discount detail by "cid"; no browse entry is saved.
				case 2:
					 intent = new Intent(mthis, DiscntDetail.class);					
					 intent.putExtras(TaldaRio.getBundle("tjmap",tjmap));
					 intent.putExtra("id",hashMap.get("cid").toString());
					 startActivity(intent);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	});
	super.onCreate(savedInstanceState);
}

	


	@Override
public void OnGetBin() {
	dealFun();
	super.OnGetBin();
}
	

String jsonStr;
String topicId;	
Animation showPicAnim;
Animation animation;
/**
 * The title is refreshed from "topicstitle" in the response info map, then every result row is
 * appended to list.
 */
public void dealFun() {
	if(rs_2.getInfoMap().get("topicstitle")!=null){
		DDService.setTitle(mthis, rs_2.getInfoMap().get("topicstitle").toString(), null, null);
	}
	if(rs_2!=null){
		for (CommonProtoBufResult.Map obj:rs_2.getResultListList()) {
			list.add(DdUtil.getMapFromBin(obj));
		}
	}
}



private class ViewHolder {
	ImageView album_image;
	TextView title;
	TextView content;
}

/**
 * Keeps its own inflater, built from the context passed in. It binds title, content and image by
 * hand, reusing rows through the ViewHolder tag.
 */
public class ListAdapter extends SimpleAdapter {
	private LayoutInflater mInflater;
	public ListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mInflater = LayoutInflater.from(context);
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
			holder.content = (TextView) convertView.findViewById(R.id.a_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		Map itemData = (Map) list.get(position);
		holder.title.setText(DdUtil.getStrNotNull(itemData.get("title")));
		
		holder.content.setText(DdUtil.getStrNotNull(itemData.get("content")));
		// An empty image URL shows no_big; any other value is loaded with no_big as the
		// placeholder.
		String url = itemData.get("image").toString();
		if (url != null && (url == null || !url.equals(""))) {
			aq.id(holder.album_image).imageaq(url,R.drawable.no_big);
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

}
