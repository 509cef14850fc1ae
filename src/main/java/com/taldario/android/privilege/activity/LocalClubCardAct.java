/*
 * Lists local merchants that offer member-card privileges and routes a tapped merchant to its
 * coupons. onCreate reads the tracking map from the intent and sets up the views, the row click
 * listener and the list request url, all before the base class starts. OnGetBin fills the shared
 * list from resultMessage, or shows a no-result tip when there are no rows. A row click requests
 * that merchant's coupon list. The count returned decides whether DiscntInfoList opens, a single
 * coupon opens through DDService, or a toast appears.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalClubCardAct extends PageListActivity {
    /**
     * Tracking parameters from the "tjmap" intent extra, or an empty map when the extra is absent;
     * it is forwarded with every coupon navigation started from this screen.
     */
    private HashMap<String, String> tjmap=new HashMap<String, String>();
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.local_clubcard_log);
		tjmap=(HashMap<String, String>)getIntent().getSerializableExtra("tjmap");
		if(tjmap==null){
			tjmap=new HashMap<String, String>();
		}
        // Added after the null check, so the key is present whether the map came from the intent
        // or was created here.
        tjmap.put("frommember", "1");
		aq=new MyQuery(mthis);
		findViews();
		setEvent();
		accessData();
		// The layout, list view, adapter, click listener and url are all assigned before the base
		// class onCreate runs.
		super.onCreate(savedInstanceState);
	}

	private void findViews() {
		needshownodata=false;
		DdUtil.setTitle(mthis, "本地会员卡商户推荐");	
		listView=(ListView)findViewById(R.id.printing_list);
		// Rows bind merchant_name and privilege_desc to two text views; the row image is set
		// separately in ListAdapter.getView.
		adapter=new ListAdapter(this,list,R.layout.local_clubcard_log_item,
				new String[]{"merchant_name","privilege_desc"},
				new int[]{R.id.giftname,R.id.txt_des});		
	}

	private void setEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter id is used as the index into list; SimpleAdapter reports a row's
				// data position as its id, and rows with no backing item report -1, which is
				// skipped.
				if(id!=-1){
					int realindex=(int) id;
					try{
						HashMap<String, String>map=(HashMap<String, String>)list.get(realindex);
						shiftByDiscountSize(map.get("merchantid"),map.get("merchant_name"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}					
			}
		});		
	}

	private void accessData() {
		url = DdUtil.getUrl(mthis, R.string.get_local_membercare_list);
		url += "?userid=" + DdUtil.getUserId(mthis);
		url += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
	}
	/**
	 * Requests the merchant's coupon list and picks a destination from the count in the reply; an
	 * empty or null merchantid sends no request at all.
	 */
	private void shiftByDiscountSize(final String merchantid,final String merchantName){
		if(!TextUtils.isEmpty(merchantid)){
			String url = DdUtil.getUrl(mthis, R.string.get_merchant_coupon_list);
			url += "?userid=" + DdUtil.getUserId(mthis)+"&merchantid="+merchantid+"&g_mapid="+DdUtil.getCurrentCityId(mthis);
			DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] binary) {
				if(bin!=null){
					String flag=bin.getInfoMap().get("flag");
					CommonProtoBufResult.Map map=bin.getInfoMap();
					// Any flag other than "1", including a missing one, ends in the "not found"
					// toast below.
					if(flag!=null&&flag.equals("1")){
						String couponSize=map.get("coupon_list");
						if(couponSize!=null){
							// coupon_list carries a count as text: "3" opens the full list, "1"
							// opens the single coupon directly, and "0" shows the toast.
							int coupon=Integer.valueOf(couponSize);
							if(coupon>1){
								Intent i = new Intent(mthis, DiscntInfoList.class);                                
								// The whole reply is passed along, so the next screen can show the
								// coupons without fetching them again.
								i.putExtra("local_club_coupon_list", bin);             //优惠券列表
					            i.putExtra("needSearchBtn",false);
					            i.putExtra("isFromClub", true);
					            i.putExtra("filter", false);
					            i.putExtra("fromtype", "fromAllFlower");
					            i.putExtra("tit", merchantName);
					            i.putExtra("merchantid", merchantid);
	                            i.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					            mthis.startActivity(i);
							}else if(coupon==1){
							final HashMap<String, String>map2=new HashMap<String, String>();
							map2.put("sort_type", "1");
							map2.put("coupon_sourcetype", "1");
							String disid=map.get("dis_id");
							// Prefers dis_id as the coupon id; for example, with dis_id empty and
							// id "88", map2 gets id=88.
							if(TextUtils.isEmpty(disid)){
								map2.put("id",map.get("id") );	
							}else{
								map2.put("id",disid );	
							}
							DDService.dealListClickFun(mthis, map2, tjmap,DdUtil.getLocationCityId(mthis));
							}else{
								Toast.makeText(mthis, "此优惠券不存在", Toast.LENGTH_SHORT).show();	
							}
						}
					}else{
						Toast.makeText(mthis, "此优惠券不存在", Toast.LENGTH_SHORT).show();	
					}
					
				}						
			}
			@Override
			public void onGetBinError(String exceptionMsg) {
				// On failure the error_net view is hidden and a toast is shown instead.
				findViewById(R.id.error_net).setVisibility(View.GONE);
				Toast.makeText(mthis, "网络请求失败，请稍后重试!", Toast.LENGTH_SHORT).show();			
			}
			@Override
			public void onGet(int loadedBytes) {
			}
		});
			
		}
	}
	@Override
	public void refresh() {
	    aq.id(R.id.ll_line).gone();
	    super.refresh();
	}
	@Override
	public void OnGetBin() {			
		// A null result and an empty result both fall into the no-result branch, which replaces
		// the default tip text and images with a member-card message.
		if(resultMessage!=null&&resultMessage.getResultListCount()>0){
		    aq.id(R.id.ll_line).visibility(View.VISIBLE);
			List<CommonProtoBufResult.Map>list1=resultMessage.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String>map=DdUtil.getMapFromBin(cb);
				list.add(map);
			}
		}else{
			findViewById(R.id.tip_noresult).setVisibility(View.VISIBLE);
		    ImageView nophoto=(ImageView)findViewById(R.id.no_print_image);
		    aq.id(R.id.no_print_tv1).visibility(View.GONE);
		    aq.id(R.id.no_print_tv3).visibility(View.GONE);
		    aq.id(R.id.no_print_image).visibility(View.GONE);
            aq.id(R.id.no_hot_print_image).visibility(View.VISIBLE);
            aq.id(R.id.no_print_tv2).text("会员卡服务正在洽谈中,\n敬请期待!");
            aq.id(R.id.no_print_tv2).textSize(20);
            aq.id(R.id.no_print_card_rl).gone();
		}
		// Rows are appended to list before the base class handler runs.
		super.OnGetBin();
	}	
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode==KeyEvent.KEYCODE_BACK){
	        if(event.getRepeatCount()==0){             
	        }
        }
		return super.onKeyDown(keyCode, event);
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
			// When pictures are turned off the image view is hidden; otherwise "img" is loaded as
			// a rounded image, and an empty value or the literal text "null" shows the none
			// drawable.
			if(!DdUtil.showPic(mthis)){
				view.findViewById(R.id.giftimg).setVisibility(View.GONE);
			}else{
			HashMap<String, String> map=(HashMap<String, String>)list.get(position);
			final ImageView giftimg=(ImageView)view.findViewById(R.id.giftimg);
			String imgpath=map.get("img");
            if(imgpath != null && imgpath.length()>0&&!"null".equals(imgpath)){
            	aq.id(giftimg).imageRound(imgpath);
            }else{
            	giftimg.setImageResource(R.drawable.none);
            }
		}
			return view;
	    }
	
	}
    
}
