/*
 * Lists the user's watched coupons, read from the local database, and opens DetailAct for a tapped
 * row. A delete button offers a bottom dialog that clears every watched entry and then reloads the
 * list. A separate selection mode (isDel, delId, PocketAdpater, editT, delPocket) supports ticking
 * rows and deleting them. In that mode, entries are removed from the local cache and a deletion
 * request is sent to the server. The list field is shared by init, the click listeners and the
 * adapter, so it must be reloaded through init.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.adapter.CouponListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserWatchAct extends BaseActivity {

	private ListView listView;
	private CouponListAdapter adapter;
    /**
     * Holds the rows from the last init call; row positions in both adapters and the item-click
     * listener index into it directly.
     */
    ArrayList<HashMap<String,String>> list;
	/**
	 * Drives PocketAdpater: when true, each row shows a checkbox image. editT sets it on the first
	 * call and deletes on the next call.
	 */
	boolean isDel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_watch);
		listView = (ListView) findViewById(R.id.list1);
		 // delId must exist before any getView or delPocket call, because both iterate it without
		 // a null check.
		 delId = new HashMap<Integer, String>();
		init();
		
	}
	
	 
	/**
	 * Called again after a delete, so each call re-registers the delete button's listener and
	 * re-queries the watch table.
	 */
	void init(){
		aq.id(R.id.delete).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				View contentView = (LinearLayout) LayoutInflater.from(mthis).inflate(R.layout.watch_del, null);
				final Dialog dialog = new Dialog(mthis, R.style.dialog);
				//当查询的数据为空时则不会出现提示框
				if(list.size() == 0){
					findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
				}else{
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
					localLayoutParams.x = 0;// 设置x坐标
					localLayoutParams.y = -1000;// 设置y坐标
					// Bottom gravity with x 0 and zero horizontal margin places the dialog along
					// the bottom edge. The oversized minimum width makes the content take as much
					// width as the window allows.
					localLayoutParams.gravity = Gravity.BOTTOM;
					localLayoutParams.horizontalMargin = 0f;
					contentView.setMinimumWidth(10000);
					contentView.findViewById(R.id.del).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Clears every watched entry, then rebuilds the list through init, so
							// the visible rows and the no-data tip reflect the now-empty table.
							DBService.getinstance(mthis).delWatch();
							init();
							dialog.dismiss();
						}
					});
					contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					// The layout parameters are applied before the content is set and the dialog
					// is shown.
					dialog.onWindowAttributesChanged(localLayoutParams);
					dialog.setContentView(contentView);
					dialog.show();
				}
				
			}
		});
		
		
		list = DBService.getinstance(mthis).selectwatch();
	
		// An empty result hides the list and shows the no-data tip instead of creating an adapter.
		if(list.size() == 0){
			findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			adapter = new CouponListAdapter(mthis, null, list, DdUtil.getCurrentCityId(mthis));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					HashMap<String,String> hs = list.get(position);
					Intent it = new Intent(mthis, DetailAct.class);
					// The row's "cid" is passed to DetailAct as "id", together with the
					// "fromuserwatch" marker "1".
					String cid = hs.get("cid");
					it.putExtra("id", cid);
					it.putExtra("fromuserwatch", "1");
					startActivity(it);
				}
			});
		}
		
	}

	protected void initView() {
		listView = (ListView) findViewById(R.id.list1);
	}

	
	/**
	 * Row adapter for the selection mode. It reads rows from the outer list field rather than the
	 * list passed to its constructor, so both must describe the same data.
	 */
	class PocketAdpater extends SimpleAdapter
	{
		private boolean isfirst = true;

		public PocketAdpater(Context context, List list, int resource, String[] from, int[] to)
		{
			super(context, list, resource, from, to);
		}

		@Override
		public int getCount()
		{
			// The count comes from the outer list, so replacing that field changes the row count
			// on the next refresh.
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		
		
		@SuppressWarnings("rawtypes")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			HashMap hs = list.get(position);
			View view = super.getView(position, convertView, parent);
			ImageView leftimg = (ImageView) view.findViewById(R.id.leftimg);
			
			
			String avg_money = (String) hs.get("avg_money");
			String address_num = (String)hs.get("address_num");
			String adress =(String) hs.get("adress");
			String ccname_or_cdname =(String) hs.get("ccname_or_cdname");
			TextView avg_moneyT = (TextView) view.findViewById(R.id.avg_money);
			avg_moneyT.setText(avg_money);
			//商家地址及分店
			TextView adressT = (TextView) view.findViewById(R.id.adress);
			if(address_num!=null){
				// address_num is a comma-separated list of branches. For "3,7,9" the text becomes
				// "3家门店" (three stores). A single value or a null value shows the area name
				// followed by the address.
				if(address_num.split(",").length>1){
					adressT.setText(address_num.split(",").length+"家门店");
				}else{
					adressT.setText(ccname_or_cdname+" "+adress);
				}
			}else{
				adressT.setText(ccname_or_cdname+" "+adress);
			}
			//购买卡标识
			String strTip = (String)hs.get("coupon_flag");
			// The buy-card badge is shown only for coupon_flag "1", "2" or "4"; any other value,
			// including null, hides it.
			if ("1".equals(strTip) || "2".equals(strTip) || "4".equals(strTip))
				view.findViewById(R.id.buy_card).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.buy_card).setVisibility(View.GONE);
			
			 ImageView checkboxImage = (ImageView) view.findViewById(R.id.checkboxImage);
             CheckBox checkbox01 = (CheckBox) view.findViewById(R.id.checkbox01);
			// In delete mode every row starts unchecked with the ch_1 image. The delId loop below
			// then switches matching rows to checked with ch_2.
			if(isDel){
				checkbox01.setChecked(false);
				checkboxImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch_1));
				checkboxImage.setVisibility(View.VISIBLE);
				checkbox01.setVisibility(View.INVISIBLE);
			}else{
				checkboxImage.setVisibility(View.GONE);
				checkbox01.setVisibility(View.GONE);
			}

			Iterator iter = delId.entrySet().iterator();
			while (iter.hasNext())
			{
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				String id = entry.getValue().toString();
				// Each delId value has the form "serverId！key" with a full-width '！'. The text
				// after it is compared with the row's "key". If there is no '！', indexOf returns
				// -1 and the whole value is compared.
				id = id.substring(id.indexOf("！") + 1);
				if (id.equals(list.get(position).get("key").toString()))
				{
					checkbox01.setChecked(true);
					checkboxImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch_2));
				}

			}
			if (hs != null) {
				Integer flag = 0;
				if(hs.get("coupon_flag")!=null && !"".equals(hs.get("coupon_flag"))) {
					flag = Integer.parseInt(hs.get("coupon_flag").toString()); 
				}
				String smallpic = (String) hs.get("image");
				String s = (String) hs.get("discountRate");
        		String s1 = (String)hs.get("disisshowqr");
				 if (!DdUtil.showPic(mthis))
			        {
			        	 view.findViewById(R.id.leftimg2).setVisibility(View.GONE);
			        }
			        else{
			        	 // Images are requested only for names longer than 2 characters. A name
			        	 // with neither "http:" nor "https:" is treated as a file name and
			        	 // prefixed with the image base path. Anything else falls back to the none
			        	 // drawable.
			        	 if (smallpic != null && smallpic.length()>2) {
								if (smallpic.indexOf("http:")<0 && smallpic.indexOf("https:")<0)
								{
									smallpic = "http://timg.couponapp.example/city/images/small/" + smallpic;
								}
								aq.id(leftimg).image(smallpic,true, true,0,R.drawable.none);
							}
							else{
								leftimg.setImageResource(R.drawable.none);
							}
			        }
			}
			
			return view;
		}

	}
	
	/**
	 * Maps a row identifier to "serverId！key". delPocket splits each value on '！', sending the
	 * first part to the server and using the second part for the local cache.
	 */
	Map<Integer, String> delId;
	
	@SuppressWarnings("rawtypes")
	void delPocket()
	{
		String del = "";
		if (delId.size() > 0)
		{
			String[] keys = new String[delId.size()];
			int i = 0;
			Iterator iter = delId.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				String[] tmp = entry.getValue().toString().split("！");
				keys[i] = tmp[1];
				// Each id is prepended with a leading comma, so the order is reversed. Entries A
				// then B give ",B,A", and the substring below strips the first comma to give
				// "B,A".
				del = "," + tmp[0] + del;
				i++;
			}
			if (del.length() > 0)
			{
				del = del.substring(1);
			}

			// Local cache entries are removed before the server request, which runs with no
			// loading indicator and no result listener. The local removal does not depend on the
			// request succeeding.
			DBService.getinstance(mthis).delPocketCache(keys, mthis);
			
			String[] xy = DdUtil.getXy(mthis);
			DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.add_del_couponpocket) + "?user_id=" + DdUtil.getLastUserId(mthis)
					+ "&aliuserid=" + DdUtil.readPreferences(mthis, "aliuserid") + "&g_mapid=" + DdUtil.getCurrentCityId(mthis)
					+ "&x=" + xy[0] + "&y=" + xy[1] + "&deviceid=" + Preferences.PRIMARYKEY + "&del_cids=" + del
					+ "&switch_state=" + DDService.getSynchroTozhifubaoState(mthis), DdUtil.LoadingType.NOLOADING, null);
		}
		else
		{
			// With nothing selected, only a tip is shown and no request is made.
			DdUtil.showTip(mthis, "请选择需要删除的优惠券");
		}
	}
	
	

	/**
	 * Toggle-then-commit: the first call only enters delete mode, and a later call deletes the
	 * ticked rows while staying in the mode. The mode is cleared only when the list is empty, and
	 * the adapter is refreshed in every case.
	 */
	void editT()
	{
		if (!isDel)
		{
			isDel = true;
		}
		else
		{
			delPocket();
			adapter.notifyDataSetChanged();
		}
		if (list.size() == 0)
		{
			isDel = false;
		}
		adapter.notifyDataSetChanged();
	}
}
