/*
 * Shows the delivery outlets that accept one coupon and lets the user phone one of them. initViews
 * reads the coupon id, tip and code from the launching intent, then dealWithElogic fetches the
 * outlet list with the device coordinates and city and fills callList. That list, and call_type
 * set from its size, are shared by the call button, the bottom dialog built by popcallinfo and the
 * list adapter. A tap splits an outlet's space-separated numbers, dialling at once when there is
 * one and opening showdialog's chooser when there are several.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.CallOutBuyInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要叫外卖
 */
public class CallOutDinnerActivity extends BaseActivity{

	/**
	 * Outlets parsed from the last successful response; stays null until the request succeeds, and
	 * is replaced by a fresh list on each successful response.
	 */
	private List<CallOutBuyInfo> callList;
	private String cityId,coupou_id,tip;
	/**
	 * Two-element array from DdUtil.getXy, read as index 0 for the x parameter and index 1 for the
	 * y parameter of the request.
	 */
	private String[] locationInfo;
	private StringBuffer url_sb;
	private RelativeLayout rCallDinnerNow;
	private Button btn_call;
	/**
	 * Stays 0 until a response with at least one outlet arrives, so popcallinfo cannot run before
	 * then.
	 */
	private int call_type=0;//1 是一个电话，2是多个电话
	private TextView textViewTip,veryCodeTv;
	/**
	 * Kept as an empty string when no intent is present, so the code line is never set.
	 */
	private String mVeryCode="";	
	/**
	 * Values written to call_type and compared in popcallinfo to choose the dialog layout.
	 */
	final int SINGLE_TYPE=1;
	final int LIST_TYPE=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_out_dinner);
		initViews();
	}
	/**
	 * Colours only the characters from startIndex up to endIndex; EXCLUSIVE_INCLUSIVE means text
	 * later inserted at the end of the span also takes the colour.
	 */
	private SpannableString setTextStyle(String str,int colorId,int startIndex,int endIndex){
		SpannableString spannableString=new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(colorId),startIndex,endIndex , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableString;
	}
	/**
	 * All view lookups must finish before dealWithElogic, because its callback writes to btn_call
	 * and the loading views.
	 */
	private void initViews(){
		textViewTip=(TextView)findViewById(R.id.tip);
		rCallDinnerNow=(RelativeLayout) findViewById(R.id.r_call);
		btn_call=(Button)findViewById(R.id.call_dinner);
		loading_pbview=(ImageView)findViewById(R.id.loading_pb);
		veryCodeTv=(TextView)findViewById(R.id.code);
		DdUtil.setTitle(mthis, "我要叫外卖");
		Intent intent = getIntent();
		if (intent!=null) {
			coupou_id=intent.getStringExtra("cid");
			tip=intent.getStringExtra("send_content");
			mVeryCode=intent.getStringExtra("verycode");
			// With a tip of "abc", str is the 3-character prefix plus "abc", and the span 0 to 3
			// colours only the prefix black.
			if(tip!=null&&!"".equals(tip)&&tip.length()>0){
				String str="提示:"+tip;
				textViewTip.setText(setTextStyle(str, Color.BLACK, 0, 3));
			}
			// A missing extra leaves mVeryCode null, so the label then ends in the text "null".
			veryCodeTv.setText("验证码    "+mVeryCode);
			dealWithElogic(this);
		}
	}
	/**
	 * Builds the outlet query, starts the loading animation, and, when the response arrives, turns
	 * it into callList and arms the call button.
	 */
	private void dealWithElogic(final BaseActivity mthis){
		findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		animLoading = AnimationUtils.loadAnimation(mthis, R.anim.loading_anim);
		animLoading.setRepeatCount(Animation.INFINITE);
		loading_pbview.startAnimation(animLoading);
		locationInfo=DdUtil.getXy(mthis);
		cityId = DdUtil.getCurrentCityId(mthis);
		url_sb=new StringBuffer();
		// The query carries the coupon id, city id, privilege_desc=1 and the two coordinates, in
		// that order.
		url_sb.append(DdUtil.getUrl(mthis, R.string.get_point_poilist)).append("?cid=")
		.append(coupou_id).append("&g_mapid=").append(cityId)
		.append("&privilege_desc=1").append("&x=")
		.append(locationInfo[0]).append("&y=")
		.append(locationInfo[1]);
		DdUtil.getBin(mthis, url_sb.toString(), DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {
			
			@Override
			public void onGet(int percent) {
			}
			
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] origin) {
				findViewById(R.id.loading_net).setVisibility(View.GONE);
				if (bin != null) {
					String flag=bin.getInfoMap().get("flag");
					String reason=bin.getInfoMap().get("reason");
					// Only flag "1" counts as success; any other flag shows the server's reason,
					// and a null result leaves the screen without a list.
					if("1".equals(flag)){
						callList=new ArrayList<CallOutBuyInfo>();
						List<CommonProtoBufResult.Map> resultList = bin.getResultListList();
						if(resultList!=null&&resultList.size()>0){
							for(int i=0;i<resultList.size();i++){
								CommonProtoBufResult.Map itemMap=resultList.get(i);
								CallOutBuyInfo callOutBuyInfo=new CallOutBuyInfo();
								callOutBuyInfo.setCoupouName(itemMap.get("pname"));
								String tel=itemMap.get("tel");
								callOutBuyInfo.setCallNumber(tel);
								// Distance is converted only when present and non-empty, so
								// outlets without it keep a null distance, which the adapter shows
								// as blank.
								if(itemMap.get("distance")!=null&&!"".equals(itemMap.get("distance"))){
									callOutBuyInfo.setDistance(StrUtil.getDistance(itemMap.get("distance")));
								}
								String fmTel=itemMap.get("fmTel");
								callOutBuyInfo.setSimpleTel(fmTel);
								callList.add(callOutBuyInfo);
							}
							// A successful flag with an empty result list leaves callList empty
							// and attaches no listener, so the call button does nothing.
							if(callList.size()==1){
								//只有一個電話號
								setCall_type(SINGLE_TYPE);
								// The number is shown on the button only when it contains no
								// space; a value such as "111 222" splits into two parts and the
								// layout's own label stays.
								String[] callNumber = callList.get(0).getCallNumber().split(" ");
								if(callNumber!=null&&callNumber.length==1){
									btn_call.setText("电话叫外卖 "+callNumber[0]);
								}
								btn_call.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										popcallinfo(mthis,getCall_type());
									}
								});
							}else{
								//多個電話號
								setCall_type(LIST_TYPE);
								btn_call.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										popcallinfo(mthis,getCall_type());
									}
								});
							}
						}
					}else{
						DdUtil.showTip(mthis, reason);
					}
				}
			}
			
			@Override
			public void onGetBinError(String error) {
			}
		});
	}
	/**
	 * Shows a bottom-anchored dialog: a single call button for SINGLE_TYPE, or a list of outlets
	 * for LIST_TYPE. Dialling uses each outlet's simple number (fmTel), while labels come from the
	 * call number (tel).
	 */
	private void popcallinfo(final BaseActivity context, int type) {
		View popView = null;
		final Dialog dialog = new Dialog(mthis, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// These attributes are applied through onWindowAttributesChanged so the dialog sits at the
		// bottom of the screen.
		WindowManager.LayoutParams localLayoutParams = dialog.getWindow()
				.getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.horizontalMargin = 0;
		dialog.onWindowAttributesChanged(localLayoutParams);
		if (type == SINGLE_TYPE) {
			popView = LayoutInflater.from(mthis).inflate(
					R.layout.single_call_out_dinner, null);
			Button button = (Button) popView.findViewById(R.id.single_call);
			Button cancel = (Button) popView.findViewById(R.id.cancel);
			Button singleCall = (Button) popView.findViewById(R.id.single_call);
			if(callList!=null&&callList.size()==1){
				//只有一個電話號
				String[] callNumber = callList.get(0).getCallNumber().split(" ");
				// The label is replaced only when a simple number exists, yet its text comes from
				// the first token of the call number.
				if(callList.get(0).getSimpleTel()!=null&&!"".equals(callList.get(0).getSimpleTel())){
					singleCall.setText("拨打电话 "+callNumber[0]);
				}
			}
			singleCall.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view){
					if(callList!=null&&callList.size()==1){
						// A simple number "111 222" splits into two entries and opens the chooser;
						// "111" dials directly. Either way this dialog is dismissed after the
						// action.
						if (callList.get(0).getSimpleTel() != null && !"".equals(callList.get(0).getSimpleTel())) {
							String[] callNumber = callList.get(0).getSimpleTel().split(" ");
							if (callNumber.length > 1) {
								showdialog(callNumber);
								if(!context.isFinishing()&&dialog.isShowing())
									dialog.dismiss();
							} else {
								DdUtil.call(context, callNumber[0]);
								if(!context.isFinishing()&&dialog.isShowing())
									dialog.dismiss();
							}
						}
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View paramAnonymousView) {
					if(!context.isFinishing()&&dialog.isShowing())
						dialog.dismiss();
				}
			});
		}
		// Both branches close the dialog only while the activity is alive and the dialog is
		// showing, avoiding a dismiss on a finished window.
		if (type == LIST_TYPE) {
			popView = LayoutInflater.from(mthis).inflate(
					R.layout.many_call_dinner_list, null);
			ListView callListView = (ListView) popView
					.findViewById(R.id.call_list);
			callListView.setAdapter(new CallInfoAdapter(mthis, callList));
			Button cancel = (Button) popView.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View paramAnonymousView) {
					if(!context.isFinishing()&&dialog.isShowing())
						dialog.dismiss();
				}
			});
			callListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String tel=callList.get(position).getSimpleTel();
					// Entries that are empty or contain the character 无 are ignored, so tapping
					// them neither dials nor closes the dialog.
					if(tel!=null&&!"".equals(tel)&&!tel.contains("无")){
						String[] callAry = tel.split(" ");
						if (callAry != null && callAry.length > 1) {
							showdialog(callAry);
							if(!context.isFinishing()&&dialog.isShowing())
								dialog.dismiss();
						} else {
							DdUtil.call(context, callAry[0]);
							if(!context.isFinishing()&&dialog.isShowing())
								dialog.dismiss();
						}
					}
				}
			});
		}
		popView.setMinimumWidth(10000);
		dialog.setContentView(popView);
		// Showing a dialog on a finishing activity would fail, so the show is skipped then.
		if(!mthis.isFinishing())
			dialog.show();
	}
	public int getCall_type() {
		return call_type;
	}
	public void setCall_type(int call_type) {
		this.call_type = call_type;
	}
	/**
	 * 叫外卖弹出框
	 */
	Dialog dialog;
	/**
	 * Dials the number after the first space of the tapped button's label: "拨打电话 111" yields
	 * tel:111. It dismisses the dialog field, which showdialog last assigned, and uses
	 * ACTION_DIAL, which opens the dialer without placing the call.
	 */
	OnClickListener dialNumberListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Button b=(Button)v;
			String tel=b.getText().toString();
			Intent intent = new Intent(Intent.ACTION_DIAL,  
			   Uri.parse("tel:"+tel.split(" ", 2)[1]));  
			startActivity(intent);
		}
	};
	/**
	 * Builds a chooser with one button per number for up to three numbers; any fourth or later
	 * entry in msg is not shown. It reassigns the shared dialog field each time.
	 */
	private void showdialog(String[] msg){
		View contentView = ((LinearLayout)LayoutInflater.from(mthis).inflate(R.layout.iphone_dialog2, null));
		dialog=new Dialog(mthis, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams localLayoutParams =dialog.getWindow().getAttributes();
        // Gravity value 80 equals Gravity.BOTTOM, matching popcallinfo's placement.
        localLayoutParams.x=0;localLayoutParams.y=-1000;localLayoutParams.gravity=80;
        localLayoutParams.horizontalMargin = 0;
        contentView.setMinimumWidth(10000);
        
        Button btn1=(Button)contentView.findViewById(R.id.btn1);
        btn1.setText("拨打电话 "+msg[0]);
        // btn2 and btn3 are made visible only when their number exists, so one number leaves a
        // single dial button.
        if(msg.length>=2){
        	
        	Button btn2=(Button)contentView.findViewById(R.id.btn2);
        	btn2.setVisibility(View.VISIBLE);
        	btn2.setOnClickListener(dialNumberListener);
            btn2.setText("拨打电话 "+msg[1]);
        }
        if(msg.length>2){
        	
        	Button btn3=(Button)contentView.findViewById(R.id.btn3);
        	btn3.setVisibility(View.VISIBLE);
        	btn3.setOnClickListener(dialNumberListener);
            btn3.setText("拨打电话 "+msg[2]);
        }
        btn1.setOnClickListener(dialNumberListener);
        // cancel() fires any cancel listener before dismiss() closes the window.
        contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView){
				dialog.cancel();
				dialog.dismiss();
			}
		});
        dialog.onWindowAttributesChanged(localLayoutParams);
        dialog.setContentView(contentView);
        dialog.show();
	}
	
	/**
	 * Supplies rows for the outlet list; getCount, getItem and getView read the activity's
	 * callList rather than the list passed in.
	 */
	private class CallInfoAdapter extends BaseAdapter{
		List<CallOutBuyInfo> mCallList;
		Context mContext;
		public CallInfoAdapter(Context context,List<CallOutBuyInfo> mCallList){
			this.mCallList=mCallList;
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return callList == null ? 0 : callList.size();
		}

		@Override
		public Object getItem(int location) {
			return  callList.get(location);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		/**
		 * Recycled rows reuse the ViewHodler stored in the view's tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHodler hodler;
			if(convertView == null)
			{
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.many_call_out_dinner_list_item, null);
				hodler.name = (TextView) convertView.findViewById(R.id.coupou_name);
				hodler.number = (TextView) convertView.findViewById(R.id.coupou_telephone_number);
				hodler.distance=(TextView) convertView.findViewById(R.id.coupou_distance);
				convertView.setTag(hodler);
			}
			else
			{
				hodler = (ViewHodler)convertView.getTag();
			}
			CallOutBuyInfo callOutBuyInfo=callList.get(position);
			String tel=callOutBuyInfo.getCallNumber();
			// Only the first space-separated number is shown; a value containing 无 or nothing at
			// all shows a blank number.
			if(tel!=null&&!"".equals(tel)&&!tel.contains("无")){
				hodler.number.setText(tel.split(" ")[0]);
			}else{
				hodler.number.setText("");
			}
			hodler.name.setText(callOutBuyInfo.getCoupouName() == null ? "": callOutBuyInfo.getCoupouName());
			hodler.distance.setText(callOutBuyInfo.getDistance() == null ? "": callOutBuyInfo.getDistance());
			return convertView;
		}
	}
	/**
	 * Caches a row's three text views so recycled rows skip repeated lookups.
	 */
	class ViewHodler
	{
		TextView name;
		TextView number;
		TextView distance;
	}
	/**
	 * Back finishes the activity and is still passed to the superclass, which also receives every
	 * other key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
