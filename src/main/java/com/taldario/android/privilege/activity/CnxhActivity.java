/*
 * Lists coupons in one of two modes, chosen by the boolean intent extra "isexp". In the normal
 * "guess you like" mode, rows come from a request carrying the dis_ids and city id; dealFun
 * converts them. Tapping a row opens DetailAct with the click-statistics bundle tjmap. In expired
 * mode, rows are built from locally cached protobuf records, and a delete button sends their ids
 * to the server, clears the cache rows and closes the page. The inner adapter hides optional
 * fields per row and changes its image and time areas depending on the mode.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.sql.SqlQueryHelper;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CnxhActivity extends PageListActivity {
	/**
	 * Read once in onCreate. It picks the title, layout, click handling and setup path, and the
	 * adapter reads it for every row.
	 */
	private boolean isexp;
	LayoutInflater layoutInflater;
	/**
	 * Always holds fromguss=1 and is copied into every DetailAct intent.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>(); // 点击优惠券 统计的数据map
	/**
	 * Cached records, each holding serialized result bytes under "bin".
	 */
	private ArrayList<HashMap> pocket;
	/**
	 * Each parsed expired coupon's diId is added with a leading comma. Ids 5 and 9 build ",5,9",
	 * trimmed after the loop to "5,9" for the clear request.
	 */
	private String del_cids = "";

	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		int sysVersion = Integer.parseInt(Build.VERSION.SDK);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// Build.VERSION.SDK is a string, so it is parsed first. The slide-out transition is
			// applied only on levels above 7, and super.onKeyDown still runs afterwards.
			if (sysVersion > 7) {
				this.overridePendingTransition(R.anim.no_anim,
						R.anim.push_left_out);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each row fades in over 50 ms while sliding down from one row-height above its place over 200
	 * ms. The 0.5 delay staggers each row's start by half the animation length.
	 */
	void initlistAnim() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);

		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, +0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		listView.setLayoutAnimation(controller);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.gasyourlove_poi);
		tjmap.put("fromguss", "1"); // 点击优惠券 统计

		needcache = true;

		listView = (ListView) findViewById(R.id.list1);

		isexp = getIntent().getBooleanExtra("isexp", false);
		String ids = getIntent().getStringExtra("ids");
		url = DdUtil.getUrl(mthis, R.string.cnxh_url_bin);
		// With ids "3,8" in city 7 the url ends ?dis_ids=3,8&g_mapid=7&fromguss=1.
		url += "?dis_ids=" + ids + "&g_mapid="
				+ DdUtil.getCurrentCityId(mthis) + "&fromguss=1"; // 统计
		// 添加&fromguss=1字段
		DdUtil.displayWidth(this); // 获得屏幕宽度和高度

		if (isexp) {
			DDService.setTitle(mthis, "过期优惠券", null, null);
			needurl = false;
			adapter = new ListAdapter(this, list, R.layout.exp_list_item,
					new String[] { "title", "content", "address" }, new int[] {
							R.id.txt1, R.id.txt2, R.id.left_time });
		} else {
			// Only normal mode gets the layout animation and the item click handler; expired rows
			// do not react to taps.
			initlistAnim();
			DDService.setTitle(mthis, "猜你喜欢", null, null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int poisition, long id) {
					// Here the raw position indexes list. String.valueOf turns a missing cid into
					// the text "null".
					HashMap hashMap = (HashMap) list.get(poisition);
					String id1 = String.valueOf(hashMap.get("cid"));
					Intent intent = new Intent(mthis, DetailAct.class);
					intent.putExtra("id", id1);
					// 统计该优惠券点击量
					if (hashMap.get("recommend_flag") != null
							&& "1".equals(hashMap.get("recommend_flag"))) {
						// tjmap is a field, so this flag is set for recommended coupons and
						// removed again for other clicks.
						tjmap.put("fromgussrecommend", "1"); // 点击推荐优惠券 统计
					} else {
						tjmap.remove("fromgussrecommend");
					}
					intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					startActivity(intent);
				}
			});
			adapter = new ListAdapter(this, list, R.layout.myfav_list_item1,
					new String[] { "title", "content", "address" }, new int[] {
							R.id.txt1, R.id.txt2, R.id.left_time });
		}

		super.onCreate(savedInstanceState);

		// Expired-mode setup runs only after super.onCreate has returned.
		if (isexp) {
			// 添加删除按钮
			aq.id(R.id.delete).visible();
			// 然后添加删除事件
			aq.id(R.id.delete).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DdUtil.systemDialog(mthis, "清空",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 删除需要同步服务器的数据，必须有网络
									if (DdUtil.CheckNetwork(mthis, false)) {
										// add_cids is sent empty, so the request only lists the
										// coupons in del_cids to delete, along with the user and
										// position.
										String[] xy = DdUtil.getXy(mthis);
										String url = DdUtil
												.getUrl(
														mthis,
														R.string.add_del_couponpocket);
										url = url
												+ "?aliuserid="
												+ DdUtil
														.readPreferences(
																mthis,
																"aliuserid")
												+ "&g_mapid="
												+ DdUtil.getCurrentCityId(mthis)
												+ "&x="
												+ xy[0]
												+ "&y="
												+ xy[1]
												+ "&add_cids=" + "&del_cids="
												+ del_cids + "&user_id="
												+ DdUtil.getLastUserId(mthis);
										// The request shows no loading indicator, and its listener
										// only prints the result. The cache deletion, finish and
										// tip that follow do not depend on its outcome.
										DdUtil
												.getBin(
														mthis,
														url,
														DdUtil.LoadingType.NOLOADING,
														new OnGetBinListener() {

															@Override
															public void onGet(
																	int arg0) {
															}

															@Override
															public void onGetBinError(
																	String arg0) {
															}

															@Override
															public void onGetFinish(
																	CommonProtoBufResult.rs arg0,
																	byte[] rawData) {
																System.out
																		.println(arg0);
															}

														});
										SqlQueryHelper dbHelper = SqlQueryHelper
												.getinstance(mthis);
										// Removes every cached record of type ddputinpock_exp, not
										// just the rows shown.
										dbHelper.execute("delete from "
												+ DDService.TNameCache_bin
												+ " where type='ddputinpock_exp'");
										mthis.finish();
										DdUtil.showTip(mthis, "过期优惠券删除成功!");
									} else {
										DdUtil.showTip(mthis,
												"删除优惠券需要同步到服务器,请开启网络后再试");
									}
								}

							});
				}

			});
			// 加载缓存中的过期优惠券
			pocket = DBService.getinstance(mthis).getBinByPocket(mthis, true);
			// 将缓存中的数据放在页面上
			if (pocket != null && pocket.size() > 0) {
				for (HashMap map : pocket) {
					try {
						// When the bytes fail to parse, the stack trace is printed and the record
						// is skipped. Its diId is then never added to del_cids, because the append
						// comes after a successful parse.
						byte[] by = (byte[]) map.get("bin");
						CommonProtoBufResult.rs rs_ = CommonProtoBufResult.rs
								.parseFrom(by);
						CommonProtoBufResult.Map map1 = rs_.getInfoMap();
						HashMap<String, String> hs = new HashMap<String, String>();
						del_cids += "," + DdUtil.getStrNotNull(map1.get("diId"));
						String t1 = "", t2 = "";
						// 对标题和内容进行特殊处理
						String diTitle = DdUtil.getStrNotNull(map1
								.get("diTitle"));
						// A title such as "[商户]八折" is split into t1 "商户" and t2 "八折". Without both
						// brackets in that order at the start, both fields get the whole title.
						if (diTitle.indexOf("[") == 0
								&& diTitle.indexOf("]") > 0) {
							t1 = diTitle.substring(1, diTitle.indexOf("]"));
							t2 = diTitle.substring(diTitle.indexOf("]") + 1,
									diTitle.length());
							t1 = diTitle.substring(1, diTitle.indexOf("]"));
						} else {
							t1 = t2 = diTitle;
						}
						// 设置标题
						hs.put("title", DdUtil.getStrNotNull(t1));
						hs.put("content", DdUtil.getStrNotNull(t2));
						// 小图标
						hs.put("imagesmall", DdUtil.getStrNotNull(map1.get("smallpic")));
						hs.put("address", DdUtil.getStrNotNull(map1.get("diAddr")));
						// 点击率显示
						hs.put("clicks", "");

						list.add(hs);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}
				if (del_cids.length() > 0) {
					del_cids = del_cids.substring(1);
				}
			}
			// The rows were added after super.onCreate, so the adapter is attached here and told
			// to redraw.
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void OnGetBin() {
		dealFun();
		super.OnGetBin();
	}

	public void dealFun() {
		// On a missing result the no_data view is hidden and nothing is added; OnGetBin still
		// calls super.OnGetBin afterwards.
		if (rs_2 == null || rs_2.getResultListList() == null) {
			aq.id(R.id.no_data).gone();
			return;
		}

		List<CommonProtoBufResult.Map> arr = rs_2.getResultListList();
		for (CommonProtoBufResult.Map item : arr) {
			// 再转换为hashmap类型的数据
			HashMap<String, String> map = DdUtil.getMapFromBin(item);
			if (map.get("ccname_or_cdname") != null) {
				// A district "商圈A" and address "Road 1" become the address "商圈A Road 1".
				map.put("address", map.get("ccname_or_cdname") + " "
						+ map.get("address"));
			}
			list.add(map);
		}

	}

	public class ListAdapter extends SimpleAdapter {
		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {

			super(context, data, resource, from, to);
		}

		public int getCount() {
			// The count comes from the activity's list, the same list the adapter was built with.
			return list.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			HashMap<String, String> hashMap = (HashMap) list.get(position);

			TextView shiyong, sq;
			ImageView iamgeView;
			// 隐藏不显示内容
			shiyong = (TextView) view.findViewById(R.id.shiyong);
			sq = (TextView) view.findViewById(R.id.sq);
			iamgeView = (ImageView) view.findViewById(R.id.coin);
			String discount_rate = hashMap.get("discount_rate");
			String clicks = hashMap.get("clicks");
			String imagesmall = hashMap.get("imagesmall");
			String isshowqr = hashMap.get("isshowqr");

			// 如果有就显示，没有就隐藏
			if (clicks != null && !clicks.equals("")) {// 点击率
				shiyong.setVisibility(View.VISIBLE);
				shiyong.setText(DdUtil.howMuchUse(clicks.toString()));
			} else {
				shiyong.setVisibility(View.GONE);
			}

			if (discount_rate != null && !discount_rate.equals("")) {// 折扣
				sq.setVisibility(View.VISIBLE);
				sq.setText(discount_rate);
			} else {
				sq.setVisibility(View.GONE);
			}

			if (isshowqr != null && !isshowqr.equals("")
					&& isshowqr.equals("1")) {// 二维码
				iamgeView.setVisibility(View.VISIBLE);
			} else {
				iamgeView.setVisibility(View.GONE);
			}

			// 在这里判断进入的是否为过期优惠券，如果是则隐藏剩余小日历部分的布局
			if (isexp) {
				view.findViewById(R.id.left_time).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.left_time).setVisibility(View.VISIBLE);
			}
			ImageView leftimg = (ImageView) view.findViewById(R.id.leftimg);
			// 进入的不是过期优惠券
			if (!isexp && DdUtil.showPic(mthis)) {
				// An image is loaded only when leftimg has no background yet. A path of two
				// characters or fewer gets the placeholder.
				if (leftimg.getBackground() == null) {
					if (imagesmall != null && imagesmall.length() > 2) {
						// Paths without "http:" or "https:" are treated as relative and prefixed with the city
						// image directory; paths of two characters or fewer get the placeholder.
						if (imagesmall.indexOf("http:") >= 0
								|| imagesmall.indexOf("https:") >= 0) {// 判断是否包含http
							aq.id(leftimg).image(imagesmall);
						} else {
							aq
									.id(leftimg)
									.image("http://timg.taldario.com/city/images/"
											+ imagesmall);
						}
					} else {
						leftimg.setImageResource(R.drawable.none);
					}
				}
			} else {
				// INVISIBLE keeps leftimg2's space in the layout. This branch leaves leftimg
				// itself untouched.
				view.findViewById(R.id.leftimg2).setVisibility(View.INVISIBLE);
			}

			return view;
		}

		private class ViewHolder {
			ImageView album_image;
			TextView title;
			TextView content;
		}
	}
}
