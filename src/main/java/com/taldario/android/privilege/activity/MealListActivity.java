/*
 * Shows a set-meal menu loaded from the server and lets the user tick optional dishes, while rows
 * flagged as required stay selected, with a live dish count, original total and discounted total.
 * onCreate reads the limits and preselected course ids from the intent, builds the views and
 * adapter, then requests the menu; dealFun fills the adapter and findMustAndAlreadyChooseMeal adds
 * the required and preselected rows to the totals. The fields mealnum, oldprice, newprice,
 * chooseMealSet and chooseMenu are shared running state updated by that initial pass and by each
 * row click. On submit the count and discounted total are checked against the limits before the
 * chosen rows are handed to DetailAct.defaultMenu and the activity finishes with result 199.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MealListActivity extends BaseActivity
{
	TextView notify_text;
	ImageView arrowBtn;
	ImageView backBtn;
	ListView meal_list;
	TextView mealNum;
	TextView old_price;
	TextView new_price;
	TextView smoll_notify;
	Button submitBtn;

	MealAdapter myMealAdapter;
	String alertMessage;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private final int ALERT_DIALOG = 88741;
	/**
	 * Running totals over selected rows; they are only ever adjusted incrementally, never
	 * recomputed from chooseMenu.
	 */
	int mealnum = 0;
	/**
	 * Defaults that getintentData replaces with the intent's buy_limit_count and buy_limit_money.
	 */
	int minMealnum = 5;
	float minMoney = 200f;
	float oldprice;
	float newprice;
	String cid;

	/**
	 * Course ids currently ticked, seeded from the intent's course_ids so those rows start checked
	 * and are counted when the menu arrives.
	 */
	HashSet<String> chooseMealSet = new HashSet<String>(8);
	/**
	 * Row maps of the selected dishes, the list published to DetailAct on submit.
	 */
	ArrayList<HashMap<String, String>> chooseMenu = new ArrayList<HashMap<String, String>>(8);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.meal_list_layout);
		super.onCreate(savedInstanceState);
		DDService.setTitle(mthis, "菜单", null, null);
		// Must run before initViews, because the notice texts built there embed minMealnum and
		// minMoney.
		getintentData();
		initViews();

		String url = DdUtil.getUrl(mthis, R.string.prepare_buy_ticket_select) + "?disid=" + cid;

		// Only onGetFinish reacts; error and progress callbacks do nothing.
		DdUtil.getBin(this, url, DdUtil.LoadingType.PAGELOADING, 0, new OnGetBinListener()
		{
			@Override
			public void onGetBinError(String msg)
			{
			}

			@Override
			public void onGet(int percent)
			{
			}

			@Override
			public void onGetFinish(CommonProtoBufResult.rs result, byte[] binData)
			{
				dealFun(result);
			}
		});

	}

	private void dealFun(CommonProtoBufResult.rs result)
	{
		// The loading view is hidden whatever the result; the adapter is filled only when the
		// result list is non-empty.
		findViewById(R.id.loading_net).setVisibility(View.GONE);
		if (result != null && result.getResultListList() != null && result.getResultListList().size() > 0)
		{
			List<HashMap<String, String>> mealList = DdUtil.getResultListFromBin(result);
			myMealAdapter.setList(mealList);
			myMealAdapter.findMustAndAlreadyChooseMeal();
			myMealAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Expects course_ids, buy_limit_count and buy_limit_money to be present: parseInt and
	 * parseFloat throw on null or non-numeric text, and split needs a non-null string. For example
	 * course_ids "12,15" puts "12" and "15" into chooseMealSet.
	 */
	private void getintentData()
	{
		Intent intent = getIntent();

		String course_ids = intent.getStringExtra("course_ids");

		intent.getStringExtra("must_course_ids");

		String buy_limit_count = intent.getStringExtra("buy_limit_count");

		String buy_limit_money = intent.getStringExtra("buy_limit_money");

		cid = intent.getStringExtra("cid");

		minMealnum = Integer.parseInt(buy_limit_count);
		minMoney = Float.parseFloat(buy_limit_money);
		String[] chosenIds = course_ids.split(",");
		for (String courseId : chosenIds)
		{
			chooseMealSet.add(courseId);
		}
	}

	private void initViews()
	{
		arrowBtn = (ImageView) findViewById(R.id.arrowBtn);
		arrowBtn.setOnClickListener(baseOnclickListener);
		notify_text = (TextView) findViewById(R.id.notify_text);

		String notifyString = "1.本套餐所选菜品不得少于" + minMealnum + "个；\r\n" + "2.套餐总价必须高于"+minMoney+"；\r\n3.订单有效期内，客户到店消费，所选菜品保证提供；\r\n4.打钩菜品为必选项不可修改，其他菜品为可选项.";
		notify_text.setText(notifyString);

		mealNum = (TextView) findViewById(R.id.mealNum);
		old_price = (TextView) findViewById(R.id.old_price);
		// Strike-through marks the original total as the pre-discount price.
		old_price.getPaint().setStrikeThruText(true);
		new_price = (TextView) findViewById(R.id.new_price);
		smoll_notify = (TextView) findViewById(R.id.smoll_notify);

		smoll_notify.setText("提示：本套餐所选菜品不得少于" + minMealnum + "款。总价格不得少于" + minMoney + "元");
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(baseOnclickListener);
		meal_list = (ListView) findViewById(R.id.meal_list);
		
		// header and footer swallow touches so they cannot be clicked
		OnTouchListener touchListener=new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		};

		// Footer is a full-width, 50-pixel stretched image that swallows touches, so it never
		// triggers the item click handler.
		ImageView mFooterView = new ImageView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, 50);
		mFooterView.setLayoutParams(params);
		mFooterView.setImageResource(R.drawable.bottom);
		mFooterView.setScaleType(ScaleType.FIT_XY);
		mFooterView.setOnTouchListener(touchListener);
		meal_list.addFooterView(mFooterView);
		
		// Transparent spacer of at least 25 pixels at the top; it shifts adapter positions by one.
		ImageView headView = new ImageView(this);
		headView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		headView.setMinimumHeight(25);
		headView.setOnTouchListener(touchListener);
		meal_list.addHeaderView(headView);
		
		
		myMealAdapter = new MealAdapter();
		meal_list.setAdapter(myMealAdapter);

		// 去掉拖动线，进行隐藏
		if (Build.VERSION.SDK_INT >= 9)
		{
			Method method = null;
			Class[] paramTypes = new Class[1];
			paramTypes[0] = int.class;
			try
			{
				method = View.class.getDeclaredMethod("setOverScrollMode", paramTypes);

				method.setAccessible(false);

				Object[] args = new Object[1];
				args[0] = View.OVER_SCROLL_NEVER;

				method.invoke(meal_list, args);
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}

		}

		meal_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CheckBox v = (CheckBox) view.findViewById(R.id.check_box);
				// Required rows hide their checkbox, so clicks on them are ignored and they cannot
				// be deselected.
				if (v.getVisibility() == View.GONE)
				{
					return;
				}
				v.toggle();
				// position - 1 skips the header view
				HashMap<String, String> mealBean = (HashMap<String, String>) myMealAdapter.getItem(position - 1);

				// Ticking adds the row's prices and unticking subtracts them. Example: with
				// quondam_price 30 and preferential_price 25, totals 100/80 become 130/105 and the
				// shown saving rises from 20 to 25.
				if (v.isChecked())
				{
					mealnum++;
					oldprice = oldprice + Float.parseFloat(mealBean.get("quondam_price"));
					newprice = newprice + Float.parseFloat(mealBean.get("preferential_price"));
					chooseMealSet.add(mealBean.get("course_id"));
					chooseMenu.add(mealBean);
				}
				else
				{
					mealnum--;
					oldprice = oldprice - Float.parseFloat(mealBean.get("quondam_price"));
					newprice = newprice - Float.parseFloat(mealBean.get("preferential_price"));
					chooseMealSet.remove(mealBean.get("course_id"));
					// Removal relies on HashMap equality, so the same row map added on ticking is
					// found again.
					chooseMenu.remove(mealBean);
				}

				mealNum.setText("共选了" + mealnum + "个菜");
				old_price.setText("原价￥" + formatFloat(oldprice));
				new_price.setText("现价￥" + formatFloat(newprice) + "  省￥" + formatFloat(oldprice - newprice));
			}
		});
	}

	OnClickListener baseOnclickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Toggles the rules notice and flips the arrow icon to match.
				case R.id.arrowBtn:
					if (notify_text.getVisibility() == View.GONE)
					{
						notify_text.setVisibility(View.VISIBLE);
						arrowBtn.setImageResource(R.drawable.arrow_up);
					}
					else
					{
						notify_text.setVisibility(View.GONE);
						arrowBtn.setImageResource(R.drawable.arrow_down);
					}
					break;
				case R.id.submitBtn:
					// Count is checked before money, and the money check uses the discounted
					// total. Example: with limits 5 and 200, five dishes totalling 190 pass the
					// first check and fail the second.
					if (mealnum < minMealnum)
					{
						alertMessage = "本套餐所选菜品不能小于" + minMealnum + "款，请继续选菜，才能购买！";
						showDialog(ALERT_DIALOG);
						return;
					}
					if(newprice < minMoney)
					{
						alertMessage = "本套餐所选菜品不能小于" + minMoney + "元，请继续选菜，才能购买！";
						showDialog(ALERT_DIALOG);
						return;
					}
					// The static field carries the selection back; it is set before setResult and
					// finish so the caller can read it when the result arrives.
					DetailAct.defaultMenu = chooseMenu;
					setResult(199);
					MealListActivity.this.finish();
					break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case ALERT_DIALOG:
				// show() is called here so the dialog's window content exists and the message view
				// can be found to centre its text.
				Builder alertBuilder = new AlertDialog.Builder(this);
				dialog = alertBuilder.setTitle("提示").setMessage(alertMessage)
						.setNeutralButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.cancel();
							}
						}).show();
				TextView tv = (TextView) dialog.getWindow().findViewById(android.R.id.message);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			// onCreateDialog runs once per id and its dialog is reused, so the current
			// alertMessage has to be copied in before each later showing.
			case ALERT_DIALOG:
				((AlertDialog) dialog).setMessage(alertMessage);
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	class MealAdapter extends BaseAdapter
	{
		/**
		 * Starts empty and is replaced wholesale by setList when the menu arrives.
		 */
		List<HashMap> mealList = new ArrayList<HashMap>();

		public MealAdapter()
		{
			// Runs on the empty list, so it only writes the zero totals into the summary labels.
			findMustAndAlreadyChooseMeal();
		}

		public void setList(List list)
		{
			mealList = list;
		}

		/**
		 * 选默认选中的
		 */
		private void findMustAndAlreadyChooseMeal()
		{
			HashMap<String, String> mealBean;
			// Adds each row that is required (need_flag "1") or already in chooseMealSet; it adds
			// onto the existing totals rather than resetting them, and required ids are added to
			// chooseMealSet too.
			for (HashMap<String, String> map : mealList)
			{
				mealBean = map;
				if ("1".equals(mealBean.get("need_flag")) || chooseMealSet.contains(mealBean.get("course_id")))
				{
					mealnum++;
					oldprice = oldprice + Float.parseFloat(mealBean.get("quondam_price"));
					newprice = newprice + Float.parseFloat(mealBean.get("preferential_price"));
					chooseMealSet.add(mealBean.get("course_id"));
					chooseMenu.add(mealBean);
				}
			}
			mealNum.setText("共选了" + mealnum + "个菜");
			old_price.setText("原价￥" + formatFloat(oldprice));
			new_price.setText("现价￥" + formatFloat(newprice) + "  省￥" + formatFloat(oldprice - newprice));
		}

		@Override
		public int getCount()
		{
			return mealList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mealList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (null == convertView)
			{
				// Strike-through is set once when a row view is created; recycled views keep it.
				convertView = getLayoutInflater().inflate(R.layout.meal_list_item, null);
				((TextView) convertView.findViewById(R.id.old_price)).getPaint().setStrikeThruText(true);
			}
			HashMap<String, String> mealBean = mealList.get(position);

			((TextView) convertView.findViewById(R.id.meal_name)).setText(mealBean.get("course_name"));
			((TextView) convertView.findViewById(R.id.old_price)).setText("原价￥" + mealBean.get("quondam_price"));
			((TextView) convertView.findViewById(R.id.new_price)).setText("现价￥" + mealBean.get("preferential_price") + "  省￥"
					+ formatFloat(Float.parseFloat(mealBean.get("quondam_price")) - Float.parseFloat(mealBean.get("preferential_price"))));
			((TextView) convertView.findViewById(R.id.meal_kind)).setText(mealBean.get("course_desc"));
			// Required rows show the marker and hide the checkbox, which is the state the item
			// click handler tests; optional rows take their checked state from chooseMealSet
			// because views are recycled.
			if ("1".equals(mealBean.get("need_flag")))
			{
				((ImageView) convertView.findViewById(R.id.must_choose)).setVisibility(View.VISIBLE);
				((CheckBox) convertView.findViewById(R.id.check_box)).setVisibility(View.GONE);
			}
			else
			{
				((ImageView) convertView.findViewById(R.id.must_choose)).setVisibility(View.GONE);
				((CheckBox) convertView.findViewById(R.id.check_box)).setVisibility(View.VISIBLE);
				((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(chooseMealSet.contains(mealBean.get("course_id")));
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.meal_img);
			String imgpath = mealBean.get("image");
			// Placeholder is set first so a recycled view never shows the previous row's image
			// while loading.
			imageView.setImageResource(R.drawable.none);
			// Null, empty and the literal text "null" all count as no image.
			if (imgpath != null && imgpath.length() > 0 && !"null".equals(imgpath))
			{
				// A value containing "http:" or "https:" is used as a full URL. Anything else is
				// taken as a file name under the fixed image path.
				if (imgpath.indexOf("http:") >= 0 || imgpath.indexOf("https:") >= 0)
				{
					aq.id(imageView).image(imgpath);
				}
				else
				{
					aq.id(imageView).image("http://images.example/city/images/small/" + imgpath);
				}
			}
			else
			{
				imageView.setImageResource(R.drawable.none);
			}

			return convertView;
		}
	}

	/**
	 * 保留两位小数
	 */
	public static String formatFloat(float num)
	{
		// Always two decimals: 12.5 gives "12.50", 0.456 gives "0.46", and a negative difference
		// such as -3 gives "-3.00".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(num);
	}

}
