/*
 * Shows an order's dishes as a list, with a summary line giving the total quantity, the discounted
 * price and the saving. initViews copies the static result lists held by OrderDetailAct into
 * CourseInfo rows in menuList, regular dishes first and exchange dishes after, summing their
 * course_num values, and gives that same list to MealAdapter. onStart, which Android calls after
 * onCreate, then scans menuList and fills intarray with the first row index of each run of one
 * course type and that run's total quantity. getView reads intarray to show a type header only on
 * those rows.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CourseInfo;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MenuBuyTicketMealList extends BaseActivity {
	int mealnum = 0;
	ListView meal_list;
	TextView mealNum;
	MealAdapter myMealAdapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.buy_meal_detail_list);
		super.onCreate(savedInstanceState);
		DDService.setTitle(mthis, "菜单", null, null);
		initViews();
	}

	/**
	 * Rows in display order, regular dishes first and then exchange dishes; MealAdapter holds this
	 * same list object, and onStart reads it to build the type headers.
	 */
	private List<CourseInfo> menuList = new ArrayList<CourseInfo>();

	/**
	 * The pattern gives exactly two decimals and at least one integer digit, so 12.5f becomes
	 * "12.50".
	 */
	public static String formatFloat(float num) {
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(num);
	}
	/**
	 * 初始化view;讲数据放入ListView
	 */
	private void initViews() {
		// Both price extras are shown exactly as received; a missing extra appears as the text
		// "null" in the summary.
		Intent it = getIntent();
		String saving_price = it.getStringExtra("saving_price");
		String discnt_price = it.getStringExtra("discnt_price");
		 meal_list = (ListView) findViewById(R.id.meal_list);                                       
			View.OnTouchListener touchListener=new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
				
			};
		// Each result map becomes one CourseInfo row; course_num must parse as an integer here,
		// otherwise Integer.parseInt throws NumberFormatException and the screen is not built.
		for(int j=0;j<OrderDetailAct.resultlist.size();j++){
			CourseInfo re=new CourseInfo();
			CommonProtoBufResult.Map map11=OrderDetailAct.resultlist.get(j);
			re.setCourse_id(map11.get("course_id"));
			re.setCourse_name(map11.get("course_name"));
			re.setCourse_image_large(map11.get("image_large"));
			re.setCourse_image_small(map11.get("image_small"));
			re.setQuondam_price(map11.get("quondam_price"));
			re.setPreferential_price(map11.get("preferential_price"));
			re.setMember_price(map11.get("member_price"));
			re.setCourse_desc(map11.get("course_desc"));
			re.setCourse_type_id(map11.get("course_type_id"));
			re.setCourse_num(map11.get("course_num"));
			re.setCourse_type_name(map11.get("course_type_name"));
			num1+=Integer.parseInt(map11.get("course_num"));
			menuList.add(re);
		}
		// Exchange items use course_exchange_id as their row id. A missing member price or type id
		// becomes "", and a missing type name becomes a fixed default label, so all exchange items
		// without a type share one header group.
		for(int k=0;k<OrderDetailAct.extresultlist.size();k++){
			CourseInfo re=new CourseInfo();
			CommonProtoBufResult.Map map = OrderDetailAct.extresultlist.get(k);
			re.setCourse_id(map.get("course_exchange_id"));
			re.setCourse_name(map.get("course_name"));
			re.setCourse_image_large(map.get("image_large"));
			re.setCourse_image_small(map.get("image_small"));
			re.setQuondam_price(map.get("quondam_price"));
			re.setPreferential_price(map.get("preferential_price"));
			re.setMember_price(map.get("member_price")==null?"":map.get("member_price"));
			re.setCourse_desc(map.get("course_desc"));
			re.setCourse_type_id(map.get("course_type_id")==null?"":map.get("course_type_id"));
			re.setCourse_num(map.get("course_num"));
			num2+=Integer.parseInt(map.get("course_num"));
			re.setCourse_type_name(map.get("course_type_name")==null?"换购菜":map.get("course_type_name"));
			menuList.add(re);
		}
		myMealAdapter = new MealAdapter();
		myMealAdapter.setList(menuList);

		meal_list.setAdapter(myMealAdapter);
		mealNum = (TextView) findViewById(R.id.mealNum);
		// num3 is the sum of the two lists' quantities, so 3 regular dishes and 2 exchange dishes
		// give 5 in the summary.
		num3 = num1+num2;
		mealNum.setText("共" + num3 + "个菜,共￥" + discnt_price + "(省" + saving_price + ")");
	}
	/**
	 * Running quantity totals from initViews: num1 for regular dishes, num2 for exchange dishes,
	 * num3 for both.
	 */
	int num1;
	int num2;
	int num3;


	/**
	 * Binds CourseInfo rows to buy_meal_list_item, reusing recycled views through viewHolder.
	 */
	class MealAdapter extends BaseAdapter {

		List<CourseInfo> mealList = new ArrayList<CourseInfo>();

		public void setList(List<CourseInfo> list) {
			this.mealList = list;
		}

		@Override
		public int getCount() {
			return mealList.size();
		}

		@Override
		public Object getItem(int position) {
			return mealList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so no row can be told apart from another by its id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.buy_meal_list_item, null);
				holder = new viewHolder();
				holder.meal_type = (TextView) convertView
						.findViewById(R.id.meal_type);
				holder.meal_num = (TextView) convertView
						.findViewById(R.id.meal_num);
				holder.meal_name = (TextView) convertView
						.findViewById(R.id.meal_name);
				holder.old_price = (TextView) convertView
						.findViewById(R.id.old_price);
				// ORing in STRIKE_THRU_TEXT_FLAG strikes through the original price and keeps the
				// paint's other flags.
				holder.old_price.getPaint().setFlags(holder.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.new_price = (TextView) convertView
						.findViewById(R.id.new_price);
				holder.meal_img = (ImageView) convertView
						.findViewById(R.id.meal_img);
				convertView.setTag(holder);

			} else {
				holder = (viewHolder) convertView.getTag();
			}

			CourseInfo mealBean = mealList.get(position);

			String type = mealBean.getCourse_type_name();
			// Only the first row of each type group has an intarray entry, so only that row shows
			// the header with the group's total quantity; every other row hides it.
			if (!intarray.containsKey(position)) {
				holder.meal_type.setVisibility(View.GONE);
			}
			else {
				holder.meal_type.setVisibility(View.VISIBLE);
				holder.meal_type.setText(type + "(" + intarray.get(position)	+ "个)");
			}
			String imgpath = mealBean.getCourse_image_small();
			// The placeholder is set before any load so that a recycled row does not keep the
			// previous row's picture.
			holder.meal_img.setImageResource(R.drawable.none);
			// Null, empty and the literal string "null" all count as having no image.
			if (imgpath != null && imgpath.length() > 0&& !"null".equals(imgpath)) {
				// A value containing "http:" or "https:" is used as the full URL. Any other value
				// is a file name under the small-image host path.
				if (imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0) {
					aq.id(holder.meal_img).image(imgpath);
				} else {
					aq.id(holder.meal_img).image("http://timg.taldario.com/city/images/small/" + imgpath);
				}
			} else {
				holder.meal_img.setImageResource(R.drawable.none);
			}
			holder.meal_name.setText(mealBean.getCourse_name());
			holder.old_price.setText("原价￥"+mealBean.getQuondam_price());
			//会员价
			String member_price=DdUtil.getStrNotNull(mealBean.getMember_price());
			// A blank member price falls back to the preferential price label; otherwise the
			// member price is shown.
			if("".equals(member_price)){
				holder.new_price.setText("优惠价￥"+mealBean.getPreferential_price());
			}else{
				holder.new_price.setText("会员价￥"+member_price);
			}
			
			String mealNum=DdUtil.getStrNotNull(mealBean.getCourse_num());
			// The quantity text is set only when course_num is not blank.
			if(!"".equals(mealNum)){
				holder.meal_num.setText("数量:"+mealNum+"份");
			}
			return convertView;

		}

	}

	/**
	 * Does the same work as MealAdapter, but reads each row straight from a raw result map by key
	 * instead of from a CourseInfo.
	 */
	class MealAdapter1 extends BaseAdapter {

		List<CommonProtoBufResult.Map> mealList = new ArrayList<CommonProtoBufResult.Map>();

		public void setList(List list) {
			this.mealList = list;
		}

		@Override
		public int getCount() {
			return mealList.size();
		}

		@Override
		public Object getItem(int position) {
			return mealList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.buy_meal_list_item, null);
				holder = new viewHolder();
				holder.meal_type = (TextView) convertView
						.findViewById(R.id.meal_type);
				holder.meal_num = (TextView) convertView
						.findViewById(R.id.meal_num);
				holder.meal_name = (TextView) convertView
						.findViewById(R.id.meal_name);
				holder.old_price = (TextView) convertView
						.findViewById(R.id.old_price);
				// setStrikeThruText sets the same paint flag that MealAdapter ORs in.
				holder.old_price.getPaint().setStrikeThruText(true);
				holder.new_price = (TextView) convertView
						.findViewById(R.id.new_price);
				holder.meal_img = (ImageView) convertView
						.findViewById(R.id.meal_img);
				convertView.setTag(holder);

			} else {
				holder = (viewHolder) convertView.getTag();
			}

			CommonProtoBufResult.Map mealBean = mealList.get(position);

			String type = mealBean.get("course_type_name");
			if (!intarray.containsKey(position)) {
				holder.meal_type.setVisibility(View.GONE);
			}
			else {
				holder.meal_type.setVisibility(View.VISIBLE);
				holder.meal_type.setText(type + "(" + intarray.get(position)	+ "个)");
			}
			String imgpath = mealBean.get("image_small");
			holder.meal_img.setImageResource(R.drawable.none);
			if (imgpath != null && imgpath.length() > 0&& !"null".equals(imgpath)) {
				if (imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0) {
					aq.id(holder.meal_img).image(imgpath);
				} else {
					aq.id(holder.meal_img).image("http://timg.taldario.com/city/images/small/" + imgpath);
				}
			} else {
				holder.meal_img.setImageResource(R.drawable.none);
			}
			holder.meal_name.setText(mealBean.get("course_name"));
			holder.old_price.setText("原价￥"+mealBean.get("quondam_price"));
			//会员价
			String member_price=DdUtil.getStrNotNull(mealBean.get("member_price"));
			if("".equals(member_price)){
				holder.new_price.setText("优惠价￥"+mealBean.get("preferential_price"));
			}else{
				holder.new_price.setText("会员价￥"+member_price);
			}
			
			String mealNum=DdUtil.getStrNotNull(mealBean.get("course_num"));
			if(!"".equals(mealNum)){
				holder.meal_num.setText("数量:"+mealNum+"份");
			}
			return convertView;
		}

	}

	/**
	 * Course type names already seen by onStart.
	 */
	HashSet<String> chooseMealSet = new HashSet<String>(8);
	/**
	 * Maps the row index of each type group's first row to the group's total quantity.
	 */
	HashMap<Integer, Integer> intarray = new HashMap<Integer, Integer>();
	ArrayList<HashMap<String, String>> chooseMenu = new ArrayList<HashMap<String, String>>(8);

	@Override
	protected void onStart() {
		// count and posion carry the current group's running total and head row from one iteration
		// to the next.
		int count = -1;
		int posion = -1;
		for (int i = 0; i < menuList.size(); i++) {
			CourseInfo result=new CourseInfo();
			result=menuList.get(i);
			String str = result.getCourse_type_name();
			int num=1;
			// A blank quantity counts as 1, and one that fails to parse also stays 1, because the
			// catch leaves num unchanged.
			String  mealNum=DdUtil.getStrNotNull(result.getCourse_num()); 
					
			if(!"".equals(mealNum)){
				try{
					num=Integer.parseInt(mealNum);
				}catch(Exception e){
					
				}
			}
			// Rows of one type must be adjacent, because a type already seen adds its quantity to
			// the most recently started group. For example, types A(2), A(1), B(3) give {0:2},
			// then {0:3}, then {0:3, 2:3}.
			if (!chooseMealSet.contains(str)) {
				count=num; 
				posion = i;
				chooseMealSet.add(str);
				intarray.put(posion, count);
			} else {
				count=count+num; 
				intarray.remove(posion);
				intarray.put(posion, count);
			}
		}
		super.onStart();
	}

	/**
	 * Holds the six views of one row, stored on the row view with setTag so that recycled rows
	 * skip findViewById.
	 */
	class viewHolder {
		ImageView meal_img;
		TextView meal_name;
		TextView meal_num;
		TextView meal_type;
		TextView old_price;
		TextView new_price;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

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
}
