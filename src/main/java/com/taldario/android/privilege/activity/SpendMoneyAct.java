/*
 * Lists the gifts that can be exchanged for coins in the user's city, with paging handled by
 * PageListActivity. onCreate builds the gift-list URL and the adapter, then adds an item click
 * that opens SpendAct for the chosen gift with request code 99. OnGetBin formats each fetched row
 * for display and toggles the empty-result view. When a result with code 99 comes back, the list
 * is reloaded so that the remaining counts are current. The adapter loads each gift image and
 * hides an empty brief line.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpendMoneyAct extends PageListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.spendlog);
		Intent it = getIntent();
		// The base class's no-data message is turned off; this screen uses its own noresult view
		// in OnGetBin instead.
		needshownodata = false;
		// The title bar is shown only when the caller passes showtit=true, which lets the same
		// screen be used with or without its own header.
		if (it.getBooleanExtra("showtit", false)) {
			findViewById(R.id.head_top_rl).setVisibility(View.VISIBLE);
			DdUtil.setTitle(mthis, "礼品列表");
		}

		String cityid = DdUtil.getLocationCityId(mthis);
		// A location city id of "-1" means no located city, so the currently selected city is used
		// instead.
		if ("-1".equals(cityid))
			cityid = DdUtil.getCurrentCityId(mthis);
		url = DdUtil.getUrl(mthis, R.string.get_gift_list)
				+ "?userid=" + DdUtil.getUserId(mthis)
				+ "&g_mapid=" + cityid
				+ "&pagesize=20";

		listView = (ListView) findViewById(R.id.list1);
		adapter = new ListAdapter(this, list, R.layout.spendlog_item, 
				new String[] { "costgold", "giftname", "giftbrief","giftremainder" },
				new int[] { R.id.costgold, R.id.giftname, R.id.txt_des,R.id.txt_num });

		super.onCreate(savedInstanceState);
		// The click listener is attached after super.onCreate returns.
		aq.id(listView).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				try {
					// The cast assumes the rows are HashMaps, as OnGetBin adds them; any exception
					// is caught and only printed.
					HashMap<String, String> map = (HashMap<String, String>)list.get(arg2);
					
					Intent it = new Intent(mthis, SpendAct.class);			
					it.putExtra("giftid", map.get("giftid"));
					it.putExtra("giftcate", map.get("giftcate"));
					// costgold already carries the suffix added in OnGetBin, so a server value of
					// "100" is passed on as "100丁币".
					it.putExtra("costgold", map.get("costgold"));
					startActivityForResult(it, 99);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 99 is the result code that StoreChangeChooseAct and StoreChangeSelfAct set after a
		// successful exchange; any other code leaves the list as it is.
		if(resultCode == 99) reloadandInti();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnGetBin() {		
		if (resultMessage.getResultListCount() > 0) {
			List<CommonProtoBufResult.Map> list1 = resultMessage.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String> map = DdUtil.getMapFromBin(cb);
				// Adds the display text here, so the view bound to costgold shows "100丁币" and the
				// one bound to giftremainder shows "剩余数量:5" for raw values 100 and 5.
				map.put("costgold", map.get("costgold") + "丁币");
				map.put("giftremainder", "剩余数量:" + map.get("giftremainder"));
				list.add(map);
			}
			aq.id(R.id.img_line).visible();
			// The empty-result view is hidden as soon as any rows arrive, including on later
			// pages.
			findViewById(R.id.noresult).setVisibility(View.GONE);
		} else if (list.isEmpty()) {
			// Shown only when a response has no rows and the list holds no gifts yet.
			findViewById(R.id.noresult).setVisibility(View.VISIBLE);
		}
		super.OnGetBin();
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			HashMap<String, String> map = (HashMap<String, String>)list.get(position);
			ImageView giftimg = (ImageView) view.findViewById(R.id.giftimg);
			String imgpath=map.get("giftimg");
			if (imgpath != null && imgpath.length() > 0
					&& !("null".equals(imgpath))) {
				// The image is fetched only for a non-empty path that is not the literal text
				// "null"; otherwise the placeholder drawable is set directly.
				aq.id(giftimg).image(imgpath,false,true,0,R.drawable.none);
			} else {
				giftimg.setImageResource(R.drawable.none);
			}
			
			// Both branches set visibility because row views can be recycled, so a row with a
			// brief that reuses a hidden view must show it again.
			if(map.get("giftbrief") == null || map.get("giftbrief").length() == 0){
				view.findViewById(R.id.txt_des).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.txt_des).setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
