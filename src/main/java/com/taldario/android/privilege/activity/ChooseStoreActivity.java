/*
 * Shows the stores where a coupon can be claimed or bought, lets the user narrow them by area and
 * by whether they can still be bought, and returns the tapped store to the caller as the activity
 * result. onCreate reads the intent extras, builds the views and the two filter tabs, and builds
 * the request url. Each response page reaches OnGetBin, which appends its rows to the inherited
 * list, recomputes canSelectPoi from how many stores the user has already bought at, and calls
 * updateList. updateList runs doStoreFilter, which rebuilds realList from list for
 * StoreListAdapter to draw. Filter taps rerun the same local filtering without building a new url.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.map.MapUtil;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CouponFilter;
import com.taldario.android.util.CouponFilterLoader;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.CouponFilterPopup;
import com.taldario.android.widget.CustomSinnper;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * list, listView, adapter, url, mthis, rs_2, needcache and needshownodata are not declared here,
 * so they come from PageListActivity or its supertypes.
 */
public class ChooseStoreActivity extends PageListActivity {

	public final static String TAG = ChooseStoreActivity.class.getSimpleName();
	private String areaName = "";
	/**
	 * mThirdTab is hidden in initViews, so only the area and sort tabs feed updateList.
	 */
	private CustomSinnper mAreaTab, mStoreSortTab, mThirdTab;
	private HashMap<String, String> tjmap = new HashMap<String, String>();

	private String cid = "";
	private String coupon_flag = "";

	/**
	 * Subset of list that the adapter shows; doStoreFilter clears it and fills it again on every
	 * filter pass.
	 */
	private ArrayList<HashMap<String, String>> realList = new ArrayList<HashMap<String, String>>();
	/**
	 * Message shown when filtering leaves no rows; initViews picks it from coupon_flag.
	 */
	private String noPoiToastString = "没有可领取的门店";

	private TextView noPoiCanSelect_tv;

	/**
	 * Static screen metrics set in initViews and read by getView to cap the store-name width.
	 */
	public static int screen_width;
	public static int screen_height;
	public static float density;
	/**
	 * Compared with poi_total in OnGetBin; when the extra is missing, initViews sets it to 1000000
	 * so the cap is never reached in practice.
	 */
	private int user_can_claim_poinum;// 用户还能购买的门店数量

	String canSelectPoiStr;
	/**
	 * Becomes false once the user has bought at user_can_claim_poinum stores; after that only
	 * stores already bought at stay selectable.
	 */
	boolean canSelectPoi = true;// 门店还能领取
	/**
	 * Set by OnGetBinError and cleared by OnGetBin; while it is true, doStoreFilter leaves
	 * realList and the views untouched.
	 */
	boolean bGetBinError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout must be set before initViews calls findViewById, initFilter needs the tabs
		// that initViews found, and accessData needs the cid and coupon_flag it read.
		setContentView(R.layout.choose_store_act_layout);
		initViews();
		initFilter();
		accessData();
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		Intent intent = this.getIntent();

		if (intent != null) {
			cid = intent.getStringExtra("cid");
			coupon_flag = intent.getStringExtra("coupon_flag");

			// coupon_flag "6" selects the claim wording; every other value selects the buy
			// wording.
			if (coupon_flag.equals("6")) {
				noPoiToastString = "没有可领取的门店";
			} else {
				noPoiToastString = "没有可购买的门店";
			}

			String poiNum = intent.getStringExtra("user_can_claim_poinum");
			if (!TextUtils.isEmpty(poiNum)) {
				// Integer.valueOf throws NumberFormatException for a non-numeric extra.
				user_can_claim_poinum = Integer.valueOf(poiNum);
			} else {
				user_can_claim_poinum = 1000000;// 足够大的数字
			}
		}

		// 屏幕宽高(像素)
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screen_width = metric.widthPixels; // 宽度（PX）
		screen_height = metric.heightPixels; // 高度（PX）
		density = metric.density; // 密度（0.75 / 1.0 / 1.5）

		listView = (PullToRefreshListView) findViewById(R.id.store_listView);
		adapter = new StoreListAdapter(mthis);
		listView.setDivider(null);
		mAreaTab = (CustomSinnper) findViewById(R.id.areatab);
		mStoreSortTab = (CustomSinnper) findViewById(R.id.kindtab);
		mThirdTab = (CustomSinnper) findViewById(R.id.hottab);

		mThirdTab.setVisibility(View.GONE);
		noPoiCanSelect_tv = (TextView) findViewById(R.id.noPoiCanSelect_tv);

		needcache = false;
	}

	private void accessData() {
		needshownodata = true;
		String[] xy = DdUtil.getXy(mthis);
		// The query carries the user id, city id, coupon id, from_type=2, coupontype set to
		// coupon_flag, and the coordinates from DdUtil.getXy, with xy[0] sent as x and xy[1] sent
		// as y.
		url = DdUtil.getUrl(mthis, R.string.get_limit_poi_list) + "?user_id=" + DdUtil.getUserId(mthis) + "&g_mapid="
				+ DdUtil.getCurrentCityId(mthis) + "&cid=" + cid + "&from_type=2" + "&coupontype=" + coupon_flag + "&x="
				+ xy[0] + "&y=" + xy[1];
	}

	private void initFilter() {
		initAreaTab();
		initStoreSortTab();
	}

	private void initAreaTab() {

		// The key keeps its "&centertype=" prefix; updateList drops everything up to the first
		// '=', leaving the all-areas value that doStoreFilter compares against.
		String key = "&centertype=全部区域";

		if (StrUtil.isNullOrEmpty(areaName)) {

			areaName = "全部区域";
		}
		mAreaTab.setDefaulText(areaName, key);

		mAreaTab.singleLine(true);
		mAreaTab.setSinnperListener(new CustomSinnper.OnClickListener() {

			@Override
			public List<CouponFilter> onParsing() {

				// Supplies the popup's area options; picking one re-filters the rows already
				// loaded.
				return CouponFilterLoader.getInstance().getStoreAreaList(mthis, null);

			}

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList(CouponFilterPopup.FilterType.FILTER);

			}
		});
	}

	private void initStoreSortTab() {

		// After updateList strips it, this key becomes "all", which doStoreFilter treats as no
		// purchase restriction.
		String keyword = "&order=all";
		mStoreSortTab.setDefaulText("全部门店", keyword);
		mStoreSortTab.singleLine(true);
		mStoreSortTab.setCustomWieght((float) 0.35);
		mStoreSortTab.setSinnperListener(new CustomSinnper.OnClickListener() {

			@Override
			public List<CouponFilter> onParsing() {
				// The options depend on coupon_flag; doStoreFilter only acts on the keys "all" and
				// "canBuy", so any other key leaves realList empty.
				return CouponFilterLoader.getInstance().getStoreOrders(coupon_flag);

			}

			@Override
			public void itemClick(CouponFilter filter, int position) {
				updateList(CouponFilterPopup.FilterType.FILTER);

			}
		});

	}

	/**
	 * Reads both tab keys and keeps the text after the first '='. If a key has no '=', indexOf
	 * returns -1 and the whole key is kept.
	 */
	private void updateList(CouponFilterPopup.FilterType ft) {

		String areaKey = "", storeSortKey = "";
		areaKey = mAreaTab.getKey();
		storeSortKey = mStoreSortTab.getKey();
		areaKey = areaKey.substring(areaKey.indexOf("=") + 1);
		storeSortKey = storeSortKey.substring(storeSortKey.indexOf("=") + 1);

		doStoreFilter(areaKey, storeSortKey);
	}

	/**
	 * Walks every loaded row in list, so filtering is applied to all pages fetched so far.
	 */
	private void doStoreFilter(String areaKey, String storeSoreKey) {
		if (!bGetBinError) {
			realList.clear();
			for (int i = 0; i < list.size(); i++) {

				HashMap<String, String> map = (HashMap<String, String>) list.get(i);
				String user_can_buynum = map.get("user_can_buynum");
				String user_buy_num = map.get("user_buy_num");
				String cdname = map.get("cdname");

				int buy_num = 0;
				int can_buy_num = 0;

				// Empty counts are treated as 0 in the checks below.
				if (!TextUtils.isEmpty(user_buy_num)) {
					buy_num = Integer.valueOf(user_buy_num);
				}

				if (!TextUtils.isEmpty(user_can_buynum)) {
					can_buy_num = Integer.valueOf(user_can_buynum);
				}

				// 全部门店
				if (storeSoreKey.equals("all")) {
					// Any row whose cdname matches the selected area, ignoring case, is kept
					// regardless of purchase counts.
					if (areaKey.equals("全部区域")) {
						realList.add(map);
					} else {
						if (cdname.equalsIgnoreCase(areaKey)) {
							realList.add(map);
						}
					}

				} else {// 只看还能购买
					// A row is kept when user_can_buynum is present and above 0, user_buy_num is
					// empty or not above it, the area matches, and either stores can still be
					// chosen or the user already bought here. Example: with canSelectPoi false, a
					// row with can 3 and bought 0 is dropped, and a row with can 3 and bought 1 is
					// kept.
					if (storeSoreKey.equals("canBuy")) {

						if (canSelectPoi || buy_num > 0) {
							if (!TextUtils.isEmpty(user_can_buynum)) {
								if (Integer.valueOf(user_can_buynum) > 0) {
									if (TextUtils.isEmpty(user_buy_num)
											|| Integer.valueOf(user_can_buynum)
													- Integer.valueOf(user_buy_num) >= 0) {
										if (areaKey.equals("全部区域")
												&& ((canSelectPoi && can_buy_num > 0)
														|| (!canSelectPoi && buy_num > 0 && can_buy_num > 0))) {
											realList.add(map);
										} else if (cdname.equalsIgnoreCase(areaKey)
												&& ((canSelectPoi && can_buy_num > 0)
														|| (!canSelectPoi && buy_num > 0 && can_buy_num > 0))) {
											realList.add(map);
										}
									}
								}
							}

						}
					}
				}
			}

			// An empty result hides the list and shows noPoiToastString instead.
			if (realList.size() <= 0) {
				noPoiCanSelect_tv.setVisibility(View.VISIBLE);
				noPoiCanSelect_tv.setText(noPoiToastString);
				listView.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				noPoiCanSelect_tv.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void OnGetBinError() {

		// The empty message is hidden only when no rows are showing. The flag is set so that later
		// filter taps stop rebuilding until the next successful page.
		if (realList.size() <= 0) {
			noPoiCanSelect_tv.setVisibility(View.GONE);
		}

		bGetBinError = true;

		super.OnGetBinError();
	}

	public void OnGetBin() {

		super.OnGetBin();
		// Rows of the latest response; they are appended to list below.
		List<CommonProtoBufResult.Map> list1 = rs_2.getResultListList();
		bGetBinError = false;
		if (realList != null) {
			realList.clear();
		}

		// This pass counts earlier-page rows that already hold a purchase before the new rows are
		// appended.
		int poi_total = 0;
		for (int i = 0; i < list.size(); i++) {
			String bought = ((HashMap<String, String>) list.get(i)).get("user_buy_num");
			if (!TextUtils.isEmpty(bought) && Integer.valueOf(bought) > 0) {
				poi_total++;
			}
		}

		// poi_total counts the rows of this response together with rows already held in list
		// from earlier pages.
		for (CommonProtoBufResult.Map cb : list1) {
			HashMap<String, String> map = DdUtil.getMapFromBin(cb);
			list.add(map);
			realList.add(map);
			String poi = map.get("user_buy_num");
			if (!TextUtils.isEmpty(poi)) {
				int poiInt = Integer.valueOf(poi);
				if (poiInt > 0) {
					poi_total++;
				}
			}
		}

		// Example: if earlier rows have bought counts 1 and 0, the new row has 2, and the limit is
		// 2, then poi_total is 2 and canSelectPoi turns false.
		if (poi_total >= user_can_claim_poinum) {
			canSelectPoi = false;
		} else {
			canSelectPoi = true;
		}

		// Applies the current tab choices to the grown list, replacing the realList rows appended
		// above.
		updateList(CouponFilterPopup.FilterType.FILTER);

	}

	/**
	 * Shared by showdialog, which creates it, and by ol and the cancel handler, which close it.
	 */
	Dialog dialog;

	/**
	 * Shows one button per number for up to three entries of msg and ignores the rest. Each label
	 * is a prefix, a space and the number, so ol can get the number back.
	 */
	private void showdialog(String[] msg) {
		LinearLayout win2 = (LinearLayout) LayoutInflater.from(mthis).inflate(R.layout.iphone_dialog2, null);
		dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		lay.x = 0;
		lay.y = -1000;
		// BOTTOM gravity anchors the dialog to the bottom edge; the very large minimum width makes
		// the inflated layout as wide as the window allows.
		lay.gravity = Gravity.BOTTOM;
		lay.horizontalMargin = 0;
		win2.setMinimumWidth(10000);
		Button tmp = (Button) win2.findViewById(R.id.btn1);
		tmp.setText("拨打电话 " + msg[0]);
		if (msg.length >= 2) {
			tmp = (Button) win2.findViewById(R.id.btn2);
			tmp.setVisibility(View.VISIBLE);
			tmp.setOnClickListener(ol);
			tmp.setText("拨打电话 " + msg[1]);
		}
		if (msg.length > 2) {
			tmp = (Button) win2.findViewById(R.id.btn3);
			tmp.setVisibility(View.VISIBLE);
			tmp.setOnClickListener(ol);
			tmp.setText("拨打电话 " + msg[2]);
		}
		// tmp may have been reassigned to btn2 or btn3, so btn1 is looked up again before its
		// listener is set.
		tmp = (Button) win2.findViewById(R.id.btn1);
		tmp.setOnClickListener(ol);
		win2.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		// The edited attributes are applied before the content is set and the dialog is shown.
		dialog.onWindowAttributesChanged(lay);
		dialog.setContentView(win2);
		dialog.show();
	}

	android.view.View.OnClickListener ol = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Button b = (Button) v;
			String tel = b.getText().toString();
			// split(" ", 2)[1] keeps everything after the first space, which is the number placed
			// after the label prefix in showdialog.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.split(" ", 2)[1]));
			startActivity(intent);
		}
	};

	/**
	 * Draws realList. getItem returns the position rather than the row map, so callers must index
	 * realList themselves.
	 */
	private class StoreListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;

		public StoreListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return realList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> poi = realList.get(position);
			// A new cell is inflated on every call and convertView is not reused; the ViewHolder
			// only groups the lookups for this call.
			View view = mLayoutInflater.inflate(R.layout.choose_store_list_cell, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.cell_map_btn = (Button) view.findViewById(R.id.cell_map_btn);
			viewHolder.cell_phone_btn = (Button) view.findViewById(R.id.cell_phone_btn);
			viewHolder.cell_distance_tv = (TextView) view.findViewById(R.id.cell_distance_tv);
			viewHolder.cell_left_ll = (LinearLayout) view.findViewById(R.id.cell_left_ll);
			viewHolder.cell_right_rl = (RelativeLayout) view.findViewById(R.id.cell_right_rl);
			viewHolder.cell_store_name_tv = (TextView) view.findViewById(R.id.cell_store_name_tv);
			viewHolder.cell_store_address_tv = (TextView) view.findViewById(R.id.cell_store_address_tv);
			viewHolder.cell_store_tag_tv = (TextView) view.findViewById(R.id.cell_store_tag_tv);

			HashMap<String, String> map = realList.get(position);
			viewHolder.cell_store_address_tv.setText(map.get("cdname") + "  " + map.get("address"));
			viewHolder.cell_store_address_tv.setTextColor(Color.argb(0xff, 0xa5, 0xa5, 0xa5));

			String distance = poi.get("distance");
			if (TextUtils.isEmpty(distance)) {
				viewHolder.cell_distance_tv.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.cell_distance_tv.setVisibility(View.VISIBLE);
				viewHolder.cell_distance_tv.setText(StrUtil.getDistance(distance));
			}

			// From here on, distance holds the formatted text, which is measured for width and
			// tested for emptiness below.
			distance = StrUtil.getDistance(distance);

			Paint paint = viewHolder.cell_store_name_tv.getPaint();
			String pname = map.get("pname");
			String tagName = map.get("view_note");
			// The formatted distance width plus 30 px is reserved on the right of the name.
			float distanceTextWidth = paint.measureText(distance) + 30;

			String user_can_buynum = poi.get("user_can_buynum");
			String user_buy_num = poi.get("user_buy_num");
			String user_limit_num = poi.get("user_limit_num");

			int can_buynum = 0;
			int buynum = 0;
			int limitnum = 0;

			if (!TextUtils.isEmpty(user_can_buynum)) {
				can_buynum = Integer.valueOf(user_can_buynum);
			}

			if (!TextUtils.isEmpty(user_buy_num)) {
				buynum = Integer.valueOf(user_buy_num);
			}

			if (!TextUtils.isEmpty(user_limit_num)) {
				limitnum = Integer.valueOf(user_limit_num);
			}

			// bActivity decides whether tapping the row returns a result. A row is gray and inert
			// when none are left, when the store cap is used up and the user never bought here, or
			// when bought ≥ limit. Example: can 2, bought 1, limit 3 with canSelectPoi true gives
			// a black, active row. A missing limit counts as 0, which disables the row.
			final Boolean bActivity;
			if (can_buynum <= 0 || (!canSelectPoi && buynum <= 0)) {
				bActivity = false;
				viewHolder.cell_store_name_tv.setTextColor(Color.argb(0xff, 0xa5, 0xa5, 0xa5));
				if (TextUtils.isEmpty(tagName)) {
					viewHolder.cell_store_tag_tv.setVisibility(View.INVISIBLE);
					float tagTextWidth = 0;

					if (TextUtils.isEmpty(distance)) {
						viewHolder.cell_store_name_tv
								.setMaxWidth((int) (screen_width - (30 * density) - tagTextWidth));
					} else {
						viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - distanceTextWidth - tagTextWidth));
					}
					viewHolder.cell_store_name_tv.setText(pname);
				} else {
					viewHolder.cell_store_tag_tv.setVisibility(View.VISIBLE);
					float tagTextWidth = paint.measureText(tagName);
					viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - distanceTextWidth - tagTextWidth));
					viewHolder.cell_store_name_tv.setText(pname);
					viewHolder.cell_store_tag_tv.setText(tagName);
				}

			} else {
				if (can_buynum <= 0) {
					bActivity = false;
					viewHolder.cell_store_name_tv.setTextColor(Color.argb(0xff, 0xa5, 0xa5, 0xa5));
					if (TextUtils.isEmpty(tagName)) {
						viewHolder.cell_store_tag_tv.setVisibility(View.INVISIBLE);
						float tagTextWidth = 0;

						if (TextUtils.isEmpty(distance)) {
							viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - (30 * density)
									- tagTextWidth));
						} else {
							viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - distanceTextWidth
									- tagTextWidth));
						}
						viewHolder.cell_store_name_tv.setText(pname);
					} else {
						viewHolder.cell_store_tag_tv.setVisibility(View.VISIBLE);
						float tagTextWidth = paint.measureText(tagName);
						viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - distanceTextWidth
								- tagTextWidth));
						viewHolder.cell_store_name_tv.setText(pname);
						viewHolder.cell_store_tag_tv.setText(tagName);
					}
				} else {

					// Reached only with can_buynum above 0 and either stores still selectable or a
					// purchase already made here.
					if (buynum >= limitnum) {
						bActivity = false;
						viewHolder.cell_store_name_tv.setTextColor(Color.argb(0xff, 0xa5, 0xa5, 0xa5));
						if (TextUtils.isEmpty(tagName)) {
							viewHolder.cell_store_tag_tv.setVisibility(View.INVISIBLE);
							float tagTextWidth = 0;

							if (TextUtils.isEmpty(distance)) {
								viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - (30 * density)
										- tagTextWidth));
							} else {
								viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - distanceTextWidth
										- tagTextWidth));
							}
							viewHolder.cell_store_name_tv.setText(pname);
						} else {
							viewHolder.cell_store_tag_tv.setVisibility(View.VISIBLE);
							float tagTextWidth = paint.measureText(tagName);
							viewHolder.cell_store_name_tv.setMaxWidth((int) (screen_width - distanceTextWidth
									- tagTextWidth));
							viewHolder.cell_store_name_tv.setText(pname);
							viewHolder.cell_store_tag_tv.setText(tagName);
						}
					} else {
						bActivity = true;
						viewHolder.cell_store_name_tv.setTextColor(Color.BLACK);
						viewHolder.cell_store_tag_tv.setVisibility(View.INVISIBLE);
						float tagTextWidth = 0;
						if (TextUtils.isEmpty(distance)) {
							viewHolder.cell_store_name_tv
									.setMaxWidth((int) (screen_width - (30 * density) - tagTextWidth));
						} else {
							viewHolder.cell_store_name_tv
									.setMaxWidth((int) (screen_width - distanceTextWidth - tagTextWidth));
						}

						viewHolder.cell_store_name_tv.setText(pname);
					}

				}
			}

			viewHolder.cell_distance_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			// Only an active row returns the store. Missing fields are sent as empty strings, and
			// the activity finishes with RESULT_OK.
			viewHolder.cell_right_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bActivity) {
						Intent intent = new Intent();
						intent.putExtra("pid", poi.get("pid") == null ? "" : poi.get("pid"));
						intent.putExtra("pname", poi.get("pname") == null ? "" : poi.get("pname"));
						intent.putExtra("address", poi.get("address") == null ? "" : poi.get("address"));
						intent.putExtra("user_can_buynum",
								poi.get("user_can_buynum") == null ? "" : poi.get("user_can_buynum"));
						intent.putExtra("user_limit_num",
								poi.get("user_limit_num") == null ? "" : poi.get("user_limit_num"));

						intent.putExtra("user_buy_num", poi.get("user_buy_num") == null ? "" : poi.get("user_buy_num"));

						intent.putExtra("cdname", poi.get("cdname") == null ? "" : poi.get("cdname"));

						setResult(RESULT_OK, intent);
						mthis.finish();
					}
				}
			});

			// The phone button is enabled only for a non-empty trimmed tel that does not contain
			// the character 无. The tel is stored as the tag for the click handler.
			final String tel = poi.get("tel") == null ? null : poi.get("tel").toString().trim();
			if (tel != null && !"".equals(tel) && !tel.contains("无")) {
				viewHolder.cell_phone_btn.setEnabled(true);
				viewHolder.cell_phone_btn.setBackgroundResource(R.drawable.choose_store_cell_phone_btn_bg);
				viewHolder.cell_phone_btn.setTag(tel);
				viewHolder.cell_phone_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tel = ((Button) v).getTag().toString().trim();
						// Several numbers in one tel string are separated by single spaces; a run
						// of spaces yields empty entries, which still get buttons.
						showdialog(tel.split(" "));
					}
				});
			} else {
				viewHolder.cell_phone_btn.setEnabled(false);
				viewHolder.cell_phone_btn.setBackgroundResource(R.drawable.choose_store_cell_phone_btn_disable_bg);

			}

			// The map button depends only on x being non-empty; the handler also reads y and
			// address from the same row.
			if (TextUtils.isEmpty(poi.get("x"))) {
				viewHolder.cell_map_btn.setEnabled(false);
				viewHolder.cell_map_btn.setBackgroundResource(R.drawable.choose_store_cell_map_btn_disable_bg);
			} else {
				viewHolder.cell_map_btn.setEnabled(true);
				viewHolder.cell_map_btn.setBackgroundResource(R.drawable.choose_store_cell_map_btn_bg);
				viewHolder.cell_map_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MapUtil.goToMap(mthis, poi.get("x").toString(), poi.get("y").toString(), poi.get("address")
								.toString());
					}
				});
			}
			return view;
		}
	}

	/**
	 * Groups the cell's child views found in getView; it is created anew for each cell and is not
	 * kept between calls.
	 */
	static class ViewHolder {
		Button cell_map_btn;
		Button cell_phone_btn;
		TextView cell_distance_tv;
		LinearLayout cell_left_ll;
		RelativeLayout cell_right_rl;
		TextView cell_store_name_tv;
		TextView cell_store_address_tv;
		TextView cell_store_tag_tv;
	}

}
