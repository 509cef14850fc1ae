/*
 * Shows the user's flower-collecting cards as a paged list, with links to flower activities.
 * onCreate sets the layout, reads the tjmap extra, and prepares the views, click handlers and list
 * address before calling the base onCreate. OnGetBin prefixes each card's activity title, switches
 * between the list and the no-result tip, and stores msg, local_has_act and has_coupon_flower from
 * the info map. onClick uses has_coupon_flower to open either the local activity page or the
 * coupons that give flowers. onResume reloads the list on return when the no-result tip is
 * showing.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**集花列表页面 */
public class PrintingActivity extends PageListActivity implements View.OnClickListener{
	/** 本页面是否刚创建*/
	boolean bCreated = true;
	/** 本地热门集花活动标题文字*/
	private TextView local_hot_activity_inc_tv;
	/** 无数据提示文字1*/
	private TextView no_print_tv1;
	/** 无数据提示文字2*/
	private TextView no_print_tv2;
	/** 看看正在搞活动的商户*/
	private TextView no_print_tv3;
	
	/** 默认 所有可得集花*/
	String tip_msg="所有可得集花的优惠券";
	/**是否有本地活动*/
	String loal_has_act="0";
	
	private String userid;
	
	private String dynamicid;
	/**0 没有集花  1 有集花*/
	private String has_coupon_flower;
	
	private HashMap<String,String> tjmap = new HashMap<String, String>();
	@Override protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.printinglog);
		// The extra can be absent, so a null result is replaced with an empty map; later code puts
		// keys into it.
		tjmap=(HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if(tjmap==null)tjmap=new HashMap<String, String>();
		// Marks the first onResume after creation so that it does not trigger a reload.
		bCreated = true;
		findViews();
		setEvent();
		accessData();
		super.onCreate(savedInstanceState);
	}
	@Override protected void onResume() {
		//再回到此页面时，若显示的是无数据提示，就重新加载url上的数据
			if(bCreated){
				bCreated = false;
			}else if(findViewById(R.id.tip_noresult).getVisibility() == View.VISIBLE){
				getBin(url,false, true, null);
			}
		super.onResume();
	}
	/** 显示控件 */
	private void findViews() {
		DdUtil.setTitle(mthis, "集花");
		local_hot_activity_inc_tv=(TextView) findViewById(R.id.local_hot_activity_inc_tv);
		local_hot_activity_inc_tv.setText(Html.fromHtml("<u>本地热门集花活动推荐＞</u>"));
		listView = (ListView) findViewById(R.id.printing_list);
		// The four keys fill the name, description and two flower-count views of each row;
		// ListAdapter adds the image itself.
		adapter = new ListAdapter(this, list, R.layout.printinglog_item, 
				new String[]{"merchant_name","activity_title","flowernumber","goldflowernumber"}, 
				new int[]{R.id.flowername,R.id.txt_des,R.id.txt_f1,R.id.txt_f2});
		findViewById(R.id.no_print_image).setBackgroundResource(R.drawable.no_printing_tips_ic);
		no_print_tv1=(TextView) findViewById(R.id.no_print_tv1);
		no_print_tv2=(TextView) findViewById(R.id.no_print_tv2);
		no_print_tv3=(TextView) findViewById(R.id.no_print_tv3);
		no_print_tv1.setText(R.string.no_printing_tips_1);
		no_print_tv2.setText(R.string.no_printing_tips_2);
		no_print_tv3.setText(Html.fromHtml("<u>看看正在搞活动的商户＞</u>"));
	}
	
	/**设置控件事件*/
	private void setEvent() {
		no_print_tv3.setOnClickListener(this);
		local_hot_activity_inc_tv.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For data rows this adapter's id is the item position, so it indexes list
				// directly with no header offset.
				if(id!=-1){ //为头的时候不被触发
					try{
						@SuppressWarnings("unchecked") HashMap<String,String> map = (HashMap<String,String>)(list.get((int)id));
						Intent it = new Intent(mthis,PrintingDetailAct.class);
						it.putExtra("flocard_id", map.get("flocard_id"));
						it.putExtra("merchant_name", map.get("merchant_name"));
						startActivityForResult(it, 99);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void accessData(){
		// Turns off the base no-data tip, because OnGetBin shows tip_noresult itself.
		needshownodata=false;//不使用默认的无数据提示
				userid=DdUtil.getUserId(mthis);
				dynamicid = DdUtil.getDynamicid(mthis);
				// The list address carries the user id, dynamic id and current city id.
				url = DdUtil.getUrl(mthis,R.string.get_flower_list) +"?userid="+userid+"&dynamicid="+dynamicid+"&g_mapid="+DdUtil.getCurrentCityId(mthis);
	}
	/**获取到数据后，显示数据之前对数据做进一步处理*/
	@SuppressWarnings("unchecked") @Override public void OnGetBin() {
		if(rs_2.getResultListCount() >0){
			aq.id(R.id.ll_line).visible();
			findViewById(R.id.tip_noresult).setVisibility(View.GONE);
			List<CommonProtoBufResult.Map>list1 = rs_2.getResultListList();
			for(Iterator<CommonProtoBufResult.Map> inte = list1.iterator();inte.hasNext();){
				HashMap<String, String> map = DdUtil.getMapFromBin(inte.next());
				// For example "Spring event" becomes "集花兑换: Spring event" before the map is added.
				map.put("activity_title","集花兑换: "+map.get("activity_title"));
				list.add(map);
			}
		}else{
			// With no cards, the title changes to 提示 and the no-result tip is shown.
			DdUtil.setTitle(mthis, "提示");
			findViewById(R.id.tip_noresult).setVisibility(View.VISIBLE);
		}
		// When present, the info map replaces the default tip_msg in both link texts and sets
		// has_coupon_flower, which onClick reads.
		CommonProtoBufResult.Map infoMap=rs_2.getInfoMap();
		if(infoMap!=null){
			tip_msg=infoMap.get("msg");
			loal_has_act=infoMap.get("local_has_act");
			local_hot_activity_inc_tv.setText(Html.fromHtml(tip_msg));
			// The message is underlined and followed by ">" to match the link style set in
			// findViews.
			no_print_tv3.setText(Html.fromHtml("<u>"+tip_msg+"></u>"));
			has_coupon_flower=infoMap.get("has_coupon_flower");
		}
		
		
		super.OnGetBin();
	};

	/**重刷之前先隐藏ll_line*/
	@Override public void refresh() {
		// ll_line stays hidden until a later OnGetBin with results makes it visible again.
		aq.id(R.id.ll_line).gone();
		super.refresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_print_tv3:
		case R.id.local_hot_activity_inc_tv:
		// "0".equals also returns false for a null has_coupon_flower, so before any data arrives a
		// tap takes the coupon-request branch.
		if("0".equals(has_coupon_flower)){//没有可集花的优惠券
				Intent it = new Intent(mthis,LocalPrintingAct.class);
				mthis.startActivity(it);
			}else{//有可集花的优惠券
				String url =DdUtil.getUrl(mthis, R.string.get_flower_coupon_list)+"?userid="+DdUtil.getUserId(mthis)+"&g_mapid="+DdUtil.getCurrentCityId(mthis);
				DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
						if (bin != null) {
							String flag = bin.getInfoMap().get("flag");
							CommonProtoBufResult.Map resultInfo = bin.getInfoMap();
							// Only flag "1" continues; any other or missing flag shows 此优惠券不存在.
							if(flag!=null&&flag.equals("1")){
								String couponSize = resultInfo.get("coupon_list");
								if(couponSize!=null){
									// coupon_list holds a count: more than one opens
									// DiscntInfoList with the whole response, exactly one opens
									// that coupon directly, and zero or less shows a toast.
									int coupon = Integer.valueOf(couponSize);
									   if (coupon > 1) {
										Intent intent = new Intent(mthis,DiscntInfoList.class);
										intent.putExtra("local_club_coupon_list", bin);
										intent.putExtra("needSearchBtn", false);
										intent.putExtra("isFromPrint", true);
										intent.putExtra("filter", false);
										intent.putExtra("fromtype", "fromAllFlower");
										intent.putExtra("tit", "所有可得印花的优惠券");
										// This put changes the activity's own tjmap, so fromflower
										// stays "1" for every later tap, including the
										// single-coupon branch.
										tjmap.put("fromflower","1");
										intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));//所有可集花的从此进入优惠详情
										mthis.startActivity(intent);
									} else if(coupon == 1){
									    HashMap<String, String> map = new HashMap<String, String>();
										map.put("sort_type", "1");//只有一个就直接调优惠券的接口
										String disid = resultInfo.get("dis_id");//优惠券ID
										// When dis_id is null or empty, the coupon id comes from
										// the id entry instead.
										if(TextUtils.isEmpty(disid)){
											map.put("id", resultInfo.get("id"));
										}else{
											map.put("id", disid);
										}
										DDService.dealListClickFun(mthis, map, tjmap,DdUtil.getLocationCityId(mthis));
									}else{
										Toast.makeText(mthis, "此优惠券不存在",Toast.LENGTH_SHORT).show();
									}
								}
								
							}else{
								Toast.makeText(mthis, "此优惠券不存在", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
					
					@Override
					public void onGetBinError(String error) {
						System.out.println("------");
						// On a failed request, the error_net view is hidden and a short toast is
						// shown.
						findViewById(R.id.error_net).setVisibility(View.GONE);
						Toast.makeText(mthis, "网络请求失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onGet(int downloadSize) {
						
					}
				});
			}
			break;

		default:
			break;
		}
	}
	/**集花列表Adapter，继承自SimpleAdapter*/
	public class ListAdapter extends SimpleAdapter {
		Context context;
		public ListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, 
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}
		/**
		 * Gets the bound row from SimpleAdapter, then sets the image from the same list entry: it
		 * is hidden when DdUtil.showPic is false, otherwise it is loaded from img or falls back to
		 * the none drawable.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			@SuppressWarnings("unchecked") HashMap<String,String> map= (HashMap<String,String>)list.get(position);
			ImageView giftimg=(ImageView)view.findViewById(R.id.flowerimg);
			Object imgpath=map.get("img");
			if(!DdUtil.showPic(mthis)){
				giftimg.setVisibility(View.GONE);
			}else{
				// An empty value and the literal text "null" are both treated as no image.
				if (imgpath != null && ((String) imgpath).length()>0 && !"null".equals((String) imgpath)) {
					aq.id(giftimg).image((String)imgpath, false, true, 0, R.drawable.none);
					
				}else {
					giftimg.setImageResource(R.drawable.none);
				}
			}
			
			return view;
		}
	}
}
