/*
 * Adapter that draws coupon, activity and info cells for a list. Rows come from one of two
 * sources: a list of protobuf maps, each converted per row with DdUtil.getMapFromBin, or a list of
 * HashMaps. The protobuf list wins whenever it is non-empty. getView reuses rows through
 * ViewHolder and shows either a banner image or a normal cell filled by setView. Clicks go to
 * DDService.dealListClickFun with tjmap, fromtype, mapid and needNavigation. tjmap is the caller's
 * map and gets its "homeguess" key written here.
 */
package com.taldario.framework.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	/**
	 * The first constructor starts this empty, and setListDataMap fills it later.
	 */
	private List<CommonProtoBufResult.Map> listDataMap;
	/**
	 * Only the BaseActivity constructor replaces this default empty list.
	 */
	private ArrayList<HashMap<String, String>> listDataMap2 = new ArrayList<HashMap<String, String>>();
	private LayoutInflater mInflater;
	private Context mthis;
	private MyQuery aQuery;
	/**
	 * Shared with the caller, and changed during binding and clicks.
	 */
	private HashMap<String, String> tjmap;
	/**
	 * When true, setView attaches no row click listener.
	 */
	boolean isOverWriteClick;
	/**
	 * Defaults to true for the constructors that take no such argument.
	 */
	boolean needNavigation = true;
	/**
	 * 默认为""
	 */
	String fromtype;
	String mapid;

	/**
	 * Leaves isOverWriteClick false, so rows get the default click handling.
	 */
	public CouponListAdapter(Context context, MyQuery aquery, HashMap<String, String> tjmap, String fromtype, String mapid, boolean needNavigation) {
		listDataMap = new ArrayList<CommonProtoBufResult.Map>();
		mthis = context;
		mInflater = LayoutInflater.from(mthis);
		aQuery = aquery;
		this.tjmap = tjmap;
		this.fromtype = fromtype;
		this.mapid = mapid;
		this.needNavigation = needNavigation;
	}

	/**
	 * Sets fromtype to "" and leaves needNavigation at its default of true.
	 */
	public CouponListAdapter(Context context, MyQuery aquery, HashMap<String, String> tjmap,
                             ArrayList<CommonProtoBufResult.Map> _listDataMap, String mapid) {
		this.listDataMap = _listDataMap;
		mthis = context;
		mInflater = LayoutInflater.from(mthis);
		aQuery = aquery;
		this.tjmap = tjmap;
		fromtype = "";
		this.mapid = mapid;
		isOverWriteClick = false;
	}

	/**
	 * 
	 * @param context
	 * @param aquery
	                     MyQuery对象用来处理加载图片以及点击事件
	 * @param tjmap
	 * @param _listDataMap
	 * @param fromtype
	 * @param mapid
	 * @param isOverWriteClick是否允许继承类重写点击事件
	 */
	public CouponListAdapter(Context context, MyQuery aquery, HashMap<String, String> tjmap,
                             ArrayList<CommonProtoBufResult.Map> _listDataMap, String fromtype, String mapid, boolean isOverWriteClick) {
		this.listDataMap = _listDataMap;
		mthis = context;
		mInflater = LayoutInflater.from(mthis);
		aQuery = aquery;
		this.tjmap = tjmap;
		this.fromtype = fromtype;
		this.mapid = mapid;
		this.isOverWriteClick = isOverWriteClick;
	}

	public CouponListAdapter(Context context, MyQuery aquery, HashMap<String, String> tjmap,
                             ArrayList<CommonProtoBufResult.Map> _listDataMap, String mapid, boolean needNavigation) {
		this.listDataMap = _listDataMap;
		mthis = context;
		mInflater = LayoutInflater.from(mthis);
		aQuery = aquery;
		this.tjmap = tjmap;
		this.fromtype = "";
		this.mapid = mapid;
		this.needNavigation = needNavigation;
		isOverWriteClick = false;
	}

	/**
	 * Uses the activity's own aq as the MyQuery for images and clicks.
	 */
	public CouponListAdapter(BaseActivity context, HashMap<String, String> tjmap, ArrayList<HashMap<String, String>> _listDataMap2, String mapid) {
		this.listDataMap2 = _listDataMap2;
		mthis = context;
		mInflater = LayoutInflater.from(mthis);
		aQuery = context.aq;
		this.tjmap = tjmap;
		this.fromtype = "";
		this.mapid = mapid;
		isOverWriteClick = false;
	}

	public List<CommonProtoBufResult.Map> getListDataMap() {
		return listDataMap;
	}

	/**
	 * Replaces the list and redraws the rows through notifyDataSetChanged.
	 */
	public void setListDataMap(List<CommonProtoBufResult.Map> listDataMap) {
		this.listDataMap = listDataMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Uses the same source choice as getView. For example, an empty protobuf list with 3
		// HashMaps gives 3.
		if (listDataMap != null && listDataMap.size() > 0) {
			return listDataMap.size();
		} else if (listDataMap2 != null && listDataMap2.size() > 0) {
			return listDataMap2.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		/**
		 * 将 _Map转为HashMap
		 */
		HashMap<String, String> map = new HashMap<String, String>();
		// Picks the row with the same rule as getCount, so the index always refers to the list
		// that was counted.
		if (listDataMap != null && listDataMap.size() > 0) {
			CommonProtoBufResult.Map map_o = listDataMap.get(position);
			map = DdUtil.getMapFromBin(map_o);
		} else if (listDataMap2 != null && listDataMap2.size() > 0) {
			map = listDataMap2.get(position);
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_disent_cell_layout, null);
			holder = new ViewHolder();
			holder.rl_main = convertView.findViewById(R.id.rl_main);
			holder.img_tj = (ImageView) convertView.findViewById(R.id.img_tj);
			holder.img_ad = (ImageView) convertView.findViewById(R.id.img_ad);
			holder.leftimg = (ImageView) convertView.findViewById(R.id.leftimg);
			holder.new_coupon_tag_image = (ImageView)convertView.findViewById(R.id.new_coupon_tag_image);
			holder.cell_child_one = convertView.findViewById(R.id.cell_child_one);
			holder.poiname = (TextView) convertView.findViewById(R.id.poiname);
			holder.poiintroduce_3 = (TextView) convertView.findViewById(R.id.poiintroduce_3);
			holder.src_price_tag_tv = (TextView) convertView.findViewById(R.id.src_price_tag_tv);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.cell_right_tag_ll = convertView.findViewById(R.id.cell_right_tag_ll);
			holder.cell_right_tag_tv = (TextView) convertView.findViewById(R.id.cell_right_tag_tv);
			holder.coupon_subtile = (TextView) convertView.findViewById(R.id.coupon_subtile);
			holder.rootview = convertView.findViewById(R.id.rootview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// ================给banner赋值
		if (map.get("is_top_banner") != null) {
			// A missing is_top_banner, "" or "0" draws a normal cell, and "1" draws a banner. Any
			// other value takes neither branch and the reused row keeps its old look.
			if ("".equals(map.get("is_top_banner")) || "0".equals(map.get("is_top_banner"))) {
				setView(holder, map);
			} else if ("1".equals(map.get("is_top_banner"))) {
				holder.img_tj.setVisibility(View.GONE);
				holder.rl_main.setVisibility(View.GONE);
				holder.img_ad.setVisibility(View.VISIBLE);

				// Loads top_banner_img, with adbanner as the fallback image.
				aQuery.id(holder.img_ad).image(map.get("top_banner_img"), R.drawable.adbanner);
				aQuery.id(holder.img_ad).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						/**
						 * 将 _Map转为HashMap
						 */
						HashMap<String, String> map = new HashMap<String, String>();
						// Reads the row again at click time, so the click uses whatever the list
						// holds at that index then.
						if (listDataMap != null && listDataMap.size() > 0) {
							CommonProtoBufResult.Map map_o = listDataMap.get(position);
							map = DdUtil.getMapFromBin(map_o);
						} else if (listDataMap2 != null && listDataMap2.size() > 0) {
							map = listDataMap2.get(position);
						}
						DDService.dealListClickFun(mthis, map, tjmap, fromtype, mapid, needNavigation);
					}
				});
			}
		} else {
			setView(holder, map);
		}

		return convertView;
	}

	/**
	 * 显示普通列表项
	 */
	private void setView(ViewHolder holder, final HashMap<String, String> map) {
		// For any non-null map, the row is reset to normal-cell form first, because the reused
		// view may last have shown a banner.
		if (map != null) {
			holder.img_tj.setVisibility(View.GONE);
			holder.rl_main.setVisibility(View.VISIBLE);
			holder.img_ad.setVisibility(View.GONE);
			String imageUrl = map.get("image_small");
			if (!TextUtils.isEmpty(imageUrl)) {
				// A relative name gets the small-image base path. For example, "a.jpg" becomes
				// ".../images/small/a.jpg".
				if (!imageUrl.contains("http:") && !imageUrl.contains("https:")) {
					imageUrl = "http://img.example/city/images/small/" + imageUrl;
				}
				aQuery.id(holder.leftimg).image(imageUrl);
			} else {
				aQuery.id(holder.leftimg).image(R.drawable.none);
			}
			String title = map.get("title");

			String recommend_flag = map.get("recommend_flag");
			// Writes "homeguess" into the shared tjmap while binding. Other values leave the
			// previous value in place.
			if ("0".equals(recommend_flag)) {
				tjmap.put("homeguess", "0");
			} else if ("1".equals(recommend_flag)) {
				tjmap.put("homeguess", "1");
			}

			String img_tag = map.get("img_tag");
			// 有new标签显示新标签，没有new标签根据是否为推荐的商家决定是否显示推荐标签
			if ("new".equals(img_tag)) {
				aQuery.id(holder.img_tj).image(R.drawable.jb_new);
				holder.img_tj.setVisibility(View.VISIBLE);
			} else {
				// Without a "new" tag, the recommend image is shown only for is_top_banner "" or
				// "0". A missing value hides it.
				if ("".equals(map.get("is_top_banner")) || "0".equals(map.get("is_top_banner"))) {
					aQuery.id(holder.img_tj).image(R.drawable.img_tj);
					holder.img_tj.setVisibility(View.VISIBLE);
				} else {
					holder.img_tj.setVisibility(View.GONE);
				}
			}

			if (title != null) {
				// Splits the title at its last "]", or at the last "】" only if there is no "]".
				// For example, "[Shop]Half off" gives 5, so the name is "Shop" and the subtitle is
				// "Half off". A bracket at index 0 or none at all puts the whole title in both
				// fields.
				int slipFlag = title.lastIndexOf("]");
				if (slipFlag < 0) {
					slipFlag = title.lastIndexOf("】");
				}
				if (slipFlag > 0) {
					holder.poiname.setText(title.substring(1, slipFlag));
					// 优惠券子标题
					holder.coupon_subtile.setText(title.substring(slipFlag + 1, title.length()));
				} else {
					holder.poiname.setText(title);
					holder.coupon_subtile.setText(title);
				}
			} else {
				holder.poiname.setText("");
				holder.coupon_subtile.setText("");
			}
			// 显示距离,如果距离为null再显示geographic_info
			if (map.get("distance") != null && map.get("distance").length() > 0 && !"null".equals(map.get("distance"))) {
				// A distance that is empty or the text "null" falls back to geographic_info.
				holder.address.setText(StrUtil.getDistance(map.get("distance")));
			} else {
				holder.address.setText(StrUtil.getStr(map.get("geographic_info")));
			}

			// 显示折扣标签
			holder.cell_right_tag_tv.setText(StrUtil.getStr(map.get("tag")));
			// A sourcetype of "1" whose discount_desc holds "[#####]" after its first character is
			// split into a price and an original price. For example, "A[#####]B" shows "A", and
			// "B" struck through. If the split gives fewer than two parts, such as "A[#####]", the
			// original price is hidden and poiintroduce_3 keeps its earlier text.
			String coupon_sourcetype = map.get("coupon_sourcetype");
			String discount_desc = StrUtil.getStr(map.get("discount_desc"));
			String couponFlag = map.get("coupon_flag");

			// 显示标题和灰色价格
			if ("1".equals(coupon_sourcetype) && discount_desc.indexOf("[#####]") > 0
					&& !TextUtils.isEmpty(discount_desc)) {
				holder.src_price_tag_tv.setVisibility(View.VISIBLE);
				String[] prices = discount_desc.split("\\[#####]");
				if (prices != null && prices.length >= 2) {
					holder.poiintroduce_3.setText(prices[0]);
					holder.poiintroduce_3.setVisibility(View.VISIBLE);
					holder.src_price_tag_tv.setVisibility(View.VISIBLE);
					holder.src_price_tag_tv.setText(prices[1]);
				} else {
					holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
				}
			} else {
				if (!TextUtils.isEmpty(discount_desc)) {
					holder.poiintroduce_3.setText(discount_desc);
					holder.poiintroduce_3.setVisibility(View.VISIBLE);
				} else {
					holder.poiintroduce_3.setVisibility(View.INVISIBLE);
				}
				holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
			}
			// 显示不同样式的券标签
			if ("1".equals(coupon_sourcetype)) {
				// Sourcetypes 1, 2 and 3 overwrite the tag text set from "tag", along with its
				// background and colour. Other values keep the "tag" text.
				holder.cell_right_tag_tv.setText("券");
				holder.cell_right_tag_tv.setBackgroundResource(R.drawable.ticket_tag_bg_ic);
				holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homeorangetag));
			} else if ("2".equals(coupon_sourcetype)) {
				holder.cell_right_tag_tv.setText("活动");
				holder.cell_right_tag_tv.setBackgroundResource(R.drawable.activity_tag_bg_ic);
				holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homegreentag));
			} else if ("3".equals(coupon_sourcetype)) {
				holder.cell_right_tag_tv.setText("资讯");
				holder.cell_right_tag_tv.setBackgroundResource(R.drawable.new_tag_bg_ic);
				holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homebluetag));
			}
			// ORs in strike-through so the paint's other flags stay set.
			holder.src_price_tag_tv.getPaint().setFlags(holder.src_price_tag_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			if (!isOverWriteClick) {
				holder.rootview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets "homeguess" again on click, since binding other rows may have
						// overwritten it in the shared tjmap.
						String clickFlag = map.get("recommend_flag");
						if ("0".equals(clickFlag)) {
							tjmap.put("homeguess", "0");
						} else if ("1".equals(clickFlag)) {
							tjmap.put("homeguess", "1");
						}
						DDService.dealListClickFun(mthis, map, tjmap, fromtype, mapid, needNavigation);
					}
				});
			}
		}
	}

	/**
	 * Holds a row's looked-up views, stored as the row's tag, so reused rows skip findViewById.
	 */
	private class ViewHolder {
		View cell_right_tag_ll;
		ImageView img_tj;
		ImageView img_ad;
		ImageView leftimg;
		ImageView cell_right_tag_image;

		// 新的标签
		ImageView new_coupon_tag_image;
		TextView poiname;

		TextView poiintroduce_3;

		// 灰色的二级价格标签
		TextView src_price_tag_tv;
		// 价格性质标签
		TextView cell_right_tag_tv;
		// 距离
		TextView address;

		// 优惠券亮点子标题
		TextView coupon_subtile;

		TextView main_title_tv;
		TextView sub_title_tv;
		View cell_child_one;
		View cell_child_two;
		// 点击事件
		View rootview;
		View rl_main;

	}

}
