/*
 * Shows a merchant's dish menu as a sectioned list with pinned headers, next to a column of
 * category entries, and keeps a per-merchant shopping cart that DBService persists. Setup runs
 * from onCreate through init: intent extras are read, the saved cart is loaded into
 * cart_dish_list, views and the request url are prepared, and the inherited loading code later
 * hands the response to OnGetBin. OnGetBin builds the category column, the row list, the sections
 * and the map between list positions and rows. Plus and minus taps in SectionListAdapter change
 * cart_dish_list and the database row, regroup the cart through sortDishList, update the category
 * counts and refresh the bottom cart bar, with a flying-image animation when images are shown.
 * Running totals live in curTotalPrice, curSaveMoney and shop_cart_total, and the bar's animation
 * listeners keep shop_cart_state in step so handlers know whether the bar is shown, hidden or
 * moving.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.taldario.android.anim.AnimatorPath;
import com.taldario.android.anim.PathEvaluator;
import com.taldario.android.anim.PathPoint;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.CommonPinnedHeaderListView;
import com.taldario.android.widget.PageListActivity;
import com.taldario.android.widget.SectionedBaseAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.entity.CommonProtoBufResult.Map;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.weibo.ShareFriendsDinner;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/***
 * 点菜版菜单
 * 
 * @ClassName PointMenuActivity
 */

public class PointMenuActivity extends PageListActivity implements
		OnTouchListener {

	/**
	 * Log tag; the detail dialog's add handler logs the new quantity and the purchase limit under
	 * it.
	 */
	public static final String TAG = "PointMenuActivity";

	/**
	 * Request code for the cart screen opened from the cart icon; onActivityResult matches it to
	 * either rebuild this page or resync the cart from the database.
	 */
	public static final int SHOPPING_CART_REQUEST_CODE = 18975;

	/**
	 * Static handle to the registered page. onCreate sets it when it is empty, and onDestroy and
	 * onActivityResult clear it when it still points at this instance, so a newer page that
	 * registered itself is not dropped by an older one.
	 */
	private static PointMenuActivity pma;

	/**
	 * Finishes the registered page and forgets it, and does nothing when no page is registered.
	 * Because it is static, other screens can close the menu without holding a reference to it.
	 */
	public static void finishSelf(){
		if (pma!=null) {
			pma.finish();
			pma = null;
		}
	}



	/**
	 * The view animations are loaded in initAnimations, which attaches the listener fields
	 * declared below; those listeners must already exist when it runs, which is why init calls
	 * initAnimListeners first.
	 */
	private Animation shopping_cart_image_anim;// 购物车图片图片动画

	private Animation cw_silde_menu_anim;// 顺时针旋转动画

	private Animation ccw_silde_menu_anim;// 逆时针旋转动画

	/**
	 * Slide the bottom cart bar in and out; their listeners move shop_cart_state through
	 * SHOP_CART_SCROLL to SHOP_CART_SHOW or SHOP_CART_HIDE, and handlers check that state before
	 * starting them again.
	 */
	private Animation show_shop_cart_anim;// 显示购物车子控件的动画

	private Animation hide_shop_cart_anim;// 隐藏购物车子控件的动画

	/**
	 * Loaded from the same resources as the bar animations but as separate instances, so they
	 * carry their own listeners, which track shop_cart_list_state and the shadow layer instead of
	 * the bar state.
	 */
	private Animation show_shop_cart_list_anim;// 显示购物车列表动画

	private Animation hide_shop_cart_list_anim;// 隐藏购物车列表动画

	private Animation.AnimationListener shopping_cart_image_anim_listener;// 动画监听器

	private Animation.AnimationListener cw_silde_menu_anim_listener;// 动画监听器

	private Animation.AnimationListener ccw_silde_menu_anim_listener;

	private Animation.AnimationListener show_shop_cart_anim_listener;

	private Animation.AnimationListener hide_shop_cart_anim_listener;

	private Animation.AnimationListener show_shop_cart_list_anim_listener;

	private Animation.AnimationListener hide_shop_cart_list_anim_listener;

	/**
	 * Bar labels, rewritten by refreshShoppingCart and refreshGroupShoppingCart from fresh sums
	 * and by refreshCart from the running figures.
	 */
	private TextView cart_save_money_tv;// 节省金额

	private TextView cart_total_price_tv;// 总计金额

	private TextView cart_detail_tv;// 点菜详情

	@Deprecated
	private String merchant_name;

	/**
	 * Delivery details from the launching intent; this page does not read them itself but forwards
	 * them unchanged to the cart screen.
	 */
	private String is_takeout;

	private String shipping_fee;

	private String takeout_least_money;

	private String delivery_time_scope;

	private Button shoping_cart_goto_pay_btn;

	private Button silde_menu_btn;

	/**
	 * Overlay image that doShopCartPushAnim and doShopCartPopAnim fill with the tapped thumbnail
	 * and fly toward or away from the cart icon.
	 */
	private ImageView pointmenu_image;

	/**
	 * Second overlay image, flown by doShopCartPushAnim2 when a dish is added from the detail
	 * dialog.
	 */
	private ImageView pointmenu_image2;

	private ImageView shopping_cart_image;

	private RelativeLayout shoping_cart_image_rl;

	private RelativeLayout shoping_cart_image_rll;

	private RelativeLayout shop_cart_menu_rl;

	private RelativeLayout shadow_rl;

	private RelativeLayout shopping_cart_bottombar;

	/**
	 * Screen density used to turn dp sizes into pixels for the category entries and the list
	 * footer padding.
	 */
	private float density;

	/**
	 * Holds the grouped cart list; sortDishList and clearGroupDishList hand it the rebuilt list,
	 * and the group total and summary methods read it back.
	 */
	private GroupDishAdapter groupDishAdapter;

	/**
	 * Current category as named by the server's current_course_type; DishMenuAdapter colours it
	 * and compares against it on taps.
	 */
	DishKind curDishKind;

	/**
	 * States of the right-hand slide menu; silde_menu_state starts at 1, which is SLIDE_MENU_HIDE.
	 */
	public static final int SLIDE_MENU_SHOW = 0;

	public static final int SLIDE_MENU_HIDE = 1;

	public static final int SLIDE_MENU_SCROLL = 2;

	private int silde_menu_state = 1;

	/**
	 * States of the bottom cart bar; shop_cart_state starts at 1, SHOP_CART_HIDE, so the first add
	 * of a session slides the bar in.
	 */
	public static final int SHOP_CART_SHOW = 0;

	public static final int SHOP_CART_HIDE = 1;

	public static final int SHOP_CART_SCROLL = 2;

	/**
	 * States of the cart list panel, kept in shop_cart_list_state and checked by onKeyDown to
	 * decide whether Back closes the panel.
	 */
	public static final int SHOP_CART_LIST_SHOW = 0;

	public static final int SHOP_CART_LIST_HIDE = 1;

	public static final int SHOP_CART_LIST_SCROLL = 2;

	private int shop_cart_state = 1;

	/**
	 * Recreated for every flight animation, so it refers to the most recent flight.
	 */
	AnimatorSet animSet;

	/**
	 * Proxy over whichever overlay image is flying; setButtonLoc moves it, and the flight methods
	 * reset it before wrapping the next image, so it has to be non-null before the first flight,
	 * which initViews ensures.
	 */
	AnimatorProxy mButtonProxy;

	private int shop_cart_list_state = 1;

	private int screenWidth;

	private int screenHeight;

	private int status_bar_height;

	PathEvaluator mEvaluator = new PathEvaluator();

	/**
	 * Cleared after the first response that has rows, so the bar's entrance animation plays once
	 * per page.
	 */
	boolean isFirstIn = true;

	/**
	 * Set true at the end of OnGetBin and false when DishMenuAdapter switches category.
	 */
	boolean bSlideBtnClickable = false;

	/**
	 * Merchant id from the disid extra; keys the cart rows in DBService and is sent as disid or
	 * cid in requests.
	 */
	String dish_disid;

	String gold_limit;

	String gold_rate;

	String gold_coupon_name;

	/**
	 * Pixel offset subtracted from the tapped image's y position when a flight starts, in px not
	 * dp.
	 */
	private int listItemHeight = 100;

	/**
	 * Server flag is_show_image; when false, thumbnails are hidden and add or remove taps update
	 * the cart without flight animations.
	 */
	boolean bShowImage = true;

	boolean bHideSlideMenuList = false;

	private LinearLayout dishListFootView;

	private LinearLayout footView;

	private TextView dishListFootTv;

	/**
	 * Categories from the latest response in server order; OnGetBin replaces the list and
	 * initDishClassify also stores it in DBService.dish_kind_list.
	 */
	ArrayList<DishKind> dish_kind_list;

	/**
	 * Running bar figures; refreshShoppingCart recomputes them from the cart, while refreshCart
	 * moves them by one portion at a time.
	 */
	float curTotalPrice;

	/**
	 * Cart total without exchange dishes, compared with exchange_limit_num_f by canExchange after
	 * removals.
	 */
	float curTotalPriceExceptExchange;

	float curSaveMoney;

	/**
	 * In-memory cart with one Dish per entry; filled from DBService by initShoppingCart and edited
	 * by the list and dialog handlers.
	 */
	ArrayList<Dish> cart_dish_list;
	
	/**
	 * Scratch values overwritten by every getFloatValue call; they hold no state between calls.
	 */
	private BigDecimal preDecimal;

	private BigDecimal nextDecimal;

	/**
	 * Number of rows in the last category of the latest response; updateDishListFooterView uses it
	 * to size the list footer.
	 */
	private int lastDishKindNumber;
	
	private LinearLayout dish_classify_ll;
	
	private ScrollView dish_classify_sv;
	
	/**是否忽略列表滚动时菜品分类滚动视图**/
	boolean bIgnoreDishKindScrollView;
	
	/**
	 * Id of the highlighted category entry; initDishClassify sets it to the first category and
	 * setDishCurClassify moves it.
	 */
	String curClassifyId;
	
	/**
	 * Minimum non-exchange total that keeps exchange dishes; parsed from exchange_limit_num and
	 * left at its previous value, initially 0, when parsing fails.
	 */
	private float exchange_limit_num_f;
	
	private String exchange_limit_num;
	
	private String isExchangebuy;
	
	private String floatingtitle;

	/**
	 * Extra tracking parameters; DDService.addTj appends them to the request url, and they are
	 * forwarded to the cart screen.
	 */
	HashMap<String, String> tjmap;

	int curDishPos;

	/**
	 * Timestamps for the logStartTime and logEndTime helpers.
	 */
	long startTime;

	long endTime;

	@Deprecated
	private Object AsyncObject = new Object();
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// The layout is set before init so the findViewById calls inside init find their views;
		// init calls super.onCreate itself once the url, list view and adapter are in place.
		setContentView(R.layout.point_menu_layout);
		// A missing extra becomes an empty map, so addTj and the cart intent receive a non-null
		// map.
		tjmap = (HashMap<String, String>) getIntent()
				.getSerializableExtra("tjmap");
		if (tjmap == null) {
			tjmap = new HashMap<String, String>();
		}

		// Density is read here as well as in initViews; both reads give the same value.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		init(savedInstanceState);
		// Snapshot of buy permission at creation; onActivityResult compares it with the value
		// after the cart screen returns.
		canBuyBefore = DdUtil.canBuy(mthis);
		 // Registers this instance for finishSelf unless another page is already registered.
		 if (pma==null) {
			 pma = this;
		 }
	}

	/**
	 * Cart grouped by category, rebuilt by sortDishList; the category count labels read its top
	 * rows.
	 */
	ArrayList<GroupDish> cart_group_dish_list;

	/**
	 * Reads the extras, loads the cart, builds views, sets the request url, prepares the
	 * animations, runs the base setup and finally adds the share button to the title bar.
	 */
	void init(Bundle savedInstanceState) {
		Intent data = getIntent();
		if (data != null) {
		
			dish_disid = data.getStringExtra("disid");
			gold_limit = data.getStringExtra("gold_limit");
			gold_coupon_name = data.getStringExtra("coupon_name");
			gold_rate = data.getStringExtra("gold_rate");
			is_takeout = data.getStringExtra("is_takeout");
			shipping_fee = data.getStringExtra("shipping_fee");
			takeout_least_money = data.getStringExtra("takeout_least_money");
			delivery_time_scope = data.getStringExtra("delivery_time_scope");
			
		} else {
			finish();
		}

		// The cart is read from the database before the view setup and the menu request below.
		Thread thread = new Thread() {
			@Override
			public void run() {
				initShoppingCart(dish_disid);
				super.run();
			}
		};
		// run is called directly rather than start, so initShoppingCart executes on this thread
		// and cart_dish_list is filled before initViews, accessData and the click handlers can
		// touch it.
		thread.run();
		initViews();
		accessData();
		// Listeners are created before initAnimations attaches them; in the reverse order the
		// animations would keep null listeners and the bar and list states would stop updating.
		initAnimListeners();
		initAnimations();
		super.onCreate(savedInstanceState);
		
		// Header button that asks the server for shareable text built from the current cart;
		// DdUtil.CheckNetwork is passed true and gates the request.
		aq.id(R.id.g_head_top_tv2).visible().text("一起点").clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DdUtil.CheckNetwork(mthis, true)) {
					getShareDinnerFromBin();
				}
			}
		});		
		// The separator next to the share button is made visible together with it.
		aq.id(R.id.img_leftline2).visible();
		cutTitle();
	}
	
	private void cutTitle() {
		 if (!TextUtils.isEmpty(gold_coupon_name)) {
		}
	}

	/**
	 * 一起点分享的
	 */
	private void getShareDinnerFromBin() {
		// Requests share text for the cart. course_ids lists non-exchange dishes as
		// course_id::number joined by commas; for example ids 11 with 2 portions and 15 with 1
		// give 11::2,15::1 once the trailing comma is deleted.
		final ProgressDialog progressDialog = new ProgressDialog(mthis);
		progressDialog.setMessage("载入中....");
		progressDialog.show();
		// The progress dialog cannot be cancelled by the user; both the finish and the error
		// callback dismiss it.
		progressDialog.setCancelable(false);

		StringBuffer menu_url = new StringBuffer();
		String userId = DdUtil.getUserId(mthis);
		String coupouId = dish_disid;
		String defaultCourse_ids = "0";

		StringBuffer courseIdsSb = new StringBuffer();

		for (Dish dish : cart_dish_list) {
			if (!dish.isExchange()) {
				courseIdsSb.append(dish.course_id).append("::")
						.append(dish.number).append(",");
			}
		}

		// A cart holding exchange dishes alone leaves courseIdsSb empty, so that case sends the
		// default id list 0, the same as an empty cart.
		if (cart_dish_list.size() > 0 && courseIdsSb.length() > 0) {
			menu_url.append(DdUtil.getUrl(mthis, R.string.sharing_corse))
					.append("?course_ids=")
					.append(courseIdsSb.deleteCharAt(
							courseIdsSb.lastIndexOf(",")).toString())
					.append("&userid=").append(userId).append("&cid=")
					.append(coupouId);
		} else {
			menu_url.append(DdUtil.getUrl(mthis, R.string.sharing_corse))
					.append("?course_ids=").append(defaultCourse_ids)
					.append("&userid=").append(userId).append("&cid=")
					.append(coupouId);
		}

		DdUtil.getBin(mthis, menu_url.toString(),
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {

						// The dismiss is guarded so a finishing activity or an already closed
						// dialog is not touched.
						if (!mthis.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (bin != null) {
							String flag = bin.getInfoMap().get("flag");
							// Flag 1 opens the share dialog with the returned content; another
							// flag shows the server's reason. A null result closes the progress
							// dialog and nothing else.
							if ("1".equals(flag)) {
								String content = bin.getInfoMap().get("content");
								shareMenuToFriends(mthis, "", content);
							}else {
								DdUtil.showTip(mthis,bin.getInfoMap().get("reason"));
							}
						}
					}

					@Override
					public void onGetBinError(String errorMsg) {
						// On error the progress dialog closes with no message of its own.
						if (!mthis.isFinishing() && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onGet(int bChanged) {
					}
				});
	}
	
	@Override
	public void onDestroy() {
		// The static handle is cleared only if it still refers to this instance, so a newer
		// registered page keeps its slot.
		if (pma == this) {
			pma = null;
		}
		super.onDestroy();
	}

	private boolean canBuyBefore = false;
	
	private boolean canBuyAfter = false;
	
	/**
	 * After the cart screen returns, a change from cannot-buy to can-buy closes this page and
	 * starts a fresh one with the merchant id and the gold and coupon extras, so the menu is
	 * fetched again. Otherwise the cart is re-read from the database and the list, groups, bar,
	 * category counts and bar visibility are brought back in line.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SHOPPING_CART_REQUEST_CODE:
			// Buy permission is read again here, after the user may have changed it on the cart
			// screen.
			canBuyAfter = DdUtil.canBuy(mthis);
			
			if (!canBuyBefore && canBuyAfter) {
				//重新加载
				finish();//关闭本页面 再刷新
				// The static handle is cleared before the new page starts, so its onCreate finds
				// the slot empty and registers itself.
				if (pma == this) {
					pma = null;// the page started below registers itself
				}
				Intent intent = new Intent(mthis,PointMenuActivity.class);
				intent.putExtra("disid", dish_disid);
				intent.putExtra("gold_limit", gold_limit);
				intent.putExtra("coupon_name", gold_coupon_name);
				intent.putExtra("gold_rate", gold_rate);
				startActivity(intent);
				
			}else {
					
				// The cart screen may have changed quantities in the database, so the in-memory
				// cart is rebuilt from there before regrouping and repainting.
				initShoppingCart(dish_disid);
				// Rows are rebound first so their quantity controls match the reloaded cart, then
				// the groups, totals and category counts follow.
				adapter.notifyDataSetChanged();
				sortDishList(false);
				refreshShoppingCart();
				setDishClassifyTvNo(true);
				hideBottomBarMenu();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		// Inherited loading flags: show loading on refresh and skip caching of the menu response.
		isRefreshNeedLoading = true;
		needcache = false;
		// Raw screen size in pixels; the flight end points and the category column scroll checks
		// depend on it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		// Falls back to 0 when the reflective lookup fails, which makes setDishCurClassify treat
		// the status bar as absent.
		status_bar_height = getStatusBarHeight(this);

		DdUtil.setTitle(mthis, "菜单");
		dish_classify_ll = (LinearLayout) findViewById(R.id.dish_classify_ll);
		dish_classify_sv = (ScrollView) findViewById(R.id.dish_classify_sv);
		silde_menu_btn = (Button) findViewById(R.id.g_head_top_but);
		pointmenu_image = (ImageView) findViewById(R.id.pointmenu_image);
		pointmenu_image2 = (ImageView) findViewById(R.id.pointmenu_image_2);
		shopping_cart_bottombar = (RelativeLayout) findViewById(R.id.shopping_cart_bottombar);
		shopping_cart_image = (ImageView) findViewById(R.id.shoping_cart_image);
		cart_total_price_tv = (TextView) findViewById(R.id.cart_total_price_tv);
		cart_save_money_tv = (TextView) findViewById(R.id.cart_save_money_tv);
		cart_detail_tv = (TextView) findViewById(R.id.cart_detail_tv);

		groupDishAdapter = new GroupDishAdapter(mthis);
		shoping_cart_image_rl = (RelativeLayout) findViewById(R.id.shoping_cart_image_rl);
		// Opens the cart screen with the merchant extras, the tracking map and the totals as
		// strings, or shows a toast when shop_cart_total is 0 or less. shop_cart_total is
		// recomputed by refreshShoppingCart and moved by refreshCart.
		shoping_cart_image_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shop_cart_total <= 0) {
					Toast.makeText(mthis, "你还没有选择菜品", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(mthis, ShoppingCartAct.class);
					intent.putExtra("dish_disid", dish_disid);
					intent.putExtra("gold_limit", gold_limit);
					intent.putExtra("coupon_name", gold_coupon_name);
					intent.putExtra("gold_rate", gold_rate);
					intent.putExtra("is_takeout", is_takeout);
					intent.putExtra("shipping_fee", shipping_fee);
					intent.putExtra("takeout_least_money", takeout_least_money);
					intent.putExtra("delivery_time_scope", delivery_time_scope);
					intent.putExtra("tjmap", tjmap);
					// Totals are summed again from cart_dish_list here rather than taken from the
					// running bar figures.
					intent.putExtra("cart_total_price", new StringBuilder()
							.append(getCartTotalPrice()).toString());
					intent.putExtra("cart_save_money", new StringBuilder()
							.append(getCartSavePrice()).toString());
					
					// The exchange settings come from the last response's info map and are null
					// before it arrives.
					intent.putExtra("exchange_limit_num", exchange_limit_num);
					intent.putExtra("isExchangebuy", isExchangebuy);
					intent.putExtra("floatingtitle", floatingtitle);
					startActivityForResult(intent, SHOPPING_CART_REQUEST_CODE);
				}
			}
		});

		// listView and adapter are inherited fields; SectionListAdapter becomes the adapter the
		// base class and onActivityResult notify.
		listView = (CommonPinnedHeaderListView) findViewById(R.id.dish_menu_list);
		footView = (LinearLayout) findViewById(R.id.footview);
		adapter = new SectionListAdapter(mthis);
		dishListFootView = (LinearLayout) LayoutInflater.from(mthis).inflate(
				R.layout.point_menu_list_footer_layout, null);
		dishListFootTv = (TextView) dishListFootView
				.findViewById(R.id.point_menu_list_footer_tv);
		// The footer is added before setAdapter, the order that older ListView versions require
		// for footers.
		listView.addFooterView(dishListFootView);
		listView.setAdapter(adapter);
		// A touch marks the following scroll as user-driven, so myOnScroll moves the category
		// highlight; returning false leaves the touch for the list to handle.
		listView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bIgnoreDishKindScrollView = true;
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					int arg2, long arg3) {
				// Row taps take the activity lock that the plus and minus handlers also take. The
				// id is the row's index in the inherited list, because
				// SectionListAdapter.getItemId returns getRealPosition; an id of -1 is skipped.
				synchronized (mthis) {
					if (arg3 != -1) {
						bIgnoreDishKindScrollView = false;
						int realPosition = (int) arg3;
						// The row map holds the server's strings, so prices arrive as text and are
						// parsed below.
						final HashMap<String, String> map = (HashMap<String, String>) list
								.get(realPosition);
						// 当前用户点击的菜品信息
						final Dish curDish = new Dish();
						curDish.name = map.get("course_name");
						final String quondam_price = map.get("quondam_price");
						final String preferential_price = map
								.get("preferential_price");
						final String member_price = map.get("member_price");
						// Prices are parsed only when present; absent ones keep the Dish defaults
						// of 10, 8 and -1, and -1 makes the dialog show the preferential price.
						if (!TextUtils.isEmpty(quondam_price)) {
							curDish.quondam_price = Float.valueOf(quondam_price);
						}

						if (!TextUtils.isEmpty(preferential_price)) {
							curDish.preferential_price = Float
									.valueOf(preferential_price);
						}

						if (!TextUtils.isEmpty(member_price)) {
							curDish.member_price = Float.valueOf(member_price);
						}
						final String course_desc = map.get("course_desc");
						final String url = map.get("image_large");
						final String scale_count = map.get("sold_count");
						// The detail dialog gets the raw row map as well, for limit checks and for
						// adding the dish.
						showDishDetailDialog(curDish, course_desc, url,
								scale_count, map);
					}
				}
			}
		});

	

		// Initial wrap so the first flight's reset call has a proxy to reset.
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image);
	}

	/**
	 * Moves the category highlight while the user scrolls: the first visible list position is
	 * mapped to its row index, the row's course_type_id picks the category, and needSetPos is
	 * false so the list is not scrolled again. Scrolls started by code are ignored because the
	 * flag is false then.
	 */
	@Override
	protected void myOnScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (bIgnoreDishKindScrollView) {
			if (firstVisibleItem >=0) {
				// Header positions map to the row after them; -1 comes back for the very first
				// header and is skipped.
				int real_pos = getRealPos(firstVisibleItem);
				if (real_pos!=-1) {
					String classify_id = (String) ((HashMap) list.get(real_pos)).get("course_type_id");
					DishKind dk = getDishClassifyById(classify_id);
					setDishCurClassify(classify_id,false,dk);
					curFirstRealPos = real_pos;
				}
			}
		}
	}

	/**
	 * 获取显示位置
	 * @param realPos
	 * @return
	 */
	int getResversePos(int realPos){
		for (Real_index ri : real_index_list) {
			if (realPos==ri.real_pos) {
				return ri.cur_pos;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * 获取正确实际位置
	 * @param curPos
	 * @return
	 */
	int getRealPos(int curPos){
		for (Real_index ri : real_index_list) {
			if (curPos==ri.cur_pos) {
				return ri.real_pos;
			}
		}
		if (curPos>0) {
			for (Real_index ri : real_index_list) {
				if (curPos+1==ri.cur_pos) {
					return ri.real_pos;
				}
			}
		}
		
		return -1;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void accessData() {
		// The empty-data view is turned off before the first request url is set; the base class
		// performs the request.
		needshownodata = false;
		// The full menu form of the url is used, without a category filter.
		reloadUrl(true,"");
	}

	@Override
	public void refresh() {
		reloadUrl(true,"");
		dish_classify_ll.removeAllViews();
		list.clear();
		dishSectionList.clear();
		super.refresh();
		initShoppingCart(dish_disid);
		refreshShoppingCart();
		setDishClassifyTvNo(true);
		hideBottomBarMenu();
	}

	/**
	 * 请求url参数 bRequestDishMenu == true 请求菜品分类列表
	 * 
	 * @param bRequestDishMenu
	 */
	private void reloadUrl(boolean bRequestDishMenu, String course_type_id) {
		String userid = DdUtil.getUserId(mthis);
		if (bRequestDishMenu) {
			if (userid.equals("-1")) {
				this.url = DdUtil.getUrl(mthis, R.string.menu_buy_ticket_select)
						+ "?disid=" + dish_disid;
			} else {
				this.url = DdUtil.getUrl(mthis, R.string.menu_buy_ticket_select)
						+ "?disid=" + dish_disid + "&userid=" + userid;
			}
		} else {
			if (userid.equals("-1")) {
				this.url = DdUtil.getUrl(mthis, R.string.menu_buy_ticket_select)
						+ "?disid=" + dish_disid + "&course_type_id="
						+ course_type_id + "&pagesize=1000";
			} else {
				this.url = DdUtil.getUrl(mthis, R.string.menu_buy_ticket_select)
						+ "?disid=" + dish_disid + "&userid=" + userid
						+ "&course_type_id=" + course_type_id + "&pagesize="
						+ 1000;
			}
		}
		// addTj runs after the url is built, so the tracking parameters follow the menu
		// parameters.
		this.url = DDService.addTj(this.url, tjmap);
	}

	/**
	 * Loads the view animations and attaches the listeners created by initAnimListeners; the cart
	 * list pair reuses the bar's animation resources as separate instances.
	 */
	private void initAnimations() {
		cw_silde_menu_anim = AnimationUtils.loadAnimation(this,
				R.anim.cw_silde_menu_anim);
		ccw_silde_menu_anim = AnimationUtils.loadAnimation(this,
				R.anim.ccw_silde_menu_anim);
		cw_silde_menu_anim.setAnimationListener(cw_silde_menu_anim_listener);
		ccw_silde_menu_anim.setAnimationListener(ccw_silde_menu_anim_listener);

		show_shop_cart_anim = AnimationUtils.loadAnimation(this,
				R.anim.show_shop_cart_anim);
		hide_shop_cart_anim = AnimationUtils.loadAnimation(this,
				R.anim.hide_shop_cart_anim);
		show_shop_cart_anim.setAnimationListener(show_shop_cart_anim_listener);
		hide_shop_cart_anim.setAnimationListener(hide_shop_cart_anim_listener);

		shopping_cart_image_anim = AnimationUtils.loadAnimation(this,
				R.anim.shopping_cart_image_anim);
		shopping_cart_image_anim
				.setAnimationListener(shopping_cart_image_anim_listener);

		show_shop_cart_list_anim = AnimationUtils.loadAnimation(this,
				R.anim.show_shop_cart_anim);
		hide_shop_cart_list_anim = AnimationUtils.loadAnimation(this,
				R.anim.hide_shop_cart_anim);
		show_shop_cart_list_anim
				.setAnimationListener(show_shop_cart_list_anim_listener);
		hide_shop_cart_list_anim
				.setAnimationListener(hide_shop_cart_list_anim_listener);

	}

	/**
	 * Rebuilds cart_dish_list from the database for one merchant, reusing the list object when it
	 * exists. Rows with quantity 0 are cleared in the database first, so they do not come back. An
	 * empty member price becomes -1, the value the price code treats as no member price.
	 */
	private void initShoppingCart(String disid) {
		if (cart_dish_list != null) {
			cart_dish_list.clear();
		} else {
			cart_dish_list = new ArrayList<Dish>();
		}
		// 清空数量为0的菜品
		DBService.getinstance(mthis).clearZeroNumberDishFromCart();
		// 读取本地数据库信息

		ArrayList<HashMap> cart_cache = DBService.getinstance(mthis)
				.getShoppingCartData(disid);
		// A null result from DBService leaves the cart empty.
		if (cart_cache != null) {

			for (HashMap map : cart_cache) {
				Dish dish = new Dish();
				dish.disid = (String) map.get("disid");
				dish.url = (String) map.get("url");
				dish.name = (String) map.get("name");
				// The casts expect savetime as a Double and number as an Integer in the maps
				// DBService returns.
				dish.saveTime = (Double) map.get("savetime");
				dish.number = (Integer) map.get("number");
				dish.course_id = (String) map.get("course_id");
				dish.course_type_id = (String) map.get("course_type_id");
				String quondam_price = (String) map.get("quondam_price");
				String preferential_price = (String) map
						.get("preferential_price");
				String member_price = (String) map.get("member_price");
				dish.isSpecialPrice = (String) map.get("isSpecialPrice");
				dish.islimit = (String) map.get("islimit");
				dish.limitcount = (String) map.get("limitcount");
				dish.sold_count = (String) map.get("sold_count");
				dish.is_exchange = (String) map.get("is_exchange");
				if (TextUtils.isEmpty(member_price)) {
					dish.member_price = -1;
				} else {
					dish.member_price = Float.valueOf(member_price);
				}

				// Float.valueOf throws for a null or non-numeric stored original or preferential
				// price.
				dish.quondam_price = Float.valueOf(quondam_price);
				dish.preferential_price = Float.valueOf(preferential_price);
				cart_dish_list.add(dish);
			}
		}
	}
	
	/**
	 * Category name for a course_type_id from dish_kind_list, or an empty string when unknown; the
	 * section headers use it.
	 */
	private String getDishKindNameById(String course_type_id){
		for (DishKind dk : dish_kind_list) {
			if (dk.course_type_id.equals(course_type_id)) {
				return dk.course_type_name;
			}
		}
		return "";
	}
	
	
	/**
	 * Builds the category column: for each category a vertical layout with a name label and a
	 * hidden count label, followed by a separator image. The first category starts selected and
	 * becomes curClassifyId, and index numbers follow server order from 0. dish_kind_list must
	 * already be a fresh list, which OnGetBin ensures before calling.
	 */
	private void initDishClassify(List<Map> dishClassifyList){
		LinearLayout.LayoutParams tv_lp =new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (60 * density));
		LinearLayout.LayoutParams image_lp =new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		image_lp.rightMargin = 10;
		tv_lp.gravity = Gravity.CENTER_HORIZONTAL;

		int index_tag = 0;
		int index = 0;
		for (Map cb : dishClassifyList) {
			HashMap<String, String> map = DdUtil.getMapFromBin(cb);
			final DishKind dk = new DishKind();
			dk.course_type_id = map.get("course_type_id");
			dk.course_type_name = map.get("course_type_name");
			dk.selectNo = 0;
			final String final_course_type_id = dk.course_type_id;
			TextView classify_name_tv = new TextView(this);
			classify_name_tv.setGravity(Gravity.CENTER);
			classify_name_tv.setEllipsize(TruncateAt.END);
			classify_name_tv.setSingleLine();
			classify_name_tv.setText(dk.course_type_name);
			final LinearLayout classify_ll = new LinearLayout(mthis);
			classify_ll.setGravity(Gravity.CENTER_VERTICAL);
			classify_ll.setPadding(5, 0, 0, 0);
			classify_ll.setOrientation(LinearLayout.VERTICAL);

			TextView classify_selected_no_tv = new TextView(this);
			classify_selected_no_tv.setGravity(Gravity.CENTER);
			classify_selected_no_tv.setEllipsize(TruncateAt.END);
			classify_selected_no_tv.setSingleLine();
			classify_selected_no_tv.setVisibility(View.GONE);
			classify_selected_no_tv.setText(dk.course_type_name);
			// A category tap clears the user-scroll flag, so the list jump made by
			// setDishCurClassify does not move the highlight again through myOnScroll.
			classify_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bIgnoreDishKindScrollView = false;
					setDishCurClassify(final_course_type_id, true,getDishClassifyById(final_course_type_id));
				}
			});
			// index_tag counts entries, so the first category gets the focus background and white
			// text and the others the normal style.
			if (index_tag == 0) {
				dk.bSelected = true;
				classify_ll
						.setBackgroundResource(R.drawable.dish_classisy_focus_bg);
				classify_name_tv.setTextColor(getResources().getColor(
						R.color.white));
				classify_selected_no_tv.setTextColor(getResources().getColor(
						R.color.white));
				curClassifyId = dk.course_type_id;

			} else {
				dk.bSelected = false;
				classify_name_tv.setTextColor(getResources().getColor(
						R.color.dish_cart_color));
				classify_selected_no_tv.setTextColor(getResources().getColor(
						R.color.dish_cart_color));
				classify_ll.setBackgroundResource(R.drawable.title_r_1);
			}
			classify_ll.addView(classify_name_tv, image_lp);
			classify_ll.addView(classify_selected_no_tv, image_lp);
			// Entry and separator are added in turn, so the column alternates entry and line.
			dish_classify_ll.addView(classify_ll, tv_lp);
			dk.setTextView(classify_name_tv);
			dk.setLinearLayout(classify_ll);
			dk.setSelectedTextView(classify_selected_no_tv);
			ImageView classify_separate_line_image = new ImageView(this);
			classify_separate_line_image
					.setBackgroundResource(R.drawable.reviews_line);
			dish_classify_ll.addView(classify_separate_line_image, image_lp);
			dk.setSeparateLineImageView(classify_separate_line_image);
			dk.index = index++;
			dish_kind_list.add(dk);
			index_tag++;
		}
		DBService.getinstance(mthis);
		// The same list object is shared through DBService's static field, so later edits to
		// dish_kind_list are visible there.
		DBService.dish_kind_list = dish_kind_list;
	}

	/**
	 * 设置菜品种类右上角的数量显示
	 */
	public void setDishClassifyTvNo(boolean needCheck) {
		for (GroupDish gd : cart_group_dish_list) {
			if (gd.isTop) {
				DishKind dk = getDishClassifyById(gd.dish.course_type_id);
				if (dk != null) {
					if (gd.count >= 1) {
						dk.classify_selected_no_tv.setVisibility(View.VISIBLE);
						dk.classify_selected_no_tv.setText("(" + gd.count + "份" + ")");
						dk.selectNo = gd.count;
					} else {
						dk.classify_selected_no_tv.setVisibility(View.GONE);
						dk.selectNo = 0;
					}
				}
			}
		}
		// The second pass catches categories that were emptied entirely, since they no longer have
		// a top row to update them.
		if (needCheck) {
			for (DishKind dk : dish_kind_list) {
				GroupDish gd = getGroupDishByName(dk.course_type_name);
				if (gd == null) {
					dk.classify_tv.setText(dk.course_type_name);
					dk.classify_selected_no_tv.setVisibility(View.GONE);
					dk.selectNo = 0;
				}
			}
		}

	}

	/**
	 * Writes the group's count on a second line under the category name.
	 */
	public void setDishClassfyTvByGroupDish(GroupDish gd) {
		DishKind dk = getDishClassifyById(gd.dish.course_type_id);
		if (dk != null) {
			dk.classify_tv.setText(dk.course_type_name + "\n" + "(" + gd.count
					+ "份" + ")");
		}
	}

	/**
	 * First group row with a matching category name, or null.
	 */
	public GroupDish getGroupDishByName(String course_type_name) {
		for (GroupDish gd : cart_group_dish_list) {
			if (course_type_name.equals(gd.course_type_name)) {
				return gd;
			}
		}
		return null;
	}

	/**
	 * Category with a matching id, or null; linear over dish_kind_list.
	 */
	public DishKind getDishClassifyById(String classify_id) {
		for (DishKind dk : dish_kind_list) {
			if (dk.course_type_id.equals(classify_id)) {
				return dk;
			}
		}
		return null;
	}

	/**
	 * Moves the highlight from curClassifyId to classify_id and scrolls the column so the new
	 * entry is visible. Nothing happens when the id is already current or either category is
	 * unknown.
	 */
	public void setDishCurClassify(String classify_id, boolean needSetPos,DishKind dk) {
		if (!curClassifyId.equals(classify_id)) {
			DishKind olddk = getDishClassifyById(curClassifyId);
			if (olddk==null||dk==null) {
				return;
			}
			olddk.classify_ll.setBackgroundResource(R.drawable.title_r_1);
			olddk.classify_tv.setTextColor(getResources().getColor(
					R.color.dish_cart_color));
			olddk.classify_selected_no_tv.setTextColor(getResources().getColor(
					R.color.dish_cart_color));

			// curClassifyId changes only after the old entry has been restyled, since the lookup
			// above depends on the old id.
			curClassifyId = classify_id;
			if (dk != null) {
				dk.classify_ll.setBackgroundResource(R.drawable.dish_classisy_focus_bg);
				dk.classify_tv.setTextColor(getResources().getColor(
						R.color.white));
				dk.classify_selected_no_tv.setTextColor(getResources().getColor(
						R.color.white));
				if (shop_cart_state==SHOP_CART_HIDE) {
					
					View top_title_bar = findViewById(R.id.head_top);
					int top_title_bar_height = top_title_bar.getHeight();
					// The visible column height is the screen minus status bar and title bar, with
					// 10 px of margin. Example: screen 1280, status bar 50 and title bar 100 give
					// 1130; an entry bottom at 1500 with scrollY 200 exceeds it, so the column
					// scrolls to 1500-1280+50+100+10 = 380.
					if (dk.classify_ll.getTop()<dish_classify_sv.getScrollY()) {
						dish_classify_sv.smoothScrollTo(0, dk.classify_ll.getTop());
					}else {
						if ((dk.classify_ll.getBottom()-dish_classify_sv.getScrollY())>(screenHeight-status_bar_height-top_title_bar_height)) {
							dish_classify_sv.smoothScrollTo(0, dk.classify_ll.getBottom()-screenHeight+status_bar_height+top_title_bar_height+10);
						}
					}
				}else if (shop_cart_state==SHOP_CART_SHOW) {
					// With the bar shown, its height is subtracted too; while the bar is moving,
					// state SHOP_CART_SCROLL, neither branch scrolls the column.
					int shop_cart_bottombar_height = shopping_cart_bottombar.getHeight();
					View top_title_bar = findViewById(R.id.head_top);
					int top_title_bar_height = top_title_bar.getHeight();
					if (dk.classify_ll.getTop()<dish_classify_sv.getScrollY()) {
						dish_classify_sv.smoothScrollTo(0, dk.classify_ll.getTop());
					}else {
						if ((dk.classify_ll.getBottom()-dish_classify_sv.getScrollY())>(screenHeight-status_bar_height-shop_cart_bottombar_height-top_title_bar_height)) {
							dish_classify_sv.smoothScrollTo(0, dk.classify_ll.getBottom()-screenHeight+status_bar_height+shop_cart_bottombar_height+top_title_bar_height+10);
						}
					}
				}
			}
			// For category taps, the category's first row index is converted to a list position,
			// which counts headers, before the list jumps there with no top offset.
			if (needSetPos) {
				int scrollPosition = getScrollDishPositionById(classify_id);
				scrollPosition = getResversePos(scrollPosition);
				if (scrollPosition!=-1) {
					listView.setSelectionFromTop( scrollPosition, 0);	
				}
			}
		}
	}

	/**
	 * 
	 * @param classify_id
	 * @return
	 */
	public int getScrollDishPositionById(String classify_id) {
		for (int i = 0; i < list.size(); i++) {
			if (((HashMap) list.get(i)).get("course_type_id").equals(classify_id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the platform's internal status_bar_height dimension by reflection and converts it to
	 * pixels; returns 0 when the lookup fails.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}

	/***
	 * 类型 : 自定义类 类名 : DishKind 描述 : 菜品种类描述,图标包含为小标记
	 */
	public class DishKind {

		int index;
		
		TextView classify_tv;
		LinearLayout classify_ll;
		/**
		 * Hidden until the category has at least one portion in the cart.
		 */
		TextView classify_selected_no_tv;  //显示 已点1份
		ImageView classify_separate_line_image;
		String course_type_id;
		String course_type_name;
		boolean bSelected;
		int selectNo;

		public DishKind() {
		}

		public DishKind(String classify_id, String classify_name,
				boolean isSelected) {
			course_type_id = classify_id;
			course_type_name = classify_name;
			bSelected = isSelected;
		}

		public void setTextView(TextView tv) {
			classify_tv = tv;
		}
		
		public void setLinearLayout(LinearLayout ll) {
			classify_ll  = ll;
		}
		
		public void setSelectedTextView(TextView tv) {
			classify_selected_no_tv = tv;
		}

		public void setSeparateLineImageView(ImageView imageView) {
			classify_separate_line_image = imageView;
		}

		/**
		 * Two categories are equal when both id and name match; DishMenuAdapter uses this to spot
		 * the current one.
		 */
		@Override
		public boolean equals(Object o) {
			DishKind dk = (DishKind) o;
			return (course_type_id.equals(dk.course_type_id) && course_type_name
					.equals(dk.course_type_name));
		}
		
		/***
		 * methodName : dishAdd
		 * description : 点菜品种数目 +1
		 * @return void 
		 */
		public void dishAdd(){
			selectNo++;
			classify_selected_no_tv.setVisibility(View.VISIBLE);
			classify_selected_no_tv.setText("("+selectNo+"份"+")");
		}
		
		/***
		 * methodName : dishSub
		 * description : 点菜品种减 -1
		 * @return void 
		 */
		public void dishSub(){
			if (selectNo>1) {
				selectNo--;
				classify_selected_no_tv.setVisibility(View.VISIBLE);
				classify_selected_no_tv.setText("("+selectNo+"份"+")");
			}else {
				selectNo--;
				classify_selected_no_tv.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Callback run when a flight animation ends, so cart work can wait until the image reaches the
	 * cart.
	 */
	private interface UpdateShopCartAfterAnim {
		void updateShopCart();
	}

	/**
	 * Bitmap for a drawable: a BitmapDrawable gives its own bitmap, a nine-patch is drawn at its
	 * intrinsic size, using ARGB_8888 unless it is opaque, in which case RGB_565; other types
	 * return null and callers fall back to the drawable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} else {
			return null;
		}
		return bitmap;
	}

	private void logStartTime() {
		startTime = System.currentTimeMillis();
		Log.d("time", "start time :" + startTime);
	}

	private void logEndTime() {
		endTime = System.currentTimeMillis();
		Log.d("time", "use time :" + (endTime - startTime) + "  ms");
	}

	/**
	 * Activity-level touch listener that consumes nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Flies the detail dialog's image to a fixed point near the lower right in 500 ms, turning 90
	 * degrees, shrinking to a tenth and fading to 0.3. At the end the overlay is hidden, the cart
	 * icon plays its animation and the bar totals are summed again from the cart.
	 */
	public void doShopCartPushAnim2(ImageView image, boolean bEnabled) {
		// The previous proxy is reset before the second overlay is wrapped, so the first overlay
		// does not keep a stale offset.
		mButtonProxy.reset();
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image2);
		mButtonProxy.setAlpha(1f);

		int location[] = new int[2];
		int shop_cart_loc[] = new int[2];
		image.getLocationOnScreen(location);
		shopping_cart_image.getLocationOnScreen(shop_cart_loc);
		AnimatorPath path = new AnimatorPath();
		path.moveTo(location[0], location[1] - listItemHeight);

		int startx = location[0] + 15;
		int starty = location[1] - listItemHeight;
		int endx = screenWidth - 350;
		int endy = screenHeight - 200;

		// Control points: x values are fractions of the horizontal span, y values lie 30% and 60%
		// of the way down. Example: startx 115 and endx 370 give v0x 109 and v1x 182 after integer
		// division.
		int v0x = (endx - startx) * 3 / 7;
		int v0y = starty + (endy - starty) * 3 / 10;
		int v1x = (endx - startx) * 5 / 7;
		int v1y = starty + (endy - starty) * 3 / 5;

		path.curveTo(v0x, v0y, v1x, v1y, endx, endy);

		// The property name buttonLoc makes the animator call setButtonLoc with points along the
		// path.
		ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
				new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(500);

		animSet = new AnimatorSet();

		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image2,
				"rotation", new float[] { 0f, 45f, 90f });
		rotateAnim.setDuration(500);

		ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image2,
				"scaleX", new float[] { 1f, 0.1f });
		sxAnim.setDuration(500);

		ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image2,
				"scaleY", new float[] { 1f, 0.1f });
		syAnim.setDuration(500);

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image2,
				"alpha", new float[] { 1f, 0.3f });
		// The five animators run together; the alpha animator keeps the default duration.
		animSet.playTogether(anim, rotateAnim, sxAnim, syAnim, alphaAnim);
		animSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mButtonProxy.setAlpha(0f);
				pointmenu_image2.setVisibility(View.INVISIBLE);
				shopping_cart_image.startAnimation(shopping_cart_image_anim);
				refreshShoppingCart();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		pointmenu_image2.setVisibility(View.VISIBLE);
		// bEnabled is true once the large image has loaded; before that the view's background is
		// flown instead of its image.
		if (bEnabled) {
			pointmenu_image2.setImageDrawable(image.getDrawable());
		} else {
			pointmenu_image2.setImageDrawable(image.getBackground());
		}
		animSet.start();
	}

	

	/**
	 * Flies a list thumbnail into the cart in 300 ms with a half turn, a shrink to 0.3 and a fade,
	 * then runs the callback and plays the cart icon animation. pos -1 starts the path at the
	 * image; other values start one row height higher.
	 */
	public void doShopCartPushAnim(final ImageView image,
			final int pos, final UpdateShopCartAfterAnim updateShopCart) {
		
		mButtonProxy.reset();
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image);
		mButtonProxy.setAlpha(1f);

		int location[] = new int[2];
		int shop_cart_loc[] = new int[2];
		image.getLocationOnScreen(location);
		shopping_cart_image.getLocationOnScreen(shop_cart_loc);
		int listItemHeight = this.listItemHeight;
		AnimatorPath path = new AnimatorPath();
		switch (pos) {
		case -1:
			path.moveTo(location[0], location[1]);
			break;
		case 0:
			path.moveTo(location[0], location[1] - this.listItemHeight);
			break;
		default:
			path.moveTo(location[0], location[1] - this.listItemHeight);
			break;
		}

		int startx = location[0] + 15;
		// Example: an image at (40, 900) with the default height of 100 starts the curve at (55,
		// 815) and ends 130 px from the right and 120 px from the bottom.
		int starty = location[1] + 15 - this.listItemHeight;
		int endx = screenWidth - 130;
		int endy = screenHeight - 120;

		int v0x = (endx - startx) * 5 / 7;
		int v0y = starty + (endy - starty) * 2 / 10;
		int v1x = (endx - startx) * 6 / 7;
		int v1y = starty + (endy - starty) * 3 / 5;

		path.curveTo(v0x, v0y, v1x, v1y, endx, endy);

		ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
				new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(300);

		animSet = new AnimatorSet();

		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"rotation", new float[] { 0f, 90f, 180f });
		rotateAnim.setDuration(300);

		ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleX", new float[] { 1f, 0.3f });
		sxAnim.setDuration(300);

		ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleY", new float[] { 1f, 0.3f });
		sxAnim.setDuration(300);

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"alpha", new float[] { 1f, 0.3f });
		animSet.playTogether(anim, rotateAnim, sxAnim, syAnim, alphaAnim);
		animSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mButtonProxy.setAlpha(0f);
				pointmenu_image.setVisibility(View.INVISIBLE);
				// The callback runs before the cart icon animation, so cart updates land as the
				// image arrives.
				updateShopCart.updateShopCart();
				shopping_cart_image.startAnimation(shopping_cart_image_anim);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		// A bitmap copy of the thumbnail is shown when one can be made; otherwise the drawable
		// itself.
		Bitmap obmp = drawableToBitmap(image.getDrawable());
		pointmenu_image.setVisibility(View.VISIBLE);
		if (obmp != null) {
			pointmenu_image.setImageBitmap(obmp);
		} else {
			pointmenu_image.setImageDrawable(image.getDrawable());
		}
		animSet.start();
	}

	/**
	 * Reverse flight for removals: from the cart icon up and off the right edge, playing the cart
	 * icon animation at the start and summing the bar totals again at the end.
	 */
	private void doShopCartPopAnim(final ImageView image, final int pos,
			final UpdateShopCartAfterAnim updateShopCart) {
		mButtonProxy.reset();
		mButtonProxy = AnimatorProxy.wrap(pointmenu_image);
		mButtonProxy.setAlpha(1f);

		int location[] = new int[2];
		int shop_cart_loc[] = new int[2];
		image.getLocationOnScreen(location);
		shopping_cart_image.getLocationOnScreen(shop_cart_loc);
		int listItemHeight = this.listItemHeight;
		AnimatorPath path = new AnimatorPath();
		path.moveTo(shop_cart_loc[0], shop_cart_loc[1]);

		// Example: a cart icon at (600, 1100) on a 720 px screen gives start (550, 920), end (740,
		// 800) and control points (588, 720) and (702, 690).
		int startx = shop_cart_loc[0] - 50;
		int starty = shop_cart_loc[1] - 180;
		int endx = screenWidth + 20;
		int endy = shop_cart_loc[1] - 300;

		int v0x = startx + (endx - startx) / 5;
		int v0y = starty - 200;
		int v1x = startx + (endx - startx) * 4 / 5;
		int v1y = starty - 230;

		path.curveTo(v0x, v0y, v1x, v1y, endx, endy);

		ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
				new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(300);

		animSet = new AnimatorSet();

		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"rotation", new float[] { 0f, 90f, 180f });
		rotateAnim.setDuration(300);

		ObjectAnimator sxAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleX", new float[] { 0.5f, 0.3f });
		sxAnim.setDuration(300);

		ObjectAnimator syAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"scaleY", new float[] { 0.5f, 0.3f });
		sxAnim.setDuration(300);

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pointmenu_image,
				"alpha", new float[] { 1f, 0.3f });
		animSet.playTogether(anim, rotateAnim, sxAnim, syAnim, alphaAnim);
		animSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

				// The cart icon reacts as the image leaves it rather than when the flight ends.
				shopping_cart_image.startAnimation(shopping_cart_image_anim);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mButtonProxy.setAlpha(0f);
				pointmenu_image.setVisibility(View.INVISIBLE);
				refreshShoppingCart();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		// The overlay takes the tapped image's drawable; drawing cache on that image is switched
		// on here.
		image.setDrawingCacheEnabled(true);
		pointmenu_image.setVisibility(View.VISIBLE);
		pointmenu_image.setImageDrawable(image.getDrawable());
		animSet.start();
	}

	/**
	 * Setter driven by the buttonLoc animators; moves the current proxy by translation, not by
	 * layout.
	 */
	public void setButtonLoc(PathPoint newLoc) {
		mButtonProxy.setTranslationX(newLoc.mX);
		mButtonProxy.setTranslationY(newLoc.mY);
	}

	/**
	 * 测量列表第一项的高度
	 */
	public static int getItemHeightofListView(ListView list_view,
			final int items) {

		// Measures row 0 without size limits to get one row's height; returns 0 when items is
		// below 1. The list's adapter is cast to this file's ListAdapter.
		ListAdapter mAdapter = (ListAdapter) list_view.getAdapter();

		int totalItemsHeight = 0;
		if (items >= 1) {
			View item = mAdapter.getView(0, null, list_view);

			item.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
					0, MeasureSpec.UNSPECIFIED));

			totalItemsHeight = item.getMeasuredHeight();
		}
		return totalItemsHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back first closes the cart list panel when it is open; other keys and states go to the
		// base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (shop_cart_list_state == SHOP_CART_LIST_SHOW) {
				shoping_cart_goto_pay_btn.setVisibility(View.GONE);
				shoping_cart_image_rll.setVisibility(View.VISIBLE);
				shop_cart_menu_rl.startAnimation(hide_shop_cart_list_anim);
				handled = true;
			}
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Creates the listeners that keep the bar and list states current; it must run before
	 * initAnimations. The slide menu and cart icon listeners have empty bodies.
	 */
	private void initAnimListeners() {
		cw_silde_menu_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		};

		ccw_silde_menu_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		};

		show_shop_cart_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The bar becomes visible as it starts sliding in and counts as shown once the
				// animation ends; the footer padding is recomputed when there are two or more
				// categories.
				shopping_cart_bottombar.setVisibility(View.VISIBLE);
				shop_cart_state = SHOP_CART_SCROLL;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shop_cart_state = SHOP_CART_SHOW;
				footView.setVisibility(View.VISIBLE);
				if (dish_kind_list != null&&dish_kind_list.size()>=2) {
					updateDishListFooterView();
				}
			}
		};

		hide_shop_cart_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The state changes and the footer goes away as soon as hiding starts; the bar
				// itself is gone when the animation ends.
				shop_cart_state = SHOP_CART_SCROLL;
				footView.setVisibility(View.GONE);
				if (dish_kind_list != null&&dish_kind_list.size()>=2) {
					updateDishListFooterView();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shopping_cart_bottombar.setVisibility(View.GONE);
				shop_cart_state = SHOP_CART_HIDE;
			}
		};

		show_shop_cart_list_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				shadow_rl.setVisibility(View.VISIBLE);
				shop_cart_list_state = SHOP_CART_LIST_SCROLL;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shop_cart_list_state = SHOP_CART_LIST_SHOW;
			}
		};

		hide_shop_cart_list_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				shop_cart_list_state = SHOP_CART_LIST_SCROLL;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the list panel closes, zero-quantity dishes are pruned and the cart
				// regrouped on a 10 ms delay, and the bar slides out when the portion total is 0
				// or less.
				shadow_rl.setVisibility(View.GONE);
				shop_cart_list_state = SHOP_CART_LIST_HIDE;
				// 批量计算数量是0的菜品 移除
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						sortDishList(true);
					}
				}, 10);
				if(shop_cart_total <= 0) {
					shopping_cart_bottombar.startAnimation(hide_shop_cart_anim);
				}
			}
		};

		shopping_cart_image_anim_listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		};

	}

	/**
	 * Appends a new non-exchange entry with quantity 1 for a menu row and returns it; the caller
	 * writes the database row. Float.valueOf throws when either required price is missing.
	 */
	private Dish addNewDishToList(HashMap<String, String> map) {
		Dish ds = new Dish();
		ds.number = 1;
		ds.disid = dish_disid;
		ds.name = map.get("course_name");
		ds.url = map.get("image_small");
		ds.quondam_price = Float.valueOf(map.get("quondam_price"));
		ds.preferential_price = Float.valueOf(map.get("preferential_price"));
		String member_price = map.get("member_price");
		ds.course_id = map.get("course_id");
		ds.course_type_id = map.get("course_type_id");
		ds.islimit = map.get("islimit");
		ds.limitcount = map.get("limitcount");
		ds.sold_count = map.get("sold_count");
		ds.is_exchange = "0";
		if (TextUtils.isEmpty(member_price)) {
			ds.member_price = -1;
		} else {
			ds.member_price = Float.valueOf(member_price);
		}
		cart_dish_list.add(ds);
		return ds;
	}

	/**
	 * First cart entry with the course id that is not an exchange dish; exchange entries with the
	 * same id are passed over, so one dish can sit in the cart twice.
	 */
	private Dish checkDishIsInShopCart(String course_id) {
		for (Dish dish : cart_dish_list) {
			if (dish.course_id.equals(course_id)) {
				if (TextUtils.isEmpty(dish.is_exchange)||!dish.is_exchange.equals("1")) {
					return dish;
				}
			}
		}
		return null;
	}

	/**
	 * Copies a menu row's current prices onto its cart entry and writes them to the database when
	 * their string forms differ. Example: a stored 20.0, 15.0 and -1.0 against a row of 20, 15 and
	 * no member price compare equal after parsing, so nothing is written.
	 */
	private void updateDishPrice(HashMap<String, String> map) {
		Dish dish = checkDishIsInShopCart(map.get("course_id"));

		if (dish != null) {
			String pro_quondam_price = new StringBuilder().append(
					dish.quondam_price).toString();
			String pro_preferential_price = new StringBuilder().append(
					dish.preferential_price).toString();
			String pro_member_price = new StringBuilder().append(
					dish.member_price).toString();
			dish.quondam_price = Float.valueOf(map.get("quondam_price"));
			dish.preferential_price = Float
					.valueOf(map.get("preferential_price"));
			String member_price = map.get("member_price");
			if (TextUtils.isEmpty(member_price)) {
				dish.member_price = -1;
				// Without a member price the database gets an empty member price string, matching
				// how initShoppingCart reads it back as -1.
				if (!pro_quondam_price.equalsIgnoreCase(new StringBuilder()
						.append(dish.quondam_price).toString())
						|| !pro_preferential_price.equalsIgnoreCase(new StringBuilder()
								.append(dish.preferential_price).toString())
								|| !pro_member_price.equalsIgnoreCase("-1.0")) {

					DBService.getinstance(mthis).updateShoppingCartAllPrice(
							dish_disid,
							dish.course_id,
							new StringBuilder().append(dish.quondam_price)
							.toString(),
							new StringBuilder().append(
									dish.preferential_price).toString(), "", "1");
				}
			} else {
				dish.member_price = Float.valueOf(member_price);
				if (!pro_quondam_price.equalsIgnoreCase(new StringBuilder()
						.append(dish.quondam_price).toString())
						|| !pro_preferential_price.equalsIgnoreCase(new StringBuilder()
								.append(dish.preferential_price).toString())
								|| !pro_member_price.equalsIgnoreCase(new StringBuilder()
										.append(dish.member_price).toString())) {

					DBService.getinstance(mthis).updateShoppingCartAllPrice(
							dish_disid,
							dish.course_id,
							new StringBuilder().append(dish.quondam_price)
							.toString(),
							new StringBuilder().append(
									dish.preferential_price).toString(),
									new StringBuilder().append(
											dish.member_price).toString(), "1");
				}
			}

		}
	}

	/**
	 * Sets the quantity of the first entry with the course id, removing it at 0 or below; the
	 * break right after the removal keeps the loop from walking the shifted list. It then hides
	 * the bar if no ordinary dish remains.
	 */
	private void updateDishShopCart(String course_id, int number) {
		for (int i = 0; i < cart_dish_list.size(); i++) {
			Dish dish = cart_dish_list.get(i);
			if (dish.course_id.equals(course_id)) {
				// 判断数量是不是等于0
				if (number <= 0) {
					cart_dish_list.remove(dish);
				} else {
					dish.number = number;
				}
				break;
			}
		}
		hideBottomBarMenu();
	}

	/**
	 * Posted to the main looper so the bar appears after the current response handling has
	 * finished; an empty cart shows nothing.
	 */
	private void showFirstInAnimation() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (cart_dish_list.size() > 0) {
					shopping_cart_bottombar.setVisibility(View.VISIBLE);
					shopping_cart_bottombar.startAnimation(show_shop_cart_anim);
				}
			}

		});
	}

	private void hideRightSlideMenu() {
		if (silde_menu_state == SLIDE_MENU_SHOW && !bHideSlideMenuList) {
			silde_menu_btn.startAnimation(ccw_silde_menu_anim);
		}
	}

	/**
	 * 购物车中没有非兑换菜品时隐藏底部购物车栏
	 */
	private void hideBottomBarMenu() {
		// Counts entries whose is_exchange is 0; with none of them, or with an empty cart, a shown
		// bar slides out.
		if (cart_dish_list.size() > 0) {
			int total = 0;
			for (Dish dish : cart_dish_list) {
				if (dish.is_exchange.equals("0")) {
					total++;
				}
			}
			if (total==0) {
				if (shop_cart_state == SHOP_CART_SHOW) {
					shopping_cart_bottombar.startAnimation(hide_shop_cart_anim);
				}
			}
		} else {
			if (shop_cart_state == SHOP_CART_SHOW) {
				shopping_cart_bottombar.startAnimation(hide_shop_cart_anim);
			}
		}
	}

	/**
	 * Sums the cart again and rewrites the bar; getCartKindDetail is called for its side effect of
	 * setting shop_cart_total.
	 */
	private void refreshShoppingCart() {
		curTotalPrice = getCartTotalPrice();
		curSaveMoney = getCartSavePrice();
		String totalPrice = String.valueOf(curTotalPrice);
		String savePrice = String.valueOf(curSaveMoney);

		// A price string of exactly 8 characters is shortened: 12345.67 becomes 12345.6 and
		// 123456.7 becomes 123456; other lengths are shown as they are.
		int dot_pos = totalPrice.indexOf(".");
		if (dot_pos > 0 && totalPrice.length() == 8) {
			if (dot_pos == 6) {
				totalPrice = totalPrice.substring(0, 6);
			} else if (dot_pos == 5) {
				totalPrice = totalPrice.substring(0, 7);
			}
		}

		dot_pos = savePrice.indexOf(".");
		if (dot_pos > 0 && savePrice.length() == 8) {
			if (dot_pos == 6) {
				savePrice = savePrice.substring(0, 6);
			} else if (dot_pos == 5) {
				savePrice = savePrice.substring(0, 7);
			}
		}

		cart_total_price_tv.setText("¥" + totalPrice);
		cart_save_money_tv.setText("(省¥" + savePrice + ")");
		getCartKindDetail();
		cart_detail_tv.setText("共" + shop_cart_total + "份");

	}

	/**
	 * Same as refreshShoppingCart but summed over the grouped list held by groupDishAdapter.
	 */
	private void refreshGroupShoppingCart() {
		String totalPrice = String.valueOf(getGroupCartTotalPrice());
		String savePrice = String.valueOf(getGroupCartSavePrice());
		curTotalPrice = getGroupCartTotalPrice();
		curSaveMoney = getGroupCartSavePrice();
		int dot_pos = totalPrice.indexOf(".");
		if (dot_pos > 0 && totalPrice.length() == 8) {
			if (dot_pos == 6) {
				totalPrice = totalPrice.substring(0, 6);
			} else if (dot_pos == 5) {
				totalPrice = totalPrice.substring(0, 7);
			}
		}

		dot_pos = savePrice.indexOf(".");
		if (dot_pos > 0 && savePrice.length() == 8) {
			if (dot_pos == 6) {
				savePrice = savePrice.substring(0, 6);
			} else if (dot_pos == 5) {
				savePrice = savePrice.substring(0, 7);
			}
		}

		cart_total_price_tv.setText("¥" + getGroupCartTotalPrice());
		cart_save_money_tv.setText("(省¥" + getGroupCartSavePrice() + ")");
		getGroupCartKindDetail();
		cart_detail_tv.setText("共" + shop_cart_total + "份");
	}

	private String getCartKindDetail() {
		StringBuilder result = new StringBuilder();
		if (cart_dish_list != null && cart_dish_list.size() > 0) {

			int total = 0;
			for (Dish gd : cart_dish_list) {
				total += gd.number;
			}
			shop_cart_total = total;
		} else {
			shop_cart_total = 0;
		}
		return result.toString();
	}

	/**
	 * Sums group counts into shop_cart_total and builds a summary such as 共3份(A2份,B1份), deleting
	 * the last character before the closing bracket is added.
	 */
	private String getGroupCartKindDetail() {
		ArrayList<GroupDish> group_dish_list = groupDishAdapter.getGroup_dish_list();
		StringBuilder result = new StringBuilder();
		if (group_dish_list != null && group_dish_list.size() > 0) {

			int total = 0;
			for (GroupDish gd : group_dish_list) {
				total += gd.count;
			}
			result.append("共" + total + "份(");
			for (GroupDish gd : group_dish_list) {
				if (gd.isTop && gd.count > 0) {
					result.append(gd.course_type_name).append(gd.count + "份,");
				}
			}
			result.deleteCharAt(result.length() - 1);
			if (total > 0) {
				result.append(")");
			}
			shop_cart_total = total;
		} else {
			shop_cart_total = 0;
		}
		return result.toString();
	}

	/**
	 * Sum of quantity times price, taking the member price when positive and the preferential
	 * price otherwise. Example: 2 portions at member price 12.5 plus 1 portion with member price
	 * -1 and preferential 8 give 33.0.
	 */
	private float getCartTotalPrice() {
		float total = 0;
		float temp = 0;
		for (Dish dish : cart_dish_list) {
			if (dish.member_price > 0) {
				temp = getFloatValue(dish.number, dish.member_price, 3);
				total = getFloatValue(total, temp, 1);
			} else {
				temp = getFloatValue(dish.number, dish.preferential_price, 3);
				total = getFloatValue(total, temp, 1);
			}
		}
		return total;
	}
	
	/**
	 * Same sum with exchange dishes, is_exchange 1, left out; canExchange compares it with the
	 * exchange minimum.
	 */
	private float getTotalPriceExceptExchange() {
		float total = 0;
		float temp = 0;
		for (Dish dish : cart_dish_list) {
			if (!(!TextUtils.isEmpty(dish.is_exchange)&&dish.is_exchange.equals("1"))) {
				if (dish.member_price > 0) {
					temp = getFloatValue(dish.number, dish.member_price, 3);
					total = getFloatValue(total, temp, 1);
				} else {
					temp = getFloatValue(dish.number, dish.preferential_price, 3);
					total = getFloatValue(total, temp, 1);
				}
			}
		}
		return total;
	}

	/**
	 * Same price rule as getCartTotalPrice over the grouped list.
	 */
	private float getGroupCartTotalPrice() {
		ArrayList<GroupDish> group_dish_list = groupDishAdapter.getGroup_dish_list();
		float total = 0;
		float temp = 0;
		for (GroupDish gd : group_dish_list) {
			if (gd.dish.member_price > 0) {
				temp = getFloatValue(gd.dish.number, gd.dish.member_price, 3);
				total = getFloatValue(total, temp, 1);
			} else {
				temp = getFloatValue(gd.dish.number, gd.dish.preferential_price, 3);
				total = getFloatValue(total, temp, 1);
			}
		}
		return total;
	}

	/**
	 * Savings over the grouped list, original minus paid price times quantity; negative quantities
	 * are skipped.
	 */
	private float getGroupCartSavePrice() {
		ArrayList<GroupDish> group_dish_list = groupDishAdapter.getGroup_dish_list();
		float total = 0;
		float temp1 = 0;
		float temp2 = 0;
		for (GroupDish gd : group_dish_list) {
			if (gd.dish.number >= 0) {
				if (gd.dish.member_price > 0) {
					temp1 = getFloatValue(gd.dish.quondam_price,
							gd.dish.member_price, 2);
					temp2 = getFloatValue(temp1, gd.dish.number, 3);
					total = getFloatValue(total, temp2, 1);
				} else {
					temp1 = getFloatValue(gd.dish.quondam_price,
							gd.dish.preferential_price, 2);
					temp2 = getFloatValue(temp1, gd.dish.number, 3);
					total = getFloatValue(total, temp2, 1);
				}
			}
		}
		return total;
	}

	/**
	 * Savings per entry are the original price minus the price paid, times quantity. Example:
	 * original 20, member 15 and quantity 2 add 10.
	 */
	private float getCartSavePrice() {
		float total = 0;
		float temp1 = 0;
		float temp2 = 0;
		for (Dish dish : cart_dish_list) {
			if (dish.member_price > 0) {
				temp1 = getFloatValue(dish.quondam_price, dish.member_price, 2);
				temp2 = getFloatValue(temp1, dish.number, 3);
				total = getFloatValue(total, temp2, 1);
			} else {
				temp1 = getFloatValue(dish.quondam_price,
						dish.preferential_price, 2);
				temp2 = getFloatValue(temp1, dish.number, 3);
				total = getFloatValue(total, temp2, 1);
			}
		}
		return total;
	}

	private String getCartDetail() {
		return "";
	}

	/**
	 * Decimal arithmetic on floats: both values go through Float.toString, so 0.1f plus 0.2f
	 * yields exactly 0.3 rather than binary noise. Type 1 adds, 2 subtracts, 3 multiplies and 4
	 * divides; another type, or an exception such as a non-terminating division, gives 0.
	 */
	private float getFloatValue(float pre, float next, int type) {
		float result = 0;
		try {
			preDecimal = new BigDecimal(Float.toString(pre));
			nextDecimal = new BigDecimal(Float.toString(next));

			switch (type) {
			case 1:
				result = preDecimal.add(nextDecimal).floatValue();
				break;
			case 2:
				result = preDecimal.subtract(nextDecimal).floatValue();
				break;
			case 3:
				result = preDecimal.multiply(nextDecimal).floatValue();
				break;
			case 4:
				result = preDecimal.divide(nextDecimal).floatValue();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Drops entries with quantity 0 or less; stepping i back keeps the element that moved into the
	 * removed slot from being skipped.
	 */
	private void clearDishList() {
		if (cart_dish_list != null && cart_dish_list.size() >= 0) {
			for (int i = 0; i < cart_dish_list.size(); i++) {

				if (cart_dish_list.get(i).number <= 0) {
					cart_dish_list.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * Same pruning for the grouped list, which is then handed to groupDishAdapter.
	 */
	private void clearGroupDishList() {
		if (cart_group_dish_list != null && cart_group_dish_list.size() >= 0) {
			for (int i = 0; i < cart_group_dish_list.size(); i++) {

				if (cart_group_dish_list.get(i).dish.number <= 0) {
					cart_group_dish_list.remove(i);
					i--;
				}
			}
			groupDishAdapter.setGroupDishList(cart_group_dish_list);
		}
	}

	/**
	 * With fromList, groups the cart without sorting; otherwise pushes the grouped quantities back
	 * into the cart, prunes, regroups and rebinds. lastDish here is a fresh Dish whose course_id
	 * is null, so its equals returns false and the blocks it guards are skipped.
	 */
	private void synchModify(boolean fromList) {
		if (fromList) {
			if (cart_group_dish_list == null) {
				cart_group_dish_list = new ArrayList<GroupDish>();
			} else {
				cart_group_dish_list.clear();
			}
			Set<String> ss = new HashSet<String>();
			GroupDish temp_gd = null;
			int temp_size = 0;
			Dish lastDish = new Dish();
			for (Dish dish : cart_dish_list) {
				if (dish.number >= 1) {
					if (ss.contains(dish.course_type_id)) {
						GroupDish gd = new GroupDish();
						gd.dish = dish;
						gd.isTop = false;
						gd.course_type_name = getCourseTypeName(dish.course_type_id);
						cart_group_dish_list.add(gd);
						temp_size += dish.number;
						if (lastDish.equals(dish)) {
							temp_gd.count = temp_size;
							gd.topDish = temp_gd;
							temp_gd = gd;
							temp_size = dish.number;
						} else {
							gd.topDish = temp_gd;
						}
					} else {
						ss.add(dish.course_type_id);
						GroupDish gd = new GroupDish();
						gd.dish = dish;
						gd.isTop = true;
						gd.course_type_name = getCourseTypeName(dish.course_type_id);
						cart_group_dish_list.add(gd);
						if (temp_gd == null) {
							temp_gd = gd;
							temp_size = dish.number;
						} else {
							temp_gd.count = temp_size;
							temp_gd = gd;
							temp_size = dish.number;
						}
						if (lastDish.equals(dish)) {
							temp_gd.count = temp_size;
							temp_gd = gd;
							temp_size = dish.number;
						}
					}
				}
			}
			groupDishAdapter.setGroupDishList(cart_group_dish_list);
		} else {
			// The grouped quantities edited in groupDishAdapter are the source of truth for this
			// direction.
			cart_group_dish_list = groupDishAdapter.getGroup_dish_list();
			for (GroupDish gd : cart_group_dish_list) {
				Dish dish = checkDishIsInShopCart(gd.dish.course_id);
				updateDishShopCart(gd.dish.course_id, gd.dish.number);
				float member_price = dish.member_price;
			}
			sortDishList(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sorts the cart, exchange dishes last and then by numeric category id, and rebuilds
	 * cart_group_dish_list: the first dish of a category becomes a top row, later ones link to it
	 * through topDish, and the top's count receives the category's total quantity. needClear first
	 * prunes zero quantities and skips them; without it zero rows stay so unchecked dishes remain
	 * listed.
	 */
	private void sortDishList(boolean needClear) {
		if (needClear) {
			clearDishList();
		}
		if (cart_group_dish_list == null) {
			cart_group_dish_list = new ArrayList<GroupDish>();
		} else {
			cart_group_dish_list.clear();
		}
		Set<String> ss = new HashSet<String>();
		GroupDish temp_gd = null;
		int temp_size = 0;
		// Sorting keeps a category's dishes next to each other, which the set-based grouping below
		// relies on.
		Collections.sort(cart_dish_list);
		Dish lastDish = new Dish();
		if (cart_dish_list != null && cart_dish_list.size() > 0) {
			// The last dish closes the final group, since no later category start would write its
			// count.
			lastDish = cart_dish_list.get(cart_dish_list.size() - 1);
		}
		// Example: sorted A1 x2, A2 x1, B1 x3. A1 is top with running total 2, A2 raises it to 3,
		// B1 starts B so A1.count becomes 3, and B1, being the last dish, closes its own group
		// with count 3.
		for (Dish dish : cart_dish_list) {
			GroupDish gd = new GroupDish();
			if (dish.number >= 1 || !needClear) {
				if (ss.contains(dish.course_type_id)) {
					gd.dish = dish;
					gd.isTop = false;
					gd.course_type_name = getCourseTypeName(dish.course_type_id);
					cart_group_dish_list.add(gd);
					temp_size += dish.number;
					if (lastDish.equals(dish)) {
						temp_gd.count = temp_size;
						gd.topDish = temp_gd;
						temp_gd = gd;
						temp_size = dish.number;
					} else {
						gd.topDish = temp_gd;
					}
				} else {
					ss.add(dish.course_type_id);
					gd.dish = dish;
					gd.isTop = true;
					gd.course_type_name = getCourseTypeName(dish.course_type_id);
					cart_group_dish_list.add(gd);
					if (temp_gd == null) {
						temp_gd = gd;
						temp_size = dish.number;
					} else {
						temp_gd.count = temp_size;
						temp_gd = gd;
						temp_size = dish.number;
					}
					if (lastDish.equals(dish)) {
						temp_gd.count = temp_size;
						temp_gd = gd;
						temp_size = dish.number;
					}
				}
			}
		}
		// The adapter receives the same list object, so later edits by its handlers are seen here.
		groupDishAdapter.setGroupDishList(cart_group_dish_list);

	}

	/***
	 * 
	 * @Title : getCourseTypeName()
	 * @description :根据菜品种类序号得到菜品种类名称
	 * @param
	 * @return String
	 */
	public String getCourseTypeName(String course_type_id) {
		for (DishKind dk : dish_kind_list) {
			if (dk.course_type_id.equals(course_type_id)) {
				return dk.course_type_name;
			}
		}
		return "";
	}

	/**
	 * Text-row adapter over categories that colours the current one white; tapping another
	 * category hides the slide menu if shown, makes it current and refreshes the page.
	 */
	private class DishMenuAdapter extends BaseAdapter {

		ArrayList<DishKind> kind_list = new ArrayList<DishKind>();

		public DishMenuAdapter() {
		}

		public void setDishKindList(ArrayList<DishKind> kind_list) {
			this.kind_list = kind_list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return kind_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DishKind dk = kind_list.get(position);
			TextView tv = new TextView(mthis);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			tv.setEllipsize(TruncateAt.valueOf("END"));
			tv.setTextSize(16);
			// Rows are at least 40dp tall, converted with density.
			tv.setMinHeight((int) (40 * density));
			if (curDishKind != null && curDishKind.equals(dk)) {
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setTextColor(Color.GRAY);
			}
			tv.setText(kind_list.get(position).course_type_name);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (kind_list.get(position).course_type_id != curDishKind.course_type_id) {
						bSlideBtnClickable = false;
						if (silde_menu_state == SLIDE_MENU_SHOW) {
							silde_menu_btn.startAnimation(ccw_silde_menu_anim);
							silde_menu_state = SLIDE_MENU_HIDE;
						}
						curDishKind = kind_list.get(position);
						notifyDataSetChanged();
						refresh();
					}
				}
			});
			return tv;
		}
	}

	/**
	 * Rows for the grouped cart with a check box and plus and minus; edits change the dish
	 * quantity and the group counts in memory, regroup with sortDishList(false) so zero rows stay
	 * visible, rebind, and post a recalculation of the group totals.
	 */
	private class GroupDishAdapter extends BaseAdapter {

		ArrayList<GroupDish> group_dish_list = new ArrayList<GroupDish>();
		Context context;
		LayoutInflater minflater;
		private String smallimg;

		public GroupDishAdapter(Context context) {
			this.context = context;
			minflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		public ArrayList<GroupDish> getGroup_dish_list() {
			return group_dish_list;
		}

		public void setGroupDishList(ArrayList<GroupDish> list) {
			group_dish_list = list;
		}

		@Override
		public int getCount() {

			return group_dish_list.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GdViewHolder holder;
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.group_dish_list_itme2, null);
				holder = new GdViewHolder();
				holder.group_dish_top_tv = (TextView) convertView
						.findViewById(R.id.group_dish_top_tv);
				holder.dish_checkbox = (CheckBox) convertView
						.findViewById(R.id.dish_checkbox);
				holder.group_dish_thumb_image = (ImageView) convertView
						.findViewById(R.id.group_dish_thumb_image);
				holder.dish_num_add_image = (ImageView) convertView
						.findViewById(R.id.dish_num_add_image);
				holder.dish_num_display_tv = (TextView) convertView
						.findViewById(R.id.dish_num_display_tv);
				holder.dish_num_sub_image = (ImageView) convertView
						.findViewById(R.id.dish_num_sub_image);
				holder.dish_name_tv = (TextView) convertView
						.findViewById(R.id.dish_name_tv);
				holder.dish_original_price_tv = (TextView) convertView
						.findViewById(R.id.dish_original_price_tv);
				holder.dish_privilege_price_tv = (TextView) convertView
						.findViewById(R.id.dish_privilege_price_tv);

				convertView.setTag(holder);
			} else {
				holder = (GdViewHolder) convertView.getTag();
			}

			final GroupDish gd = group_dish_list.get(position);
			String imgpath = gd.dish.url;
			// The thumbnail shows when images are on, with a placeholder for empty, null or -1
			// paths.
			if (bShowImage) {
				aq.id(holder.group_dish_thumb_image)
						.visible();
				if (imgpath != null && imgpath.length() > 0
						&& !"null".equals(imgpath) && !"-1".equals(imgpath)) {
					aq.id(holder.group_dish_thumb_image).imageCompress(
							imgpath, 2);
				} else {
					aq.id(holder.group_dish_thumb_image)
							.image(R.drawable.none);
				}
			} else {
				aq.id(holder.group_dish_thumb_image)
						.gone();
			}
			// The original price is struck through.
			holder.dish_original_price_tv.getPaint().setStrikeThruText(true);
			String quondam_price = String.valueOf(gd.dish.quondam_price);
			String member_price = String.valueOf(gd.dish.member_price);
			String preferential_price = String
					.valueOf(gd.dish.preferential_price);
			// The member price is shown when positive and the user is logged in; otherwise the
			// preferential price.
			if (!(gd.dish.member_price <= 0) && DdUtil.isUserLogin(mthis)) {
				holder.dish_privilege_price_tv
						.setText("会员价¥"
								+ member_price);
			} else {
				holder.dish_privilege_price_tv.setText("优惠价¥"
						+ preferential_price);
			}

			holder.dish_original_price_tv.setText("原价¥"
					+ quondam_price);
			if (gd.isTop) {
				holder.group_dish_top_tv.setVisibility(View.VISIBLE);
				holder.group_dish_top_tv.setText(gd.course_type_name + "("
						+ gd.count + ")");
			} else {
				holder.group_dish_top_tv.setVisibility(View.GONE);
			}

			final GdViewHolder holder1 = holder;
			holder.dish_checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A check restores quantity 1 and adds one to the category count; an uncheck
					// subtracts the dish's whole quantity from the count and sets it to 0.
					boolean isChecked = holder1.dish_checkbox.isChecked();
					Dish dish = gd.dish;
					if (isChecked) {
						holder1.dish_checkbox.setChecked(true);
						gd.dish.number = 1;
						if (gd.isTop) {
							gd.count++;
							holder1.group_dish_top_tv.setText(gd.course_type_name
									+ "(" + gd.count + ")");
						} else {
							gd.topDish.count += 1;
						}
						holder1.dish_num_display_tv
								.setText(new StringBuilder().append(
										gd.dish.number).toString());
						sortDishList(false);
						notifyDataSetChanged();
						// The group totals are recalculated in a posted task, after the rebinding
						// triggered above.
						new Handler().post(new Runnable() {
							public void run() {
								refreshGroupShoppingCart();
							}
						});
					} else {
						holder1.dish_checkbox.setChecked(false);
						holder1.dish_num_display_tv.setVisibility(View.GONE);
						holder1.dish_num_sub_image.setVisibility(View.GONE);
						holder1.dish_num_add_image.setVisibility(View.GONE);
						if (gd.isTop) {
							gd.count = gd.count - gd.dish.number;
							holder1.group_dish_top_tv.setText(gd.course_type_name
									+ "(" + gd.count + ")");
						} else {
							gd.topDish.count -= gd.dish.number;
						}
						gd.dish.number = 0;
						sortDishList(false);
						notifyDataSetChanged();
						new Handler().post(new Runnable() {
							public void run() {
								refreshGroupShoppingCart();
							}
						});
					}
				}
			});
			// The check box and the quantity controls follow the current quantity.
			if (gd.dish.number < 1) {
				holder.dish_checkbox.setChecked(false);
			} else {
				holder.dish_checkbox.setChecked(true);
			}
			holder.dish_name_tv.setText(gd.dish.name);
			if (!holder.dish_checkbox.isChecked()) {
				holder.dish_num_display_tv.setVisibility(View.GONE);
				holder.dish_num_sub_image.setVisibility(View.GONE);
				holder.dish_num_add_image.setVisibility(View.GONE);
			} else {
				holder.dish_num_display_tv.setVisibility(View.VISIBLE);
				holder.dish_num_add_image.setVisibility(View.VISIBLE);
				holder.dish_num_sub_image.setVisibility(View.VISIBLE);
				holder.dish_num_display_tv
						.setText(new StringBuilder().append(gd.dish.number)
								.toString());
				holder.dish_num_display_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				holder.dish_num_sub_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Minus at quantity 1 sets 0 and hides the controls; the category count
						// drops by one either way.
						Dish dish = gd.dish;
						if (dish.number > 1) {
							dish.number--;
							holder1.dish_num_display_tv
									.setText(new StringBuilder().append(
											gd.dish.number).toString());
						} else {
							dish.number = 0;
							holder1.dish_num_display_tv
									.setVisibility(View.GONE);
							holder1.dish_num_sub_image.setVisibility(View.GONE);
							holder1.dish_num_add_image.setVisibility(View.GONE);
						}
						if (gd.isTop) {
							gd.count--;
							holder1.group_dish_top_tv.setText(gd.course_type_name
									+ "(" + gd.count + ")");
						} else {
							gd.topDish.count--;
						}
						sortDishList(false);
						notifyDataSetChanged();
						new Handler().post(new Runnable() {
							public void run() {
								refreshGroupShoppingCart();
							}
						});
					}
				});
				holder.dish_num_add_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Plus adds to the dish and to its top row's count, for a top row directly
						// and otherwise through topDish.
						gd.dish.number++;
						if (gd.isTop) {
							gd.count++;
							holder1.group_dish_top_tv.setText(gd.course_type_name
									+ "(" + gd.count + ")");
						} else {
							gd.topDish.count++;
						}
						holder1.dish_num_display_tv
								.setText(new StringBuilder().append(
										gd.dish.number).toString());
						sortDishList(false);
						notifyDataSetChanged();
						new Handler().post(new Runnable() {
							public void run() {
								refreshGroupShoppingCart();
							}
						});
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Section of the menu list: title holds a course_type_id and count the number of its rows.
	 */
	class CommonDishSection {
		String title;
		int count;
	}

	/**
	 * Pairs a list position, which counts section headers, with a row index in the inherited list.
	 */
	class Real_index {
		int cur_pos;
		int real_pos;
	}

	/**
	 * Flat adapter over the inherited list with the plus and minus behaviour of SectionListAdapter
	 * but without section headers.
	 */
	public class ListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater minflater;
		private String smallimg;

		public ListAdapter(Context context) {
			this.context = context;
			minflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		/**
		 * Restyles the visible row for a position without rebinding; the child is found by
		 * subtracting the first visible position.
		 */
		private void updateView(int position, int number, String imagePath,
				String islimit, String limitcount) {
			int visiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - visiblePosition);
			ImageView dish_add_image = (ImageView) view.findViewById(R.id.dish_num_add_image);
			TextView dish_num_display_tv = (TextView) view.findViewById(R.id.dish_num_display_tv);
			ImageView dish_num_sub_image = (ImageView) view.findViewById(R.id.dish_num_sub_image);
			ImageView dish_image = (ImageView) view.findViewById(R.id.dish_thumb_image);
			TextView buy_limit_tv = (TextView) view.findViewById(R.id.buy_limit_tv);
			if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)) {
				buy_limit_tv.setVisibility(View.VISIBLE);
				buy_limit_tv.setText("每单限点" + limitcount+"份");
			} else {
				buy_limit_tv.setVisibility(View.GONE);
			}
			if (number > 0) {
				dish_num_display_tv.setVisibility(View.VISIBLE);
				dish_num_sub_image.setVisibility(View.VISIBLE);
				dish_num_display_tv.setText(new StringBuilder()
						.append(number).toString());
				// At the purchase limit the plus button is disabled and shows its disabled image.
				if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<=number) {
					dish_add_image.setEnabled(false);
					dish_add_image.setBackgroundResource(R.drawable.dish_num_disable_add_ic);
				}else {
					dish_add_image.setEnabled(true);
					dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic);
				}
			} else {
				dish_num_display_tv.setVisibility(View.INVISIBLE);
				dish_num_sub_image.setVisibility(View.INVISIBLE);
				dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic_2);
				dish_add_image.setEnabled(true);
			}
			if (bShowImage) {
				Bitmap bp = aq.id(dish_image).getCachedImage(imagePath);
				if (!TextUtils.isEmpty(imagePath)&&!"null".equals(imagePath)&&!"-1".equals(imagePath)) {
					if (bp != null) {
						aq.id(dish_image).image(bp);
					} else {
						aq.id(dish_image).image(PointMenuActivity.this.url);
					}
				} else {
					aq.id(dish_image).image(R.drawable.none);
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder listViewHolder;
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.point_menu_list_item_layout, null);
				listViewHolder = new ListViewHolder();
				listViewHolder.dish_image = (ImageView) convertView
						.findViewById(R.id.dish_thumb_image);
				listViewHolder.dish_add_image = (ImageView) convertView
						.findViewById(R.id.dish_num_add_image);
				listViewHolder.dish_original_price_tv = (TextView) convertView
						.findViewById(R.id.dish_original_price_tv);
				listViewHolder.dish_privilege_price_tv = (TextView) convertView
						.findViewById(R.id.dish_privilege_price_tv);
				listViewHolder.dish_sell_num_tv = (TextView) convertView
						.findViewById(R.id.dish_sell_num_tv);
				listViewHolder.dish_name_tv = (TextView) convertView
						.findViewById(R.id.dish_name_tv);
				listViewHolder.dish_num_display_tv = (TextView) convertView
						.findViewById(R.id.dish_num_display_tv);
				listViewHolder.dish_num_sub_image = (ImageView) convertView
						.findViewById(R.id.dish_num_sub_image);
				listViewHolder.buy_limit_tv = (TextView) convertView
						.findViewById(R.id.buy_limit_tv);
				listViewHolder.dish_classify_top_tv = (TextView) convertView
						.findViewById(R.id.dish_classify_top_tv);
				listViewHolder.devider_iamge = (ImageView) convertView
						.findViewById(R.id.devider_iamge);
				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ListViewHolder) convertView.getTag();
			}

			final ImageView dish_image = listViewHolder.dish_image;
			ImageView dish_add_image = listViewHolder.dish_add_image;
			TextView buy_limit_tv = listViewHolder.buy_limit_tv;
			TextView dish_classify_top_tv = listViewHolder.dish_classify_top_tv;
			final HashMap<String, String> map = (HashMap<String, String>) list.get(position);
			final String course_type_id = map.get("course_type_id");
			ImageView devider_iamge = listViewHolder.devider_iamge;
			// The divider shows between rows of one category and is hidden on the first row and
			// where a new category begins.
			if (position==0) {
				devider_iamge.setVisibility(View.INVISIBLE);
			}else {
				HashMap<String, String> pre_map = (HashMap<String, String>) list.get(position-1);
				String pre_course_type_id = pre_map.get("course_type_id");
				if (pre_course_type_id.equals(course_type_id)) {
					devider_iamge.setVisibility(View.VISIBLE);
				}else {
					devider_iamge.setVisibility(View.INVISIBLE);	
				}
			}
			String imgpath = map.get("image_small");
			final String url = imgpath;
			if (bShowImage) {
				aq.id(dish_image).visible();
				Bitmap bp = aq.id(dish_image).getCachedImage(imgpath);
				if (!TextUtils.isEmpty(imgpath)&&!"null".equals(imgpath)&&!"-1".equals(imgpath)) {
					if (bp != null) {
						aq.id(dish_image).image(bp);
					} else {
						aq.id(dish_image).image(url);
					}
				} else {
					aq.id(dish_image).image(R.drawable.none);
				}
			} else {
				aq.id(dish_image).gone();
			}
			TextView dish_original_price_tv = listViewHolder.dish_original_price_tv;
			TextView dish_privilege_price_tv = listViewHolder.dish_privilege_price_tv;
			final String quondam_price = map.get("quondam_price");
			final String member_price = map.get("member_price");
			final String preferential_price = map.get("preferential_price");
			// Member price shows when present and the user is logged in.
			if (!TextUtils.isEmpty(member_price)
					&& DdUtil.isUserLogin(mthis)) {
				dish_privilege_price_tv.setText("¥" + member_price);
			} else {
				dish_privilege_price_tv.setText("¥" + preferential_price);
			}
			dish_original_price_tv.setText("¥" + quondam_price);
			final String sold_count = map.get("sold_count");
			TextView dish_sell_num_tv = listViewHolder.dish_sell_num_tv;
			if (TextUtils.isEmpty(sold_count)) {
				dish_sell_num_tv.setVisibility(View.GONE);
			} else {
				dish_sell_num_tv.setVisibility(View.VISIBLE);
				// When the sold text contains 已, its first character is dropped.
				if (sold_count.contains("已")) {
					dish_sell_num_tv.setText(sold_count.substring(1));
				} else {
					dish_sell_num_tv.setText(sold_count);
				}
			}

			TextView dish_name_tv = listViewHolder.dish_name_tv;
			TextView dish_num_display_tv = listViewHolder.dish_num_display_tv;
			ImageView dish_num_sub_image = listViewHolder.dish_num_sub_image;
			final String course_name = map.get("course_name");
			final String course_id = map.get("course_id");
			final String isSpecialPrice = map.get("isSpecialPrice");
			final String islimit = map.get("islimit");
			final String limitcount = map.get("limitcount");
			dish_name_tv.setText(course_name);
			// Cart entry captured when the row binds; the minus handler below uses this captured
			// entry.
			final Dish dish = checkDishIsInShopCart(course_id);
			if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)) {
				buy_limit_tv.setVisibility(View.VISIBLE);
				buy_limit_tv.setText("每单限点" + limitcount+"份");
			} else {
				buy_limit_tv.setVisibility(View.GONE);
			}
			if (dish != null && dish.number > 0) {
				dish_num_display_tv.setVisibility(View.VISIBLE);
				dish_num_sub_image.setVisibility(View.VISIBLE);
				dish_num_display_tv.setText(new StringBuilder()
						.append(dish.number).toString());
				if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<=dish.number) {
					dish_add_image.setEnabled(false);
					dish_add_image.setBackgroundResource(R.drawable.dish_num_disable_add_ic);
				}else {
					dish_add_image.setEnabled(true);
					dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic);
				}
			} else {
				dish_num_display_tv.setVisibility(View.INVISIBLE);
				dish_num_sub_image.setVisibility(View.INVISIBLE);
				dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic_2);
				dish_add_image.setEnabled(true);
			}
			// Removes one portion: quantity in memory and database, regroup, then either a full
			// reload if exchange dishes no longer qualify or a one-portion bar update, plus the
			// category count.
			dish_num_sub_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dish != null) {
						final int number = dish.number - 1;
						if (bShowImage) {
							doShopCartPopAnim(dish_image, position,
									new UpdateShopCartAfterAnim() {

										@Override
										public void updateShopCart() {
											DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 0, false, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
											curTotalPriceExceptExchange = getTotalPriceExceptExchange();
											// When the non-exchange total falls below the exchange
											// minimum, special-price dishes are cleared from the
											// database and the cart is reloaded and summed again.
											if (!canExchange()) {
												DBService.getinstance(mthis).clearAllSpecialPriceDish(dish_disid);
												initShoppingCart(dish_disid);
												refreshShoppingCart();
											}else {
												refreshCart(true, quondam_price,
														member_price,
														preferential_price);
											}
											DishKind dk = getDishClassifyById(dish.course_type_id);
											if (dk!=null) {
												dk.dishSub();
											}
										}
									});
						}
						// The in-memory change happens at once, while the flight is still running.
						updateDishShopCart(course_id, number);
						sortDishList(true);
						bIgnoreDishKindScrollView = false;
						notifyDataSetChanged();
						if (!bShowImage) {
							curTotalPriceExceptExchange = getTotalPriceExceptExchange();
							if (!canExchange()) {
								DBService.getinstance(mthis).clearAllSpecialPriceDish(dish_disid);
								initShoppingCart(dish_disid);
								refreshShoppingCart();
							}else {
								refreshCart(false, quondam_price,
										member_price,
										preferential_price);
							}
						}else {
							DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 0, false, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
							curTotalPriceExceptExchange = getTotalPriceExceptExchange();
							if (!canExchange()) {
								DBService.getinstance(mthis).clearAllSpecialPriceDish(dish_disid);
								initShoppingCart(dish_disid);
								refreshShoppingCart();
							}else {
								refreshCart(false, quondam_price,
										member_price,
										preferential_price);
							}
							DishKind dk = getDishClassifyById(dish.course_type_id);
							if (dk!=null) {
								dk.dishSub();
							}
						}
					}
				}
			});
			// Adds one portion: shows the bar if hidden, creates or increments the entry, writes
			// the database after the flight when images are on, regroups, and raises the category
			// count.
			dish_add_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shop_cart_state == SHOP_CART_HIDE) {
						shopping_cart_bottombar.setVisibility(View.VISIBLE);
						shopping_cart_bottombar
								.startAnimation(show_shop_cart_anim);
					}
					Dish dish = checkDishIsInShopCart(course_id);
					int number;
					if (dish == null) {
						number = 1;
						dish = addNewDishToList(map);
					} else {
						number = dish.number + 1;
						updateDishShopCart(course_id, number);
					}
					if (bShowImage) {
						final int i = number;
						doShopCartPushAnim(dish_image, position,
								new UpdateShopCartAfterAnim() {

									@Override
									public void updateShopCart() {
										DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, i, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 1, false, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
										refreshCart(true, quondam_price,
												member_price,
												preferential_price);
									}
								});
					}
					// Regrouping prunes zero quantities before the rows are rebound.
					sortDishList(true);
					bIgnoreDishKindScrollView = false;
					notifyDataSetChanged();
					DishKind dk = getDishClassifyById(dish.course_type_id);
					if (dk!=null) {
						dk.dishAdd();
					}
					if (!bShowImage) {
						refreshCart(true, quondam_price, member_price,
								preferential_price);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Sectioned adapter set on the list view: one section per category run, rows looked up in the
	 * inherited list through getRealPosition, and item ids equal to the row index.
	 */
	public class SectionListAdapter extends SectionedBaseAdapter {
		Context context;
		LayoutInflater minflater;
		private String smallimg;

		public SectionListAdapter(Context context) {

			this.context = context;
			minflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return getRealPosition(section, position);
		}

		@Override
		public int getSectionCount() {

			return dishSectionList.size();
		}

		@Override
		public int getCountForSection(int section) {
			return dishSectionList.get(section).count;
		}
		
		
		/**
		 * Restyles a bound row after a tap: quantity label, minus button, limit note, and the plus
		 * area, whose container background changes when the limit is reached.
		 */
		private void updateView(ListViewHolder listViewHolder,int number,String imgpath,final String islimit, final String limitcount) {
			ImageView dish_add_image = listViewHolder.dish_add_image;
			TextView dish_num_display_tv = listViewHolder.dish_num_display_tv;
			ImageView dish_num_sub_image = listViewHolder.dish_num_sub_image;
			ImageView dish_image = listViewHolder.dish_image;
			TextView buy_limit_tv = listViewHolder.buy_limit_tv;
			LinearLayout dish_add_sub_btn_ll = listViewHolder.dish_add_sub_btn_ll;
			if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)) {
				buy_limit_tv.setVisibility(View.VISIBLE);
				buy_limit_tv.setText("每单限点" + limitcount+"份");
			} else {
				buy_limit_tv.setVisibility(View.GONE);
			}
			
			
			if (number > 0) {
				dish_num_display_tv.setVisibility(View.VISIBLE);
				dish_num_sub_image.setVisibility(View.VISIBLE);
				dish_num_display_tv.setText(new StringBuilder()
						.append(number).toString());

				if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<=number) {
					dish_add_image.setEnabled(false);
					dish_add_image.setBackgroundResource(R.drawable.title_r_1);
					dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_unable_add);
				}else {
					dish_add_image.setEnabled(true);
					dish_add_image.setBackgroundResource(R.drawable.title_r_1);
					dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_add);
				}
			} else {
				dish_num_display_tv.setVisibility(View.INVISIBLE);
				dish_num_sub_image.setVisibility(View.INVISIBLE);
				dish_add_image.setBackgroundResource(R.drawable.point_menu_add_btn_enable_bg);
				dish_add_sub_btn_ll.setBackgroundResource(R.drawable.title_r_1);
				dish_add_image.setEnabled(true); 
			}
			if (bShowImage) {
				aq.id(dish_image).visible();
				if (imgpath != null && imgpath.length() > 0
						&& !"null".equals(imgpath) && !"-1".equals(imgpath)) {
					// Paths without an http or https scheme get a fixed image host prefix.
					if (imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0) {
						smallimg = imgpath;
					} else {
						smallimg = "http://timg.taldario.com/city/images/small/"
								+ imgpath;
					}
					aq.id(dish_image).image(smallimg,
							R.drawable.none);
				} else {
					dish_image.setImageResource(R.drawable.none);
				}
			} else {
				aq.id(dish_image).gone();
			}
		}

		@Override
		public View getItemView(int section, int pos, View convertView,
				ViewGroup parent) {
			// Row index in the inherited list for this section and offset.
			final int position = getRealPosition(section, pos);
			final ListViewHolder listViewHolder;
			if (convertView == null) {
				convertView = minflater.inflate(
						R.layout.point_menu_list_item_layout, null);
				listViewHolder = new ListViewHolder();
				listViewHolder.dish_image = (ImageView) convertView
						.findViewById(R.id.dish_thumb_image);
				listViewHolder.dish_add_image = (ImageView) convertView
						.findViewById(R.id.dish_num_add_image);
				listViewHolder.dish_original_price_tv = (TextView) convertView
						.findViewById(R.id.dish_original_price_tv);
				listViewHolder.dish_privilege_price_tv = (TextView) convertView
						.findViewById(R.id.dish_privilege_price_tv);
				listViewHolder.dish_sell_num_tv = (TextView) convertView
						.findViewById(R.id.dish_sell_num_tv);
				listViewHolder.dish_name_tv = (TextView) convertView
						.findViewById(R.id.dish_name_tv);
				listViewHolder.dish_num_display_tv = (TextView) convertView
						.findViewById(R.id.dish_num_display_tv);
				listViewHolder.dish_num_sub_image = (ImageView) convertView
						.findViewById(R.id.dish_num_sub_image);
				listViewHolder.buy_limit_tv = (TextView) convertView
						.findViewById(R.id.buy_limit_tv);
				listViewHolder.dish_classify_top_tv = (TextView) convertView
						.findViewById(R.id.dish_classify_top_tv);
				listViewHolder.devider_iamge = (ImageView) convertView
						.findViewById(R.id.devider_iamge);
				listViewHolder.dish_add_sub_btn_ll = (LinearLayout) convertView.findViewById(R.id.dish_add_sub_btn_ll);
				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ListViewHolder) convertView.getTag();
			}

			final ImageView dish_image = listViewHolder.dish_image;
			final ImageView dish_add_image = listViewHolder.dish_add_image;
			final TextView buy_limit_tv = listViewHolder.buy_limit_tv;
			TextView dish_classify_top_tv = listViewHolder.dish_classify_top_tv;
			final HashMap<String, String> map = (HashMap<String, String>) list.get(position);
			final String course_type_id = map.get("course_type_id");
			final ImageView devider_iamge = listViewHolder.devider_iamge;
			final LinearLayout dish_add_sub_btn_ll = listViewHolder.dish_add_sub_btn_ll;
			// The divider rule matches ListAdapter: hidden on the first row and where the category
			// changes.
			if (position==0) {
				devider_iamge.setVisibility(View.INVISIBLE);
			}else {
				HashMap<String, String> pre_map = (HashMap<String, String>) list.get(position-1);
				String pre_course_type_id = pre_map.get("course_type_id");
				if (pre_course_type_id.equals(course_type_id)) {
					devider_iamge.setVisibility(View.VISIBLE);
				}else {
					devider_iamge.setVisibility(View.INVISIBLE);	
				}
			}
			
			String imgpath = map.get("image_small");
			final String url = imgpath;
			if (bShowImage) {
				aq.id(dish_image).visible();
				if (imgpath != null && imgpath.length() > 0
						&& !"null".equals(imgpath) && !"-1".equals(imgpath)) {
					if (imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0) {
						smallimg = imgpath;
					} else {
						smallimg = "http://timg.taldario.com/city/images/small/"
								+ imgpath;
					}
					aq.id(dish_image).image(smallimg,
							R.drawable.none);
				} else {
					dish_image.setImageResource(R.drawable.none);
				}
			} else {
				aq.id(dish_image).gone();
			}
			TextView dish_original_price_tv = listViewHolder.dish_original_price_tv;
			TextView dish_privilege_price_tv = listViewHolder.dish_privilege_price_tv;
			final String quondam_price = map.get("quondam_price");
			final String member_price = map.get("member_price");
			final String preferential_price = map.get("preferential_price");
			// The member price shows when present and DdUtil.canBuy is true; otherwise the
			// preferential price.
			if (!TextUtils.isEmpty(member_price)
					&& DdUtil.canBuy(mthis)) {
					dish_privilege_price_tv.setText(
							"¥" + member_price);
			} else {
					dish_privilege_price_tv.setText(
							"¥"+ preferential_price);
			}

			dish_original_price_tv
					.setText("¥" + quondam_price);
			// The original price is hidden when it equals the member or preferential price as
			// text; 20 and 20.0 count as different.
			if(!TextUtils.isEmpty(member_price)&&member_price.equalsIgnoreCase(quondam_price))
			{
				dish_original_price_tv.setVisibility(View.INVISIBLE);
			}else if(!TextUtils.isEmpty(preferential_price)&&preferential_price.equalsIgnoreCase(quondam_price))
			{
				dish_original_price_tv.setVisibility(View.INVISIBLE);
			}else
			{
				dish_original_price_tv.setVisibility(View.VISIBLE);
			}
			
			final String sold_count = map.get("sold_count");
			TextView dish_sell_num_tv = listViewHolder.dish_sell_num_tv;
			if (TextUtils.isEmpty(sold_count)) {

				dish_sell_num_tv.setVisibility(View.GONE);
			} else {
				dish_sell_num_tv.setVisibility(View.VISIBLE);
				if (sold_count.contains("已")) {
					dish_sell_num_tv.setText(sold_count.substring(1));
				} else {
					dish_sell_num_tv.setText(sold_count);
				}
			}

			TextView dish_name_tv = listViewHolder.dish_name_tv;
			TextView dish_num_display_tv = listViewHolder.dish_num_display_tv;
			ImageView dish_num_sub_image = listViewHolder.dish_num_sub_image;
			final String course_name = map.get("course_name");
			final String course_id = map.get("course_id");
			final String isSpecialPrice = map.get("isSpecialPrice");
			final String islimit = map.get("islimit");
			final String limitcount = map.get("limitcount");

			dish_name_tv.setText(course_name);
			Dish dish = checkDishIsInShopCart(course_id);
			if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)) {
				buy_limit_tv.setVisibility(View.VISIBLE);
				buy_limit_tv.setText("每单限点" + limitcount+"份");
			} else {
				buy_limit_tv.setVisibility(View.GONE);
			}
			// Quantity controls reflect the non-exchange entry for this course id.
			if (dish != null && dish.number > 0) {
				dish_num_display_tv.setVisibility(View.VISIBLE);
				dish_num_sub_image.setVisibility(View.VISIBLE);
				dish_num_display_tv.setText(new StringBuilder()
						.append(dish.number).toString());

				if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<=dish.number) {
					dish_add_image.setEnabled(false);
					dish_add_image.setBackgroundResource(R.drawable.title_r_1);
					dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_unable_add);
				}else {
					dish_add_image.setEnabled(true);
					dish_add_image.setBackgroundResource(R.drawable.title_r_1);
					dish_add_sub_btn_ll.setBackgroundResource(R.drawable.point_menu_bg_add);
				}

			} else {
				dish_num_display_tv.setVisibility(View.INVISIBLE);
				dish_num_sub_image.setVisibility(View.INVISIBLE);
				dish_add_image.setBackgroundResource(R.drawable.point_menu_add_btn_enable_bg);
				dish_add_sub_btn_ll.setBackgroundResource(R.drawable.title_r_1);
				dish_add_image.setEnabled(true); 
			}
			// Highlight flag passed to the database writes, fixed at false here.
			final boolean highLight = false;

			final ListViewHolder holder = listViewHolder;
			dish_num_sub_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps lock the activity object, the same lock the row click and dialog
					// handlers take.
					synchronized (mthis) {
						// The entry is looked up at click time, since a recycled row may now show
						// another dish than at bind time.
						Dish dish = checkDishIsInShopCart(course_id);
						if (dish != null) {
							int number = dish.number - 1;
							if (bShowImage) {
								doShopCartPopAnim(dish_image, position,
										new UpdateShopCartAfterAnim() {

											@Override
											public void updateShopCart() {
											}
										});
							}
							// At 0 the entry leaves the cart through updateDishShopCart.
							updateDishShopCart(course_id, number);
							bIgnoreDishKindScrollView = false;
							// The holder is restyled directly instead of rebinding the list.
							updateView(holder, number, url,islimit,limitcount);
							if (!bShowImage) {
								DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 0, highLight, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
								curTotalPriceExceptExchange = getTotalPriceExceptExchange();
								if (!canExchange()) {
									DBService.getinstance(mthis).clearAllSpecialPriceDish(dish_disid);
									initShoppingCart(dish_disid);
									refreshShoppingCart();
								}else {
									refreshCart(false, quondam_price,
											member_price,
											preferential_price);	
								}
								DishKind dk = getDishClassifyById(dish.course_type_id);
								if (dk!=null) {
									dk.dishSub();
								}
							}else {
								DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 0, highLight, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
								curTotalPriceExceptExchange = getTotalPriceExceptExchange();
								if (!canExchange()) {
									DBService.getinstance(mthis).clearAllSpecialPriceDish(dish_disid);
									initShoppingCart(dish_disid);
									refreshShoppingCart();
								}else {
									refreshCart(false, quondam_price,
											member_price,
											preferential_price);	
								}
								DishKind dk = getDishClassifyById(dish.course_type_id);
								if (dk!=null) {
									dk.dishSub();
								}
							}
						}
					}
				}
			});
			// Adds one portion unless the dish is limited and already at its limit. Example: with
			// limit 3, quantities 0 to 2 allow the tap and 3 ignores it.
			dish_add_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					synchronized (mthis) {
						Dish dish = checkDishIsInShopCart(course_id);
						// 未达到限购数量时才可继续添加
						if (dish == null || TextUtils.isEmpty(islimit) || !islimit.equals("1")
								|| TextUtils.isEmpty(limitcount) || Integer.valueOf(limitcount) > dish.number) {
							// A hidden bar slides in before the first portion is counted.
							if (shop_cart_state == SHOP_CART_HIDE) {
								shopping_cart_bottombar.setVisibility(View.VISIBLE);
								shopping_cart_bottombar
										.startAnimation(show_shop_cart_anim);
							}
							int number;
							// A new dish already carries quantity 1 from addNewDishToList, so
							// updateDishShopCart runs when the quantity exceeds 1.
							if (dish == null) {
								number = 1;
								dish = addNewDishToList(map);
							} else {
								number = dish.number + 1;
							}
							if (bShowImage) {
								doShopCartPushAnim(dish_image, position,
										new UpdateShopCartAfterAnim() {

											@Override
											public void updateShopCart() {
											}
										});
							}
							bIgnoreDishKindScrollView = false;
							updateView(holder, number, url,islimit,limitcount);
							if (!bShowImage) {
								// A quantity above the limit is clamped to it in memory and in the
								// database.
								if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<number) {
									int real_number = Integer.valueOf(limitcount);
									updateDishShopCart(course_id, real_number);
									DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, real_number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 1, highLight, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
								} else {
									if (number > 1) {
										updateDishShopCart(course_id, number);
									}
									DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 1, highLight, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
								}
								// The bar moves up by one portion through refreshCart.
								refreshCart(true, quondam_price, member_price,
										preferential_price);
							}else {
								if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&Integer.valueOf(limitcount)<number) {
									int real_number = Integer.valueOf(limitcount);
									updateDishShopCart(course_id, real_number);
									DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, real_number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 1, highLight, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
								} else {
									if (number > 1) {
										updateDishShopCart(course_id, number);
									}
									DBService.getinstance(mthis).updateShoppingCartData(dish_disid, course_name, number, url, course_id, course_type_id, quondam_price, preferential_price, member_price, 1, highLight, isSpecialPrice, islimit, limitcount,sold_count,"0",false);
								}
								refreshCart(true, quondam_price, member_price,
										preferential_price);
							}
							// The category count label rises by one.
							DishKind dk = getDishClassifyById(dish.course_type_id);
							if (dk!=null) {
								dk.dishAdd();
							}
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Header shows the category name for the section's id; failures are printed and leave the
		 * previous text.
		 */
		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			LinearLayout layout;
			if (convertView == null) {
				layout = (LinearLayout) minflater.inflate(
						R.layout.dish_section_header_layout, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			try {
				String course_type_name = getDishKindNameById(dishSectionList.get(section).title);
				((TextView) layout.findViewById(R.id.dish_section_header_tv))
						.setText(course_type_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return layout;
		}

	}

	/**
	 * Sums the counts of earlier sections and adds the offset. Example: section counts 2 and 1 put
	 * section 1, position 0 at row 2.
	 */
	private int getRealPosition(int section, int position) {
		int pos = 0;
		for (int i = 0; i < section; i++) {
			pos += dishSectionList.get(i).count;
		}
		return pos + position;
	}

	ArrayList<CommonDishSection> dishSectionList = new ArrayList<PointMenuActivity.CommonDishSection>();
	
	/**
	 * Total portions; set by getCartKindDetail and getGroupCartKindDetail, moved by refreshCart,
	 * checked by the cart icon and list-hide handlers.
	 */
	int shop_cart_total = 0;

	/**
	 * True when the non-exchange total reaches the minimum; with no minimum parsed the field stays
	 * 0, so non-negative totals pass.
	 */
	private boolean canExchange() {
		
		return (curTotalPriceExceptExchange >= exchange_limit_num_f);
	}
	
	/**
	 * Pads the list footer so the last category can scroll to the top. Example: density 2, screen
	 * 1280 and a non-empty cart give 958 available; a last category of 3 rows takes 720, so the
	 * footer becomes 258 px. When the rows need more than the space, the footer is left unchanged.
	 */
	private void updateDishListFooterView(){
		float listTotalHeight = 0;
		if (cart_dish_list.size()>0) {
			listTotalHeight = screenHeight - 161*density;
		}else {
			listTotalHeight = screenHeight - 91*density;
		}
		
		float lastTotalHeight = lastDishKindNumber*120*density;
		if(listTotalHeight >= lastTotalHeight){
			LinearLayout.LayoutParams lp = (LayoutParams) dishListFootTv.getLayoutParams();
			lp.width = LayoutParams.FILL_PARENT;
			lp.height = (int) (listTotalHeight - lastTotalHeight+10*density);
			dishListFootTv.setLayoutParams(lp);
		}		
	}
	
	/**
	 * Counts entries, not quantities, in a category.
	 */
	private int getDishTypeTotalNumber(String course_type_id){
		int number = 0;
		for (Dish dish : cart_dish_list) {
			if (dish.course_type_id.equals(course_type_id)) {
				number++;
			}
		}
		return number;
	}
	
	/**
	 * Section whose title equals the id, or null.
	 */
	private CommonDishSection checkDishSection(String title){
		for (CommonDishSection cds : dishSectionList) {
			if (title.equals(cds.title)) {
				return cds;
			}				
		}
		return null;
	}
	
	
	/**
	 * Handles the menu response. When categories are present, the column and groups are rebuilt;
	 * rows are then appended to the inherited list with their sections and position map, cart
	 * prices are synced, the bar is refreshed and, on first load, shown. The info map carries
	 * exchange settings, an error reason for flag 0, and for flag 1 the title, image flag and
	 * current category.
	 */
	@Override
	public void OnGetBin() {
		if(rs_2.getExtTwoRsListCount()>0)
		{
			// A fresh list is required because initDishClassify appends to dish_kind_list.
			dish_kind_list = new ArrayList<DishKind>();
			List<Map> dishClassifyList = rs_2.getExtTwoRsListList();
			initDishClassify(dishClassifyList);
			sortDishList(true);
			groupDishAdapter.setGroupDishList(cart_group_dish_list);
			// needCheck is false since counts were just reset to 0 by initDishClassify.
			setDishClassifyTvNo(false);
		}
		// The position map and sections restart with every response; the row list is emptied by
		// refresh.
		real_index_list.clear();
		dishSectionList.clear();
		if (rs_2.getResultListCount() > 0) {
			List<Map> list1 = rs_2.getResultListList();
			CommonDishSection cds = null;
			cds = new CommonDishSection();
			HashMap<String, String> map = null;
			int count = -1;
			lastDishKindNumber = 0;
			DishKind lastDk = null;
			if (dish_kind_list!=null&&dish_kind_list.size()>=2) {
				lastDk = dish_kind_list.get(dish_kind_list.size()-1);
			}
			int cur_index = -1;
			int real_index = -1;
			for (Map cb : list1) {
				map = DdUtil.getMapFromBin(cb);
				list.add(map);
				// Rows of the last category are counted for footer sizing when two or more
				// categories exist.
				if (lastDk!=null&&lastDk.course_type_id.equals(map.get("course_type_id"))) {
					lastDishKindNumber++;
				}
				// Cart entries pick up the current server prices as the rows arrive.
				updateDishPrice(map);
				String title = map.get("course_type_id");
				CommonDishSection ds = checkDishSection(title);
				cur_index++;
				real_index++;
				// A known category adds to the running count; a new one starts a section with
				// count 1 and advances cur_index once more to leave a slot for its header.
				if (ds != null) {
					count++;
					ds.count = count;
				} else {
					if (count == -1) {
						cds.title = title;
						cds.count = 1;
						count = 1;
						dishSectionList.add(cds);
						cur_index++;
					} else {
						count = 1;
						cds = new CommonDishSection();
						cds.title = title;
						cds.count = 1;
						dishSectionList.add(cds);
						cur_index++;
					}
				}
				Real_index ri = new Real_index();
				ri.cur_pos = cur_index;
				ri.real_pos = real_index;
				real_index_list.add(ri);
			}
			// The bar is summed again after prices may have changed.
			refreshShoppingCart();
			adapter.notifyDataSetChanged();
			if (dish_kind_list!=null&&dish_kind_list.size()>=2) {
				updateDishListFooterView();
			}
			if (isFirstIn) {
				showFirstInAnimation();
				isFirstIn = false;
			}
		}
		CommonProtoBufResult.Map infoMap = rs_2.getInfoMap();
		if(infoMap != null)
		{
			
			exchange_limit_num = infoMap.get("exchange_limit_num");
			isExchangebuy = infoMap.get("isExchangebuy");
			floatingtitle = infoMap.get("floatingtitle");
			try {
				// A missing or malformed value keeps the previous minimum.
				exchange_limit_num_f = Float.valueOf(exchange_limit_num);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			String flag = infoMap.get("flag");
			if(flag.equals("0"))
			{
				String reason = infoMap.get("reason");
				if(reason != null)
				{
					Toast.makeText(mthis, reason, Toast.LENGTH_SHORT).show();
				}
			}else if(flag.equals("1"))
			{
				String titleName = infoMap.get("merchant_name");
				if (!TextUtils.isEmpty(titleName)) {
					DdUtil.setTitle(mthis, titleName);
				}
				String is_show_image = infoMap.get("is_show_image");
				// 0 hides images and 1 shows them; other values keep the current setting.
				if(is_show_image.equals("0")){
					bShowImage = false;
				}else if(is_show_image.equals("1")){
					bShowImage = true;
				}
				// The current category starts as a placeholder with the server's id and is
				// replaced by the matching entry, whose name becomes the title.
				curDishKind = new DishKind();
				curDishKind.course_type_id = infoMap.get("current_course_type");
				for (DishKind dk : dish_kind_list) {
					if (curDishKind.course_type_id.equals(dk.course_type_id)) {
						curDishKind = dk;
						DdUtil.setTitle(mthis, curDishKind.course_type_name);
						break;
					}
				}
			}
		}
		// Handler work ends by handing control to the base class for its own processing of the
		// response.
		bSlideBtnClickable = true;
		super.OnGetBin();
	}

	private void rejustMenuHeight() {
	}
	
	/**
	 * 加减号 更新购物车总价、节省金额与份数
	 * @param bAdd
	 * @param quondam_price
	 * @param member_price
	 * @param preferential_price
	 */
	private void refreshCart(boolean bAdd,String quondam_price,String member_price,String preferential_price){
		if (bAdd) {
			if (!TextUtils.isEmpty(member_price)
					&& Float.valueOf(member_price) > 0) {
				curTotalPrice = getFloatValue(curTotalPrice,
						Float.valueOf(member_price), 1);
				float temp1 = getFloatValue(Float.valueOf(quondam_price),
						Float.valueOf(member_price), 2);
				curSaveMoney = getFloatValue(curSaveMoney, temp1, 1);
			} else {
				curTotalPrice = getFloatValue(curTotalPrice,
						Float.valueOf(preferential_price), 1);
				float temp1 = getFloatValue(Float.valueOf(quondam_price),
						Float.valueOf(preferential_price), 2);
				curSaveMoney = getFloatValue(curSaveMoney, temp1, 1);
			}
			shop_cart_total++;
		} else {
			if (!TextUtils.isEmpty(member_price)
					&& Float.valueOf(member_price) > 0) {
				curTotalPrice = getFloatValue(curTotalPrice,
						Float.valueOf(member_price), 2);
				float temp1 = getFloatValue(Float.valueOf(quondam_price),
						Float.valueOf(member_price), 2);
				curSaveMoney = getFloatValue(curSaveMoney, temp1, 2);
			} else {
				curTotalPrice = getFloatValue(curTotalPrice,
						Float.valueOf(preferential_price), 2);
				float temp1 = getFloatValue(Float.valueOf(quondam_price),
						Float.valueOf(preferential_price), 2);
				curSaveMoney = getFloatValue(curSaveMoney, temp1, 2);
			}
			shop_cart_total--;
		}
		// One builder is reused for the three labels, cleared between them.
		StringBuilder sb = new StringBuilder();
		sb.append("¥");
		sb.append(curTotalPrice);
		cart_total_price_tv.setText(sb.toString());
		sb.delete(0, sb.length());
		sb.append("(省¥");
		sb.append(curSaveMoney);
		sb.append(")");
		cart_save_money_tv.setText(sb.toString());
		sb.delete(0, sb.length());
		sb.append("共");
		sb.append(shop_cart_total);
		sb.append("份");
		cart_detail_tv.setText(sb.toString());
	}
	
	/**
	 * 修改 最右边加减 处 圆角背景 不可加 不可减 等
	 * @param lvh
	 * @param course_id
	 * @param image_path
	 * @param bAdd
	 * @param number
	 */
	private void refreshAddAndSubButton(ListViewHolder lvh,String course_id,String image_path,boolean bAdd,int number){
		if (number>0) {
			lvh.dish_num_display_tv.setVisibility(View.VISIBLE);
			lvh.dish_num_sub_image.setVisibility(View.VISIBLE);
			lvh.dish_num_display_tv.setText(new StringBuilder().append(number).toString());
			lvh.dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic);
		} else {
			lvh.dish_num_display_tv.setVisibility(View.INVISIBLE);
			lvh.dish_num_sub_image.setVisibility(View.INVISIBLE);
			lvh.dish_add_image.setBackgroundResource(R.drawable.dish_num_add_ic_2);
		}
		if (bShowImage) {
			if (bAdd) {
				ImageOptions options = new ImageOptions();
				options.fileCache = true;
				options.memCache = true;
				options.round = 7;
				options.preset = BitmapFactory.decodeResource(mthis.getResources(), R.drawable.none);
				Bitmap bp = aq.id(lvh.dish_image).getCachedImage(image_path);
				if (!TextUtils.isEmpty(image_path)&&!"null".equals(image_path)&&!"-1".equals(image_path)) 
				{	
					if (bp!=null) {
						aq.id(lvh.dish_image).image(DdUtil.toRoundCorner(bp, 7));
					}else {
						aq.id(lvh.dish_image).image(image_path, options);	
					}
				}
				else 
				{
					Bitmap bbmp = BitmapFactory.decodeResource(getResources(), R.drawable.none);
					aq.id(lvh.dish_image).image(DdUtil.toRoundCorner(bbmp, 7));
				}
			}
		}
	}
	
	/**
	 * Mutable holder so the image callback and the add handler can share whether the large image
	 * has loaded.
	 */
	public class ImageFlag{
		boolean bBigImageEnabled;
		public ImageFlag() {
			bBigImageEnabled = false;
		}
	}
	
	/**
	 * 菜品dialog详情
	 * 
	 * @param dish
	 * @param course_desc
	 * @param url
	 * @param scale_count
	 */
	void showDishDetailDialog(final Dish dish, final String course_desc,
			final String url, final String scale_count,
			final HashMap<String, String> map) {
		// Detail dialog for a dish row: large image, description, prices and sold count, with an
		// add button hidden once the purchase limit is reached.
		final ImageFlag flag = new ImageFlag();
		final Dialog dialog = new Dialog(mthis, R.style.dialog_detail);

		dialog.setCanceledOnTouchOutside(true);

		View v = aq
				.inflate(null, R.layout.dish_detail_layout, null);
		View cancel = v.findViewById(R.id.cancel);
		aq.id(cancel).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				aq.dismiss(dialog);
				bIgnoreDishKindScrollView = true;
			}
		});
		// Touching cancel also closes the dialog and marks scrolling as user-driven again.
		cancel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				aq.dismiss(dialog);
				bIgnoreDishKindScrollView = true;
				return false;
			}
		});
		
		final ImageView bigImage = (ImageView) v
				.findViewById(R.id.dish_detail_image);
		// With images off the image area is replaced by a plain name line.
		if (!bShowImage) {
			aq.id(v.findViewById(R.id.dish_detail_rl1)).gone();
			aq.id(v.findViewById(R.id.dish_detail_name_tv2)).visible();
			aq.id(v.findViewById(R.id.dish_detail_name_tv2)).text(dish.name);
		}else {
			aq.id(v.findViewById(R.id.dish_detail_rl1)).visible();
			aq.id(v.findViewById(R.id.dish_detail_name_tv2)).gone();
			aq.id(v.findViewById(R.id.dish_detail_name_tv1))
			.text(dish.name);
			
			// Without a url the add flight uses the image view's background instead of its image.
			if(TextUtils.isEmpty(url)){
				flag.bBigImageEnabled = false;
			}else{
				Bitmap bmp = aq
						.id(R.id.vipcard).getCachedImage(url);
				if (bmp == null) {
					aq.id(bigImage).image(url,
							new BitmapAjaxCallback() {
								@Override
								public BitmapAjaxCallback bitmap(Bitmap bm) {
									return super.bitmap(bm);
								}
								@Override
								protected void callback(String url,
										ImageView iv, final Bitmap bm, AjaxStatus status) {
									super.callback(url, iv, bm, status);
									// The bitmap and flag are set on the UI thread.
									mthis.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											bigImage.setImageBitmap(bm);
											flag.bBigImageEnabled = true;
										}
									});
								}
							});
				} else {
					aq.id(bigImage).image(bmp);
					flag.bBigImageEnabled = true;
				}
			}
		}
		aq.id(v.findViewById(R.id.dish_detail_course_desc)).text(course_desc);
		aq.id(v.findViewById(R.id.dish_detail_quondam_price)).text("原价¥"+dish.quondam_price);
				
		// The preferential price shows when there is no member price or the user is not logged in.
		if ((dish.member_price<0)||!DdUtil.isUserLogin(mthis)) {
			aq.id(v.findViewById(R.id.dish_detail_member_price)).text( "优惠价¥"+dish.preferential_price);
		} else {
			aq.id(v.findViewById(R.id.dish_detail_member_price)).text("会员价¥"+dish.member_price);
		}

		aq.id(v.findViewById(R.id.dish_detail_scale_count)).text(scale_count);
		TextView quondam_price_tv = (TextView) v
				.findViewById(R.id.dish_detail_quondam_price);
		quondam_price_tv.getPaint().setStrikeThruText(true);

		final ImageView image = (ImageView) v
				.findViewById(R.id.dish_detail_image);
		
		final String course_id = map.get("course_id");
		final String islimit = map.get("islimit");
		final String limitcount = map.get("limitcount");
		final String sold_count = map.get("sold_count");
		
		Dish curDish = checkDishIsInShopCart(course_id);
				
		// The add button is hidden when the dish is limited and its quantity already reaches the
		// limit.
		if (curDish!=null&&!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&curDish.number>=Integer.valueOf(limitcount)) {
			aq.id(v.findViewById(R.id.dish_detail_push_cart)).invisible(); 
		}else{
			aq.id(v.findViewById(R.id.dish_detail_push_cart))
			.visible().clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding from the dialog: a limited dish already at its limit returns early
					// after the dialog closes; otherwise the entry is created or incremented,
					// saved, and the bar totals summed again in full.
					bIgnoreDishKindScrollView = true;
					dialog.dismiss();
					aq.dismiss(dialog);
					synchronized (mthis) {
						if (shop_cart_state == SHOP_CART_HIDE) {
							shopping_cart_bottombar
							.setVisibility(View.VISIBLE);
							shopping_cart_bottombar
							.startAnimation(show_shop_cart_anim);
						}
						if (bShowImage) {
							doShopCartPushAnim2(image, flag.bBigImageEnabled);
						}
						Dish ds = checkDishIsInShopCart(course_id);
						int number=1;
						if (ds == null) {
							ds = addNewDishToList(map);
						} else {
							number = ds.number+1;
							if (!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&number>Integer.valueOf(limitcount)) {
								return;
							}
							
							updateDishShopCart(ds.course_id, number);
						}
						String course_name = map.get("course_name");
						if (!(!TextUtils.isEmpty(islimit)&&islimit.equals("1")&&!TextUtils.isEmpty(limitcount)&&number>Integer.valueOf(limitcount))) 
						{
							String course_type_id = map
									.get("course_type_id");
							String url = map.get("image_small");
							String quondam_price = map
									.get("quondam_price");
							String member_price = map
									.get("member_price");
							String preferential_price = map
									.get("preferential_price");
							String isSpecialPrice = map
									.get("isSpecialPrice");
							Log.d(TAG, "num:"+number+";limit :"+limitcount);
							
							DBService.getinstance(mthis)
									.updateShoppingCartData(
											dish_disid,
											course_name,
											number,
											url,
											course_id,
											course_type_id,
											quondam_price,
											preferential_price,
											member_price,
											1,
											false,
											isSpecialPrice,
											islimit,
											limitcount,sold_count,"0",false);
							// Prune and regroup, full bar recount and rebinding follow the
							// database write.
							sortDishList(true);
							refreshShoppingCart();
							adapter.notifyDataSetChanged();
							DishKind dk = getDishClassifyById(ds.course_type_id);
							if (dk!=null) {
								dk.dishAdd();
							}
						}
					}
				}
			});
		}

		dialog.setContentView(v);
		aq.show(dialog);
	}

	
	/**
	 * 菜品数据
	 * 
	 */
	public static class Dish implements Comparable<Dish>, Parcelable {
		String disid;// 店铺id
		int number;// 菜品数量
		String name;// 菜品名称
		String url;// 图像路径(small)
		float quondam_price = 10;// 原价
		float preferential_price = 8;// 优惠价格
		float member_price = -1;// 用户价格
		double saveTime;// 保存时间
		String course_id; // 菜品标识
		String course_type_id;//菜品类别id
		String isSpecialPrice;
		String islimit;//是否限购（"1"为限购）
		String limitcount;//菜品限购数量
		String sold_count;//已售数量
		String is_exchange;//是否是兑换商品（"1"为兑换商品）

		public Dish getACopy() {
			Dish dish = new Dish();
			dish.disid = disid;
			dish.number = number;
			dish.url = url;
			dish.quondam_price = quondam_price;
			dish.preferential_price = preferential_price;
			dish.member_price = member_price;
			dish.course_type_id = course_type_id;
			dish.course_id = course_id;
			dish.isSpecialPrice = isSpecialPrice;
			dish.islimit = islimit;
			dish.limitcount = limitcount;
			dish.sold_count = sold_count;
			dish.is_exchange = is_exchange;
			return dish;
		}
		
		public boolean canBuyMoreOrNot(){
			if (!TextUtils.isEmpty(this.islimit)&&!TextUtils.isEmpty(this.limitcount)) {
				//有限购
				int limit = Integer.valueOf(this.limitcount);
				if (this.islimit.equals("1")) {
					if (limit >= this.number) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Empty or 0 means ordinary and any other value counts as exchange, while
		 * checkDishIsInShopCart and the sort test for 1.
		 */
		public boolean isExchange() {
			if (TextUtils.isEmpty(is_exchange)||is_exchange.equals("0")) {
				return false;
			}
			return true;
		}
		
		/**
		 * Equal when course ids match; a null id or a non-Dish argument throws inside and yields
		 * false.
		 */
		@Override
		public boolean equals(Object o) {
			boolean bRet = false;
			try {
				Dish another = (Dish) o;
				bRet = this.course_id.equals(another.course_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bRet;
		}

		/**
		 * Exchange dishes sort after ordinary ones; otherwise categories compare as numbers, so 3
		 * comes before 12. After a parse failure the values not yet parsed stay 0.
		 */
		@Override
		public int compareTo(Dish another) {
			Long l1 = 0l;
			Long l2 = 0l;
			try{
				if (!TextUtils.isEmpty(is_exchange)&&is_exchange.equals("1")) {
					if (TextUtils.isEmpty(another.is_exchange)||!another.is_exchange.equals("1")) {
						return 1;
					}
				}else if (TextUtils.isEmpty(another.is_exchange)||!another.is_exchange.equals("1")) {
				}else {
					return -1;
				}
				l1 = Long.valueOf(course_type_id);
				l2 = Long.valueOf(another.course_type_id);
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return (int) (l1-l2);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes name, number, the three prices, course id and exchange flag; createFromParcel
		 * reads them in the same order, and other fields come back at their defaults.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeInt(number);
			dest.writeFloat(quondam_price);
			dest.writeFloat(preferential_price);
			dest.writeFloat(member_price);
			dest.writeString(course_id);
			dest.writeString(is_exchange);
		}

		public static final Parcelable.Creator<Dish> CREATOR = new Creator<Dish>() {

			@Override
			public Dish createFromParcel(Parcel source) {
				Dish dish = new Dish();
				dish.name = source.readString();
				dish.number = source.readInt();
				dish.quondam_price = source.readFloat();
				dish.preferential_price = source.readFloat();
				dish.member_price = source.readFloat();
				dish.course_id = source.readString();
				dish.is_exchange = source.readString();
				return dish;
			}

			@Override
			public Dish[] newArray(int size) {
				return new Dish[size];
			}
		};
	}

	/**
	 * Row of the grouped cart: a top row carries its category's total quantity in count, later
	 * rows reach it through topDish.
	 */
	public class GroupDish implements Comparable<GroupDish> {
		Dish dish;
		boolean isTop;
		String course_type_name;
		int count;
		GroupDish topDish;

		/**
		 * Empty category ids sort after; otherwise the numeric difference decides.
		 */
		@Override
		public int compareTo(GroupDish another) {
			Long l1 = 0l;
			Long l2 = 0l;
			if (TextUtils.isEmpty(dish.course_type_id)
					|| TextUtils.isEmpty(another.dish.course_type_id)) {

				return 1;
			} else {
				try {
					l1 = Long.valueOf(dish.course_type_id);
					l2 = Long.valueOf(another.dish.course_type_id);

				} catch (NumberFormatException e) {

					e.printStackTrace();
				}
				return (int) (l1 - l2);
			}
		}
	}

	/**
	 * View holders stored in row tags so recycled rows skip findViewById.
	 */
	static class GdViewHolder {
		TextView group_dish_top_tv;
		CheckBox dish_checkbox;
		ImageView group_dish_thumb_image;
		ImageView dish_num_add_image;
		TextView dish_num_display_tv;
		ImageView dish_num_sub_image;
		TextView dish_name_tv;
		TextView dish_original_price_tv;
		TextView dish_privilege_price_tv;
	}

	static class ListViewHolder {
		ImageView dish_image;
		TextView dish_name_tv;
		TextView dish_original_price_tv;
		TextView dish_privilege_price_tv;
		TextView dish_sell_num_tv;
		ImageView dish_add_image;
		LinearLayout dish_add_sub_btn_ll;
		ImageView devider_iamge;
		TextView dish_num_display_tv;
		ImageView dish_num_sub_image;
		TextView buy_limit_tv;
		TextView dish_classify_top_tv;
	}

	/**
	 * 真实位置与本地位置
	 * 
	 */
	private ArrayList<Real_index> real_index_list =new ArrayList<PointMenuActivity.Real_index>();
	
	/**
	 * Set by myOnScroll to the row index at the top of the list.
	 */
	private int curFirstRealPos = 0;
	
	/**
	 * Share dialog: the chat button hands the text to ShareFriendsDinner and the SMS button to
	 * DdUtil.sendSMS; empty content shows a tip for chat and does nothing for SMS. The dialog is
	 * shown when the activity is not finishing.
	 */
	private void shareMenuToFriends(final BaseActivity mthis,final String url,final String content){
		final Dialog dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		View view = LayoutInflater.from(mthis).inflate(R.layout.share_dinner_menu, null);// 加载布局
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();    	  
		localLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		dialog.onWindowAttributesChanged(localLayoutParams);
		dialog.setContentView(view);
		
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mthis.isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.r_wx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (content == null || "".equals(content)) {
					DdUtil.showTip(mthis, "分享内容不能为空");
					if (!mthis.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
					
				} else {
					ShareFriendsDinner shareFriendsDinner = new ShareFriendsDinner(mthis,content);
					shareFriendsDinner.sendTextToWeiXinUseAsyncTask(content);
					if (!mthis.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		view.findViewById(R.id.r_dx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (content == null || "".equals(content)) {
					
				} else {
					DdUtil.sendSMS(mthis,content);
					if (!mthis.isFinishing() && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		if(!mthis.isFinishing()){
			dialog.show();
		}
		
	}

}
