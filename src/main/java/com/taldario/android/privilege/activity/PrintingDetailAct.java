/*
 * Shows a merchant's stamp card: a grid with one cell per collected flower, red or gold, padded
 * with empty background cells to whole rows of five, plus red and gold counts and an optional
 * activity link. onCreate inflates the layout, sizes the small icons, builds the grid with an
 * empty adapter, then requests the card by the incoming flocard_id and the user id. The response
 * callback fills lists, need_imageviews, the counts, the icon URLs and the cached large bitmaps,
 * then refreshes the grid. The adapter reads those fields on every draw. Taps on the activity line
 * and on the help link open WebViewActivity.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

/***
 * 填充印花
 */
public class PrintingDetailAct extends BaseActivity implements OnClickListener {
	private PrintingAdapter adapter;
	private GridView printing_gv;
	private LayoutInflater inflater;
	/**
	 * Cell count for the grid: the size of lists rounded up to a multiple of five, and zero until
	 * the response arrives.
	 */
	private int need_imageviews;
	/**
	 * Large flower bitmaps taken from the image cache; while one is null, setFlowerImage loads
	 * that flower by URL instead.
	 */
	private Bitmap large_common_flower_bp;
	private Bitmap large_gold_flower_bp;

	private String common_flower;
	private String gold_flower;
	private String small_common_flower;
	private String small_gold_flower;
	private String activity_title;
	private String active_url;// 活动链接
	private String is_effective_coupon;
	private String large_common_flower;
	private String large_gold_flower;
	private String flocardid;
	private TextView how_get_flower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setSmallFlowerSize, which looks up the icon views in it.
		setContentView(R.layout.printing_detail);
		setSmallFlowerSize();
		flocardid = getIntent().getStringExtra("flocard_id");
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setupView();
		String url = DdUtil.getUrl(mthis, R.string.get_merchant_flower_info)
				+ "?userid=" + DdUtil.getUserId(mthis) + "&flocardid="
				+ flocardid;
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING,
				new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs rs, byte[] bin) {
						if (rs != null) {
							String flag = rs.getInfoMap().get("flag");
							CommonProtoBufResult.Map inf = rs.getInfoMap();
							lists = rs.getResultListList();
							// Rounds up to full rows of five: 7 entries give 7 + (5 - 7 % 5) = 10
							// cells, 10 entries stay 10, and an empty list gives 0.
							if ((lists).size() % 5 != 0) {
								need_imageviews = (lists).size()
										+ (5 - (lists).size() % 5);
							} else {
								need_imageviews = (lists).size();
							}
							// lists and the cell count are set whatever the flag is, but counts,
							// images and the grid refresh happen only when flag is 1.
							if (flag != null && flag.equals("1")) {
								is_effective_coupon = inf
										.get("is_effective_coupon");
								large_common_flower = inf
										.get("large_common_flower");
								large_gold_flower = inf
										.get("large_gold_flower");
								large_common_flower_bp = aq
										.getCachedImage(large_common_flower);
								large_gold_flower_bp = aq
										.getCachedImage(large_gold_flower);
								common_flower = inf.get("common_flower");
								gold_flower = inf.get("gold_flower");
								activity_title = inf.get("activity_title");
								// A missing count shows as 0.
								if (common_flower != null) {
									aq
											.id(R.id.print_red_c)
											.text(common_flower);
								} else {
									aq
											.id(R.id.print_red_c).text("0");
								}
								if (gold_flower != null) {
									aq
											.id(R.id.print_gold_c)
											.text(gold_flower);
								} else {
									aq
											.id(R.id.print_gold_c).text("0");
								}
								small_common_flower = inf
										.get("small_common_flower");
								small_gold_flower = inf
										.get("small_gold_flower");
								aq.id(R.id.print_red_icon).image(
										small_common_flower, true, true, 0, 0);
								aq.id(R.id.print_gold_icon).image(
										small_gold_flower, true, true, 0, 0);
								// The activity line is shown and made clickable only for a
								// non-blank title that lacks the no-activity text; otherwise it
								// keeps its layout state.
								if (activity_title != null
										&& !activity_title.trim().equals("")
										&& !activity_title.contains("暂无活动")) {
									aq.id(R.id.active_head)
											.visible();
									aq.id(R.id.active_info)
											.clickable(true);
									aq.id(R.id.active_info)
											.text(activity_title);
									aq.id(R.id.active_info).clicked(
											PrintingDetailAct.this);
								}
								aq.id(R.id.how_get_flower).clicked(
										PrintingDetailAct.this);
								active_url = inf.get("activity_url");
								large_common_flower_bp = aq
										.getCachedImage(large_common_flower);
								large_gold_flower_bp = aq
										.getCachedImage(large_gold_flower);
								// Redraws the grid so that getView picks up the new cell count and
								// bitmaps.
								adapter.notifyDataSetChanged();
								printing_gv.invalidate();
							}
						}

					}

					@Override
					public void onGetBinError(String msg) {

					}

					@Override
					public void onGet(int size) {

					}
				});
		String mechant_name = getIntent().getStringExtra("merchant_name");
		DDService.setTitle(mthis, mechant_name);
	}

	private void setSmallFlowerSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		int densityDpi = dm.densityDpi;
		// Only on low-density screens, the two small icons become squares one ninth of the screen
		// width; for example, 240 px gives 240 / 9 = 26 px.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			int right = dm.widthPixels / 9;
			View viewById = findViewById(R.id.print_red_icon);
			viewById.getLayoutParams().width = right;
			viewById.getLayoutParams().height = right;
			viewById = findViewById(R.id.print_gold_icon);
			viewById.getLayoutParams().width = right;
			viewById.getLayoutParams().height = right;
		}
	}

	private void setupView() {
		how_get_flower = (TextView) findViewById(R.id.how_get_flower);
		how_get_flower.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		printing_gv = (GridView) findViewById(R.id.printing_gv);
		adapter = new PrintingAdapter();
		printing_gv.setAdapter(adapter);
	}

	private List<CommonProtoBufResult.Map> lists = new ArrayList<CommonProtoBufResult.Map>();

	/***
	 * 该方法用来从网络或者缓存中获取印花图片
	 */
	private void setFlowerImage(View child, String aurl, String type) {
		ImageView v = ((ImageView) child);
		// Type 0 is the red flower and 1 the gold one; any other type leaves the view untouched.
		// The first call for a type loads the URL and then stores whatever bitmap the cache holds,
		// so later cells reuse that bitmap directly.
		if (type.equals("0")) {// 红花
			if (large_common_flower_bp == null) {
				aq.id(child).image(aurl, true, true, 0, 0);
				large_common_flower_bp = aq.getCachedImage(aurl);
			} else {
				v.setImageBitmap(large_common_flower_bp);
			}

		} else if (type.equals("1")) {// 金花

			if (large_gold_flower_bp == null) {
				aq.id(child).image(aurl, true, true, 0, 0);
				large_gold_flower_bp = aq.getCachedImage(aurl);
			} else {
				v.setImageBitmap(large_gold_flower_bp);
			}
		}
	}

	/***
	 * 填充印花的GridView适配器
	 */
	private class PrintingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Includes the padding cells beyond lists, so getView must handle positions past the
			// data.
			return need_imageviews;
		}

		@Override
		public Object getItem(int position) {
			return position + 1 < lists.size() ? lists.get(position) : lists
					.get(lists.size() - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.single_flower, null);
			}
			// Real entries are tagged with their flower_flag, and padding positions get -1 and
			// show the empty background. The tag is reset on every call because views are
			// recycled.
			if (position + 1 <= lists.size()) {

				convertView
						.setTag(DdUtil.getMapFromBinObject(lists.get(position))
								.get("flower_flag"));

			} else {
				convertView.setTag("-1");
			}

			// A flag other than 0, 1 or -1 sets no image, so a recycled view keeps its previous
			// picture.
			if (convertView.getTag().toString().equals("0")) {
				setFlowerImage(convertView, large_common_flower, "0");

			} else if (convertView.getTag().toString().equals("1")) {
				setFlowerImage(convertView, large_gold_flower, "1");

			} else if (convertView.getTag().toString().equals("-1")) {
				aq.id(convertView)
						.image(R.drawable.flower_bg);
			}
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_info:
			// isshow tells the page the coupon state: 0 when unknown or missing, 1 for true and 2
			// for false, matched without regard to case.
			int isshow = 0;// 0为未定义
			if (is_effective_coupon != null&&is_effective_coupon.equalsIgnoreCase("false")) {
				isshow = 2;//已进入无效活动
			} else if (is_effective_coupon != null&&is_effective_coupon.equalsIgnoreCase("true")) {
				isshow = 1;//进入有效活动
			}

			// Without an activity URL from the response, the tap does nothing.
			if (active_url == null) {
				break;
			}
			Intent it = new Intent(mthis, WebViewActivity.class);
			it.putExtra("hidetit", false);
			it.putExtra("isneedpg", true);
			it.putExtra("tit", "活动");
			// The parameter is joined with &, so active_url is expected to carry a query string
			// already.
			it.putExtra("url", active_url + "&isshowactivity=" + isshow);
			startActivityForResult(it, 99);

			break;
		case R.id.how_get_flower:// 如何获取花
			// Opens a fixed help page about how to earn flowers.
			Intent to_howget = new Intent(this, WebViewActivity.class);
			to_howget.putExtra("url",
					"http://wap.couponsite.example/other/flower/getflower.html");
			to_howget.putExtra("tit", "如何获取印花");
			startActivity(to_howget);
			break;
		default:
			break;
		}

	}
}
