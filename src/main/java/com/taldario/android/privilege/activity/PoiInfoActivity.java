/*
 * Shows a point of interest's details as a list of title and content rows. onCreate reads the poid
 * and city number from the launching intent, sets up a SimpleAdapter over the local list and, if
 * poid is present, requests the info with page loading. dealFun appends each returned result map
 * to the list and refreshes the adapter. If poid is missing, no request is made and the list stays
 * empty.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** POI详细信息页面 */
public class PoiInfoActivity extends BaseActivity {
	SimpleAdapter adapter;
	List list = new ArrayList();
	private String cityno;
	/** 列表 */
	ListView listView;
	
	@SuppressWarnings("unchecked")@Override protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		setContentView(R.layout.poiinfo);
		listView = (ListView) findViewById(R.id.list1);
		DDService.setTitle(mthis, it.getStringExtra("tit"), null, null);
		super.onCreate(savedInstanceState);
		cityno = DdUtil.getCityNo(mthis, it);
		// Each row map's "title" and "content" values fill R.id.title and R.id.content in
		// poiinfo_item.
		adapter = new SimpleAdapter(this, list, R.layout.poiinfo_item, 
				new String[]{"title","content"},
				new int[]{R.id.title,R.id.content});
		listView.setAdapter(adapter);
		
		//先获取信息，然后显示
		 String poid = it.getStringExtra("poid");
		 if(poid!=null){
			 String url =  DdUtil.getUrl(mthis,R.string.get_poi_base_info) +"?poiid="+poid+"&g_mapid="+cityno;
			 DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {
				@Override public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
					dealFun(bin);
				}
				// Errors and progress are ignored, so a failed request leaves the list empty with
				// no message.
				@Override public void onGetBinError(String error) {}
				@Override public void onGet(int percent) {}
			 });
		 }
	}
	
	//显示 具体内容
	@SuppressWarnings("unchecked")
	public void dealFun(CommonProtoBufResult.rs bin) {
		// Nothing is shown when the response or its info map is null, even though only the result
		// list is read below.
		if(bin == null || bin.getInfoMap()==null){
			return;
		}
		List<CommonProtoBufResult.Map>rslist = bin.getResultListList();
		for(Iterator<CommonProtoBufResult.Map> inte = rslist.iterator();inte.hasNext();){
			HashMap<String,String> m = DdUtil.getMapFromBin(inte.next()); 
			list.add(m);
		}
		adapter.notifyDataSetChanged();
	}
}
