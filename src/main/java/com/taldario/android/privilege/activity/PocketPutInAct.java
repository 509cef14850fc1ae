/*
 * Shows the user's pocket of saved coupons and vouchers, read from the local binary cache, and
 * keeps it in step with the server. onCreate either asks the server for its coupon id list through
 * pocketCloud, or first repairs a legacy "myfavid" preference via delDate, delAllPocket and
 * downloadPocket. Both paths end in afterRepate, which rebuilds the list through init and attaches
 * a fresh PocketAdpater. The activity's list, isDel, delId and chxdelIds are shared between the
 * click handlers and the adapter's row drawing. The static fields i, bin_list, bin_url and bts
 * hold the progress of one downloadPocket run.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PocketPutInAct extends PageListActivity {
	/**
	 * Cached pocket rows from DBService; init reads the "bin" protobuf bytes and the "key" of each
	 * row.
	 */
	private ArrayList<HashMap> pocket;
	private ImageView button_gq, button_wxz, no_date,img_leftline;
	private Button edit_but;
	/**
	 * Selected diIds, each preceded by a comma, newest first, e.g. ",7,12". Null means the adapter
	 * does not re-apply any selection when drawing rows.
	 */
	private String chxdelIds;
	ProgressDialog progressDialog;
	ImageView gasyoulike;
	TextView yun_txt;
	boolean isDel = false; // 是否是删除状态
	/**
	 * Each value is split on the full-width "！"; part 0 goes to the server and part 1 names the
	 * cache row to delete.
	 */
	Map<Integer, String> delId = new HashMap<Integer, String>();// 列表位置 -> diId！key
	private SimpleDateFormat sdf;
	/**
	 * Ids of the unexpired coupons, each followed by a comma, e.g. "12,7,". It is sent to
	 * CnxhActivity as "ids".
	 */
	String poiid = "";
	boolean isAdd = true;
	/**
	 * Set by init when a voucher row is added, and cleared by the adapter at the first coupon row
	 * it draws.
	 */
	boolean hasHead = false;
	/**
	 * Makes the completion step (dismissing the dialog, rebuilding the list, showing the sync
	 * text) run at most once per dealPocketCloud call.
	 */
	boolean showF = true;

	@Override
	protected void onResume() {
		isAdd = true;
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Rebuilds the list from the cache whenever a started activity returns, whatever the
		// request or result code.
		afterRepate();
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void refresh() {
		// Outside delete mode this does the parent's refresh, hides the edit button and shows a
		// dialog that dealPocketCloud dismisses. In delete mode it only stops the pull animation,
		// so the current selection is kept.
		if (!isDel) {
			super.refresh();
			if (edit_but.getVisibility() == View.VISIBLE)
				edit_but.setVisibility(View.GONE);
			progressDialog = new ProgressDialog(mthis);
			progressDialog.show();
		} else {
			((PullToRefreshListView) listView).onRefreshComplete();// 停止刷新
		}
	}

	@Override
	public void OnGetBin() {
		dealPocketCloud(rs_2);
	}

	/**
	 * An absent cid_list just finishes. An empty cid_list clears the local deletion records and
	 * all cached pocket rows. A non-empty one downloads every listed coupon and finishes in the
	 * download callback.
	 */
	void dealPocketCloud(final CommonProtoBufResult.rs bin) {
		CommonProtoBufResult.Map b = bin.getInfoMap();
		showF = true;
		if (b.get("cid_list") != null && !"".equals(b.get("cid_list"))) {
			String cid_list = b.get("cid_list");
			DdUtil.log("cid_list:" + cid_list);
			downloadPocket(mthis, cid_list, new DdUtil.Ipock() {
				@Override
				public void dealAfter() {
					if(showF){
						showF = false;
						progressDialog.dismiss();
						afterRepate();
						yun_txt.setText("同步完成");
					}
				}
			});
		} else {
			progressDialog.dismiss();
			if ("".equals(b.get("cid_list"))) {
				DBService.getinstance(mthis).delDeleteAndChange(
						DdUtil.getUserId(mthis));
				delpocket(mthis);// 删除本地缓存
			}
			if(showF){
				showF = false;
				afterRepate();
				yun_txt.setText("同步完成");
			}
		}
	}

	/**
	 * Runs only with network. It sends empty add_cids and del_cids and passes the reply to
	 * dealPocketCloud. Request errors are ignored.
	 */
	void pocketCloud() {
		if (DdUtil.CheckNetwork(mthis, false)) {
			String[] xy = DdUtil.getXy(mthis);
			url = DdUtil.getUrl(mthis, R.string.add_del_couponpocket);
			url += "?aliuserid="
					+ DdUtil.readPreferences(mthis, "aliuserid")
					+ "&g_mapid="
					+ DdUtil.getCurrentCityId(mthis)
					+ "&x="
					+ xy[0]
					+ "&y="
					+ xy[1]
					+ "&add_cids=&del_cids=&user_id="
					+ DdUtil.getLastUserId(mthis);
			DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
				@Override
				public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
					// Created but not shown, so that the dismiss calls in dealPocketCloud have a
					// dialog even when pocketCloud runs before any dialog exists, as it does from
					// onCreate.
					progressDialog = new ProgressDialog(mthis);
					dealPocketCloud(bin);
				}

				@Override
				public void onGetBinError(String msg) {
				}

				@Override
				public void onGet(int percent) {
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DdUtil.writePreferencesInt(mthis, "picknum", 0);
		list = new ArrayList<HashMap>();

		needurl = false;
		setContentView(R.layout.my_fav_list);
		initView();
		DdUtil.setTitle(mthis, "丁丁口袋");
		findViewById(R.id.yun);
		yun_txt = (TextView) findViewById(R.id.yun_txt);
		// Without a legacy id, the server sync starts here and its reply arrives asynchronously,
		// after the list below has been built.
		if (DdUtil.readPreferences(mthis, "myfavid", "").equals(""))
			pocketCloud();
		super.onCreate(savedInstanceState);
		// A stored legacy id triggers a repair: the dialog stays open until delDate's callback
		// dismisses it.
		if (!DdUtil.readPreferences(mthis, "myfavid", "").equals("")) {
			String myfaveid = DdUtil.readPreferences(mthis, "myfavid", "");
			progressDialog = new ProgressDialog(mthis);
			progressDialog.setTitle("正在修复您的口袋数据,请稍候");
			progressDialog.show();
			delDate(myfaveid);
		} else {
			afterRepate();
		}
	}

	/**
	 * Only for a user id other than "-1". The empty key in the from array gives left_time no
	 * value, so that view gets an empty string. Each call creates a new adapter and registers the
	 * listeners again.
	 */
	void afterRepate() {
		if (!DdUtil.getUserId(mthis).equals("-1")) {
			init();
			for (Object o : list) {
				DdUtil.log(((HashMap) o).get("diId") + ""
						+ ((HashMap) o).get("diTitle") + ""
						+ ((HashMap) o).get("contents"));
			}
			adapter = new PocketAdpater(this, list, R.layout.myfav_list_item1,
					new String[] { "diTitle", "contents", "",
							"diExpdate", },
					new int[] { R.id.txt1, R.id.txt2, R.id.left_time,
							R.id.shiyong });

			listView.setAdapter(adapter);
			dealF();
		}
	}

	/**
	 * Deletes the cache rows first, then tells the server with a null listener, so the server's
	 * answer is not checked. The ids are built by prepending: entries for 12 then 7 give ",7,12",
	 * and dropping the first character leaves "7,12".
	 */
	void delPocket() {
		if (DdUtil.CheckNetwork(mthis, false)) {
			String[] keys;
			String ids = "";
			if (delId.size() > 0) {
				keys = new String[delId.size()];
				int i = 0;
				for (Map.Entry<Integer, String> entry : delId.entrySet()) {
					String[] tmp = entry.getValue().split("！");
					keys[i] = tmp[1];
					ids = "," + tmp[0] + ids;
					i++;
				}
				if (ids.length() > 0)
					ids = ids.substring(1);
				DBService.getinstance(mthis).delPocketCache(keys, mthis);
				String[] xy = DdUtil.getXy(mthis);
				DdUtil.getBin(
						mthis,
						DdUtil.getUrl(mthis, R.string.add_del_couponpocket)
								+ "?user_id="
								+ DdUtil.getLastUserId(mthis)
								+ "&aliuserid="
								+ DdUtil.readPreferences(mthis, "aliuserid")
								+ "&g_mapid="
								+ DdUtil.getCurrentCityId(mthis) + "&x="
								+ xy[0] + "&y=" + xy[1] + "&deviceid="
								+ Preferences.PRIMARYKEY + "&del_cids=" + ids
								+ "&switch_state="
								+ DDService.getSynchroTozhifubaoState(mthis),
						DdUtil.LoadingType.NOLOADING, null);
			} else {
				DdUtil.showTip(mthis, "请选择需要删除的优惠券");
			}
		} else {
			DdUtil.showTip(mthis, "删除优惠券需要同步到服务器,请开启网络后再试");
		}
	}

	/**
	 * Must run after setContentView and before init, which uses edit_but, no_date, gasyoulike and
	 * img_leftline.
	 */
	protected void initView() {

		button_gq = (ImageView) findViewById(R.id.button_gq);
		button_wxz = (ImageView) findViewById(R.id.button_wxz);
		listView = (ListView) findViewById(R.id.list1);
		no_date = (ImageView) findViewById(R.id.no_date);
		edit_but = (Button) findViewById(R.id.edit_but);
		gasyoulike = (ImageView) findViewById(R.id.gasyoulike);
		img_leftline = (ImageView)findViewById(R.id.img_leftline);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (isDel) {
				isDel = false;
				edit_but.setText("编辑");
				// delId and chxdelIds are kept, so entering delete mode again shows the earlier
				// selection checked.
				adapter.notifyDataSetInvalidated();
			} else {
				this.finish();
			}
			break;
		}
		}
		// Only Back is consumed. Back first leaves delete mode and only finishes when not in it.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Position 0 is ignored and list index i is position minus one, because the list view puts one
	 * row before the data. Any exception, such as a non-numeric coupon_flag, is caught and the tap
	 * does nothing.
	 */
	void itemClick(AdapterView<?> parent, View view, int poisition, long id) {
		try {
			int i = poisition - 1;
			if (i >= 0) {
				HashMap hs = (HashMap) list.get(i);
				int flagn = "".equals(hs.get("coupon_flag")) ? 0 : Integer.parseInt(hs.get("coupon_flag").toString());
				if (!isDel) {// 单击事件
					final Intent it = new Intent(mthis, DetailAct.class);
					if (DdUtil.CheckNetwork(mthis))
						it.putExtra("need_show_multi_title", true);

					it.putExtra("fromT", "detail");
					it.putExtra("frompocket", true);

					if (hs != null) {
						// Coupons (type "1") open DetailAct with their diId. Vouchers open
						// CodeDetailNew with their title, info, image, QR code and sid, sending ""
						// for any missing value.
						if (hs.get("type").equals("1")) {
							it.putExtra("id", hs.get("diId").toString());
							mthis.startActivity(it);
						} else {
							Intent intent2 = new Intent(mthis, CodeDetailNew.class);
							intent2.putExtra("usertitleStr",hs.get("diTitle").toString());
							intent2.putExtra("timer",hs.get("contents") != null
									? hs.get("contents").toString(): "");
							intent2.putExtra("img",hs.get("smallpic") != null ? hs
									.get("smallpic").toString(): "");
							intent2.putExtra("qrcode",hs.get("voucher_qrcode") != null ? hs
									.get("voucher_qrcode").toString(): "");
							intent2.putExtra("sid",hs.get("voucher_sid") != null ? hs
									.get("voucher_sid").toString(): "");

							startActivity(intent2);
						}
					}
				} else {
					// 删除和编辑时 控制选中状态

					CheckBox checkbox01= (CheckBox) view
							.findViewById(R.id.checkbox01);
					ImageView checkboxImage = (ImageView) view
							.findViewById(R.id.checkboxImage);
					if (checkbox01.isChecked()) {
						checkbox01.setChecked(false);
						checkboxImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ch_1));
						// The selection string is rebuilt from the remaining entries so that
						// redrawn rows match delId.
						delId.remove(i);
						try {
							chxdelIds = "";
							for (Map.Entry<Integer, String> entry : delId.entrySet()) {
								chxdelIds = "," + entry.getValue().split("！")[0] + chxdelIds;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						checkbox01.setChecked(true);
						checkboxImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ch_2));
						// Stored as "diId！key", which is the form delPocket splits.
						delId.put(i, hs.get("diId").toString()
								+ "！" + hs.get("key").toString());
						chxdelIds = "";
						for (Map.Entry<Integer, String> entry : delId.entrySet()) {
							String[] tmp = entry.getValue().split("！");
							chxdelIds = "," + tmp[0] + chxdelIds;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dealF() {
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int poisition, long id) {
						// Exceptions from itemClick are swallowed here as well.
						try {
							itemClick(parent, view, poisition, id);
						} catch (Exception e) {
						}
					}
				});
		edit_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editT();
			}
		});
		// Returning true consumes every touch on the view, but only ACTION_UP starts the animation
		// and the screen change.
		gasyoulike.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					anaima_2();
					break;
				}
				default:
					break;

				}
				return true;
			}
		});
	}

	/**
	 * Needs network in both steps: the first tap enters delete mode, the second deletes the
	 * selection, clears it and reloads from the cache. An empty list always leaves delete mode.
	 */
	void editT() {
		if (DdUtil.CheckNetwork(mthis, false)) {
			if (!isDel) {
				isDel = true;
				edit_but.setText("删除");
			} else {
				delPocket();
				delId.clear();
				chxdelIds = null;
				// Re-reads the cache after delPocket has removed the selected rows, so those rows
				// disappear from the list.
				init();
			}
			if (list.size() == 0) {
				isDel = false;
				edit_but.setText("编辑");
			}
			adapter.notifyDataSetChanged();
		} else {
			DdUtil.showTip(mthis, "删除优惠券需要同步到服务器,请开启网络后再试");
		}
	}

	// 精彩推荐动画
	void anaima_2() {
		// Loops the animation for about one second on a background thread, then on the main thread
		// stops it and opens CnxhActivity with request code 10, using a slide transition on SDK 7
		// and above.
		Animation cnxh_an = AnimationUtils.loadAnimation(mthis,
				R.anim.cnxh_anim_2);
		initAnimText(cnxh_an);
		cnxh_an.setRepeatMode(android.view.animation.Animation.RESTART);
		cnxh_an.setRepeatCount(android.view.animation.Animation.INFINITE);
		gasyoulike.startAnimation(cnxh_an);
		// Created on the calling UI thread, so the posted runnable runs there and may touch views.
		final Handler mHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						int sdkversion = Integer
								.parseInt(android.os.Build.VERSION.SDK);// 版本号

						gasyoulike.clearAnimation();
						Intent intent = new Intent(mthis, CnxhActivity.class);
						intent.putExtra("ids", poiid);
						startActivityForResult(intent, 10);
						try {
							if (sdkversion >= 7){
								overridePendingTransition(R.anim.push_left_in,R.anim.no_anim);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Rebuilds list and poiid from the cache on every call. Rows whose bytes fail to parse are
	 * skipped. A coupon row needs a diId and no is_voucher key.
	 */
	void init() {
		list.clear();
		poiid = "";
		pocket = DBService.getinstance(mthis).getBinByPocket(mthis, false);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (pocket != null && pocket.size() > 0) {
			for (HashMap b : pocket) {
				try {
					CommonProtoBufResult.rs result = CommonProtoBufResult.rs.parseFrom((byte[]) b
							.get("bin"));
					CommonProtoBufResult.Map map = result.getInfoMap();
					if (map.get("is_voucher") == null&& map.get("diId") != null) {// 把电子券过滤掉,不包含电子券
						HashMap hs = new HashMap();
						String diTitle = DdUtil.getStrNotNull(map.get("diTitle"));
						String title = "";
						String contents = "";
						// The title splits on the first "]" and assumes "[" is at index 0:
						// "[Shop]Half price" gives title "Shop" and contents "Half price". Without
						// brackets, or with "]" first, both hold the whole title.
						if (diTitle.indexOf("[") >= 0
								&& diTitle.indexOf("]") > 0) {
							title = diTitle.substring(1, diTitle.indexOf("]"));
							contents = diTitle.substring(
									diTitle.indexOf("]") + 1, diTitle.length());
							title = diTitle.substring(1, diTitle.indexOf("]"));
						} else {
							title = diTitle;
							contents = diTitle;
						}
						int datenum = 0;
						String diExpdate = DdUtil.getStrNotNull(map
								.get("diExpdate"));
						System.out.println("diExpdate~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
								+ diExpdate);
						try {
							// A date-only value, 10 characters long, gets " 24:00:00" appended.
							// With default lenient parsing that hour rolls over to the start of
							// the following day.
							if (diExpdate.length() < 15
									&& diExpdate.length() >= 5)// 只有日期时补上当天结束时间
								diExpdate += " 24:00:00";

							// If parsing fails, datenum stays 0 and the coupon is left out of the
							// list by the check below.
							datenum = StrUtil.getSurplusDay(sdf
									.parse(diExpdate));
							// An expired coupon's cache row is marked "ddputinpock_exp", which the
							// expired count below reads. Quotes in the key are doubled for the SQL
							// literal.
							if (datenum <= 0) {
								diExpdate = "已过期";
								String sql = "update "
										+ DDService.TNameCache_bin
										+ " set type='ddputinpock_exp' where (key='"
										+ String.valueOf(b.get("key")).replace("'", "''") + "')";
								DBService.getinstance(mthis);
								DBService.getSqlhelper().execute(sql);
							} else {
								diExpdate = "剩余时间:" + datenum + "天";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						hs.put("diTitle", DdUtil.getStrNotNull(title));
						hs.put("contents", DdUtil.getStrNotNull(contents));
						hs.put("smallpic", DdUtil.getStrNotNull(map.get("smallpic")));
						String coupon_flag = DdUtil.getStrNotNull(map.get("coupon_flag"));
						// Flags 1, 2 and 4 show the days left to buy instead of the expiry text.
						if (coupon_flag.equals("1")|| coupon_flag.equals("2")|| coupon_flag.equals("4")) {
							String buy_use_desc = "还剩"+ DdUtil.getStrNotNull(map.get("remainingdays"))+ "天可购买";
							hs.put("diExpdate", buy_use_desc);
						}else{
							hs.put("diExpdate", diExpdate);
						}
						hs.put("discountRate",DdUtil.getStrNotNull(map.get("discountRate")));
						hs.put("disisshowqr",DdUtil.getStrNotNull(map.get("disisshowqr")));
						hs.put("diClick", DdUtil.getStrNotNull(map.get("diClick") + "人浏览"));
						String diId = DdUtil.getStrNotNull(map.get("diId"));
						hs.put("diId", diId);

						hs.put("key", DdUtil.getStrNotNull(b.get("key")));
						hs.put("type", "1");
						hs.put("coupon_flag",
								DdUtil.getStrNotNull(map.get("coupon_flag")));
						if (datenum > 0) {// 过滤掉过期的
							list.add(hs);
							poiid += diId + ",";
						}
					} else if (map.get("is_voucher") != null
							&& map.get("is_voucher").equals("true")) {
						HashMap hs = new HashMap();
						String title = DdUtil.getStrNotNull(map
								.get("voucher_title"));
						String contents = DdUtil.getStrNotNull(map
								.get("voucher_info"));
						hs.put("diTitle", DdUtil.getStrNotNull(title));
						hs.put("contents", DdUtil.getStrNotNull(contents));
						hs.put("key", DdUtil.getStrNotNull(b.get("key")));
						hs.put("voucher_sid", DdUtil.getStrNotNull(map.get("voucher_sid")));
						hs.put("voucher_qrcode", DdUtil.getStrNotNull(map.get("voucher_qrcode")));
						hs.put("smallpic",DdUtil.getStrNotNull(map.get("voucher_small_img")));
						hs.put("type", "2");
						hs.put("diId", "0"); // the list is sorted by diId, which a voucher lacks: it heads the list
						hs.put("coupon_flag", "0"); // a tap reads it as a number
						list.add(hs);
						hasHead = true;
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
			final Animation cnxh_an_start = AnimationUtils.loadAnimation(mthis,
					R.anim.cnxh_anim);
			initAnimText(cnxh_an_start);
			// Sorting is ascending by numeric value, so "9" comes before "12". Every diId must
			// parse as a number.
			Collections.sort(list, new Comparator<HashMap<String, String>>() {// 按 diId 排序
						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							return new Double(lhs.get("diId"))
									.compareTo(new Double(rhs.get("diId")));
						}
					});
			if (list.size() > 0) {
				no_date.setVisibility(View.GONE);
				edit_but.setVisibility(View.VISIBLE);
			} else {
				edit_but.setVisibility(View.GONE);
				no_date.setVisibility(View.VISIBLE);
			}
		} else {
			// With no cached rows, the recommendation entry and the left line are hidden as well.
			edit_but.setVisibility(View.GONE);
			img_leftline.setVisibility(View.GONE);
			no_date.setVisibility(View.VISIBLE);
			gasyoulike.setVisibility(View.GONE);
		}
		DBService.getinstance(mthis);
		// Counts every row marked expired in the table, including rows marked by earlier calls.
		final int expNum = DBService
				.getSqlhelper()
				.selectCount(
						"select _id from " + DDService.TNameCache_bin
								+ " where type='ddputinpock_exp'");
		DdUtil.log("expNum:" + expNum);
		if (expNum > 0) {
			aq.id(R.id.txt_overtime).visible();
			aq.id(R.id.txt_overtime).text(
					"您的口袋里有" + expNum + "张券过期了");
			// Opens CnxhActivity in expired mode. When it returns, onActivityResult rebuilds the
			// list.
			aq.id(R.id.txt_overtime).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mthis, CnxhActivity.class);
					intent.putExtra("isexp", true);
					startActivityForResult(intent, 10);
				}
			});
		} else {
			aq.id(R.id.txt_overtime).gone();
		}

	}

	void initAnimText(Animation animation) {
		animation.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.anticipate_overshoot_interpolator));
	}

	/**
	 * When the download callback fires, it dismisses the repair dialog, shows the rebuilt list and
	 * then syncs with the server.
	 */
	void delDate(String myfaveid) {
		delAllPocket(mthis, myfaveid, new DdUtil.Ipock() {
			@Override
			public void dealAfter() {
				progressDialog.dismiss();
				afterRepate();
				pocketCloud();
			}
		});
	}

	/**
	 * getItem and getItemId return fixed values, so item clicks rely on the position only.
	 */
	class PocketAdpater extends SimpleAdapter {
		private boolean isfirst = true;

		public PocketAdpater(Context context,
				List list, int resource,
				String[] from, int[] to) {
			super(context, list, resource, from, to);
		}

		@Override
		public int getCount() {
			// Counts the activity's list. afterRepate passes this same object to the constructor,
			// so init's changes show after a notify.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap hs = (HashMap) list.get(position);

			View view = super.getView(position, convertView, parent);
			if (hs.get("type").equals("1")) {
				if (isfirst && hasHead) {
					isfirst = false;
					hasHead = false;
				}
			}

				ImageView leftimg = (ImageView) view.findViewById(R.id.leftimg);
				ImageView view1 = (ImageView) view.findViewById(R.id.coin);
				ImageView checkboxImage = (ImageView) view
						.findViewById(R.id.checkboxImage);
				CheckBox checkbox01 = (CheckBox) view
						.findViewById(R.id.checkbox01);
				// In delete mode every row starts unchecked. The image shows the state and the
				// checkbox stays invisible.
				if (isDel) {
					checkbox01.setChecked(false);
					checkboxImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ch_1));
					checkboxImage.setVisibility(View.VISIBLE);
					checkbox01.setVisibility(View.INVISIBLE);
				} else {
					checkboxImage.setVisibility(View.GONE);
					checkbox01.setVisibility(View.GONE);
				}
				// Checking for the comma boundaries stops partial matches: ",12,7" plus ","
				// contains ",7," but not ",1,".
				if (chxdelIds != null) {
					if ((chxdelIds + ",").indexOf("," + ((HashMap) list.get(position)).get("diId").toString() + ",") >= 0) {
						checkbox01.setChecked(true);
						checkboxImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ch_2));
					} else {
						checkboxImage.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ch_1));
					}
				}
				if (hs != null) {
					if (hs.get("coupon_flag") != null
							&& !"".equals(hs.get("coupon_flag"))) {
						int flagn = Integer.parseInt(hs.get("coupon_flag")
								.toString());
					}

					String smallpic = (String) hs.get("smallpic");
					String s = (String) hs.get("discountRate");
					String s1 = (String) hs.get("disisshowqr");
					// With pictures switched off, the whole image container is hidden.
					if (!DdUtil.showPic(mthis)) {
						(view.findViewById(R.id.leftimg2))
								.setVisibility(View.GONE);
					} else {
						// A picture name of two characters or fewer counts as no picture. Names
						// without "http:" or "https:" get the image host prefix.
						if (smallpic == null || smallpic.length() <= 2) {
							leftimg.setImageResource(R.drawable.none);// 没有照片时
						} else {
							if (smallpic.indexOf("http:") < 0 && smallpic.indexOf("https:") < 0)
								smallpic = "http://img.example/city/images/small/"
										+ smallpic;
							aq.id(leftimg).image(smallpic, true, true,
									0, R.drawable.none);
						}
					}

				}

			return view;
		}
	}

	/**
	 * 拼接优惠券详情的请求地址
	 */
	public static String getDataByNet(String cid, Activity mthis, String cityno,
			String istopic) {
		// The same arguments always produce the same string, and that string is the cache key that
		// downloadPocket saves under.
		StringBuffer poidetail = new StringBuffer();
		poidetail.append(DdUtil.getUrl(mthis, R.string.view_coupon_detail));
		poidetail.append("?disid=");
		poidetail.append(cid);
		poidetail.append("&p_limit=1000&deviceid=");
		poidetail.append(Preferences.PRIMARYKEY);
		poidetail.append("&detail=1&userid=");
		poidetail.append(DdUtil.getUserId(mthis));
		poidetail.append("&g_mapid=");
		poidetail.append(cityno);
		poidetail.append("&istopic=");
		poidetail.append(istopic);
		// 添加过口袋的索引
		poidetail.append("&ispocket=true");
		DBService.filterKey(poidetail.toString());
		return poidetail.toString();
	}

	/**
	 * Counts responses in the current downloadPocket run. Like the three lists below, it is
	 * static, so one run is shared by every caller.
	 */
	public static int i = 1;
	/**
	 * The lists are parallel: index k of bin_list, bin_url and bts all come from the same
	 * response.
	 */
	static List<CommonProtoBufResult.rs> bin_list;
	static List<String> bin_url;
	static List<byte[]> bts;

	// 获取口袋不在线时数据返回
	public static void downloadPocket(final BaseActivity mthis, String poiid,
			final DdUtil.Ipock ipock) {
		i = 1;
		bin_list = new ArrayList<CommonProtoBufResult.rs>();
		bin_url = new ArrayList<String>();
		bts = new ArrayList<byte[]>();
		// Each comma-separated id is requested once. Empty entries at the end are dropped by
		// split.
		final String[] poiids = poiid.split(",");
		final String cityno = DdUtil.getCityNo(mthis, mthis.getIntent());
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		for (String id : poiids) {
			DBService.filterKey(getDataByNet(id, mthis, cityno, "0")); // 过滤url
			final String surl = getDataByNet(id, mthis, cityno, "0");

			DdUtil.getBin(mthis, surl, DdUtil.LoadingType.NOLOADING,
					new OnGetBinListener() {

						@Override
						public void onGetFinish(CommonProtoBufResult.rs bina, byte[] bt) {
							// A null result, which includes errors sent from onGetBinError, stores
							// nothing but still counts toward i.
							if (bina != null && bina.getInfoMap() != null) {
								bin_list.add(bina);// 返回结果可能为空,只保存有效的
								CommonProtoBufResult.Map m = bina.getInfoMap();
								String diId = DdUtil.getStrNotNull(m.get("diId"));
								bin_url.add(DBService
										.filterKey(getDataByNet(diId, mthis,
												cityno, "0")));
								bts.add(bt);
							}
							// i starts at 1 and is raised after this check, so the nth response
							// sees i equal to n and finishes the run once all ids have answered.
							if (i == poiids.length
									|| poiids.length == 0) {
								String urls = "";
								for (String id : poiids) {
									urls += ",'"
											+ getDataByNet(id, mthis, cityno,
													"0") + "'";
								}
								// The old pocket rows are wiped only once every response has
								// arrived, just before the new ones are saved.
								delpocket(mthis);

								int count = 0;
								for (CommonProtoBufResult.rs bin : bin_list) {

									CommonProtoBufResult.Map m = bin.getInfoMap();
									String diId = DdUtil.getStrNotNull(m.get("diId"));
									String diExpdate = DdUtil.getStrNotNull(m
											.get("diExpdate"));
									Long diExpdateD = DdUtil.leftTimeByNum(diExpdate,
											sdf);

									String urlsa = bin_url.get(count);
									byte[] btaa = bts.get(count);

									// Only details whose flag is "1" are saved back as
									// "ddputinpock" rows, keyed by their detail URL and stored
									// with the converted expiry value.
									if (m.get("flag") != null
											&& m.get("flag").toString()
													.equals("1")) {
										try {
											DBService
													.getinstance(mthis)
													.saveBinCache(
															"ddputinpock",
															urlsa, btaa,
															diExpdateD.doubleValue());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									count++;
								}
								// Clearing myfavid stops onCreate from running the repair again.
								SharedPreferences settings = mthis
										.getSharedPreferences("taldario", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("myfavid", null);
								editor.commit();
								ipock.dealAfter();
							}
							i++;
						}

						@Override
						public void onGetBinError(String msg) {
							onGetFinish(null, null);
						}

						@Override
						public void onGet(int percent) {
						}
					});
		}
	}

	/**
	 * Removes both the active and the expired pocket rows.
	 */
	public static void delpocket(Context mthis) {
		SqlQueryHelper.getinstance(mthis).execute(
				"delete from " + DDService.TNameCache_bin
						+ " where type='ddputinpock' or type='ddputinpock_exp'");
	}

	/**
	 * Sets the stored legacy favorite fields to null and commits, then downloads the coupons in
	 * poiid, which refills the cache and runs ipock at the end.
	 */
	public void delAllPocket(final BaseActivity mthis, final String poiid,
			final DdUtil.Ipock ipock) {
		SharedPreferences settings = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("myfavtitle", null);
		editor.putString("myfavcontent", null);
		editor.putString("myfavid", null);
		editor.putString("myfavcatorger", null);
		editor.putString("favcityno", null);
		editor.putString("date", null);
		editor.putString("imageurl", null);
		editor.putString("detaicontent", null);
		editor.putString("poidetailjon", null);
		editor.commit();
		downloadPocket(mthis, poiid, ipock);
	}

}
