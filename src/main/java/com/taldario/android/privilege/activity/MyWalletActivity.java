/*
 * Shows the current user's wallet records as a paged list. onCreate builds the record URL from the
 * user's id and hands the list view to the paging base class. OnGetJson appends each record map
 * from a response to the shared list before the base class continues, and ListAdapter renders
 * those maps into rows. Returning from any started activity refreshes the gold balance and reloads
 * the list.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.android.widget.PageingListViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyWalletActivity extends PageingListViewActivity {
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// This runs for every returned result, whatever the request or result code, refreshing
			// gold and then reloading the list.
			DDService.goldUpdate(this);
			reloadandInti();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The layout, url and listView are all assigned before super.onCreate runs, so they
			// are already in place when the base class sets up. The adapter is created only after
			// it.
			setContentView(R.layout.my_wallet);
			DDService.setTitle(mthis, "钱包", null, null);
			DDService.setWalletTop(mthis, 1, null);
			// For example, a user id of 42 gives the my_purse_record address followed by
			// ?userid=42.
			url=getResources().getString(R.string.my_purse_record)+"?userid="+(UserManager.getInstance().getUser(mthis)).getUserId();
			listView=(ListView) this.findViewById(R.id.mypurse_list_lv);
			super.onCreate(savedInstanceState);
			adapter = new ListAdapter(MyWalletActivity.this,list, R.layout.my_wallet_item, new String[]{"costvalue","costreason","poiname","time"},new int[] { R.id.texv1, R.id.textcontent,R.id.textcontent2,R.id.timer});
		}
	@Override
	public void OnGetJson() {
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		if(rs!=null){
			// Records are appended, not replaced, so each loaded page grows the same list the
			// adapter reads. A null parse result adds nothing but still reaches super.OnGetJson.
			for(Object obj:rs.getResultList()){
				HashMap purse=(HashMap)obj;
				list.add(purse);
			}
		}
		super.OnGetJson();
	}

	
	public class ListAdapter extends SimpleAdapter{
		Context context;
		List<? extends Map<String, ?>> data;
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}
		private LayoutInflater mInflater;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given. Otherwise the holder
			// comes from the tag stored on an earlier call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_wallet_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.texv1);
				holder.content1 = (TextView) convertView.findViewById(R.id.textcontent);
				holder.content2= (TextView) convertView.findViewById(R.id.textcontent2);
				holder.time= (TextView) convertView.findViewById(R.id.timer);
			} else {
				holder = (ViewHolder) convertView.getTag();
				}
					
			// Each row is one record map, as added in OnGetJson.
			Map itemData=(Map) list.get(position);
			String isnew;
			if(itemData.get("costvalue")!=null){
				isnew=itemData.get("isnew").toString().trim();
				// Records whose isnew is "y" show the amount in dark red and all others in black.
				// The colour is set on every bind because recycled rows would otherwise keep their
				// previous colour.
				if("y".equals(isnew)){
				holder.text1.setTextColor(0xffa10b04);
				holder.text1.setText(itemData.get("costvalue").toString());
				}else{
				holder.text1.setTextColor(Color.BLACK);
				holder.text1.setText(itemData.get("costvalue").toString());
				}
			}
			// Each text field is filled only when its key is present in the record.
			if(itemData.get("costreason")!=null){
			holder.content1.setText(itemData.get("costreason").toString());	
			}
			if(itemData.get("poiname")!=null){
			holder.content2.setText(itemData.get("poiname").toString());	
			}
			if(itemData.get("time")!=null){
				holder.time.setText(itemData.get("time").toString());	
				}
			// The holder is stored on every pass, which also covers rows that were just inflated.
			convertView.setTag(holder);
			return convertView;
		}
		private class ViewHolder {
			TextView text1;
			TextView content1;
			TextView content2;
			TextView time;
		}
		
	}
}
