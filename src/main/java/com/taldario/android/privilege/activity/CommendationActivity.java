/*
 * Shows a paged list of recommended offers fetched from a server URL built from the launching
 * intent's srid and tracking map. onCreate reads the intent, wires the adapter and list view to
 * the inherited list, and sets the fetch flags and url before it calls the inherited onCreate.
 * Each OnGetBin call takes the result in rs_2, sets the screen title and the first-row intro text
 * from its info map, and appends each result row to the shared list as a string map. The adapter
 * draws each row from that list. A click opens a detail, news or web page chosen by the row's
 * coupon source type and forwards the tracking map.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.StrUtil;

import java.util.HashMap;
import java.util.List;

public class CommendationActivity extends PageListActivity{
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
		}
	}
	/**
	 * 保存一些需要带到后续页面的参数，如：tjmap等。
	 */
	public static final String TJMAP = "tjmap" ;
	/**
	 * Intent extra whose string value is pasted as-is after the "?" of the request URL.
	 */
	public static final String SRID = "srid" ;
	/**
	 * Never null once onCreate has run, because getTjmap falls back to an empty map; it is bundled
	 * into each intent the row clicks start.
	 */
	private HashMap<String,String> tjmap ;
	private TextView introduction ;
	private AQuery aquery ;
	/**
	 * Text for the intro line drawn above row 0; it stays empty until a result carries a non-empty
	 * shortwords value.
	 */
	public String headerTitle = "";
	private boolean hasTop = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.privilege_commendation) ;
		aquery = new AQuery(this);
		// tjmap must be read before getUrl runs, because getUrl passes this field to
		// DDService.addTj.
		tjmap = getTjmap() ;
		adapter = new CommendationAdapter(this, list) ;
		listView = (ListView) findViewById(R.id.list) ;
		needurl = true ;
		needInit = true ;
		needcache = false;
		url = getUrl() ;
		// The adapter, list view, flags and url are all assigned before the inherited onCreate is
		// called.
		super.onCreate(savedInstanceState) ;
	}

	/**
	 * Appends the raw srid extra after a "?": srid "a=1" gives the commendation URL plus "?a=1",
	 * and with no extra the URL ends in a bare "?". The result then goes through DDService.addTj
	 * together with tjmap.
	 */
	private String getUrl(){
		Intent intent = getIntent() ;
		String srid = "" ;
		if(intent != null && intent.getStringExtra(SRID) != null){
			srid = intent.getStringExtra(SRID) ;
		}
		return DDService.addTj(DdUtil.getUrl(mthis, R.string.commendation)+"?"+srid,tjmap) ;
	}
	/**
	 * Returns the map passed under TJMAP, or a new empty map when the intent or the extra is
	 * missing, so callers never get null.
	 */
	private HashMap<String,String> getTjmap(){
		HashMap<String,String> map = null ;
		Intent intent = getIntent() ;
		if(intent != null && intent.getSerializableExtra(TJMAP) != null){
			map = (HashMap<String,String>) intent.getSerializableExtra(TJMAP) ;
		} else{
			map = new HashMap<String,String>() ;
		}
		return map ;
	}
	/**
	 * Replaces the screen title only when the info map has a non-empty recommendtitle; otherwise
	 * the current title stays.
	 */
	private void setTitle(){
		if(rs_2 != null){
			String title = "" ;
			CommonProtoBufResult.Map map = rs_2.getInfoMap() ;
			if(map != null){
				title = map.get("recommendtitle") ;
			}
			if(!StrUtil.isNullOrEmpty(title)){
				DdUtil.setTitle(mthis,title);
			}
		}

	}
	/**
	 * Rows are appended, not replaced, so rows from earlier calls stay in list. updateData gets
	 * the same list object and only triggers a redraw. With zero rows, only the title and intro
	 * are refreshed before the inherited handler runs.
	 */
	@Override
	public void OnGetBin() {
		setTitle() ;
		setIntroduction() ;
		if(rs_2.getResultListCount() > 0){
			List<CommonProtoBufResult.Map> listCM = rs_2.getResultListList() ;
			for(CommonProtoBufResult.Map cb : listCM){
				HashMap<String,String> hm = DdUtil.getMapFromBin(cb);
				list.add(hm);
			}
			((CommendationAdapter)adapter).updateData(list) ;
		}
        super.OnGetBin() ;
	}

	/**
	 * Because of the null check on introduction, shortwords is read only on the first call, and
	 * later calls leave headerTitle as it is. The redraw lets row 0 pick up the new text.
	 */
	private void setIntroduction(){
		if(introduction == null){
            introduction= (TextView)LayoutInflater.from(mthis).inflate(R.layout.list_header_introduction, null) ;
            if(rs_2 != null){
                String shortwords = "" ;
                CommonProtoBufResult.Map map = rs_2.getInfoMap() ;
                if(map != null){
                	shortwords = map.get("shortwords") ;
                }
                if(!StrUtil.isNullOrEmpty(shortwords)){
                	headerTitle = shortwords;
                	adapter.notifyDataSetChanged();
                }
            }
		}
	}

	/**
	 * Keeps a reference to the list it is given, not a copy, so rows added to the activity's list
	 * appear after notifyDataSetChanged.
	 */
	private class CommendationAdapter extends BaseAdapter{
		private List list ;
		private LayoutInflater inflater ;
		
		CommendationAdapter(Context context,List adapterList){
			this.list = adapterList ;
			inflater = LayoutInflater.from(context) ;
		}

		public void updateData(List adapterList) {
			this.list = adapterList ;
			notifyDataSetChanged() ;
		}
		
		@Override
		public int getCount() {
			int count = list!=null?list.size():0 ;
			return  count ;
		}

		@Override
		public HashMap getItem(int position) {
			HashMap map = list!=null?(HashMap)list.get(position):null;
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given, finding its views once and keeping them as the
		 * row's tag. A new click listener bound to this position is set on each call and replaces
		 * the one from the row's last use.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.list_item_commendation, null) ;
				holder = createHolder(convertView) ;
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder)convertView.getTag() ;
			}
			loadResource(holder,position) ;
			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type and id are read back from the row's text views, which loadResource
					// filled, rather than from the map.
					final String coupon_source_type = (String)holder1.couponSourceType.getText();
					int pos = position;
					if(null == coupon_source_type || pos<0 || null == list || pos>=list.size()) return;
					final HashMap<String,String> map = (HashMap<String, String>) list.get(pos);
					if(!TextUtils.isEmpty(coupon_source_type)){
						// The type is non-empty here, so "1".endsWith matches only the exact text
						// "1".
						if("1".endsWith(coupon_source_type)){
							Intent intent = new Intent(mthis,DetailAct.class);
							intent.putExtra("id", holder1.couponId.getText());
							intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							startActivity(intent);
						} else if("3".equals(coupon_source_type)){
							// Type 3 sends the coupon id under both couponId and id.
							Intent intent = new Intent(mthis,NewsActivity.class);
							intent.putExtra("couponId", holder1.couponId.getText());
							intent.putExtra("id", holder1.couponId.getText());
							intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							startActivity(intent);
						} else if("2".equals(coupon_source_type)){
							// Type 2 opens a web page. wap_link is preferred over wap_url, and
							// with neither the intent carries no url. The title goes through
							// DDService.getMerchantTit and is wrapped in single quotes for the
							// share text.
							Intent intent = new Intent(mthis,WebViewActivity.class);
							if(map.get("wap_link") != null){
								intent.putExtra("url", map.get("wap_link"));
							} else if(map.get("wap_url") != null){
								intent.putExtra("url", map.get("wap_url"));
							}
							intent.putExtra("needShare", true);
							intent.putExtra("tit",DDService.getMerchantTit(map.get("title")));
							intent.putExtra("shareContent", "'"+DDService.getMerchantTit(map.get("title"))+"'") ;
							intent.putExtra("disid", map.get("id")) ;
							intent.putExtra("stype", coupon_source_type);
							intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
							mthis.startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
		
		//加载资源
		private void loadResource(final ViewHolder holder,int position){
			HashMap<String,String> map = getItem(position);
			// Loads imgurl with AQuery's memory and file caching on, and shows no_img_detail as
			// the fallback image.
			aquery.id(holder.image).image(map.get("imgurl"), true, true, 0, R.drawable.no_img_detail);
			if(!TextUtils.isEmpty(map.get("title"))){
				// A title holding ']' must not hold '[' after it; otherwise substring throws. A
				// title without ']' is shown whole as the big title. For
				// example, "[Cafe]20% off" gives the big title "Cafe" and the small title "20%
				// off".
				int close = map.get("title").indexOf("]");
				String bigTitle=close<0?map.get("title"):map.get("title").substring(map.get("title").indexOf("[")+1,close);
				holder.title.setText((new StringBuilder(String.valueOf(bigTitle))).toString());
				String smallTitle=close<0?"":map.get("title").substring(close+1,map.get("title").length());
				holder.smallTitle.setText((new StringBuilder(String.valueOf(smallTitle))).toString());
				holder.title.setVisibility(TextView.VISIBLE);
				holder.smallTitle.setVisibility(TextView.VISIBLE);
			}else{
				holder.title.setVisibility(TextView.GONE);
				holder.smallTitle.setVisibility(TextView.GONE);
			}
			holder.couponId.setText((map.get("couponid")));
			// String.valueOf turns a missing coupon_sourcetype into the text "null", which matches
			// no branch in the click handler, so the click does nothing.
			holder.couponSourceType.setText((new StringBuilder(String.valueOf(map.get("coupon_sourcetype")))).toString());
			loadContent(holder, map);
			loadDescription(holder, map);
			loadRatingBar(holder,map);
			loadPrice(holder, map);
			// Only row 0 shows the intro text. The else branch is needed because a recycled row
			// may have shown it before; the other visibility toggles exist for the same reason.
			if(position == 0){
				holder.introduction.setVisibility(View.VISIBLE);
				holder.introduction.setText(headerTitle);
			}else{
				holder.introduction.setVisibility(View.GONE);
			}
		}
		
		
		//加载内容
		private void loadContent(ViewHolder holder,HashMap<String,String> map){
			// Shows dis_description after a fixed label and hides the line when the value is null
			// or empty.
			String content = map.get("dis_description") ;
			if(!StrUtil.isNullOrEmpty(content)){
				holder.content.setText("折扣力度："+content);
				holder.content.setVisibility(TextView.VISIBLE);
			} else{
				holder.content.setVisibility(TextView.GONE);				
			}
		}
		
		//加载价格
		private void loadPrice(ViewHolder holder,HashMap<String,String> map){
			// priceTip is hidden first and shown again if either price is present. For example,
			// only original_price "99" gives a struck-through "￥99" with the tip visible and no
			// discount price.
			String dis_price = map.get("dis_price") ;
			String original_price = map.get("original_price") ;
			holder.priceTip.setVisibility(View.GONE);
			if(!StrUtil.isNullOrEmpty(dis_price)){
				holder.discountPrice.setVisibility(TextView.VISIBLE);
				holder.discountPrice.setText("￥"+dis_price);
				holder.priceTip.setVisibility(View.VISIBLE);
			} else{
				holder.discountPrice.setVisibility(TextView.GONE);
			}
			if(!StrUtil.isNullOrEmpty(original_price)){
				holder.priceTip.setVisibility(View.VISIBLE);
				holder.originalPrice.setText("￥"+original_price);
				holder.originalPrice.setVisibility(TextView.VISIBLE);
				holder.originalPrice.getPaint().setStrikeThruText(true);
			} else{
				holder.originalPrice.setVisibility(TextView.GONE);
			}			
		}
		
		//加载描述
		private void loadDescription(ViewHolder holder,HashMap<String,String> map){
			String description = map.get("description") ; 
			if(StrUtil.isNullOrEmpty(description)){
				holder.introduce.setVisibility(TextView.GONE);
			} else{
				holder.introduce.setText(description) ;
				holder.introduce.setVisibility(TextView.VISIBLE);
			}
		}
		
		//加载评分
		private void loadRatingBar(ViewHolder holder,HashMap<String,String> map){
			// -1 marks no rating. A missing value makes Float.valueOf throw, and a non-numeric one
			// throws NumberFormatException; both are caught. So "4.5" shows the bar at 4.5, while
			// "abc" hides the bar and its label.
			float rating = -1.0f ;
			try{
				rating = Float.valueOf(map.get("rating")) ;
			} catch(Exception e){
				e.printStackTrace();
			}
			if(rating >= 0){
				holder.ratingbar.setRating(rating);
				holder.ratingbar.setVisibility(RatingBar.VISIBLE);
				holder.ratingTip.setVisibility(RatingBar.VISIBLE);
				holder.ratingTip.setText((new StringBuilder(String.valueOf(map.get("ratetitle")))).append("：").toString());
			} else{
				holder.ratingbar.setVisibility(RatingBar.GONE);
				holder.ratingTip.setVisibility(RatingBar.GONE);
			}
		}

		/**
		 * Views of one row, looked up once in createHolder and stored as the row's tag so recycled
		 * rows skip findViewById.
		 */
		private class ViewHolder{
			TextView couponId;
			TextView couponSourceType;
			ImageView image;
			TextView title;
			TextView introduce;
			TextView ratingTip;
			RatingBar ratingbar;
			TextView content;
			View priceTip ;
			TextView discountPrice;
			TextView originalPrice;
			TextView smallTitle;
			TextView introduction;
		}
		
		private ViewHolder createHolder(View convertView){
			ViewHolder holder = new ViewHolder() ;
			holder.couponId=(TextView)convertView.findViewById(R.id.coupon_id);
			holder.couponSourceType=(TextView)convertView.findViewById(R.id.coupon_source_type);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.introduce=(TextView)convertView.findViewById(R.id.introduce);
			holder.ratingTip=(TextView)convertView.findViewById(R.id.delicious_text);
			holder.ratingbar = (RatingBar)convertView.findViewById(R.id.ratingbar);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.priceTip = convertView.findViewById(R.id.discount_price_tip);
			holder.discountPrice = (TextView)convertView.findViewById(R.id.discount_price);
			holder.originalPrice = (TextView)convertView.findViewById(R.id.original_price);
			holder.smallTitle=(TextView)convertView.findViewById(R.id.smalltitle);
			holder.introduction=(TextView)convertView.findViewById(R.id.introduction);
			return holder ;
		}
	}

}
