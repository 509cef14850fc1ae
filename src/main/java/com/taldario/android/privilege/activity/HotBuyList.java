/*
 * Shows a paged coupon list of one of two kinds, chosen by the "sendtype" intent extra. onCreate
 * reads that extra, builds a base query URL and sets the first page URL, an item-click handler and
 * a row adapter. It then hands control to PageListActivity. OnGetBin appends each fetched page to
 * the shared list and switches between the list, the no-data tip and the network-error view. When
 * the city config allows filtering, a title-bar selector rebuilds url from baseUrl and calls
 * refresh to reload.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.widget.SelectorResultInterface;
import com.taldario.framework.widget.TitleBarSelector;

import java.util.HashMap;

//优惠券
public class HotBuyList extends PageListActivity {

	/**
	 * Query prefix holding page size, city id and coupon type; both the first page URL and every
	 * filtered URL are appended to it.
	 */
	String baseUrl;
	/**
	 * Set from the city's config map; only the exact string "true" enables the title-bar filter
	 * selector.
	 */
	private boolean needFilerFlag = false; // 是否可筛选

	/**
	 * Extra data passed with each item click; the clicked row index is added only when a
	 * "statsearchkey" entry already exists.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();

	/**
	 * Any sendtype other than "1", including a missing extra, falls into the phone-order branch
	 * with coupon_type=4.
	 */
	private void getintentDatas() {
		String sendtype = getIntent().getStringExtra("sendtype");
		CommonProtoBufResult.rs rm = DateConfigure.getDefaultJson(
				DdUtil.getCurrentCityId(mthis), mthis);

		// The first branch asks for coupon types 1 and 2 and reads the "isvoucherscreening" flag;
		// the other branch reads "iscoursescreening".
		if ("1".equals(sendtype)) {
			DdUtil.setTitle(mthis, "超值热购");
			baseUrl = DdUtil.getUrl(mthis, R.string.search_by_category)
					+ "?pagesize=10&g_mapid="
					+ DdUtil.getCurrentCityId(mthis) + "&coupon_type=1,2";
			needFilerFlag = ("true".equals(rm.getInfoMap().get("isvoucherscreening")));
		} else {
			DdUtil.setTitle(mthis, "手机点单");
			baseUrl = DdUtil.getUrl(mthis, R.string.search_by_category)
					+ "?pagesize=10&g_mapid="
					+ DdUtil.getCurrentCityId(mthis) + "&coupon_type=4";
			needFilerFlag = ("true".equals(rm.getInfoMap().get("iscoursescreening")));
		}

	}

	@Override
	public void OnGetBin() {
		super.OnGetBin();

		// With no rows loaded yet, the list stays hidden unless the result holds at least one
		// item, including when rs_2 is null.
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
		}

		// A null result or null result list changes nothing, so any tip or error view keeps its
		// previous visibility.
		if (rs_2 != null && rs_2.getResultListList() != null) {
			if (DdUtil.getResultListFromBin(rs_2).size() > 0) {
				list.addAll(DdUtil.getResultListFromBin(rs_2));
				// The no-data message is set and shown only when the layout contains txt_nodata;
				// otherwise an empty page shows no tip.
				if (findViewById(R.id.txt_nodata) != null) {
					findViewById(R.id.tip_nodata).setVisibility(View.GONE);
				}
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.error_net).setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				if (findViewById(R.id.txt_nodata) != null) {
					((TextView) findViewById(R.id.txt_nodata))
							.setText("抱歉，没有符合条件的券。");
					findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
					findViewById(R.id.error_net).setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * url, listView and adapter are all assigned before super.onCreate runs; moving these steps
	 * after it would run the superclass setup with them unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hotbuy_layout);

		// Must run before the filter check, because it is what sets needFilerFlag and baseUrl.
		getintentDatas();

		if (needFilerFlag) {
			new TitleBarSelector(mthis, true, false,
					new SelectorResultInterface() {

						@Override
						public void successed(String centerType,
								String categoryName, String categoryTail) {

							// Each selection starts again from baseUrl, so earlier filter values
							// are replaced rather than stacked.
							url = baseUrl + "&centertype=" + centerType
									+ "&categoryname=" + categoryName
									+ categoryTail;
							refresh();
						}
					});
		}

		listView = (ListView) findViewById(R.id.list1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Header rows shift adapter positions: with one header, tapping position 3
					// opens list item 2, and tapping the header gives -1, which is ignored.
					int p = position - listView.getHeaderViewsCount();
					if (p >= 0) {
						HashMap<String, String> map = (HashMap<String, String>) list.get(p);

						if (tjmap.get("statsearchkey") != null) {
							// 添加下标
							tjmap.put("statsearchkeyindex", String.valueOf(p));
						}
						DDService.dealListClickFun(mthis, map, tjmap,
								DdUtil.getLocationCityId(mthis));

					}

				} catch (Exception e) {
					// Any failure while handling the tap, such as a row that is not a string map,
					// is printed and the tap is dropped.
					e.printStackTrace();
				}
			}

		});

		adapter = new ListAdapter(this);

		// The first page is requested with empty keyname, categoryname and fromcategory
		// parameters.
		url = baseUrl + "&keyname=" + "&categoryname=" + "&fromcategory=";

		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds each entry of the shared list, a string map, to one coupon row; item ids are just
	 * positions.
	 */
	public class ListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater minflater;

		public ListAdapter(Context context) {
			this.context = context;
			minflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the ViewHolder stored in their tag, so every visible view is set
		 * again on each call to clear values from the previous row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final HashMap<String, String> map = (HashMap<String, String>) list.get(position);
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.discnt_info_list_item,
						null);
				holder = new ViewHolder();
				holder.myLeftImageView = (ImageView) convertView
						.findViewById(R.id.leftimg);
				holder.title = (TextView) convertView.findViewById(R.id.poiname);
				holder.second_title = (TextView) convertView
						.findViewById(R.id.poiintroduce_3);
				holder.third_text = (TextView) convertView
						.findViewById(R.id.clicks);
				holder.four_text = (TextView) convertView
						.findViewById(R.id.address);

				holder.leftimg2 = convertView.findViewById(R.id.leftimg2);
				holder.dianimg = (ImageView) convertView
						.findViewById(R.id.dianimg);

				// Looked up by the same id as third_text, so the price text set later through
				// shiyong replaces the clicks text set above.
				holder.shiyong = (TextView) convertView
						.findViewById(R.id.clicks);

				holder.flower = (ImageView) convertView
						.findViewById(R.id.flower);
				holder.card_list = (ImageView) convertView
						.findViewById(R.id.card_list);
				holder.buy_card = (ImageView) convertView
						.findViewById(R.id.buy_card);
				holder.hot_card = (ImageView) convertView
						.findViewById(R.id.hot_card);

				holder.new_coupon_tag_image = (ImageView) convertView
						.findViewById(R.id.new_coupon_tag_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = map.get("title");

			holder.title.setText(title);

			// Provisional text; replaced by the coupon count further down when coupon_num is
			// positive.
			holder.second_title.setText(title);
			holder.third_text.setText(map.get("clicks"));
			holder.four_text.setText(map.get("address"));

			// When pictures are turned off, the image frame is hidden and no image is loaded.
			if (!DdUtil.showPic(mthis)) {
				holder.leftimg2.setVisibility(View.GONE);
			} else {

				String isleftbig = map.get("sort_type");

				if (isleftbig != null && isleftbig.equals("-1")) {
					// 设置图片框的大小为大图片大小
					holder.myLeftImageView.setBackgroundResource(R.drawable.reviews_images_bg);
				} else {
					holder.myLeftImageView
							.setBackgroundResource(R.drawable.reviews_single_image_bg);
				}

				Object imgurl = map.get("image_small");

				smallimg = "";
				// An image is requested only for a non-empty value other than the text "null", and
				// only if the frame has a background; otherwise a placeholder is shown.
				if (( imgurl != null)
						&& (((String) imgurl).length() > 0) && !("null".equals((String) imgurl))
						&& holder.myLeftImageView.getBackground() != null) {
					// A value containing "http:" or "https:" is used as given; anything else is
					// treated as a file name under the small-image path.
					if (((String) imgurl).indexOf("http:") >= 0
							|| ((String) imgurl).indexOf("https:") >= 0) {
						smallimg = (String) imgurl;
					} else {
						smallimg = "http://images.example/city/images/small/" + imgurl;
					}

					aq.id(holder.myLeftImageView).imageCompress(smallimg);
				} else {
					aq.id(holder.myLeftImageView).image(R.drawable.none);
				}
			}

			String isshowqr = map.get("discount_rate");
			String s = map.get("disisshowqr");
			if (s != null) {
				s.toString();
			}
			String coupon_flag = map.get("coupon_flag");

			// 判断是否为新消息
			ImageView new_coupon_tag_image = (ImageView) convertView
					.findViewById(R.id.new_coupon_tag_image);

			String discount_price = map.get("avg_money");
			String dingcount = map.get("clicks");
			
			holder.shiyong.setVisibility(View.VISIBLE);
			
			// For example, clicks "12" gives the money text followed by "  |  12"; a null or empty
			// count shows the money text alone.
			if (dingcount != null && !dingcount.equals("")) {
				holder.shiyong.setText(StrUtil.getUseMoney(discount_price)
						+ "  |  " + dingcount);
			}else{
				holder.shiyong.setText(StrUtil.getUseMoney(discount_price));
			}

			if ("1".equals(map.get("is_new"))) {
				new_coupon_tag_image.setVisibility(View.VISIBLE);
			} else {
				new_coupon_tag_image.setVisibility(View.GONE);
			}

			String has_activities = map.get("has_activities");
			// Counts the tag icons shown next to the title, and the count is used to size the
			// title's width.
			int tagCount = 0;
			// has_activities takes precedence and shows the green flower; the red flower appears
			// only when activities are absent and has_flocart is "1".
			if ("1".equals(has_activities)) {
				holder.flower.setVisibility(View.VISIBLE);
				holder.flower.setBackgroundResource(R.drawable.flower_g_detail);
				tagCount++;
			} else {
				String has_flocart = map.get("has_flocart");
				if ("1".equals(has_flocart)) {
					holder.flower.setVisibility(View.VISIBLE);
					holder.flower
							.setBackgroundResource(R.drawable.flower_red_detail);
					tagCount++;
				} else {
					holder.flower.setVisibility(View.GONE);
				}
			}

			if ("1".equals(map.get("has_card"))) {
				holder.card_list.setVisibility(View.VISIBLE);
				holder.card_list.setBackgroundResource(R.drawable.card_list);
				tagCount++;
			} else {
				holder.card_list.setVisibility(View.GONE);
			}

			if ("1".equals(coupon_flag) || "2".equals(coupon_flag)
					|| "4".equals(coupon_flag)) {// 团购点单
				holder.buy_card.setVisibility(View.VISIBLE);
				holder.buy_card.setBackgroundResource(R.drawable.buy_card);
				tagCount++;
			} else {
				holder.buy_card.setVisibility(View.GONE);
			}

			String ishot = map.get("is_hot");
			// The hot tag is shown only when fewer than three tags are already visible:
			// activities, card and buy tags together give 3, so is_hot "1" is still hidden.
			if ("1".equals(ishot) && tagCount < 3) {
				holder.hot_card.setVisibility(View.VISIBLE);
				tagCount++;
			} else {
				holder.hot_card.setVisibility(View.GONE);
			}
			densityUtil.setTextViewWidth(mthis, tagCount, holder.title, title,
					false);

			// A missing or non-numeric coupon_num makes parseInt throw; the value stays 0, so the
			// title text is kept. A value of "3" shows "3种优惠".
			int coupon_num = 0;
			try {
				coupon_num = Integer.parseInt(map.get("coupon_num"));
			} catch (NumberFormatException ex) {
			}
			if (coupon_num > 0) {
				holder.second_title.setText(coupon_num + "种优惠");
			}
			return convertView;
		}

		private String smallimg;
	}

	/**
	 * Caches one row's child views so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView myLeftImageView;

		TextView title, second_title, third_text, four_text;
		View leftimg2;
		ImageView dianimg;
		ImageView flower;
		ImageView card_list;
		ImageView buy_card;
		ImageView hot_card;
		TextView shiyong;

		ImageView new_coupon_tag_image;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only delegates; the filter callback calls it after replacing url so that the list reloads
	 * with the new query.
	 */
	@Override
	public void refresh() {
		super.refresh();
	}

}
