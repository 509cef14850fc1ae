/*
 * Shows a store's special-price (exchange) dishes in a paged list and lets the user choose how
 * many of each to put in the cart. On creation it reads the store id and price figures from the
 * launching Intent, builds the request URL and copies the cart's exchange dishes from DBService
 * into an in-memory list. Server rows arrive through OnGetBin as string maps. The adapter's add
 * and subtract buttons change only the in-memory list, and ordering is allowed only while the
 * limit value is no more than the cart total. The confirm button writes the whole list back to the
 * database, sets result code 123 and finishes; the cancel button finishes without writing.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.PointMenuActivity.Dish;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on inherited state: aq, mthis, list, listView, adapter, url and rs_2 are not declared
 * here. list holds one HashMap<String,String> per server row, and both the adapter and the item
 * click handler index into it.
 */
public class ShopCartSpecialPriceAct extends PageListActivity {
	public static final String TAG = "ShopCartSpecialPriceAct";	
	/**
	 * Store id taken from the "dish_disid" Intent extra. It is used for the request URL, the cart
	 * query, the database rewrite on confirm and the disid of newly added dishes.
	 */
	private String dish_disid;	
	//超值特价
	private ArrayList<Dish> special_dish_list;		
	private boolean bShowImage = true;
	private String exchange_limit_num;
	private String isExchangebuy;
	private String cart_total_price_s;
	private String cart_save_money_s;
	/**
	 * Parsed from the "cart_total_price_s" extra and compared with exchange_limit_num_f in
	 * checkCanBuyOrNot.
	 */
	private float cart_total_price_f;
	private float exchange_limit_num_f;
	/**
	 * Working copy of the cart's exchange dishes, keyed in practice by course_id. Button clicks
	 * edit only this list, and commitNewDish is the single place that persists it.
	 */
	private ArrayList<Dish> exchange_cart_dish_list;	
	private String floatingtitle;
	private TextView special_price_tips_tv;
	
	private ArrayList<Dish> exchange_cart_dish_list_copy;	
	private float cart_save_money_f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before accessData because it sets dish_disid from the Intent, and
		// accessData puts that id into the URL.
		this.setContentView(R.layout.shop_cart_special_price_act_layout);
		initView();
		accessData();
		initShoppingCart(dish_disid);	
		// The base onCreate runs only after the content view, listView, adapter and url have been
		// assigned, so those fields are already set when it runs.
		super.onCreate(savedInstanceState);		
		aq.id(R.id.g_head_top_but_2).visibility(View.VISIBLE).text("").background(R.drawable.special_price_cancel_ic).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without calling commitNewDish, so every in-memory change is discarded and
				// the database cart stays as it was.
				mthis.finish();			
			}
		});	
		
		aq.id(R.id.g_head_top_shop_cart_btn).visibility(View.VISIBLE).background(R.drawable.special_price_confirm_ic).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database is written before the result is set and the activity finishes, so
				// the caller sees the updated cart once it receives result code 123.
				commitNewDish();
				setResult(123, new Intent());
				mthis.finish();				
			}
		});
		aq.id(R.id.img_leftline2).visibility(View.GONE);
	}
	
	private void initView() {
		special_price_tips_tv = (TextView) mthis.findViewById(R.id.special_price_tips_tv);
		((TextView) mthis.findViewById(R.id.g_head_top_tv)).setText("超值特价");
		((TextView) mthis.findViewById(R.id.g_head_top_tv)).setVisibility(View.VISIBLE);
		adapter = new ListAdapter(mthis);
		listView = (ListView) findViewById(R.id.special_dish_menu_list);
		listView.setAdapter(adapter);
		Intent intent = getIntent();
		if (intent != null) {
			dish_disid = intent.getStringExtra("dish_disid");	
			exchange_limit_num = intent.getStringExtra("exchange_limit_num");
			isExchangebuy = intent.getStringExtra("isExchangebuy");
			floatingtitle = intent.getStringExtra("floatingtitle");
			// Both numeric extras must be present and parseable as floats, because Float.valueOf
			// throws on a null or non-numeric string and onCreate would fail.
			exchange_limit_num_f = Float.valueOf(exchange_limit_num);
			cart_total_price_s = intent.getStringExtra("cart_total_price_s");
			cart_save_money_s = intent.getStringExtra("cart_save_money_s");
			cart_total_price_f = Float.valueOf(cart_total_price_s);
			// Shows the "floatingtitle" extra after the "提示: " prefix.
			special_price_tips_tv.setText("提示: " + floatingtitle);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView reports id -1 for header and footer rows. For every other row,
				// getItemId returns the position, so id can be used directly as an index into
				// list.
				if (id != -1) {
					int realPosition = (int) id;					
					HashMap<String,String> map = (HashMap<String,String>) list.get(realPosition);
					Dish ds = new Dish();
					ds.name = map.get("course_name");
					String quondam_price = map.get("ariginal_price");
					String preferential_price = map.get("discnt_price");
					String member_price =  "";
					// Each price is parsed only when its string is non-empty; an empty string
					// leaves the field at its Dish default.
					if(!TextUtils.isEmpty(quondam_price)){
						ds.quondam_price = Float.valueOf(quondam_price);
					}
					if(!TextUtils.isEmpty(preferential_price)){
						ds.preferential_price = Float.valueOf(preferential_price);
					}
					if(!TextUtils.isEmpty(member_price)){
						ds.member_price = Float.valueOf(member_price);
					}			
					// The large image and the sold count come straight from the row map, and the
					// whole map is passed on as well.
					showDishDetailDialog(ds,map.get("course_desc"),map.get("image_large"),map.get("sold_count"),map);
				}
			}
		});	
	}
	
	private void accessData() {
		// Builds the request URL from the configured endpoint plus the store id, e.g. the endpoint
		// followed by "?disid=88".
		url = DdUtil.getUrl(mthis, R.string.get_exchange_course) + "?disid=" + dish_disid;		
	}
	
	private void initShoppingCart(String disid) {
		// The list is cleared and reused rather than replaced, so a repeated call leaves only the
		// rows read in this call.
		if (exchange_cart_dish_list != null) {
			exchange_cart_dish_list.clear();
		} else {
			exchange_cart_dish_list = new ArrayList<Dish>();
		}
		ArrayList<HashMap> cart_cache = DBService.getinstance(mthis).getShoppingCartData(disid);
		if (cart_cache != null) {
			for (HashMap map : cart_cache) {
				// Only rows flagged is_exchange "1" are copied, so ordinary cart dishes never
				// enter this screen's list.
				if (((String) map.get("is_exchange")).equals("1")) {					
					Dish ds = new Dish();												
					ds.disid = (String) map.get("disid");
					ds.url = (String) (map.get("url"));						
					ds.name = (String) map.get("name");
					ds.saveTime = (Double) (map.get("savetime"));
					ds.number = (Integer) (map.get("number"));
					ds.course_id = (String)map.get("course_id");	
					ds.course_type_id = (String)map.get("course_type_id");	
					String quondam_price = (String)map.get("quondam_price");
					String preferential_price = (String)map.get("preferential_price");
					String member_price = (String)map.get("member_price");
					ds.isSpecialPrice = (String)map.get("isSpecialPrice");	
					ds.islimit = (String)map.get("islimit");	
					ds.limitcount = (String)map.get("limitcount");
					ds.sold_count = (String)map.get("sold_count");
					ds.is_exchange = (String)map.get("is_exchange");
					// An empty member price is stored as -1. showDishDetailDialog treats any
					// negative member price as "no member price" and shows the preferential price
					// instead.
					if (TextUtils.isEmpty(member_price)) {
						ds.member_price = -1;
					} else {
						ds.member_price = Float.valueOf(member_price);
					}					
					// Original and preferential prices have no empty check here, so every exchange
					// row in the cart must carry both as numeric strings.
					ds.quondam_price = Float.valueOf(quondam_price);
					ds.preferential_price = Float.valueOf(preferential_price);
					exchange_cart_dish_list.add(ds);
				}
			}
		}
	}
	
	private Dish getDishByCourseId(String course_id) {
		for (Dish dish : exchange_cart_dish_list) {
			// Linear scan that returns the first dish with this course_id, or null if none
			// matches. Callers use null to mean "not in the cart yet".
			if (dish.course_id.equals(course_id)) {
				return dish;
			}
		}
		return null;
	}
	
	private void makeSpecialDishList() {
		special_dish_list = new ArrayList<Dish>();
		Dish dish = new Dish();
		dish.number = 0;
		dish.name = "测试菜品1";
		dish.disid = "123";
		dish.url = "http://img3.shop.example/crm/course/small/2013-05-23/163852781.jpg";
		dish.quondam_price = 10;
		dish.preferential_price = 8;
		dish.member_price = -1;
		dish.course_type_id = "-1";
		dish.course_id = "435434";
		dish.isSpecialPrice = "1";
		dish.islimit = "1";
		dish.limitcount = "1";
		special_dish_list.add(dish);
		
		Dish dish2 = new Dish();
		dish2.number = 0;
		dish2.name = "测试菜品2";
		dish2.disid = "1234";
		dish2.url = "http://img3.shop.example/crm/course/small/2013-05-23/182715747.jpg";
		dish2.quondam_price = 20;
		dish2.preferential_price = 3;
		dish2.member_price = -1;
		dish2.course_type_id = "-1";
		dish2.course_id = "453354";
		dish2.isSpecialPrice = "1";
		dish2.islimit = "1";
		dish2.limitcount = "2";
		special_dish_list.add(dish2);
		
		Dish dish3 = new Dish();
		dish3.number = 0;
		dish3.name = "测试菜品3";
		dish3.disid = "12345";
		dish3.url = "http://img3.shop.example/crm/course/small/2013-05-23/163740747.jpg";
		dish3.quondam_price = 320;
		dish3.preferential_price = 1;
		dish3.member_price = -1;
		dish3.course_type_id = "-1";
		dish3.course_id = "432332";
		dish3.isSpecialPrice = "1";
		dish3.islimit = "1";
		dish3.limitcount = "3";
		special_dish_list.add(dish3);
	}	
	
	private boolean checkCanBuyOrNot() {		
		// Ordering is allowed once the cart total reaches the limit. For example, a limit of 50
		// with a total of 60 returns true, while a total of 49.5 returns false. The total is fixed
		// at creation, so the answer does not change while the screen is open.
		if (exchange_limit_num_f <= cart_total_price_f) {			
			return true;
		} else {
			return false;
		}
	}
	
	private void commitNewDish() {
		// All special-price rows for the store are cleared before the list is written back.
		// Without this step, a dish whose count dropped to zero, and was removed from the list,
		// would stay in the database.
		DBService.getinstance(mthis).clearAllSpecialPriceDish(dish_disid);	
		for (Dish d : exchange_cart_dish_list) {
			// Each remaining dish is written with its current count and with its prices turned
			// back into strings by float concatenation, e.g. 8.0f becomes "8.0".
			DBService.getinstance(mthis).updateShoppingCartData(dish_disid, d.name, d.number, d.url, d.course_id, "", d.quondam_price + "", d.preferential_price + "", "", 1,false,"1",
					d.islimit, d.limitcount, d.sold_count, "1",true);
		}
	}
	
	private Dish addNewDishToList(HashMap<String, String> map) {		
		Dish ds = new Dish();
		// A new dish starts at a count of 1 because it is created only by an add click. Both price
		// keys must hold numeric strings, or Float.valueOf throws.
		ds.number = 1;
		ds.disid = dish_disid;
		ds.name = map.get("course_name");
		ds.url = map.get("image_small");
		ds.quondam_price = Float.valueOf(map.get("ariginal_price"));
		ds.preferential_price = Float.valueOf(map.get("discnt_price"));	
		ds.course_id = map.get("course_id");
		ds.course_type_id = "";
		ds.islimit = map.get("islimit");	
		ds.limitcount = map.get("limitcount");
		ds.sold_count = map.get("sold_count");
		ds.is_exchange = "1";
		// The dish is appended to the shared cart list and returned, so the caller can use it
		// right away.
		exchange_cart_dish_list.add(ds);
		return ds;
	}
	
	private void updateDishShopCart(String course_id, int number) {
		for (int i = 0; i < exchange_cart_dish_list.size(); i++) {
			Dish d = exchange_cart_dish_list.get(i);
			if (d.course_id.equals(course_id)) {
				// A count of zero or below removes the dish instead of storing a non-positive
				// number. This is how subtracting from 1 takes a dish out of the cart.
				if (number <= 0) {
					exchange_cart_dish_list.remove(d);
				} else {
					d.number = number;
				}
				// The loop stops right after the first match, so the indices shifted by remove are
				// never visited.
				break;
			}
		}
	}
	
	@Override
	public void OnGetBin() {
		// Rows are appended to list rather than replacing it, so successive pages add up. The
		// adapter is refreshed only when this response carried rows.
		if (rs_2.getResultListCount() > 0) {
			List<CommonProtoBufResult.Map> list1 = rs_2.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String> map = DdUtil.getMapFromBin(cb);
				list.add(map);
			}
			adapter.notifyDataSetChanged();
		}
		// The base handler runs after the rows have been added to list.
		super.OnGetBin();
	}
	
	public class ListAdapter extends BaseAdapter {
		boolean canClick = true;
		Context context;
		LayoutInflater minflater;
		public ListAdapter(Context context) {
			this.context = context;
			minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position itself is returned as the id; the item click handler depends on this to
			// index list.
			return position;
		}	
		
		private String smallimg;		
		private void updateView(int position, int number, String imagePath) {
			// The row must be on screen, because getChildAt is indexed relative to the first
			// visible position. For example, position 12 with first visible 10 uses child 2, and
			// an off-screen position yields null.
			int visiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - visiblePosition);
			ImageView dish_add_image = (ImageView) view.findViewById(R.id.dish_num_add_image);
			TextView dish_num_display_tv = (TextView) view.findViewById(R.id.dish_num_display_tv);
			ImageView dish_num_sub_image = (ImageView) view.findViewById(R.id.dish_num_sub_image);
			ImageView dish_image = (ImageView) view.findViewById(R.id.dish_thumb_image);
			if (number > 0) {
				dish_num_display_tv.setVisibility(View.VISIBLE);
				dish_num_sub_image.setVisibility(View.VISIBLE);
				dish_num_display_tv.setText(number + "");
				dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic);
			} else {
				dish_num_display_tv.setVisibility(View.INVISIBLE);
				dish_num_sub_image.setVisibility(View.INVISIBLE);
				dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic_2);
			}
			if(bShowImage) {
				ImageOptions options = new ImageOptions();
				options.fileCache = true;
				options.memCache = true;
				// Downloaded images get 7-pixel rounded corners and use both the memory and file
				// caches, with the R.drawable.none bitmap shown while loading.
				options.round = 7;			
				options.preset = BitmapFactory.decodeResource(mthis.getResources(),
						R.drawable.none);
				
				Bitmap bp = aq.id(dish_image).getCachedImage(imagePath);
				// An empty path, or the strings "null" and "-1", means there is no image, so a
				// rounded placeholder is shown. Otherwise a cached bitmap is rounded and shown
				// directly, and only a cache miss starts a download.
				if (TextUtils.isEmpty(imagePath) || "null".equals(imagePath) || "-1".equals(imagePath)) {
					Bitmap bbmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.none);
					aq.id(dish_image).image(
							DdUtil.toRoundCorner(bbmp, 7));

				} else {
					if (bp != null) {
						aq.id(dish_image)
								.image(DdUtil.toRoundCorner(bp, 7));
					} else {
						aq.id(dish_image).image(imagePath,options);
					}
				}
			}
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated. Every field is reset below because a recycled row still shows
			// the previous item's state.
			ListViewHolder listViewHolder = null;
			if(convertView == null){
				convertView = minflater.inflate(R.layout.point_menu_list_item_layout,null);
				listViewHolder = new ListViewHolder();
				listViewHolder.dish_image = (ImageView) convertView.findViewById(R.id.dish_thumb_image);
				listViewHolder.dish_add_image = (ImageView) convertView.findViewById(R.id.dish_num_add_image);
				listViewHolder.dish_original_price_tv = (TextView) convertView.findViewById(R.id.dish_original_price_tv);
				listViewHolder.dish_privilege_price_tv = (TextView) convertView.findViewById(R.id.dish_privilege_price_tv);
				listViewHolder.dish_sell_num_tv = (TextView) convertView.findViewById(R.id.dish_sell_num_tv);		
				listViewHolder.dish_name_tv = (TextView) convertView.findViewById(R.id.dish_name_tv);
				listViewHolder.dish_num_display_tv = (TextView) convertView.findViewById(R.id.dish_num_display_tv);
				listViewHolder.dish_num_sub_image = (ImageView) convertView.findViewById(R.id.dish_num_sub_image);
				listViewHolder.dish_classify_top_tv = (TextView) convertView.findViewById(R.id.dish_classify_top_tv);	
				listViewHolder.buy_limit_tv = (TextView) convertView.findViewById(R.id.buy_limit_tv);
				listViewHolder.dish_add_sub_btn_ll = (LinearLayout) convertView.findViewById(R.id.dish_add_sub_btn_ll);
				convertView.setTag(listViewHolder);
			}
			else {		
				listViewHolder = (ListViewHolder) convertView.getTag();			
			}			
			// The row data comes from list by position; the cart count comes separately from
			// exchange_cart_dish_list, matched by course_id.
			final HashMap<String,String> map = (HashMap<String,String>) list.get(position);
			ImageView dish_image = listViewHolder.dish_image;
			ImageView dish_add_image = listViewHolder.dish_add_image;//加菜按钮
			//然后隐藏分类头
			listViewHolder.dish_classify_top_tv.setVisibility(View.GONE);
			String imgpath = map.get("image_small");
			if(bShowImage) {
				aq.id(dish_image).visible();
				if (imgpath == null || imgpath.length() <= 0 || "null".equals(imgpath) || "-1".equals(imgpath)) {
					dish_image.setImageResource(R.drawable.none);
				} else {
					String smallimg;
					// Only a path containing "http:" or "https:" is used as a full URL. Any other path is
					// prefixed with the small-image base.
					if (imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0) {	
						smallimg = imgpath;
					} else {
						smallimg = "http://timg.shop.example/city/images/small/" + imgpath;
					}				
					aq.id(dish_image).image(smallimg);
				}
			} else {
				aq.id(dish_image).gone();
			}			
			TextView dish_original_price_tv = listViewHolder.dish_original_price_tv;
			TextView dish_privilege_price_tv = listViewHolder.dish_privilege_price_tv;			
			String quondam_price = map.get("ariginal_price");
			String preferential_price = map.get("discnt_price");		
			dish_privilege_price_tv.setText("¥" + preferential_price);			
			dish_original_price_tv.setText("¥" + quondam_price);
			String sold_count = map.get("sold_count");
			TextView dish_sell_num_tv = listViewHolder.dish_sell_num_tv;
			if (TextUtils.isEmpty(sold_count)) {
				dish_sell_num_tv.setVisibility(View.GONE);
			} else {
				dish_sell_num_tv.setVisibility(View.VISIBLE);
				dish_sell_num_tv.setText(sold_count);
			}		
			TextView dish_name_tv = listViewHolder.dish_name_tv;
			TextView dish_num_display_tv = listViewHolder.dish_num_display_tv;
			ImageView dish_num_sub_image = listViewHolder.dish_num_sub_image;
			LinearLayout dish_add_sub_btn_ll = listViewHolder.dish_add_sub_btn_ll;
			final String course_name = map.get("course_name");
			final String course_id = map.get("course_id");	
			final String islimit = map.get("islimit");	
			final String limitcount = map.get("limitcount");			
			// The limit label is shown only when islimit is exactly "1" and limitcount is
			// non-empty. For example, a limitcount of "2" shows "每单限点2份".
			if (!TextUtils.isEmpty(islimit) && islimit.equals("1") && !TextUtils.isEmpty(limitcount)) {
				listViewHolder.buy_limit_tv.setVisibility(View.VISIBLE);
				listViewHolder.buy_limit_tv.setText("每单限点" + limitcount +"份");
			} else {
				listViewHolder.buy_limit_tv.setVisibility(View.GONE);
			}
			dish_name_tv.setText(course_name);			
			// Every click listener is reassigned on each bind. Because notifyDataSetChanged
			// rebinds the visible rows, the handler chosen here always matches the count the row
			// currently shows.
			if (checkCanBuyOrNot()) {
				final Dish current_dish = getDishByCourseId(course_id);
				// A dish that is not in the cart and a dish with a count of 0 both fall to the
				// else branch, which hides the count and the subtract button.
				if (current_dish != null && current_dish.number > 0) {
					dish_num_display_tv.setVisibility(View.VISIBLE);
					dish_num_sub_image.setVisibility(View.VISIBLE);				
					dish_num_display_tv.setText(current_dish.number + "");
					dish_add_image.setBackgroundResource(R.drawable.point_menu_add_btn_enable_bg);	
					//判断是否超过限购数量，若超过，则无法增加
					if (!TextUtils.isEmpty(islimit) && islimit.equals("1") && !TextUtils.isEmpty(limitcount)) {
						// When the count has reached the limit, the add click is given a handler
						// that returns at once, so the count cannot go past limitcount. Example:
						// limitcount "2" with number 2 takes this branch.
						if (Integer.valueOf(limitcount) <= current_dish.number) {
							dish_add_image.setEnabled(true);	
							dish_add_image.setBackgroundResource(R.drawable.title_r_1);	
							dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_unable_add);
							dish_add_image.setOnClickListener(new OnClickListener() {									
								@Override
								public void onClick(View v) {									
									return;	
								}
							});
						} else {
							dish_add_image.setEnabled(true);	
							dish_add_image.setBackgroundResource(R.drawable.title_r_1);	
							dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_add);
							dish_add_image.setOnClickListener(new OnClickListener() {									
								@Override
								public void onClick(View v) {
									// Each click re-checks the buy condition and reads the dish
									// again, because the dish may have been removed or changed
									// since this row was bound.
									synchronized(mthis) {
										if (checkCanBuyOrNot()) {
											Dish new_d = getDishByCourseId(course_id);
											int number = 1;
											//如果为null，需要新创建一个新的菜品，并加入到list
											if (new_d == null) {
												// The first click on a dish not yet in the cart
												// creates it with a count of 1, and the limit check
												// is skipped for that click.
												new_d = addNewDishToList(map);
											} else {
												if (!TextUtils.isEmpty(islimit) && islimit.equals("1") && !TextUtils.isEmpty(limitcount)) {
													// The new count is clamped to the limit. Example:
													// with limitcount "2", a count of 1 becomes 2, and
													// any count already at 2 or more is set to exactly
													// 2.
													if (Integer.valueOf(limitcount) <= new_d.number) {
														number = Integer.valueOf(limitcount);
														updateDishShopCart(course_id, number);														
													} else {
														number = new_d.number + 1;
														updateDishShopCart(course_id, number);														
													}
												} else {
													number = new_d.number + 1;
													updateDishShopCart(course_id, number);													
												}
											}								
											// Rebinding the rows refreshes the shown count and
											// lets getView pick the at-limit handler once the cap
											// is reached.
											notifyDataSetChanged();
										}
									}
								}
							});
						}
					} else {
						dish_add_image.setEnabled(true);
						dish_add_image.setBackgroundResource(R.drawable.title_r_1);	
						dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_add);
						dish_add_image.setOnClickListener(new OnClickListener() {									
							@Override
							public void onClick(View v) {
								synchronized(mthis) {
									if (checkCanBuyOrNot()) {
										Dish new_d = getDishByCourseId(course_id);
										int number = 1;
										//如果为null，需要新创建一个新的菜品，并加入到list
										if (new_d == null) {
											new_d = addNewDishToList(map);
										} else {
											if (!TextUtils.isEmpty(islimit) && islimit.equals("1") && !TextUtils.isEmpty(limitcount)) {
												if (Integer.valueOf(limitcount) <= new_d.number) {
													number = Integer.valueOf(limitcount);
													updateDishShopCart(course_id, number);														
												} else {
													number = new_d.number + 1;
													updateDishShopCart(course_id, number);														
												}
											} else {
												number = new_d.number + 1;
												updateDishShopCart(course_id, number);													
											}
										}								
										notifyDataSetChanged();
									}
								}
							}
						});
					}
					

				} else {
					// This branch binds an add handler with the same create-or-increment logic as
					// above. It is what the first click on an unselected dish runs.
					dish_num_display_tv.setVisibility(View.INVISIBLE);
					dish_num_sub_image.setVisibility(View.INVISIBLE);
					dish_add_image.setEnabled(true);
					dish_add_image.setBackgroundResource(R.drawable.point_menu_add_btn_enable_bg);	
					dish_add_sub_btn_ll.setBackgroundResource(R.drawable.title_r_1);					
					dish_add_image.setOnClickListener(new OnClickListener() {									
						@Override
						public void onClick(View v) {
							synchronized(mthis) {
								if (checkCanBuyOrNot()) {
									Dish new_d = getDishByCourseId(course_id);
									int number = 1;
									//如果为null，需要新创建一个新的菜品，并加入到list
									if (new_d == null) {
										new_d = addNewDishToList(map);
									} else {
										if (!TextUtils.isEmpty(islimit) && islimit.equals("1") && !TextUtils.isEmpty(limitcount)) {
											if (Integer.valueOf(limitcount) <= new_d.number) {
												number = Integer.valueOf(limitcount);
												updateDishShopCart(course_id, number);														
											} else {
												number = new_d.number + 1;
												updateDishShopCart(course_id, number);														
											}
										} else {
											number = new_d.number + 1;
											updateDishShopCart(course_id, number);													
										}
									}								
									notifyDataSetChanged();
								}
							}
						}
					});
				}
				// 减菜按钮：数量减1，减到0时从列表中移除
				dish_num_sub_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						synchronized(mthis) {
							if (checkCanBuyOrNot()) {
								Dish sub_d = getDishByCourseId(course_id);
								int number;
								// If the dish is missing from the list, the count 0 is passed to
								// updateDishShopCart, which finds no match and changes nothing. A
								// count of 1 goes to 0, which removes the dish.
								if (sub_d == null) {
									number = 0;
								} else {
									number = sub_d.number - 1;
								}
								updateDishShopCart(course_id, number);
								notifyDataSetChanged();
							}
						}
					}
				});
			} else {
				//如果不能点单，隐藏数量和减号按钮
				dish_num_display_tv.setVisibility(View.INVISIBLE);
				dish_num_sub_image.setVisibility(View.INVISIBLE);
				dish_add_image.setEnabled(true);
				// When the limit is above the cart total, the add button gets the unable
				// background, and its click changes no count.
				dish_add_image.setBackgroundResource(R.drawable.point_menu_add_btn_unable_bg);
				dish_add_sub_btn_ll.setBackgroundResource(R.drawable.title_r_1);	
				dish_add_image.setOnClickListener(new OnClickListener() {									
					@Override
					public void onClick(View v) {
						if (checkCanBuyOrNot()) {
						} 
					}
				});
			}
			return convertView;
		}	
	}
	
	/**
	 * Caches each row's child views in the row's tag so that getView skips repeated lookups. One
	 * holder belongs to each inflated row view.
	 */
	static class ListViewHolder {
		ImageView dish_add_image;	
		TextView dish_original_price_tv;	
		TextView dish_privilege_price_tv;	
		TextView dish_sell_num_tv;	
		TextView dish_name_tv;	
		ImageView dish_image;
		TextView dish_num_display_tv;
		ImageView dish_num_sub_image;	
		TextView dish_classify_top_tv;
		TextView buy_limit_tv;
		LinearLayout dish_add_sub_btn_ll;
	}	
		
	void showDishDetailDialog(Dish dish, String course_desc, String url,String scale_count,final HashMap<String,String> map) {	
		// The flag is a final holder object so that the image callback's anonymous classes can
		// update it; a plain local boolean could not be reassigned from inside them.
		final ImageFlag flag = new ImageFlag();
		final Dialog dialog = new Dialog(mthis,R.style.dialog_detail);
		dialog.setCanceledOnTouchOutside(true);
		View v = aq.inflate(null, R.layout.exchange_dish_detail_layout, null);
		View cancel = v.findViewById(R.id.cancel);

		aq.id(cancel).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				aq.dismiss(dialog);
			}
		});

		// Touching the cancel view dismisses the dialog at once. The listener returns false, so
		// the touch is not consumed and the click handler still receives it.
		cancel.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				aq.dismiss(dialog);
				return false;
			}

		});
		
		final ImageView bigImage = (ImageView) v.findViewById(R.id.dish_detail_image);
		if(!bShowImage){
			aq.id(v.findViewById(R.id.dish_detail_rl1)).gone();
			aq.id(v.findViewById(R.id.dish_detail_name_tv2)).visible();
			aq.id(v.findViewById(R.id.dish_detail_name_tv2)).text(dish.name);
		}else{
			aq.id(v.findViewById(R.id.dish_detail_rl1)).visible();
			aq.id(v.findViewById(R.id.dish_detail_name_tv2)).gone();		
			aq.id(v.findViewById(R.id.dish_detail_name_tv1)).text(dish.name);
			if(TextUtils.isEmpty(url)){
				flag.bBigImageEnabled = false;
			}else{
				// A bitmap already in the cache is shown directly. On a miss, the image is
				// downloaded, and the callback sets the bitmap and the flag on the UI thread.
				Bitmap bmp = aq.id(R.id.vipcard).getCachedImage(url);
				if(bmp == null){
					aq.id(bigImage).image(url, new BitmapAjaxCallback() {
					                
						@Override
						public BitmapAjaxCallback bitmap(Bitmap bm){									    			    		
							return super.bitmap(bm);	    	
						}
					        
						@Override
						protected void callback(String url, ImageView iv, final Bitmap bm, AjaxStatus status){								    		
							super.callback(url, iv, bm, status);
							mthis.runOnUiThread(new Runnable() {									
								@Override
								public void run() {	
									bigImage.setImageBitmap(bm);
									flag.bBigImageEnabled = true;
								}
							});
						}
					});
					
				}else{
					aq.id(bigImage).image(bmp);
					flag.bBigImageEnabled=true;
				}
			}
		}
		
		aq.id(v.findViewById(R.id.dish_detail_course_desc)).text(course_desc);
		aq.id(v.findViewById(R.id.dish_detail_quondam_price)).text("原价¥" + dish.quondam_price);
		// The preferential price is shown when the member price is negative (the -1 "none" marker)
		// or when the user is not logged in; otherwise the member price is shown.
		if(dish.member_price < 0 || !DdUtil.isUserLogin(mthis)){
			aq.id(v.findViewById(R.id.dish_detail_member_price)).text("优惠价¥" + dish.preferential_price);
		}
		else{
			aq.id(v.findViewById(R.id.dish_detail_member_price)).text("会员价¥" + dish.member_price);
		}
		
		aq.id(v.findViewById(R.id.dish_detail_scale_count)).text(scale_count);
		final TextView quondam_price_tv = (TextView) v.findViewById(R.id.dish_detail_quondam_price);
		// The original price is drawn with a line through it to set it apart from the price shown
		// beneath it.
		quondam_price_tv.getPaint().setStrikeThruText(true);
		final ImageView dish_detail_image_view = (ImageView) v.findViewById(R.id.dish_detail_image);
		
		final String course_id_value = map.get("course_id");
		final String islimit_value = map.get("islimit");
		final String limitcount_value = map.get("limitcount");
		final String sold_count_value = map.get("sold_count");
		// The content view is set only after every field has been filled in, and aq.show then
		// displays the dialog.
		dialog.setContentView(v);
		aq.show(dialog);
	}
	
	/**
	 * Mutable holder that records whether the dialog's large image has been set. It starts false
	 * and becomes true once a cached or downloaded bitmap is shown.
	 */
	public class ImageFlag {
		boolean bBigImageEnabled = false;
	}
}
