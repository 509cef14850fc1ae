/*
 * Lists the dishes the user booked earlier, with their total original price, discounted price and
 * savings. The comma-separated course_ids extra becomes listChoose, and the server is then asked
 * for every dish of the coupon cid. dealFun hands the rows to MealAdapter, which keeps only the
 * dishes whose course_id is in listChoose and adds their prices into the activity's mealnum,
 * oldprice and newprice fields. The list gets a blank header and an image footer that swallow
 * touches, and on SDK 9 and above over-scrolling is turned off by reflection.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MealDetailList extends BaseActivity {
	ImageView backBtn;
	ListView meal_list;
	TextView old_price;
	TextView new_price;
	TextView mealNum;
	String cid;
	float oldprice;
	float newprice;
	String alertMessage;
	MealAdapter myMealAdapter;
	List<String> listChoose;
	private final int ALERT_DIALOG = 88741;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meal_detail_list);
		super.onCreate(savedInstanceState);
		DDService.setTitle(mthis, "已预定菜品", null, null);
		// getintentData must run first, since the request URL uses cid; initViews must run before
		// any response arrives, because dealFun uses myMealAdapter.
		getintentData();
		initViews();
		String url = DdUtil.getUrl(mthis,
				R.string.prepare_buy_ticket_select);
		url += "?disid=" + cid;
		DdUtil.getBin(this, url, DdUtil.LoadingType.PAGELOADING, 0.0,
				new OnGetBinListener() {
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						dealFun(bin);
					}

					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetBinError(String errmsg) {
						findViewById(R.id.loading_net).setVisibility(View.GONE);
						Toast.makeText(MealDetailList.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Hides the loading view on every response, but only fills the list when the result list is
	 * non-empty.
	 */
	private void dealFun(CommonProtoBufResult.rs result) {
		findViewById(R.id.loading_net).setVisibility(View.GONE);
		if ((result != null) && (result.getResultListList() != null)) {
			if (result.getResultListList().size() > 0) {
				List<HashMap<String, String>> mealList = DdUtil
						.getResultListFromBin(result);
				myMealAdapter.findMustAndAlreadyChooseMeal(mealList);
				myMealAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * 获取intent中传递过来的数据
	 */
	private void getintentData() {
		Intent intent = getIntent();
		String course_id = intent.getStringExtra("course_ids");
		cid = intent.getStringExtra("cid");
		// "12,15" becomes ["12","15"]. Matching in the adapter uses exact strings, so " 15" would
		// not match "15".
		listChoose = Arrays.asList(course_id.split(","));
	}

	/**
	 * The totals are added to and never reset, so a second dealFun call would count each matched
	 * dish again.
	 */
	int mealnum = 0;

	private void initViews() {
		mealNum = (TextView) findViewById(R.id.mealNum);
		old_price = (TextView) findViewById(R.id.old_price);
		old_price.getPaint().setStrikeThruText(true);
		new_price = (TextView) findViewById(R.id.new_price);
		meal_list = (ListView) findViewById(R.id.meal_list);
		// Returning true consumes every touch, so the header and footer do not react like list
		// rows.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		};
		ImageView mFooterView = new ImageView(this);
		ImageView headView = new ImageView(this);
		// The footer is a full-width strip 50 pixels tall, with the bottom image stretched to fit
		// by FIT_XY.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 50);
		mFooterView.setLayoutParams(params);
		mFooterView.setImageResource(R.drawable.bottom);
		mFooterView.setScaleType(ImageView.ScaleType.FIT_XY);
		mFooterView.setOnTouchListener(touchListener);
		meal_list.addFooterView(mFooterView);
		headView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		headView.setMinimumHeight(25);
		headView.setOnTouchListener(touchListener);
		meal_list.addHeaderView(headView);
		myMealAdapter = new MealAdapter();
		meal_list.setAdapter(myMealAdapter);
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			// 获取该类中特定的方法
			Class cl = View.class;

			// 该方法需要的参数的类型
			Class[] argTypes = new Class[] { int.class };
			try {
				Method method = cl.getDeclaredMethod("setOverScrollMode",
						argTypes);
				method.setAccessible(false);
				// 设置参数的内容
				Object[] argValues = new Object[] { View.OVER_SCROLL_NEVER };
				// Calls setOverScrollMode(OVER_SCROLL_NEVER) on the list; any reflection failure
				// is printed and the list keeps its default over-scroll.
				method.invoke(meal_list, argValues);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	View.OnClickListener baseOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 用适配器来显示已选菜品
	 */
	class MealAdapter extends BaseAdapter {
		/**
		 * Holds only the matched dishes, in server order, and starts empty, so the list shows
		 * nothing until dealFun fills it.
		 */
		List<HashMap<String, String>> mealList;

		public MealAdapter() {
			mealList = new ArrayList<HashMap<String, String>>();
		}

		/**
		 * Suppose listChoose holds "12", and dish 12 has quondam_price 30.0 and preferential_price
		 * 25.5. The labels then read 共选了1个菜, 原价￥30.00 and 现价￥25.50 with 省￥4.50.
		 */
		private void findMustAndAlreadyChooseMeal(
				List<HashMap<String, String>> list) {
			for (HashMap<String, String> mealBean : list) {
				if (listChoose.contains(mealBean.get("course_id"))) {
					mealnum++;
					oldprice += Float.parseFloat(mealBean.get("quondam_price"));
					newprice += Float.parseFloat(mealBean
							.get("preferential_price"));
					mealList.add(mealBean);
				}
			}
			mealNum.setText("共选了" + mealnum + "个菜");
			old_price.setText("原价￥" + formatFloat(oldprice));
			new_price.setText("现价￥" + formatFloat(newprice) + "  省￥"
					+ formatFloat(oldprice - newprice));
		}

		@Override
		public int getCount() {
			return mealList.size();
		}

		@Override
		public Object getItem(int position) {
			return mealList.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Strike-through is set only when a row is inflated; a recycled view keeps its paint
			// flag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.meal_list_item, null);
				((TextView) convertView.findViewById(R.id.old_price))
						.getPaint().setStrikeThruText(true);
				;
			}
			final HashMap<String, String> mealBean = mealList.get(position);
			((TextView) convertView.findViewById(R.id.meal_name))
					.setText(mealBean.get("course_name"));
			((TextView) convertView.findViewById(R.id.old_price))
					.setText("原价￥" + mealBean.get("quondam_price"));
			((TextView) convertView.findViewById(R.id.new_price))
					.setText("现价￥"
							+ mealBean.get("preferential_price")
							+ "  省￥"
							+ formatFloat(Float.parseFloat(mealBean.get("quondam_price")) - Float
									.parseFloat(mealBean
											.get("preferential_price"))));
			((TextView) convertView.findViewById(R.id.meal_kind))
					.setText(mealBean.get("course_desc"));
			((CheckBox) convertView.findViewById(R.id.check_box))
					.setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.must_choose))
					.setVisibility(View.GONE);
			ImageView imageView = ((ImageView) convertView
					.findViewById(R.id.meal_img));
			String imgpath = mealBean.get("image");
			// The placeholder is set first, so that a recycled row does not show the previous
			// dish's image while the new one loads.
			aq.id(imageView).image(R.drawable.none);
			// A null, empty or literal "null" path uses the placeholder. A path without "http:" or
			// "https:" is treated as a file name under the fixed image prefix.
			if (imgpath == null || imgpath.length() <= 0 || "null".equals(imgpath)) {
				imageView.setImageResource(R.drawable.none);
			} else {
				if (imgpath.indexOf("http:") < 0 && imgpath.indexOf("https:") < 0) {
					aq.id(imageView).image("http://timg.images.example/city/images/small/" + imgpath);
				} else {
					aq.id(imageView).image(imgpath);
				}
			}
			return convertView;
		}

	}

	/**
	 * Gives two decimals, at least one integer digit and no grouping; 0.5 becomes "0.50" and
	 * 1234.567 becomes "1234.57".
	 */
	public static String formatFloat(float num) {
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(num);
	}
}
