/*
 * Shows either a plain offer description or a list of shops, depending on the "type" intent extra
 * read in onCreate. Types 2 to 4 fetch a shop list and hand it through delbin to ListAdapter. A
 * row's expanded details are loaded on demand by getpointInfo into the shared fields time,
 * jiaotong, fujia and qifen, and only the row at index select shows them. Type 5 loads a coupon's
 * shops through getDate into reusltList and infoMap for ListAdapter_. Rows offer a phone dialog
 * via showdialog and dialClickListener, and a map link. They also offer an error report that runs
 * popErrorList, popCommitDialog and commit_error in that order.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.map.MapUtil;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeDesc extends BaseActivity {

	/**
	 * Index of the one expanded row, where -1 means none. Title clicks toggle it, and both
	 * adapters compare it with the row position on every bind.
	 */
	int select = -1;
	ListView my_ListView;
	ListAdapter adapter;
	ListAdapter_ adapter_;
	LinearLayout nowVisibleView;
	String phone;
	Dialog dialog;
	/**
	 * Shop rows for type 5, filled by getDate and read directly by ListAdapter_ on each bind.
	 */
	List<CommonProtoBufResult.Map> reusltList;
	/**
	 * Taken from the "num" extra for type 5, defaulting to 0. When it is 1, ListAdapter_ draws
	 * every row expanded, and a title tap on a one-row list collapses the row instead of
	 * refreshing it.
	 */
	int num = 0;
	String cityno;
	String type;
	/**
	 * Shop id from the "poid" extra for types 2 and 4. It is appended as poi_id only when non-null
	 * and non-empty.
	 */
	String pid = "";
	/**
	 * Set by delbin. Any value other than empty or "null" turns on the header link that opens the
	 * merchant description.
	 */
	String merchant_describe;

	/* qifen是指气氛 */
	String time, jiaotong, fujia, qifen;
	/**
	 * Info map of the type 5 reply. Every row of ListAdapter_ reports errors against this one map.
	 */
	private CommonProtoBufResult.Map infoMap;
	String mCouponId;
	boolean isclick = false;
	/**
	 * URL of the latest detail request, so getpointInfo can drop replies to older requests.
	 */
	private String mPendingInfoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		// Coordinates come back as a pair. When xy[0] is null, the list request of types 2 to 4 is
		// skipped and the list stays empty.
		String[] xy = DdUtil.getXy(mthis);
		type = it.getStringExtra("type");
		cityno = DdUtil.getCityNo(mthis, it);
		DDService.setTitle(mthis, "门店列表");
		// Types "2", "3" and "4" each fetch a shop list from a different endpoint into
		// ListAdapter. Type "5" loads a coupon's detail into ListAdapter_ instead, and type "1"
		// only shows the passed text.
		if (type.equals("1")) {
			String desc = it.getStringExtra("desc");
			setContentView(R.layout.privilege_desc_v1);
			super.onCreate(savedInstanceState);
			((TextView) findViewById(R.id.privilegeDesc)).setText(desc);//优惠描述
		} else if (type.equals("2")) {
			pid = it.getStringExtra("poid");
			String id = it.getStringExtra("id");
			setContentView(R.layout.privilege_site_v1);
			my_ListView = (ListView) findViewById(R.id.my_scrollview);
			adapter = new ListAdapter(mthis);
			my_ListView.setAdapter(adapter);
			super.onCreate(savedInstanceState);
			// Example: for id 12, city 010, x 116.3, y 39.9 and no poid, the query becomes
			// ?cid=12&g_mapid=010&privilege_desc=1&x=116.3&y=39.9.
			if (xy[0] != null) {
				String url = DdUtil.getUrl(mthis, R.string.get_point_poilist);
				url += "?cid=" + id;// cid
				url += "&g_mapid=" + cityno;// cityno
				url += "&privilege_desc=" + 1;
				url += "&x=" + xy[0] + "&y=" + xy[1];
				if (pid != null && !"".equals(pid)) {
					url += "&poi_id=" + pid;
				}
				// The reply may be served from cache within DBService.hour1, and delbin fills the
				// adapter from it. Errors are ignored, so a failed request leaves the screen
				// unchanged.
				DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
						DBService.hour1, new OnGetBinListener() {

							@Override
							public void onGet(int value) {

							}

							@Override
							public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
								delbin(bin);
							}

							@Override
							public void onGetBinError(String msg) {
							}
						});
			}
		} else if (type.equals("3")) {
			String id = it.getStringExtra("id");// 商家ID
			setContentView(R.layout.privilege_site_v1);
			super.onCreate(savedInstanceState);
			my_ListView = (ListView) findViewById(R.id.my_scrollview);
			adapter = new ListAdapter(mthis);
			my_ListView.setAdapter(adapter);
			if (xy[0] != null) {
				String url = DdUtil.getUrl(mthis, R.string.get_membercard_poi);
				// Keyed by merchant id instead of cid, with no privilege_desc or poi_id
				// parameters.
				url += "?merchant_id=" + id;
				url += "&g_mapid=" + cityno;
				url += "&x=" + xy[0] + "&y=" + xy[1];
				DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
						DBService.hour1, new OnGetBinListener() {

							@Override
							public void onGet(int value) {

							}

							@Override
							public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
								delbin(bin);
							}

							@Override
							public void onGetBinError(String msg) {
							}
						});
			}
		} else if (type.equals("4")) {
			pid = it.getStringExtra("poid");
			String id = it.getStringExtra("id");
			setContentView(R.layout.privilege_site_v1);
			my_ListView = (ListView) findViewById(R.id.my_scrollview);
			adapter = new ListAdapter(mthis);
			my_ListView.setAdapter(adapter);
			super.onCreate(savedInstanceState);
			if (xy[0] != null) {
				String url = DdUtil
						.getUrl(mthis, R.string.get_limit_poi_list);
				url += "?cid=" + id;// cid
				url += "&g_mapid=" + cityno;// cityno
				url += "&privilege_desc=" + 1;
				url += "&x=" + xy[0] + "&y=" + xy[1];
				// Same query as type 2 plus from_type=1, sent to the limit-list endpoint.
				url += "&from_type=" + 1;
				if (pid != null && !"".equals(pid)) {
					url += "&poi_id=" + pid;
				}
				DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
						DBService.hour1, new OnGetBinListener() {

							@Override
							public void onGet(int value) {

							}

							@Override
							public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
								delbin(bin);
							}

							@Override
							public void onGetBinError(String msg) {
							}
						});
			}
		} else if (type.equals("5")) {
			setContentView(R.layout.privilege_site_v1);
			DDService.setTitle(mthis, "商家信息");
			mCouponId = it.getStringExtra("mCouponId");
			num = it.getIntExtra("num", 0);
			// getDate's reply handler attaches ListAdapter_ to my_ListView, which is looked up
			// just below.
			getDate();
			my_ListView = (ListView) findViewById(R.id.my_scrollview);
			super.onCreate(savedInstanceState);
		}
	}

	// -----------------------------------------------------------------
	// 获取网络数据
	private void getDate() {
		// Fetches the coupon detail by disid, passing no cache time, unlike the list requests in
		// onCreate.
		String url = DdUtil.getUrl(mthis, R.string.info_detail);
		url += "?disid=" + mCouponId;// disid = 优惠券ID
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs rs1, byte[] bt) {
						aq.id(R.id.error_net).gone();
						// infoMap 门店所有信息 reusltList所有商家信息
						infoMap = rs1.getInfoMap();
						reusltList = rs1.getResultListList();
						adapter_ = new ListAdapter_(mthis);
						my_ListView.setAdapter(adapter_);
					}

					@Override
					public void onGetBinError(String msg) {
						// On failure the error view is shown, and its reload button requests again.
						aq.id(R.id.error_net).visible();
						aq.id(R.id.error_net_but).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDate();// 错误，重新获取网络
							}
						});
					}

					@Override
					public void onGet(int value) {

					}
				});
	}

	// --------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 弹出电话框
	private void showdialog(String[] msg) {
		// Builds a bottom-anchored dialog with one dial button per number, up to three. msg[0]
		// always fills btn1, btn2 needs at least two entries and btn3 at least three; entries past
		// the third are not shown. For "111 222".split(" "), two buttons appear.
		LinearLayout view;
		view = (LinearLayout) LayoutInflater.from(mthis).inflate(
				R.layout.iphone_dialog2, null);
		dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.horizontalMargin = 0;
		view.setMinimumWidth(10000);
		Button btn1 = (Button) view.findViewById(R.id.btn1);
		// The "拨打电话 " prefix and its single space are what dialClickListener strips off to recover
		// the number.
		btn1.setText("拨打电话 " + msg[0]);
		if (msg.length >= 2) {
			Button btn2 = (Button) view.findViewById(R.id.btn2);
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(dialClickListener);
			btn2.setText("拨打电话 " + msg[1]);
		}
		if (msg.length > 2) {
			Button btn3 = (Button) view.findViewById(R.id.btn3);
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(dialClickListener);
			btn3.setText("拨打电话 " + msg[2]);
		}
		btn1.setOnClickListener(dialClickListener);
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		dialog.onWindowAttributesChanged(localLayoutParams);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Dismisses the dialog and dials the text after the first space of the tapped button's label.
	 * For example, "拨打电话 010-1234" opens the dialer with tel:010-1234. ACTION_DIAL only fills in
	 * the dialer; the user still places the call.
	 */
	View.OnClickListener dialClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();
			Button b = (Button) v;
			String tel = b.getText().toString();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ tel.split(" ", 2)[1]));
			startActivity(intent);
		}
	};

	// 列表项视图
	class ViewHolder {
		ImageView arrow;
		TextView left;
		TextView pname;
		TextView address;
		ImageView img_line;
		ImageView img_line1;// 标题下面的分割线
		/* 展开控件 */
		TextView business_hours_text;// 营业时间
		TextView traffic_route_text;// 交通信息
		TextView traffic_route_poi_info;// 门店附加信息
		TextView qifen_info;// 气氛
		LinearLayout qifen_ll;// 气氛
		LinearLayout traffic_route_poi_info_ll;// 门店附加信息
		LinearLayout expand_view;
		View title_item;// 标题
		/* 拨打电话 */
		Button tel;
		Button see_map_button;
		/* 商家信息报错 */
		TextView error_tv;// 商家报错文本
		LinearLayout in_ll;
	}

	/**
	 * Adapter for type 5 over the shared reusltList. It is only created after getDate has stored
	 * that list, since getCount reads it without a null check.
	 */
	public class ListAdapter_ extends BaseAdapter {
		Context context;
		LayoutInflater minflater;

		public ListAdapter_(Context context) {
			super();
			this.context = context;
			minflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return reusltList.size();
		}

		public Object getItem(int position) {
			return reusltList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;

			// Only new rows inflate and look up views; recycled rows reuse the holder. Each
			// visibility and text set below is therefore set on both branches, to clear what the
			// previous row left behind.
			if (convertView == null) {
				View view = minflater.inflate(
						R.layout.privilege_site_item_v1, null);
				holder = new ViewHolder();
				v = view;
				holder.title_item = v.findViewById(R.id.title_item);
				holder.address = (TextView) v.findViewById(R.id.address);
				holder.arrow = (ImageView) v.findViewById(R.id.arrow);// 图标
				holder.business_hours_text = (TextView) v
						.findViewById(R.id.business_hours_text);
				holder.expand_view = (LinearLayout) v
						.findViewById(R.id.expand_view);
				holder.left = (TextView) v.findViewById(R.id.left);
				holder.pname = (TextView) v.findViewById(R.id.pname);
				holder.traffic_route_poi_info = (TextView) v
						.findViewById(R.id.traffic_route_poi_info);// 门店的附加信息
				holder.traffic_route_poi_info_ll = (LinearLayout) v
						.findViewById(R.id.traffic_route_poi_info_ll);// 门店的附加信息
				holder.traffic_route_text = (TextView) v
						.findViewById(R.id.traffic_route_text);// 交通
				/* 氛围 */
				holder.qifen_ll = (LinearLayout) v.findViewById(R.id.qifen_ll);
				holder.qifen_info = (TextView) v.findViewById(R.id.qifen_info);
				holder.see_map_button = (Button) v
						.findViewById(R.id.see_map_button);
				holder.tel = (Button) v.findViewById(R.id.tel);
				holder.img_line = (ImageView) v.findViewById(R.id.img_line);
				holder.img_line1 = (ImageView) v.findViewById(R.id.img_line1);
				holder.error_tv = (TextView) v
						.findViewById(R.id.coupou_error_info);
				holder.in_ll = (LinearLayout) v.findViewById(R.id.in_ll);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			holder.in_ll.setVisibility(View.GONE);
			holder.pname.setText(reusltList.get(position).get("name").toString()
					.trim());
			// The address reads "ccname_or_cdname merchant_info" when the first field is
			// non-empty, and merchant_info alone otherwise.
			if (reusltList.get(position).get("ccname_or_cdname").toString()
					.trim() != null
					&& !"".equals(reusltList.get(position)
							.get("ccname_or_cdname").toString().trim()))
				holder.address.setText(DdUtil.getStrNotNull(reusltList
						.get(position).get("ccname_or_cdname").toString()
						.trim()
						+ " "
						+ reusltList.get(position).get("merchant_info")
								.toString().trim()));
			else
				holder.address.setText(reusltList.get(position)
						.get("merchant_info").toString().trim());

			//distance
			if (reusltList.get(position).get("distance").toString().trim() != null&& !reusltList.get(position).get("distance").toString().trim().equals("")) {
				holder.left.setVisibility(View.VISIBLE);
				// StrUtil.getDistance formats the raw distance; a blank distance hides the view.
				holder.left.setText(StrUtil.getDistance(reusltList.get(position).get("distance").toString().trim()));
			} else
				holder.left.setVisibility(View.GONE);
				
			// The call button is enabled only for a non-empty number that does not contain "无".
			// The whole string is kept as the tag and split on spaces when tapped, giving one
			// dialog button per number.
			if (reusltList.get(position).get("tel").toString().trim() != null&& !"".equals(reusltList.get(position).get("tel").toString().trim())&& !reusltList.get(position).get("tel").toString().trim().contains("无")) {
				holder.tel.setEnabled(true);
				holder.tel.setTag(reusltList.get(position).get("tel").toString().trim());
				holder.tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* 拨打电话 */
						String tel = ((Button) v).getTag().toString().trim();
						showdialog(tel.split(" "));// 弹出号码框
					}
				});
			} else {
				holder.tel.setEnabled(false);
			}
			/* 查看地图 */
			if ("".equals(reusltList.get(position).get("gps_log").toString().trim())) {
				aq.id(holder.see_map_button).gone();
			} else {
				aq.id(holder.see_map_button).visible();
				holder.see_map_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MapUtil.goToMap(
										mthis,
										reusltList.get(position).get("gps_log")
												.toString().trim(),
										reusltList.get(position).get("gps_lat")
												.toString().trim(),
										reusltList.get(position)
												.get("merchant_info").toString());

							}
						});
			}

			/*-------------------*/
			if (select != position && num != 1) {
				holder.error_tv.setVisibility(View.GONE);
				// 展开部分
				holder.expand_view.setVisibility(View.GONE);
				holder.arrow.setBackgroundResource(R.drawable.arrow_down);
				holder.img_line1.setVisibility(View.VISIBLE);
			} else {
				holder.error_tv.setVisibility(View.GONE);// 商家信息报错
				holder.arrow.setBackgroundResource(R.drawable.arrow_up);
				// 展开部分
				holder.expand_view.setVisibility(View.VISIBLE);
				holder.img_line1.setVisibility(View.GONE);
				/* 营业时间 */
				if (reusltList.get(position).get("business_time").toString()
						.trim() != null
						&& !""
								.equals(reusltList.get(position)
										.get("business_time").toString().trim()))
					holder.business_hours_text.setText(reusltList.get(position)
							.get("business_time").toString().trim());
				else
					holder.business_hours_text.setText("暂无数据");
				/* 交通信息 */
				if (reusltList.get(position).get("traffi_desc").toString()
						.trim() != null
						&& !""
								.equals(reusltList.get(position)
										.get("traffi_desc").toString().trim()))
					holder.traffic_route_text.setText(reusltList.get(position)
							.get("traffi_desc").toString().trim());
				else
					holder.traffic_route_text.setText("暂无数据");
			}
			// Toggles the row that contains the tapped title, looking up its current position from
			// the row view rather than the bound position. notifyDataSetChanged is requested
			// first, then the holder's views are adjusted directly.
			holder.title_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewParent viewParent = v.getParent();
					View fatherView = (View) viewParent;
					ImageView arrow = (ImageView) fatherView
							.findViewById(R.id.arrow);
					int position = my_ListView
							.getPositionForView(fatherView);
					adapter_.notifyDataSetChanged();
					if (position == select) {
						select = -1;
						arrow.setBackgroundResource(R.drawable.arrow_down);
						/* 隐藏数据 */
						holder.img_line1.setVisibility(View.VISIBLE);
						holder.expand_view.setVisibility(View.GONE);
					} else {
						select = position;
						// With a single row, the details are not filled here. If num is 1 the row
						// collapses; otherwise the list is refreshed and scrolled to the
						// selection.
						if (adapter_.getCount() != 1) {
							arrow.setBackgroundResource(R.drawable.arrow_up);
							/* 显示数据 */
							holder.img_line1.setVisibility(View.GONE);
							holder.expand_view.setVisibility(View.VISIBLE);
							/* 营业时间 */
							if (reusltList.get(position)
									.get("business_time").toString().trim() != null
									&& !""
											.equals(reusltList.get(position)
													.get("business_time")
													.toString().trim()))
								holder.business_hours_text.setText(reusltList
										.get(position).get("business_time")
										.toString().trim());
							else
								holder.business_hours_text.setText("暂无数据");
							/* 交通信息 */
							if (reusltList.get(position)
									.get("traffi_desc").toString().trim() != null
									&& !""
											.equals(reusltList.get(position)
													.get("traffi_desc")
													.toString().trim()))
								holder.traffic_route_text.setText(reusltList
										.get(position).get("traffi_desc")
										.toString().trim());
							else
								holder.traffic_route_text.setText("暂无数据");
						} else {
							if (num == 1) {
								arrow.setBackgroundResource(R.drawable.arrow_down);
								/* 隐藏数据 */
								holder.img_line1.setVisibility(View.VISIBLE);
								holder.expand_view.setVisibility(View.GONE);
							}else{
								adapter_.notifyDataSetChanged();
								my_ListView.setSelection(select);
							}
						}
					}
				}
			});
			// Error link styled blue over its whole length. Tapping it reports against infoMap,
			// the coupon-level map, not against this row's map.
			String error = "商户信息报错 >";
			holder.error_tv.setText(StrUtil.changeTextStyle(error, 0,
					error.length(), Color.BLUE));
			holder.error_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popErrorList(infoMap);
				}
			});
			return v;
		}
	}

	// 根据服务器获取的内容
	public class ListAdapter extends BaseAdapter {
		List<CommonProtoBufResult.Map> list = new ArrayList<CommonProtoBufResult.Map>();
		Context context;
		LayoutInflater minflater;

		public ListAdapter(Context context) {
			super();
			this.context = context;
			minflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setList(
				List<CommonProtoBufResult.Map> list) {
			// Replaces only the reference, so callers must call notifyDataSetChanged afterwards,
			// as delbin does.
			this.list = list;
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;
			final CommonProtoBufResult.Map poi = list.get(position);// 每次重新获取对象
			if (convertView == null) {
				View view = minflater.inflate(
						R.layout.privilege_site_item_v1, null);
				holder = new ViewHolder();
				v = view;
				holder.title_item = v.findViewById(R.id.title_item);
				holder.address = (TextView) v.findViewById(R.id.address);
				holder.arrow = (ImageView) v.findViewById(R.id.arrow);// 图标
				holder.business_hours_text = (TextView) v
						.findViewById(R.id.business_hours_text);
				holder.expand_view = (LinearLayout) v
						.findViewById(R.id.expand_view);
				holder.left = (TextView) v.findViewById(R.id.left);
				holder.pname = (TextView) v.findViewById(R.id.pname);
				holder.traffic_route_poi_info = (TextView) v
						.findViewById(R.id.traffic_route_poi_info);// 门店的附加信息
				holder.traffic_route_poi_info_ll = (LinearLayout) v
						.findViewById(R.id.traffic_route_poi_info_ll);// 门店的附加信息
				holder.traffic_route_text = (TextView) v
						.findViewById(R.id.traffic_route_text);// 交通
				/* 氛围 */
				holder.qifen_ll = (LinearLayout) v.findViewById(R.id.qifen_ll);
				holder.qifen_info = (TextView) v.findViewById(R.id.qifen_info);
				holder.see_map_button = (Button) v
						.findViewById(R.id.see_map_button);
				holder.tel = (Button) v.findViewById(R.id.tel);
				holder.img_line = (ImageView) v.findViewById(R.id.img_line);
				holder.img_line1 = (ImageView) v.findViewById(R.id.img_line1);
				holder.error_tv = (TextView) v
						.findViewById(R.id.coupou_error_info);
				holder.in_ll = (LinearLayout) v.findViewById(R.id.in_ll);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			// Any exception while reading "tel" leaves tel null, which disables the call button
			// below.
			String tel = null;// 每次要重新获取tel块
			try {
				tel = poi.get("tel").toString().trim();
			} catch (Exception e) {// 为了解决空指针错误
				e.printStackTrace();
			}
			/* 1:name */
			holder.pname.setText(poi.get("pname").toString().trim());
			/* 2:区域信息&街道信息 */
			holder.address.setText(DdUtil.getStrNotNull(poi.get("ccname")).trim()+ "  "+ DdUtil.getStrNotNull(poi.get("address")).trim());
			/* 3:距离 */
			if (poi.get("distance") != null&& !poi.get("distance").toString().trim().equals(""))  {
				holder.left.setVisibility(View.VISIBLE);
				holder.left.setText(StrUtil.getDistance(poi.get("distance").toString()));
			} else {
				holder.left.setVisibility(View.GONE);
			}
			/* 4:拨打电话 */
			if (tel != null && !"".equals(tel) && !tel.contains("无")) {
				holder.tel.setEnabled(true);
				holder.tel.setTag(tel);
				holder.tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* 拨打电话 */
						String tel = ((Button) v).getTag().toString().trim();
						showdialog(tel.split(" "));// 弹出号码框
					}
				});
			} else {
				holder.tel.setEnabled(false);
			}
			// The map button is hidden when the row has no "x"; otherwise it passes x, y and
			// address to MapUtil.goToMap.
			if (poi.get("x") == null) {
				aq.id(holder.see_map_button).gone();
			} else {
				aq.id(holder.see_map_button).visible();
				holder.see_map_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MapUtil.goToMap(mthis, poi.get("x").toString(),
										poi.get("y").toString(), poi
												.get("address").toString());
							}
						});
			}
			// The expanded row shows the shared detail fields, not values from poi. Those fields
			// belong to whichever row select names.
			if (select == position) {
				holder.arrow.setBackgroundResource(R.drawable.arrow_up);
				// 展开部分
				holder.expand_view.setVisibility(View.VISIBLE);
				holder.img_line1.setVisibility(View.GONE);
				/* 5:营业时间 */
				if (time != null && !"".equals(time)) {
					holder.business_hours_text.setText(time);
				} else {
					holder.business_hours_text.setText("暂无数据");
				}
				/* 6:交通信息 */
				if (jiaotong != null && !"".equals(jiaotong)) {
					holder.traffic_route_text.setText(jiaotong);
				} else {
					holder.traffic_route_text.setText("暂无数据");
				}
				/* 7：门店的附加信息 */
				if (fujia != null){
					holder.traffic_route_poi_info_ll.setVisibility(View.VISIBLE);
					holder.traffic_route_poi_info.setText(fujia);
				} else{
					holder.traffic_route_poi_info_ll.setVisibility(View.GONE);
				}
				/* 气氛信息 */
				if (qifen != null) {
					holder.qifen_ll.setVisibility(View.VISIBLE);
					holder.qifen_info.setText(qifen);// 气氛
				} else {
					holder.qifen_ll.setVisibility(View.GONE);
				}
			} else {
				// 展开部分
				holder.expand_view.setVisibility(View.GONE);
				holder.arrow.setBackgroundResource(R.drawable.arrow_down);
				holder.img_line1.setVisibility(View.VISIBLE);
			}
			holder.title_item.setOnClickListener(new View.OnClickListener() {// 点击标题项时实现伸缩
						@Override
						public void onClick(View v) {
							ViewParent viewParent = v.getParent();
							View fatherView = (View) viewParent;
							ImageView arrow = (ImageView) fatherView
									.findViewById(R.id.arrow);
							
							// Position comes from the row view, the title's parent, as it
							// currently sits in the list.
							int position = my_ListView.getPositionForView(fatherView);
							// Tapping the expanded row collapses it in place, and the details stay
							// in the fields.
							if (position == select) {
								select = -1;
								fatherView.findViewById(R.id.expand_view)
										.setVisibility(View.GONE);
								arrow.setBackgroundResource(R.drawable.arrow_down);
								/* 隐藏数据 */
								holder.img_line1.setVisibility(View.VISIBLE);
							} else {
								select = position;//为了之后有达到展开
								// With several rows, the old details are cleared and a detail
								// request for this row's pid starts. expand_view is not opened
								// here; the next rebind with select equal to this position opens
								// it, as getpointInfo's reply does. With one row, a refresh
								// re-expands it from the fields delbin filled. Example: a one-row
								// list starts at select 0, the first tap sets -1, and the second
								// tap sets 0 again and refreshes.
								if (adapter.getCount() != 1) {
									/* 1:清空现有数据 */
									time = null;
									jiaotong = null;
									fujia = null;
									qifen = null;
									/* 2:更新数据 */

									arrow.setBackgroundResource(R.drawable.arrow_up);
									holder.img_line1.setVisibility(View.GONE);
									String url = DdUtil
											.getUrl(mthis,
													R.string.get_poi_base_info);
									// Example: pid 88 and city 010 give "?poiid=88&g_mapid=010".
									url += "?poiid="+ poi.get("pid").toString();
									url += "&g_mapid=" + cityno;
									getpointInfo(url);
								} else {
									adapter.notifyDataSetChanged();
									my_ListView.setSelection(select);
								}
							}
						}
					});
			/* 点击商家信息项 */
			String error = "商户信息报错 >";
			holder.error_tv.setText(StrUtil.changeTextStyle(error, 0,
					error.length(), Color.BLUE));
			holder.error_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports against this row's map, whose "pid" becomes poiId in commit_error.
					popErrorList(poi);
				}
			});
			return v;
		}
	}

	/**
	 * Shows a centered dialog listing the error kinds; picking one opens the confirm dialog for
	 * map and that kind, then closes this list. Show and dismiss are skipped once the activity is
	 * finishing.
	 */
	public void popErrorList(final CommonProtoBufResult.Map map) {// 传入要报错的数据项
		final Dialog dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		View view;
		view = LayoutInflater.from(mthis).inflate(
				R.layout.coupou_error_list_dialog, null);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
				.getAttributes();
		localLayoutParams.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(localLayoutParams);
		dialog.setContentView(view);
		// 获得所有报错类型
		final List<CoupouError> errors = getCoupouErrorList();
		CoupouErrorAdapter adapter = new CoupouErrorAdapter(mthis, errors);
		ListView listview = (ListView) view
				.findViewById(R.id.coupou_error_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final CoupouError error = errors.get(position);
				// 创建dialog
				popCommitDialog(map, error);
				if (!mthis.isFinishing())
					if (dialog.isShowing())
						dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mthis.isFinishing())
							if (dialog.isShowing())
								dialog.dismiss();
					}
				});
		if (!mthis.isFinishing())
			dialog.show();
	}

	/**
	 * Fixed list of four error kinds. errorIndex "1" to "4" is sent as errorType, and errorInfo is
	 * the label shown in both dialogs.
	 */
	private List<CoupouError> getCoupouErrorList() {
		List<CoupouError> errorList = new ArrayList<CoupouError>();
		CoupouError errorAddress = new CoupouError();
		CoupouError errorTel = new CoupouError();
		CoupouError errorClose = new CoupouError();
		CoupouError errorMap = new CoupouError();
		errorAddress.setErrorIndex("1");
		errorAddress.setErrorInfo("地址错误");
		errorList.add(errorAddress);
		errorTel.setErrorIndex("2");
		errorTel.setErrorInfo("电话错误");
		errorList.add(errorTel);
		errorClose.setErrorIndex("3");
		errorClose.setErrorInfo("商家倒闭");
		errorList.add(errorClose);
		errorMap.setErrorIndex("4");
		errorMap.setErrorInfo("地图标注错误");
		errorList.add(errorMap);
		return errorList;
	}

	public class ViewH {// 报错类型列表项
		TextView err_tv;
	}

	/**
	 * Adapter over the error kinds, with one TextView per row; a null list gives zero rows.
	 */
	public class CoupouErrorAdapter extends BaseAdapter {

		private Context mContext;
		private List<CoupouError> errorList = new ArrayList<CoupouError>();

		public CoupouErrorAdapter(Context context, List<CoupouError> errorList) {
			this.errorList = errorList;
			this.mContext = context;

		}

		@Override
		public int getCount() {
			return null == errorList ? 0 : errorList.size();
		}

		@Override
		public Object getItem(int position) {
			return errorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewH viewHodler;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.coupou_error_item, null);
				viewHodler = new ViewH();
				viewHodler.err_tv = (TextView) view.findViewById(R.id.err_tv);
				view.setTag(viewHodler);
			} else {
				viewHodler = (ViewH) view.getTag();
			}
			CoupouError error = errorList.get(position);
			viewHodler.err_tv.setText(error.getErrorInfo());
			return view;
		}

	}

	// 报错类型
	private class CoupouError {
		private String errorIndex;
		private String errorInfo;

		public String getErrorIndex() {
			return errorIndex;
		}

		public void setErrorIndex(String errorIndex) {
			this.errorIndex = errorIndex;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public void setErrorInfo(String errorInfo) {
			this.errorInfo = errorInfo;
		}
	}

	/**
	 * Shows a confirmation dialog titled "确认<label>吗？". Commit sends the report and then
	 * dismisses, and only while the dialog is showing, so a second tap after dismissal sends
	 * nothing.
	 */
	public void popCommitDialog(final CommonProtoBufResult.Map poi,
			final CoupouError error) {// 传入要报错的数据项
		final Dialog dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		View view;
		view = LayoutInflater.from(mthis).inflate(
				R.layout.coupou_error_commit_dialog, null);
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		localLayoutParams.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(localLayoutParams);
		dialog.setContentView(view);
		TextView tilte_err_tv = (TextView) view
				.findViewById(R.id.tilte_err_tv);
		tilte_err_tv.setText("确认" + error.getErrorInfo() + "吗？");
		view.findViewById(R.id.btn_err_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mthis.isFinishing())
							if (dialog.isShowing())
								dialog.dismiss();
					}
				});

		view.findViewById(R.id.btn_err_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mthis.isFinishing()) {
							if (dialog.isShowing()) {
								commit_error(poi, error);
								dialog.dismiss();
							}
						}

					}
				});
		if (!mthis.isFinishing())
			dialog.show();
	}

	/**
	 * Builds the report URL and sends it with no cache time. merchantId is always "%20", a
	 * URL-encoded space. Example: errorType 2 and pid 88 give
	 * "?errorType=2&merchantId=%20&poiId=88&feedbackUser=<user id>&userType=<platform_type>".
	 */
	public void commit_error(CommonProtoBufResult.Map poi,
			CoupouError error) {
		// 拼装url
		StringBuffer url = new StringBuffer();
		url.append(DdUtil.getUrl(mthis, R.string.error_feedback))
				.append("?")
				.append("errorType=")
				.append(error.getErrorIndex())// 错误类型
				.append("&merchantId=")
				.append("%20")// 商家id--可空
				.append("&poiId=")
				.append(poi.get("pid"))// poi
				.append("&feedbackUser=").append(DdUtil.getUserId(mthis))// 上报人user：id
																				// --可空
				.append("&userType=")
				.append((DdUtil.readPreferences(mthis, "platform_type")));// 上报人协议。

		// 向服务器发送报错信息
		DdUtil.getBin(mthis, url.toString(), DdUtil.LoadingType.SYSTEMLOADING,
				new OnGetBinListener() {
					@Override
					public void onGet(int value) {
					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
						// A flag of "1" means the report was accepted; any other flag shows the
						// server's reason text. A null reply or a network error shows nothing.
						if (bin != null) {
							CommonProtoBufResult.Map infoMap = bin
									.getInfoMap();
							String flag = infoMap.get("flag");
							String reason = infoMap.get("reason");
							if ("1".equals(flag)) {
								popTip("报错信息已提交，谢谢");
							} else {
								popTip(reason);
							}
						}
					}

					@Override
					public void onGetBinError(String msg) {
					}

				});

	}

	/**
	 * Shows a centered custom toast built from commit_error_tip and carrying the tip text.
	 */
	public void popTip(String tip) {
		Toast toast = new Toast(mthis);
		View view = LayoutInflater.from(mthis).inflate(
				R.layout.commit_error_tip, null);
		TextView tipTv = (TextView) view.findViewById(R.id.tip);
		tipTv.setText(tip);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(2000);
		toast.show();
	}

	// ------------------------------------------------------------------------------------
	// 扩展信息的获取
	private void getpointInfo(final String url) {
		// Recorded before sending, so a reply whose url no longer matches belongs to an earlier
		// tap and is ignored.
		mPendingInfoUrl = url;
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, DBService.hour1,
				new OnGetBinListener() {

					@Override
					public void onGet(int value) {

					}

					@Override
					public void onGetFinish(CommonProtoBufResult.rs rs1, byte[] bt) {
						// Example: the user taps row A, then row B before A answers. A's reply is
						// dropped, so A's details never land in fields shown under B.
						if (!url.equals(mPendingInfoUrl)) {
							return;
						}
						if (rs1 != null && rs1.getResultListList() != null && rs1.getResultListList().size() > 0) {
							List<CommonProtoBufResult.Map> poiList = rs1.getResultListList();
							if (poiList.size() > 0) {
								// Each result item is a title/content pair matched by title, and
								// unmatched titles are ignored. For additional info and
								// atmosphere, "暂无数据" is dropped, so the field stays null and its
								// section hidden.
								for (CommonProtoBufResult.Map poi : poiList) {
									if ("营业时间".equals(poi.get("title"))) {
										time = poi.get("content");
									} else if ("交通信息".equals(poi.get("title"))) {
										jiaotong = poi.get("content");
									} else if ("附加信息".equals(poi.get("title"))) {
										if (poi.get("content") != null
												&& !"暂无数据".equals(poi.get("content")))// 暂无数据去掉
											fujia = poi.get("content");
									} else if ("餐厅气氛".equals(poi.get("title"))) {
										if (poi.get("content") != null
												&& !"暂无数据".equals(poi.get("content")))// 暂无数据去掉
											qifen = poi.get("content");
									}
								}

								// The rebind opens the row at select and scrolls it into view. An
								// empty or failed reply skips this step, so the section stays
								// closed.
								adapter.notifyDataSetChanged();
								my_ListView.setSelection(select);
							}
						}
					}

					@Override
					public void onGetBinError(String msg) {

					}
				});
	}

	// -----------------------------------------------------------------------------------
	private void delbin(CommonProtoBufResult.rs bin) {
		// Handles the list reply for types 2 to 4. It always hides the loading view first.
		findViewById(R.id.loading_net).setVisibility(View.GONE);
		if (bin != null)
			Log.e("reason", String.valueOf(bin.getInfoMap().get("reason")));
		// A null reply or a null list leaves the list empty without showing the no-data tip.
		if (bin != null && bin.getResultListList() != null) {
			CommonProtoBufResult.Map infomap = bin.getInfoMap();
			merchant_describe = DdUtil.getStrNotNull(infomap
					.get("merchant_describe"));
			// The title is the same on both branches; only the header link to
			// MerchantDescribeActivity differs.
			if ("".equals(merchant_describe) || "null".equals(merchant_describe)) {
				DDService.setTitle(mthis, "门店列表");
			} else {
				DDService.setTitle(mthis, "门店列表");
				aq.id(R.id.g_head_top_tv2).visible().text("商户简介")
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(PrivilegeDesc.this,
										MerchantDescribeActivity.class);
								i.putExtra("text", merchant_describe);
								startActivity(i);

							}
						});
			}
			final List<CommonProtoBufResult.Map> poiList = bin.getResultListList();
			int size = poiList.size();
			if (size > 0) {
				adapter.setList(poiList);
				// A single shop is preselected. Its details come from the list reply's info map
				// under openTime, trafficInfo, characte and atmosphere, so no detail request is
				// needed.
				if (size == 1) {
					select = 0;
					time = infomap.get("openTime");
					jiaotong = infomap.get("trafficInfo");
					fujia = infomap.get("characte");
					qifen = infomap.get("atmosphere");
				}
				adapter.notifyDataSetChanged();
			}else{
				// An empty list shows the no-data tip and keeps the adapter's earlier list.
				findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
			}
		}
	}
}
