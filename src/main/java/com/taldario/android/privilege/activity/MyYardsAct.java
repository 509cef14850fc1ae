/*
 * Shows the signed-in user's lottery numbers as a paged list and opens a lottery web page for a
 * tapped entry. onCreate builds the list request address from the user id and assigns the list
 * view, row adapter and loading mode before calling the base onCreate, so they are in place when
 * the base class's onCreate runs. Each time a page of results arrives, OnGetBin turns every result
 * map into a HashMap and appends it to the shared list. ListAdapter draws rows from that same
 * list. The click handler reads the same list to build the web page address.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 我的抽奖码
 */
public class MyYardsAct extends PageListActivity{
	/** 加载模式 */
	private DdUtil.LoadingType listloading;
	LayoutInflater minflater;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		// The list request carries only the current user id as the user_id query parameter.
		url =  DdUtil.getUrl(mthis,R.string.get_lottery_yards_list) +"?user_id="+DdUtil.getUserId(mthis);
		setContentView(R.layout.myyards);
		DDService.setTitle(mthis, "我的抽奖单");
		minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.list_yard);
		listloading = DdUtil.LoadingType.PAGELOADING;
		adapter = new ListAdapter();
		// Called last on purpose, after url, listView, adapter and listloading have been set.
		super.onCreate(savedInstanceState);
		 
		//list点击事件处理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						// The clicked position is shifted down by one before indexing, so a tap at
						// position 1 opens list entry 0.
						@SuppressWarnings("unchecked") HashMap<String,String> map = (HashMap<String,String>)list.get(position-1);
						Intent it = new Intent();
						it.setClass(mthis, WebViewActivity.class);
						// One web page address is used when DdUtil.urlresid is R.string.server_url
						// and another otherwise; both pass coupon_id, lottery_yards and the user
						// id as query parameters.
						if(DdUtil.urlresid==R.string.server_url){
							it.putExtra("url", "http://wap.coupons.example/couponlottery.jsp?couponId="+map.get("coupon_id")+ "&lotteryNum="+map.get("lottery_yards")+"&userid="+DdUtil.getUserId(mthis));
						}else{
							it.putExtra("url", "http://waptest.coupons.example/coupon-wap/couponlottery.jsp?couponId="+map.get("coupon_id")+ "&lotteryNum="+map.get("lottery_yards")+"&userid="+DdUtil.getUserId(mthis));
						}
						it.putExtra("tit", "抽奖单");
						mthis.startActivity(it);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
	}
	
	/**获取到数据后,加入列表;无数据时显示提示*/
	@Override public void OnGetBin() {
		// New entries are appended to what the list already holds, so successive pages accumulate;
		// an empty page only shows the tip_nodata view.
		if(rs_2.getResultListCount() >0){
			List<CommonProtoBufResult.Map>rslist = rs_2.getResultListList();
			for(Iterator<CommonProtoBufResult.Map> inte = rslist.iterator();inte.hasNext();){
				HashMap<String,String> m = DdUtil.getMapFromBin(inte.next());
				list.add(m);
			}
			
		}else{
			findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
		}
		// Runs on both branches, after the list has been filled.
		super.OnGetBin();
	};
	/**
	 * 抽奖单列表Adapter，继承自BaseAdapter
	 * 
	 */
	public class ListAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("unchecked") public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View view = null;
			// Row views are inflated once and their child views are cached in a ViewHolder stored
			// as the tag; recycled rows reuse that holder.
			if (convertView == null) {  // convertView为空时与需要绑定数据
				view = minflater.inflate(R.layout.myyards_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image_left = (ImageView) view.findViewById(R.id.leftimg); // 获取list_item布局文件的视图
				viewHolder.db_title = (TextView) view.findViewById(R.id.db_title);
				viewHolder.description = (TextView) view.findViewById(R.id.description);
				viewHolder.time = (TextView) view.findViewById(R.id.time);
				viewHolder.yardcard = (TextView) view.findViewById(R.id.yardcard);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			HashMap<String,String> hashMap=(HashMap<String, String>) list.get(position);
			
			String imageurl=hashMap.get("coupon_image");
			// A bare file name gets the small-image path prefix. A value already containing
			// "http:" or "https:" is used as it is, and an empty or null value is passed on unchanged.
			if(!TextUtils.isEmpty(imageurl)&&!imageurl.contains("http:") && !imageurl.contains("https:")){
				imageurl="http://img.coupons.example/city/images/small/"+imageurl;
			}
			aq.id(viewHolder.image_left).image(imageurl);
			String db_name = DdUtil.getStrNotNull(hashMap.get("coupon_title"));
			// The title is split at its last "]": for "[Store]Half price" slipFlag is 6, db_title
			// gets "Store" and description gets "Half price"; with no "]" slipFlag is -1, db_title
			// is empty and description is the whole string.
			int slipFlag = db_name.lastIndexOf("]");
			viewHolder.db_title.setText(slipFlag > 0 ? db_name.substring(1, slipFlag) : "");
			viewHolder.description.setText(db_name.substring(slipFlag+1, db_name.length()));
			viewHolder.yardcard.setText("抽奖号："+DdUtil.getStrNotNull(hashMap.get("lottery_yards")));
			// Status "0" means not yet drawn and shows the draw time; any other value shows 已开奖.
			if(hashMap.get("lottery_status").equals("0")){
				viewHolder.time.setText("开奖时间："+DdUtil.getStrNotNull(hashMap.get("lottery_time")));
			}else{
				viewHolder.time.setText("已开奖");
			}
			return view;
		}
	}
	
	/**
	 * Holds the five child views of one row so getView does not have to look them up again on
	 * recycled rows.
	 */
	private class ViewHolder {
		ImageView image_left;
		TextView db_title;
		TextView yardcard;
		TextView time;
		TextView description;
	}
}
