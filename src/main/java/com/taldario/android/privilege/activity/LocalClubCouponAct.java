/*
 * Shows a list of coupons that arrive inside the launching intent, not from a download made here.
 * accessData takes the result from the intent extra into resultMessage and reads fromType, which
 * selects both the request url and, in findViews, the title. After the base class is set up,
 * onCreate calls OnGetBin directly to turn the stored rows into list entries. OnGetBin may also
 * retitle the screen from a bracketed tag in the coupon titles. A row click hands the row map to
 * DDService.dealListClickFun.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.adapter.CouponListAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalClubCouponAct extends PageListActivity{
	private List<CommonProtoBufResult.Map> dataMaps;
	private String fromType ="";
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.local_club_coupon_layout);
		aq=new MyQuery(mthis);
		// accessData must run first: findViews reads fromType, and OnGetBin reads resultMessage,
		// and both are set there.
		accessData(); 
		findViews();
		setEvent();		
		super.onCreate(savedInstanceState);
		// Renders the rows right away from the result already stored in resultMessage.
		OnGetBin();
	}
	private void findViews() {
		listView = (ListView)findViewById(R.id.local_coupon_list); 
		// Rows are drawn by CouponListAdapter over the shared list; the inner ListAdapter is not
		// the one attached here.
		adapter=new CouponListAdapter(mthis, new HashMap<String, String>(), list,DdUtil.getCurrentCityId(mthis));
		if(fromType.equalsIgnoreCase("fromAllFlower")){
			DdUtil.setTitle(mthis, "所有可得印花的优惠券");
		}
		
		
	}
	private void setEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The adapter id is used as the data index, so a row with no backing item, whose
				// id is INVALID_POSITION, is ignored.
				if (id != AdapterView.INVALID_POSITION) {
					int index = (int) id;
                    try {
                        HashMap<String, String> map = (HashMap<String, String>) list.get(index);
                        HashMap<String, String>tjmap=new HashMap<String, String>();
                    	// sort_type is written into the row's own map, so the entry in list keeps
                    	// it after the click; a new, empty tracking map is sent each time.
                    	map.put("sort_type","1");
                    	map.put("id",map.get("id"));
                    	DDService.dealListClickFun(mthis, map,tjmap,DdUtil.getLocationCityId(mthis));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }	
	private void accessData(){
		Intent intent = getIntent();
		if (intent!=null) {
			// The extra holds the full server reply, including its result list.
			CommonProtoBufResult.rs bin = (CommonProtoBufResult.rs)intent.getSerializableExtra("local_club_coupon_list");
			dataMaps = bin.getResultListList();		
			resultMessage = bin;
			needshownodata=false;
			fromType = intent.getStringExtra("fromType");
			// The three recognised fromType values each build a different url with the current
			// city id; any other value leaves url as the base class has it.
			if (fromType.equalsIgnoreCase("fromFlower")) {
				url = DdUtil.getUrl(mthis, R.string.get_merchant_activity_coupon);
				url += "?"
						+ "act_id="+intent.getStringExtra("activityid")
						+ "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
			}else if (fromType.equalsIgnoreCase("fromClubcard")) {
				url = DdUtil.getUrl(mthis, R.string.get_merchant_coupon_list);
				url += "?userid=" + DdUtil.getUserId(mthis)+"&merchantid="+intent.getStringExtra("merchantid")+"&g_mapid="+DdUtil.getCurrentCityId(mthis);		
			}else if(fromType.equalsIgnoreCase("fromAllFlower")){
				url = DdUtil.getUrl(mthis, R.string.get_flower_coupon_list);
				url += "?userid=" + DdUtil.getUserId(mthis)+"&g_mapid="+DdUtil.getCurrentCityId(mthis);
			}
			// needurl is set to false once the intent has been read.
			needurl=false;
		}
		
		
	}	
	@Override
	public void refresh() {
	    aq.id(R.id.ll_line).gone();
	    super.refresh();
	}
	@Override
	public void OnGetBin() {			
		// Unlike the other lists, there is no null check here, because resultMessage was set from
		// the intent in accessData.
		if(resultMessage.getResultListCount()>0){
		    aq.id(R.id.ll_line).visible();
		    String topTitle=null;
			List<CommonProtoBufResult.Map>list1=resultMessage.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String>map=DdUtil.getMapFromBin(cb);
				// buy_use_desc is copied under the key avg_money_ for the row layout.
				map.put("avg_money_", map.get("buy_use_desc"));
				list.add(map);
				String tag=map.get("title");
				// The text between the first "[" and the first "]" of a title becomes the screen
				// title. For example, "[Spring]Tea set" gives "Spring". When several rows carry a
				// tag, the last one wins.
				int firstTag=tag.indexOf("[");
				int secondTag=tag.indexOf("]");
				if(firstTag!=-1&&secondTag!=-1){
					topTitle=tag.substring(firstTag+1, secondTag);
				}
			}
			// The "fromAllFlower" list keeps the fixed title set in findViews.
			if(!TextUtils.isEmpty(topTitle)&&!fromType.equalsIgnoreCase("fromAllFlower")){
				DdUtil.setTitle(mthis, topTitle);
			}
		}else{
			// With no rows the title changes and the no-result tip is shown.
			DdUtil.setTitle(mthis, "提示");
			findViewById(R.id.tip_noresult).setVisibility(View.VISIBLE);
		}
		super.OnGetBin();
	}	
    public class ListAdapter extends SimpleAdapter {
		Context context;
	
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        this.context = context;
	    }
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			HashMap<String, String> map=(HashMap<String, String>)list.get(position);
			final ImageView giftimg=(ImageView)view.findViewById(R.id.leftimg);
			String imgpath=map.get("image_small");
			// The picture switch controls leftimg2, while the image itself loads into leftimg from
			// image_small.
			if(!DdUtil.showPic(mthis)){
				view.findViewById(R.id.leftimg2).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.leftimg2).setVisibility(View.VISIBLE);
				if(imgpath != null && imgpath.length()>0&&!"null".equals(imgpath)){
					aq.id(giftimg).imageRound(imgpath);
				}else{
					giftimg.setImageResource(R.drawable.none);
				}
			}
			
			
			String s=map.get("coupon_flag");
			ImageView floar=(ImageView)view.findViewById(R.id.flower);		
			ImageView card_list=(ImageView)view.findViewById(R.id.card_list);
			ImageView buy_card=(ImageView)view.findViewById(R.id.buy_card);
			ImageView view1=(ImageView)view.findViewById(R.id.hot_card);
			int ic_count=0;
			// The flower icon is shown on every row, green when has_act is "1" and red otherwise,
			// so it always adds one to ic_count.
			if("1".equals(map.get("has_act"))){
				floar.setVisibility(View.VISIBLE);
				floar.setBackgroundResource(R.drawable.flower_g_detail);
				ic_count++;
			}else{
				floar.setVisibility(View.VISIBLE);
				floar.setBackgroundResource(R.drawable.flower_red_detail);
				ic_count++;
			}
			if("1".equals(map.get("has_card"))){
				card_list.setVisibility(View.VISIBLE);
				card_list.setBackgroundResource(R.drawable.card_list);
				ic_count++;
			}else{
				card_list.setVisibility(View.GONE);
			}
				// The buy icon appears for coupon_flag 1, 2 or 4; "3", any other value or a
				// missing flag hides it.
				if("1".equals(map.get("coupon_flag"))||"2".equals(map.get("coupon_flag"))||"4".equals(map.get("coupon_flag"))){
					buy_card.setVisibility(View.VISIBLE);
					buy_card.setBackgroundResource(R.drawable.buy_card);
					ic_count++;
				}else if("3".equals(map.get("coupon_flag"))){
					buy_card.setVisibility(View.GONE);
			}else{
				buy_card.setVisibility(View.GONE);
			}
			TextView poiname=(TextView)view.findViewById(R.id.poiname);
			// ic_count is the number of visible icons, from 1 to 3. For example, has_act "1",
			// has_card "0" and coupon_flag "2" give 2. It is passed with the title text to size
			// the title view.
			densityUtil.setTextViewWidth(mthis, ic_count, poiname, map.get("title"), false);
			return view;
	    }
	
	}
    

}
