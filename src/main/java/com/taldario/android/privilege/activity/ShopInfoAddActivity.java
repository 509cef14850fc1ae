/*
 * Form to add a new store or edit an existing one for the merchant passed in the intent. The
 * "from" extra picks the mode: "add" starts empty, and "change" fills the fields from the
 * merchant's store list at index "poision". On submit the trimmed text is copied into poiInfo and
 * name, address and phone are required; the request is a GET URL with encoded fields plus any
 * chosen hours. On flag "1" it raises ShopInfoActivity's refresh flags and finishes with result 1,
 * and otherwise it shows the server reason.
 */
package com.taldario.android.privilege.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.privilege.entity.PoiInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShopInfoAddActivity extends BaseActivity {

	private EditText shop_name_ed;
	private EditText shop_addr_ed;
	private EditText shop_tel_ed;
	private Button start;
	private Button over;
	/**
	 * The annotation names onDatePicked as the click handler for these ids, so that method must
	 * stay public and take a View.
	 */
	@ViewInject(id = R.id.start,click="onDatePicked")
	TextView startDate;
	@ViewInject(id = R.id.over,click="onDatePicked")
	TextView endtDate;
	private EditText shop_bus_ed;
	private EditText shop_time_ed;
	private TextView submit_change;
	private Animation animation;
	private LinearLayout work_time_li;
	private LinearLayout work_time_li1;
	

	private String from;
	private MerchantInfo merchantInfo;
	private PoiInfo poiInfo;
	private int poision;
	private String flag;
	private String reason;

	private String shopaddr;
	private String shoptel;
	private String shopname;
	private String starttime;
	private String overtime;// 营业结束时间
	private String shopbus;// 交通

	/**
	 * -1 means no time was chosen; setTimeToUrl leaves any such field out of the request.
	 */
	int start_hour = -1;
	int start_min = -1;
	int end_hour = -1;
	int end_min = -1;
	/**
	 * Initial time for the picker, set again each time it opens.
	 */
	int show_hour = 2;
	int show_min = 2;
	/**
	 * Gates the end-time picker until a start time exists.
	 */
	private boolean isStartChecked = false ;
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Intent intent = new Intent();// 新建意图
				Bundle bundle = new Bundle();// 新建包裹
				bundle.putSerializable("merchantInfo", merchantInfo);// 传入商户信息
				intent.putExtra("bundle", bundle);// 将包裹装入意图
				intent.putExtra("reason", reason);// 传入提示信息
				// Result code 1 with the merchant info and the server reason; the list screen
				// shows that reason as a success tip.
				setResult(1, intent);// 设置返回信息
				finish();

				break;

			case 11:
				if (!StrUtil.isNullOrEmpty(reason))
					DdUtil.showTip(mthis, reason);
				else
					DdUtil.showTip(mthis, "提交失败");
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_info_add);

		DdUtil.keyboardOff(mthis);
		DdUtil.setTitle(mthis, "门店信息");
		Intent intent = getIntent();
		shop_name_ed = (EditText) findViewById(R.id.shop_name_ed);
		shop_addr_ed = (EditText) findViewById(R.id.shop_addr_ed);
		shop_tel_ed = (EditText) findViewById(R.id.shop_tel_ed);
		start = (Button) findViewById(R.id.start);
		over = (Button) findViewById(R.id.over);
		shop_bus_ed = (EditText) findViewById(R.id.shop_bus_ed);
		shop_time_ed = (EditText) findViewById(R.id.shop_time_ed);
		submit_change = (TextView) findViewById(R.id.submit_change);
		work_time_li = (LinearLayout) findViewById(R.id.work_time_li);
		work_time_li1 = (LinearLayout) findViewById(R.id.work_time_li1);
		animation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		if (intent != null) {
			from = intent.getStringExtra("from");
			Bundle bundle = intent.getBundleExtra("bundle");
			merchantInfo = (MerchantInfo) bundle.getSerializable("merchantInfo");// 获取传递过来的商户信息

			if (merchantInfo != null && "change".equals(from)) {
				// Index into the merchant's store list, with 0 as the default.
				poision = intent.getIntExtra("poision", 0);
				poiInfo = merchantInfo.getPoiList().get(poision);
				if (poiInfo != null) {
					if (poiInfo.getPoiname() != null && poiInfo.getPoiname().length() > 0)
						shop_name_ed.setText(poiInfo.getPoiname());
					if (poiInfo.getPoiaddress() != null && poiInfo.getPoiaddress().length() > 0) {
						shop_addr_ed.setText(poiInfo.getPoiaddress());
					}
					if (poiInfo.getPoitel() != null && poiInfo.getPoitel().length() > 0) {
						shop_tel_ed.setText(poiInfo.getPoitel());
					}
					if (poiInfo.getTrafficdesc() != null && poiInfo.getTrafficdesc().length() > 0) {
						shop_bus_ed.setText(poiInfo.getTrafficdesc());
					}
					if (poiInfo.getStarthour() != null && poiInfo.getStarthour().length() > 0
							&& poiInfo.getStartmin().length() > 0) {
						// Stored hours "9" and "30" display as "9点30分" and parse to start_hour 9
						// and start_min 30, so unchanged times are sent again on submit.
						start.setText(poiInfo.getStarthour() + "点" + poiInfo.getStartmin() + "分");
						start_hour = Integer.parseInt(poiInfo.getStarthour());
						start_min = Integer.parseInt(poiInfo.getStartmin());
					}
					if (poiInfo.getEndhour() != null && poiInfo.getEndhour().length() > 0
							&& poiInfo.getEndmin().length() > 0) {
						over.setText(poiInfo.getEndhour() + "点" + poiInfo.getEndmin() + "分");
						end_hour = Integer.parseInt(poiInfo.getEndhour());
						end_min = Integer.parseInt(poiInfo.getEndmin());

					}
				}
			}
		}
		submit_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shopname = shop_name_ed.getText().toString().trim();
				shopaddr = shop_addr_ed.getText().toString().trim();
				shoptel = shop_tel_ed.getText().toString().trim();
				starttime = start.getText().toString().trim();
				overtime = over.getText().toString().trim();
				shopbus = shop_bus_ed.getText().toString().trim();
				// 判断是点哪个按钮进来，并且检查信息是否完整

				if (poiInfo == null) {// 如果是空的话，初始化一个
					poiInfo = new PoiInfo();
				}
				poiInfo.setPoiname(shopname);
				poiInfo.setPoiaddress(shopaddr);
				poiInfo.setPoitel(shoptel);
				poiInfo.setTrafficdesc(shopbus);
				// 判断是增加门店还是更改门店信息
				if ("add".equals(from) && merchantInfo != null && shopname.length() > 0 && shopaddr.length() > 0
						&& shoptel.length() > 0) {
					submit_new_shop();

				} else if ("change".equals(from) && merchantInfo != null && shopname.length() > 0
						&& shopaddr.length() > 0 && shoptel.length() > 0) {// 更改门店信息
					submit_change();
				} else if (shopname.length() <= 0) {
					DdUtil.showTip(mthis, "请填写门店名");

				} else if (shopaddr.length() <= 0) {
					DdUtil.showTip(mthis, "请填写门店地址");
				} else if (shoptel.length() <= 0) {
					DdUtil.showTip(mthis, "请填写门店电话");
				}
			}

		});
	}
	public void submit_new_shop() {
		// The text fields go through encodeParam, while the city number and merchant id are
		// appended as they are; traffic_desc is read again from the view through aq.
		String url = new StringBuilder().append(DdUtil.getUrl(mthis, R.string.add_poi_info)).append("?g_mapid=")
				.append(merchantInfo.getCityno()).append("&poi_name=").append(encodeParam(shopname)).append("&poi_address=")
				.append(encodeParam(shopaddr)).append("&poi_tel=").append(encodeParam(shoptel)).append("&merchant_id=")
				.append(merchantInfo.getMerchantid()).append("&traffic_desc=")
				.append(encodeParam(String.valueOf(aq.id(R.id.shop_bus_ed).getText()))).toString();
		// Any chosen hours are appended after the fixed fields.
		url = setTimeToUrl(url);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] buff) {
				flag = bin.getInfoMap().get("flag");
				reason = bin.getInfoMap().get("reason");
				String poi_id = bin.getInfoMap().get("poi_id");
				if ("1".equals(flag)) {
					// The server's new poi_id is stored on poiInfo before it joins the merchant's
					// store list.
					poiInfo.setPoiid(poi_id);
					merchantInfo.getPoiList().add(poiInfo);
					// ShopInfoActivity reads this static flag in onResume and fetches its list
					// again.
					ShopInfoActivity.isneedrefresh = true;
					mhandler.sendEmptyMessage(10);
				} else {
					mhandler.sendEmptyMessage(11);
				}
			}

			@Override
			public void onGetBinError(String error) {

			}

			@Override
			public void onGet(int l) {

			}
		});
	}

	    public void onDatePicked(View v){
	    	// 选择结束时间前需先确认开始时间
	    if(R.id.over == v.getId())
	    {
	    	// In edit mode a stored start hour counts as an already chosen start time.
	    	if(this.poiInfo != null && this.poiInfo.getStarthour() != null)
	    	{
	    		this.isStartChecked = true;
	    	}
	    	if(!this.isStartChecked)
	    	{
	    		DdUtil.showTip(mthis, "请先选择开始时间");
	    		return;
	    	}
	    }
	    	v.startAnimation(animation);
			if(R.id.start == v.getId())
			{
				// Defaults are 9:00 for start and 22:00 for end when no time is stored.
				show_hour = 9;
				show_min = 0;
			}else
			{
				show_hour = 22;
				show_min = 0;
			}
			// A stored time overrides the default; poiInfo is non-null only in edit mode or after
			// a submit.
			if(poiInfo != null)
			{
				if(R.id.start == v.getId())
				{
					if(poiInfo.getStarthour() != null && poiInfo.getStarthour().length()>0)
					{
					show_hour = Integer.parseInt(poiInfo.getStarthour());
					show_min = Integer.parseInt(poiInfo.getStartmin());
					}
				}else
				{
					if(poiInfo.getEndhour() != null && poiInfo.getEndhour().length()>0)
					{
					show_hour = Integer.parseInt(poiInfo.getEndhour());
					show_min = Integer.parseInt(poiInfo.getEndmin());
					}
				}
			}
	        // A 24-hour picker (last argument true); the listener uses v to tell which button
	        // opened it.
	        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					// The time goes into the ints used for the URL and into poiInfo, so reopening
					// the picker starts from it.
					if (R.id.start == v.getId()) {
						start_hour = hourOfDay;
						start_min = minute;
						if(poiInfo != null)
						{
							poiInfo.setStarthour(String.valueOf(start_hour));
							poiInfo.setStartmin(String.valueOf(start_min));
						}
						isStartChecked = true;
					}else
					{
						end_hour = hourOfDay;
						end_min = minute;
						if(poiInfo != null)
						{
							poiInfo.setEndhour(String.valueOf(end_hour));
							poiInfo.setEndmin(String.valueOf(end_min));
						}
					}
					((TextView)v).setText(hourOfDay+"时"
							+minute+"分");
				}
	        		
			},show_hour,show_min,true);
	        dialog.show();
	    }
	    
	public void submit_change() {
		// Unlike adding, an edit also sends user_id and the existing store's poi_id; the click
		// handler sets poiInfo before this runs.
		String url = new StringBuilder().append(DdUtil.getUrl(mthis, R.string.edit_poi_info)).append("?g_mapid=")
				.append(merchantInfo.getCityno()).append("&poi_name=").append(encodeParam(shopname)).append("&poi_address=")
				.append(encodeParam(shopaddr)).append("&poi_tel=").append(encodeParam(shoptel)).append("&merchant_id=")
				.append(merchantInfo.getMerchantid()).append("&user_id=").append(DdUtil.getUserId(mthis))
				.append("&poi_id=").append(poiInfo.getPoiid()).append("&traffic_desc=")
				.append(encodeParam(String.valueOf(aq.id(R.id.shop_bus_ed).getText()))).toString();
		url = setTimeToUrl(url);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] buff) {
				flag = bin.getInfoMap().get("flag");
				reason = bin.getInfoMap().get("reason");
				if ("1".equals(flag)) {
					// Both flags are raised, so the list screen refetches and also shows the
					// "modified" tip.
					ShopInfoActivity.isneedrefresh = true;
					ShopInfoActivity.ischanged = true;
					mhandler.sendEmptyMessage(10);
				} else {

					mhandler.sendEmptyMessage(11);
				}
			}

			@Override
			public void onGetBinError(String error) {

			}

			@Override
			public void onGet(int l) {

			}
		});
	}

	/**
	 * With a start of 9:30 and no end, this appends "&start_hour=9&start_min=30".
	 */
	private String setTimeToUrl(String url) {
		if (start_hour != -1)
			url += "&start_hour=" + start_hour;
		if (start_min != -1)
			url += "&start_min=" + start_min;
		if (end_hour != -1)
			url += "&end_hour=" + end_hour;
		if (end_min != -1)
			url += "&end_min=" + end_min;
		return url;
	}

	private static String encodeParam(String value) {
		try {
			// Encodes the text as UTF-8 percent escapes, with spaces as "+"; Java always supports
			// UTF-8, so the catch only returns the raw value as a formality.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
