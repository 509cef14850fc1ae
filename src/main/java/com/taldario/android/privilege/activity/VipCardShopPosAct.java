/*
 * Lists the shops where a member card can be used, each with its name, address and a distance
 * label. onCreate sets the layout, builds the adapter, wires the row click and builds the request
 * URL, and it does all of this before calling super.onCreate. The URL carries the device
 * coordinates and the current city id, plus the merchant id taken from the launching intent. When
 * results arrive, OnGetBin turns each record's raw distance into a metre or kilometre label before
 * appending it to the shared list.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipCardShopPosAct extends PageListActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.vipcardshoplog);
		findViews();
		setEvent();
		accessData();
		super.onCreate(savedInstanceState);
	}

	private void findViews() {
		DdUtil.setTitle(mthis, "可用门面");
		listView = (ListView) findViewById(R.id.vipshoppos_list);
		// The keys poi_name, poi_address and distance fill the name, position and distance views
		// of each row, in that order.
		adapter = new ListAdapter(this, list, R.layout.vipcardshop_item, new String[] {"poi_name","poi_address","distance"}, new int[] { R.id.shop_name,R.id.shop_pos,R.id.shop_dis });
	}

	private void setEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg3!=-1){
					int id = (int) arg3;
				}
			}
		});
	}

	private void accessData() {
		needshownodata=false;
		String [] xy = DdUtil.getXy(mthis);
		// The first element of the coordinate pair goes in as x and the second as y.
		this.url = DdUtil.getUrl(mthis,R.string.get_membercard_poi)+"?x="+xy[0]+"&y="+xy[1]+"&g_mapid="+DdUtil.getLocationCityId(mthis);
		Intent it = getIntent();
		if(it!=null){
			String mer = it.getStringExtra("merchant_id");
			this.url+="&merchant_id="+mer;
		}
	}

	@Override
	public void OnGetBin() {
		// Each record's "distance" value is replaced in place by its display text, so the adapter
		// binds the label rather than the raw number.
		if(rs_2.getResultListCount()>0){
			for(CommonProtoBufResult.Map r : rs_2.getResultListList()){
				HashMap<String, String> map = DdUtil.getMapFromBin(r);
				String dis = map.get("distance");
				map.put("distance", getShowDis(dis));
				list.add(map);
			}
		}
		super.OnGetBin();
	}
	
	/**
	 * Keeps only the whole part of the distance and uses integer division for kilometres, so the
	 * result is truncated, not rounded. For example, "1534.7" becomes 1534 and then "1公里", while
	 * "850" becomes "850米". A null distance gives an empty string, and a part that is not numeric
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	private String getShowDis(String dis){
		String s = "";
		if(dis!=null){
			int tip = dis.indexOf('.');
			if(tip==-1){
				int metes = Integer.valueOf(dis);
				if(metes>=1000){
					s = String.valueOf(metes/1000)+"公里";
				}else{
					s = String.valueOf(metes)+"米";
				}
			}else{
				int metes = Integer.valueOf(dis.substring(0,tip));
				if(metes>=1000){
					s = String.valueOf(metes/1000)+"公里";
				}else{
					s = String.valueOf(metes)+"米";
				}
			}
		}
		return s;
	}
	
	/**
	 * Passes every call through to SimpleAdapter unchanged.
	 */
	public class ListAdapter extends SimpleAdapter {

		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			return view;
		}

	}
}
