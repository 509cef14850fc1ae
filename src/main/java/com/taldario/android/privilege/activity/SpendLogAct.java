/*
 * Shows the signed-in user's spending history as a paged list. onCreate builds the request URL and
 * the row adapter before handing over to PageListActivity. Each fetched result passes through
 * OnGetBin, where its rows are turned into maps and appended to the shared list. The adapter then
 * draws each row from that list, choosing the coin colour and icon by the row's coinCate.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpendLogAct extends PageListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.spendlog);
		// Message the base class can show when there are no spending records.
		nodataMsg = "您还没有支出哦";
		// Only the user id goes into the query string, with no page size, unlike the gift list
		// screen.
		url = DdUtil.getUrl(mthis, R.string.get_expendinfo)
				+ "?userid=" + DdUtil.getUserId(mthis);

		listView = (ListView) findViewById(R.id.list1);
		adapter = new ListAdapter(this, list, R.layout.earnlog_item, new String[] { "expendInfo", "coinNum", "expendDate" },
				new int[] { R.id.txt_tit, R.id.txt_jinnum, R.id.txt_des });

		// The layout, URL, list view and adapter are all assigned before super.onCreate is called.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnGetBin() {	
		if (resultMessage.getResultListCount() > 0) {
			List<CommonProtoBufResult.Map> list1 = resultMessage.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String> map = DdUtil.getMapFromBin(cb);
				// Spending is shown as a negative amount, so a coinNum of "30" is displayed as
				// "-30".
				map.put("coinNum","-"+map.get("coinNum"));
				list.add(map);
			}
		} 
		// Rows are appended first, so the base class's handling sees the updated list; an empty
		// response adds nothing.
		super.OnGetBin();
	}

	public class ListAdapter extends SimpleAdapter {
		Context context;

		@Override
		public int getCount() {
			// Counts the activity's shared list rather than the data passed to the constructor, so
			// rows appended later are counted.
			return list.size();
		}

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			// The coin category comes from the same row map, so text colour and icon always match
			// that row's coin type.
			String coinCate = (String) ((Map) list.get(position)).get("coinCate");
			ImageView coin_kind = (ImageView)view.findViewById(R.id.coin_kind);
			TextView txt_jinnum = (TextView)view.findViewById(R.id.txt_jinnum);
			txt_jinnum.setTextColor(DDService.getCoinColorByType(mthis, coinCate));
			coin_kind.setImageResource(DDService.getCoinImgByType(coinCate));
		
			return view;
		}
	}
}
