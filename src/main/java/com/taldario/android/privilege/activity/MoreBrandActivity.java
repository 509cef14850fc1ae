/*
 * Shows a grid of brands, four to each list row, for the current city or for a condition passed
 * in, and opens a brand's discount list when one is tapped. onCreate reads the stats map and the
 * condition from the intent, builds the request URL and wires the adapter before calling the base
 * class's onCreate. OnGetBin appends each returned result map to the inherited list, and the
 * adapter reads that same list, turning each row position into four consecutive indexes. The
 * static tjmap is shared by every instance; each instance keeps its own copy of the reference and
 * puts it back in onResume.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreBrandActivity extends PageListActivity{
	private int pageSize=100;
	private String condition;
	/**
	 * Static, so any later onCreate of this class replaces it; tapping a brand puts
	 * "frombrand"="1" into it before it is passed on.
	 */
	public static HashMap<String, String> tjmap = new HashMap<String, String>();// 添加过的统计额外参数
	private String fromtype;
	/**
	 * The map this instance received, kept so onResume can put it back into the static field after
	 * another instance has replaced it.
	 */
	private HashMap<String, String> ownTjmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_brand_layout);
		DdUtil.setTitle(mthis, "全部品牌");
		// A missing extra gives null, which is replaced by an empty map so getUrl and the click
		// handlers can use it without checks.
		tjmap=(HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if(tjmap==null){
			tjmap=new HashMap<String, String>();
		}
		ownTjmap=tjmap;
		listView=(ListView) this.findViewById(R.id.brandlist);
		condition=this.getIntent().getStringExtra("condition");
		// With no condition passed, the list is filtered by city; for city id 21 the condition is
		// "g_mapid=21".
		if (TextUtils.isEmpty(condition))
			condition = "g_mapid=" + DdUtil.getCurrentCityId(mthis);
		// getUrl reads condition and tjmap, so it must run after both are set above.
		url=getUrl();
		adapter =new ListAdapter(mthis, list);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		fromtype = getIntent().getStringExtra("fromtype");
		adapterGetCount=25;
		needcache=true;
		// The base onCreate runs only after listView, url, adapter and the paging settings have
		// been assigned.
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Restores this instance's map, which another instance's onCreate may have replaced in the
		// static field while this screen was in the background.
		tjmap=ownTjmap;
	}
	/**
	 * Builds "<brand_list URL>?<condition>&pagesize=100", e.g. "...?g_mapid=21&pagesize=100", then
	 * passes it with tjmap to DDService.addTj and returns that result.
	 */
	private String getUrl(){
		StringBuffer url = new StringBuffer();
		url.append(DdUtil.getUrl(mthis, R.string.brand_list)).append("?").append(condition).append("&pagesize=")
		.append(pageSize);
		return DDService.addTj(url.toString(),tjmap);
	}
	@Override
	public void OnGetBin() {
		// An empty result leaves nextPage and the list unchanged; otherwise nextPage is parsed
		// from the info map, and Integer.parseInt throws if that entry is missing or not numeric.
		if(rs_2.getResultListList().size()>0){
			nextPage = Integer.parseInt(rs_2.getInfoMap().get("nextPage"));
			for (Object obj : rs_2.getResultListList()) {
				CommonProtoBufResult.Map coupon = (CommonProtoBufResult.Map) obj;
				list.add(coupon);
			}
		}
		super.OnGetBin();
	}
	public class ListAdapter extends BaseAdapter {
		private List<CommonProtoBufResult.Map> brandListMaps =new ArrayList<CommonProtoBufResult.Map>();
		private Context mContext;
		/**
		 * The activity passes in its own list, so maps appended in OnGetBin reach this adapter
		 * without being copied.
		 */
		public ListAdapter(Context context, List<CommonProtoBufResult.Map> brandListMaps) {
			mContext = context;
			this.brandListMaps = brandListMaps;
		}

		// each row shows four brands
		@Override
		public int getCount() {
			// Rounds up to whole rows: 8 brands give 2 rows, 9 brands give 2 + 1 = 3 rows, and 0
			// brands give no rows.
			return brandListMaps.size() % 4 == 0 ? brandListMaps.size() / 4 : brandListMaps.size() / 4 + 1;
		}

		@Override
		public Object getItem(int position) {
			return brandListMaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			try {
				Hodler hodler = null;
				// A fresh row view is inflated only when no recycled one is given; the Hodler
				// stored as its tag saves the twelve findViewById lookups on reuse.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.more_brand_items, null);
					hodler = new Hodler();
					hodler.ll1=(LinearLayout) convertView.findViewById(R.id.ll_brand1);
					hodler.imageView1=(ImageView)convertView.findViewById(R.id.brandimg1);
					hodler.brandName1=(TextView)convertView.findViewById(R.id.brandname1);
					hodler.ll2=(LinearLayout) convertView.findViewById(R.id.ll_brand2);
					hodler.imageView2=(ImageView)convertView.findViewById(R.id.brandimg2);
					hodler.brandName2=(TextView)convertView.findViewById(R.id.brandname2);
					hodler.ll3=(LinearLayout)convertView.findViewById(R.id.ll_brand3);
					hodler.imageView3=(ImageView)convertView.findViewById(R.id.brandimg3);
					hodler.brandName3=(TextView)convertView.findViewById(R.id.brandname3);
					hodler.ll4=(LinearLayout)convertView.findViewById(R.id.ll_brand4);
					hodler.imageView4=(ImageView)convertView.findViewById(R.id.brandimg4);
					hodler.brandName4=(TextView)convertView.findViewById(R.id.brandname4);
					convertView.setTag(hodler);
				}else{
					hodler=(Hodler) convertView.getTag();
				}
				String imageurl="http://timg.example/city/images/small/";
				// Row 2 maps to indexes 8, 9, 10 and 11; 0 marks a slot with no brand, which is
				// safe because slots 2 to 4 of any row are never at index 0. With 10 brands, row 2
				// shows indexes 8 and 9, index 10 is hidden by the size check below, and index 11
				// becomes 0 and is hidden.
				final int index1=position*4;
				final int index2,index3,index4;
				index2=position*4+1>=list.size()?0:position*4+1;
				index3=position*4+2>list.size()?0:position*4+2;
				index4=position*4+3>list.size()?0:position*4+3;
				// index1 is always a multiple of four, so only the size check decides whether the
				// first slot is shown.
				if(index1<list.size()&&index1%4==0){
					final String brandImage1=((CommonProtoBufResult.Map) list.get(index1)).get("brandimg");
					final String brandName1=((CommonProtoBufResult.Map) list.get(index1)).get("brandname");
					final String brandId1=((CommonProtoBufResult.Map) list.get(index1)).get("brandid");
					// Names over four characters are cut and marked, e.g. "ABCDEFG" shows as
					// "ABCD..".
					hodler.brandName1.setText(brandName1.length()>4?brandName1.substring(0, 4)+"..":brandName1);
					hodler.ll1.setVisibility(View.VISIBLE);
					if(!StrUtil.isNullOrEmpty(brandImage1)){
						// The slot is set visible above, whether or not an image is given.
						hodler.ll1.setVisibility(View.VISIBLE);
						// Image values that already contain "http:" or "https:" are used as they are. Any
						// other value is appended to imageurl.
						if(brandImage1.indexOf("http:") >= 0 || brandImage1.indexOf("https:") >= 0){
							aq.id(hodler.imageView1).image(brandImage1,R.drawable.default_brand_back);
						}else{
							aq.id(hodler.imageView1).image(imageurl+brandImage1,R.drawable.default_brand_back);
						}
					}else{
						// An empty or missing image value still requests an address built on
						// imageurl, with default_brand_back as the placeholder.
						aq.id(hodler.imageView1).image(imageurl+brandImage1,R.drawable.default_brand_back);
					}
					// The listener is set again on every bind, so a recycled row opens the brand
					// it currently shows and not one it showed before.
					hodler.ll1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.id(v).animate(R.anim.changealpha_but);
							Intent it = new Intent();
							it.setClass(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("tit", brandName1);
							it.putExtra("isbrand", true);
							// This changes the same map object that ownTjmap refers to, so the
							// flag stays set for later taps on this screen.
							tjmap.put("frombrand", "1");
							if(fromtype!=null){
								it.putExtra("fromtype", fromtype);
							}
							it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							StringBuffer sb = new StringBuffer();
							// Builds e.g. "<search_coupon_by_brand_bin
							// URL>?g_mapid=21&brandid=305" from the current city and the tapped
							// brand's id.
							sb.append(DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin)).append("?")
									.append("g_mapid=").append(DdUtil.getCurrentCityId(mthis))
									.append("&brandid=").append(brandId1);
							it.putExtra("url", sb.toString());
							mthis.startActivity(it);
						}
					});
				}else{
					// INVISIBLE keeps the slot's space, so the other brands in a partly filled row
					// stay in their columns.
					hodler.ll1.setVisibility(View.INVISIBLE);
				}
				// Same steps as the first slot; index2 being 0 means this row has no second brand.
				if(index2<list.size()&&index2!=0){
					final String brandImage2=((CommonProtoBufResult.Map) list.get(index2)).get("brandimg");
					final String brandName2=((CommonProtoBufResult.Map) list.get(index2)).get("brandname");
					final String brandId2=((CommonProtoBufResult.Map) list.get(index2)).get("brandid");
					hodler.brandName2.setText(brandName2.length()>4?brandName2.substring(0, 4)+"..":brandName2);
					hodler.ll2.setVisibility(View.VISIBLE);
					if(!StrUtil.isNullOrEmpty(brandImage2)){
						hodler.ll2.setVisibility(View.VISIBLE);
						if(brandImage2.indexOf("http:") >= 0 || brandImage2.indexOf("https:") >= 0){
							aq.id(hodler.imageView2).image(brandImage2,R.drawable.default_brand_back);
						}else{
							aq.id(hodler.imageView2).image(imageurl+brandImage2,R.drawable.default_brand_back);
						}
					}else{
						aq.id(hodler.imageView2).image(imageurl+brandImage2,R.drawable.default_brand_back);
					}
					hodler.ll2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.id(v).animate(R.anim.changealpha_but);
							Intent it = new Intent();
							it.setClass(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("tit", brandName2);
							it.putExtra("isbrand", true);
							tjmap.put("frombrand", "1");
							if(fromtype!=null){
								it.putExtra("fromtype", fromtype);
							}
							it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							StringBuffer sb = new StringBuffer();
							sb.append(DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin)).append("?")
									.append("g_mapid=").append(DdUtil.getCurrentCityId(mthis))
									.append("&brandid=").append(brandId2);
							it.putExtra("url", sb.toString());
							mthis.startActivity(it);
						}
					});
				}else{
					hodler.ll2.setVisibility(View.INVISIBLE);
				}
				// Third slot, with the same steps; the size check here is what hides index 10 in
				// the 10-brand example.
				if(index3<list.size()&&index3!=0){
					final String brandImage3=((CommonProtoBufResult.Map) list.get(index3)).get("brandimg");
					final String brandName3=((CommonProtoBufResult.Map) list.get(index3)).get("brandname");
					final String brandId3=((CommonProtoBufResult.Map) list.get(index3)).get("brandid");
					hodler.brandName3.setText(brandName3.length()>4?brandName3.substring(0, 4)+"..":brandName3);
					hodler.ll3.setVisibility(View.VISIBLE);
					if(!StrUtil.isNullOrEmpty(brandImage3)){
						hodler.ll3.setVisibility(View.VISIBLE);
						if(brandImage3.indexOf("http:") >= 0 || brandImage3.indexOf("https:") >= 0){
							aq.id(hodler.imageView3).image(brandImage3,R.drawable.default_brand_back);
						}else{
							aq.id(hodler.imageView3).image(imageurl+brandImage3,R.drawable.default_brand_back);
						}
					}else{
						aq.id(hodler.imageView3).image(imageurl+brandImage3,R.drawable.default_brand_back);
					}
					hodler.ll3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.id(v).animate(R.anim.changealpha_but);
							Intent it = new Intent();
							it.setClass(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("tit", brandName3);
							it.putExtra("isbrand", true);
							tjmap.put("frombrand", "1");
							if(fromtype!=null){
								it.putExtra("fromtype", fromtype);
							}
							it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							StringBuffer sb = new StringBuffer();
							sb.append(DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin)).append("?")
									.append("g_mapid=").append(DdUtil.getCurrentCityId(mthis))
									.append("&brandid=").append(brandId3);
							it.putExtra("url", sb.toString());
							mthis.startActivity(it);
						}
					});
				}else{
					hodler.ll3.setVisibility(View.INVISIBLE);
				}
				// Fourth slot, with the same steps as the others.
				if(index4<list.size()&&index4!=0){
					final String brandImage4=((CommonProtoBufResult.Map) list.get(index4)).get("brandimg");
					final String brandName4=((CommonProtoBufResult.Map) list.get(index4)).get("brandname");
					final String brandId4=((CommonProtoBufResult.Map) list.get(index4)).get("brandid");
					hodler.brandName4.setText(brandName4.length()>4?brandName4.substring(0, 4)+"..":brandName4);
					hodler.ll4.setVisibility(View.VISIBLE);
					if(!StrUtil.isNullOrEmpty(brandImage4)){
						hodler.ll4.setVisibility(View.VISIBLE);
						if(brandImage4.indexOf("http:") >= 0 || brandImage4.indexOf("https:") >= 0){
							aq.id(hodler.imageView4).image(brandImage4,R.drawable.default_brand_back);
						}else{
							aq.id(hodler.imageView4).image(imageurl+brandImage4,R.drawable.default_brand_back);
						}
					}else{
						aq.id(hodler.imageView4).image(imageurl+brandImage4,R.drawable.default_brand_back);
					}
					hodler.ll4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.id(v).animate(R.anim.changealpha_but);
							Intent it = new Intent();
							it.setClass(mthis, DiscntInfoList.class);
							it.putExtra("needSearchBtn", false);
							it.putExtra("tit", brandName4);
							it.putExtra("isbrand", true);
							tjmap.put("frombrand", "1");
							if(fromtype!=null){
								it.putExtra("fromtype", fromtype);
							}
							it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							StringBuffer sb = new StringBuffer();
							sb.append(DdUtil.getUrl(mthis, R.string.search_coupon_by_brand_bin)).append("?")
									.append("g_mapid=").append(DdUtil.getCurrentCityId(mthis))
									.append("&brandid=").append(brandId4);
							it.putExtra("url", sb.toString());
							mthis.startActivity(it);
						}
					});
				}else{
					hodler.ll4.setVisibility(View.INVISIBLE);
				}
				view = convertView;
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while binding, such as a missing brand name, is printed, and null
				// is returned in place of the row view.
				view = null;
			}
			return view;
		}
	}
	/**
	 * Holds the container, image and name views of each of the four slots in one row, stored as
	 * the row view's tag.
	 */
	public class Hodler{
		LinearLayout ll1;
		ImageView imageView1;
		TextView brandName1;
		LinearLayout ll2;
		ImageView imageView2;
		TextView brandName2;
		LinearLayout ll3;
		ImageView imageView3;
		TextView brandName3;
		LinearLayout ll4;
		ImageView imageView4;
		TextView brandName4;
	}
}
