/*
 * Runs the home screen of the discount app. onCreate binds the layout, shows a login banner when
 * no user is logged in and the needdialog preference still holds need, and offers a switch when
 * the located city differs from the current one. Confirming saves the new city, fetches fresh
 * settings and restarts this activity. Declining, or having no mismatch, goes on to init, which
 * shows a progress dialog, chooses the gallery adapter and wires up the buttons. The overridden
 * loadingEnd closes that dialog, reveals the gallery and, once only, starts CouponAsyncTask, which
 * fills the ViewFlipper with clickable broadcast titles.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.adpater.ImageAdpater;
import com.taldario.android.privilege.adpater.ImageSdAdpater;
import com.taldario.android.privilege.adpater.IndexAdpater;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.entity.TaldarioBroadcast;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.CityManager;
import com.taldario.android.util.CouponMessageManager;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.Tools;
import com.taldario.android.util.UserManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import com.zxing.CaptureActivity;

public class PriviliegeClassifyMain_new extends TaldarioActivity  implements AdapterView.OnItemSelectedListener{
	 AnimationDrawable anim;
	 SharedPreferences settings;
	 
	 
	 /**
	  * isLoadBroadcast becomes true the first time loadingEnd starts the broadcast task, so later
	  * calls start no second task.
	  */
	 boolean mFirst=true,isLoadBroadcast=false;

	 Dialog dialog;
	 ImageView iknow;
	 ImageView imageDialog;
	 ProgressDialog m_progress;
	 int menu_position;
	 
	 
	 /**gallery跑马灯 viewpagr**/
	 Gallery gallery;
	 ImageView labaimg;
	 ImageView more_but_num;
	 TextView runtext;
	 IndexAdpater imageAdpater;
	 
	 private ViewFlipper mFlipper;
	 private LayoutInflater mInflater;
	private static final int TIME_OUT_DISPLAY = 300;
	private int toShowIndex = 0;
	private int showingIndex = -1;
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
	
		// When the shared DdUtil.finished flag is set on return from a started activity, it is
		// cleared, the home screen is launched and the process ends through System.exit. Otherwise
		// the code falls through to the banner check below.
		if (DdUtil.finished){    
            DdUtil.finished=false;
    		Intent i = new Intent(Intent.ACTION_MAIN);  
    		i.addCategory(Intent.CATEGORY_HOME);  
    		i.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK );  
    		mthis.startActivity(i);  
    		Intent intent = new Intent(mthis,
    				PriviliegeClassifyMain_new.class);
    		System.exit(0);
    	
        }
		// Reruns the banner check after a return, for example from the login screen started with
		// request code 100, so the banner hides once a user exists.
		isShowButtom();
	}
	/**
	 * Builds a new spinner dialog titled for a data update on every call and stores it in
	 * m_progress, so that cancelProgress can close it.
	 */
	public void showProgress() {
 
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    Date curDate = new Date();
	    String     str = formatter.format(curDate);
        m_progress = new ProgressDialog(this);
        m_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progress.setTitle("更新数据");
     
        m_progress.setMessage("正在更新数据" + "");
 
        if (m_progress.isShowing()) {
            // dismiss the progress window
            m_progress.dismiss();
        } else {
            m_progress.show();
        }
      
    }
    /**
     * Needs showProgress to have run first, because m_progress is assigned only there; init calls
     * showProgress before loadingEnd calls this.
     */
    public void cancelProgress() {
        
    	   m_progress.cancel();
    
    }
    
    	/**
    	 * Makes the located city the current one: stores its id and name, sets isfirstlogin,
    	 * empties index_json and sets result 1001, then requests the settings for that city and
    	 * restarts this activity.
    	 */
    	void startActivityCity () {

		String _id = DdUtil.getLocationCityId(mthis);
		// Integer.parseInt needs the located city id to be a decimal string; a null or non-numeric
		// id throws NumberFormatException.
		String _name = new CityManager(mthis).getCityNameByNO(Integer.parseInt(DdUtil.getLocationCityId(mthis)));
		// 启动改变城市功能
		{

			SharedPreferences settings =DdUtil. getPreferences(mthis);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("currentcityid", Integer.parseInt(_id));
			
			editor.putString("isfirstlogin", "1");
			editor.putString("currentcityname", _name);
			editor.putString("index_json", "");
			editor.commit();
			DdUtil.currentCityId = _id;
			
			setResult(1001);
		
			
			String url =this.getResources().getString(R.string.getdata) + "?curversion=" + SettingManager.version+ "&mapid=" + SettingManager.getCityId(mthis) + "&apptype=android&appversion="+DdUtil.getAppversion();
			DdUtil.userCommonAsyncTask(url, false,new DdUtil().new CommonAsyCallBack(){

				@Override
				public void OnGetJson(CommonBeanResult rs, String josn) {
					
					// Parses the response held in the inherited json field as a result with a map
					// payload. On success it becomes SettingManager.settingAll, is saved under
					// settingAll, and SettingManager reloads.
					CommonBeanResult<HashMap> rst =DdUtil. fromJson(PriviliegeClassifyMain_new.this.json,new TypeReference<CommonBeanResult<HashMap>>(){});
					if(rst!=null)
					{
						SettingManager.settingAll=rst;
						SharedPreferences settings = DdUtil.getPreferences(mthis); 
						SharedPreferences.Editor editor = settings.edit(); 
						editor.putString("settingAll", PriviliegeClassifyMain_new.this.json);
						editor.commit();
						SettingManager.reloadSetting(mthis);
						
					}
					// Runs whether or not parsing succeeded: a new instance of this activity
					// starts with the city name, and the current one finishes.
					Intent intent=new Intent(mthis,PriviliegeClassifyMain_new.class);
					intent.putExtra("cityname", _name);
					startActivity(intent);
					finish();
					DdUtil.isLoadIndex=true;
				}
				}, mthis);
		}
	}
    	@Override
    	public void OnGetJson() {
    		
    	}
    	/**
    	 * Shows the guide image only while needdialog still holds its default need, then stores
    	 * nondeed so later calls keep it hidden; it does nothing when imageDialog is not bound.
    	 */
    	public void showDialog(){
    		
    		String needDia= settings.getString("needdialog", "need");   
    		
    		if(imageDialog!=null){
    			imageDialog.setVisibility(View.GONE);
    		
    		if(needDia.equals("need")){
    			imageDialog.setVisibility(View.VISIBLE);
    			SharedPreferences.Editor editor =settings.edit();
    			editor. putString("needdialog", "nondeed");
    			editor.commit();
    			
    		}else{
    			imageDialog.setVisibility(View.GONE);
    		}
    		}
    		
    	
    	}
    	/**
    	 * The first-call banner shows only when no user is logged in and needdialog is still need.
    	 * For example, once the cancel button stores nondeed, the banner stays hidden even for a
    	 * logged-out user.
    	 */
    	public void isShowButtom() {
    		
    		String needDia= settings.getString("needdialog", "need");  
    		if (UserManager.getInstance().getUser(mthis) == null
    				&& needDia.equals("need")) {
    		findViewById(R.id.fistcall_id).setVisibility(View.VISIBLE);
    		
    		}else {
    			findViewById(R.id.fistcall_id).setVisibility(View.GONE);
    		}
    	}
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   
       super.onCreate(savedInstanceState);
   
        // Clears any exit flag left over, so the first return into onActivityResult does not exit
        // the app.
        DdUtil.finished=false;
       
       mInflater = getLayoutInflater();
		View v = mInflater.inflate(R.layout.privilege_classify_v2, null);
		setContentView(v);
	     // Assigned before isShowButtom and showDialog run, since both read it.
	     settings = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
	     
	     isShowButtom();
		//找到文本
	
		
	     String  settingJson=DdUtil.readPreferences(mthis, "settingAll");
			// An optional login_tip entry in the cached settings JSON replaces the banner button's
			// text; with no cached settings, the layout's text stays.
			CommonBeanResult commonBean =DdUtil.parseToCommonBean(settingJson);
			   if (commonBean != null
						&&commonBean.getInfoMap().get("login_tip")!=null) {
					
					((TextView) findViewById(R.id.text_but)).setText(commonBean
							.getInfoMap().get("login_tip").toString());
					
				} 
			   
	runtext =(TextView)findViewById(R.id.runtext);
		   imageDialog=(ImageView)this.findViewById(R.id.showdialog);
		   more_but_num=(ImageView)findViewById(R.id.more_but_num);
		   
		//login_but登录按钮  
		   ImageButton login_but=(ImageButton)this.findViewById(R.id.login_but);
		   login_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(mthis,UserLoginActivity.class), 100);
				}
			});
		   //showdialog图片按钮
		   
		   imageDialog=(ImageView)this.findViewById(R.id.showdialog);
		   //cancel_but右上角拔叉按钮
		   ImageView cancel_but=(ImageView)this.findViewById(R.id.cancel_but);
		   cancel_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Dismissing the banner stores nondeed, which isShowButtom and showDialog
						// both treat as already shown.
						SharedPreferences.Editor editor =settings.edit();
		    			editor. putString("needdialog", "nondeed");
		    			editor.commit();
		    			findViewById(R.id.fistcall_id).setVisibility(View.GONE);
				}
			});
		    		 
		 //城市切换   		  
		String id = DdUtil.getLocationCityId(mthis);
		String name = new CityManager(mthis).getCityNameByNO(Integer.parseInt(DdUtil
				.getLocationCityId(mthis)));
		// Offers the switch only when a located id exists, differs from the current city id and
		// maps to a name other than null. Confirming calls startActivityCity, and cancelling calls
		// init.
		if (id != null && !id.equals(DdUtil.getCurrentCityId(mthis)) && name != null && !name.equals("null")) {
			DdUtil.systemDialog(mthis,"您当前定位到的城市是" + name + "，是否需要切换？",
			new DdUtil.IsystemDialog() {

				@Override
				public void systemDialoga() {
					// 开启下载数据流程
					startActivityCity();
				}
			}, new DdUtil.IsystemDialogCancel() {

				@Override
				public void systemDialoga() {

					init();
				}

			});
		} else {

			init();
		}
      
    }
   /**
    * Must run after onCreate has bound imageDialog and runtext, because it uses both.
    */
   public void init() {
	   
	   //进度
	   showProgress();
	   
	   
       WindowManager wm = getWindowManager();
 
       int width = wm.getDefaultDisplay().getWidth();
       int height = wm.getDefaultDisplay().getHeight();
       // On displays shorter than 800 px, the guide image height becomes height/1.35; for example,
       // 480 gives 355 after int truncation of 355.55.
       if(height<800){
   		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageDialog.getLayoutParams();  
	    	    params.height =(int)(height/1.35);  
	    	     imageDialog.setLayoutParams(params);
   	}
       
       
       String tmDevice  = AndroidUtil.getPrimaryKey(this, settings);
   	
   	 imageDialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// Tapping the guide image hides it, stores no in needdialog and registers
						// the gallery click handler again.
						imageDialog.setVisibility(View.GONE);
						SharedPreferences.Editor editor =settings.edit();
		    			editor. putString("needdialog", "no");
		    			editor.commit();
						gallyOnclick();
					}
				});
   	settings.edit();
   	Preferences.PRIMARYKEY=tmDevice;
      String	printText="乐享折扣  • "+SettingManager.getCityName(mthis) ;
		
		SpannableStringBuilder pndspannable=new SpannableStringBuilder(printText);
		
		ForegroundColorSpan s=new ForegroundColorSpan( Color.rgb( 161,11,4));
		
			
		// Colours characters 0 to 3 as rgb(161,11,4) and index 5 to the end black, leaving index 4
		// in the default colour; the flag 33 equals SPAN_EXCLUSIVE_EXCLUSIVE.
		pndspannable.setSpan(s, 0, 4,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE );
		pndspannable.setSpan( new ForegroundColorSpan(  Color.BLACK ), 5, printText.length(),33);
		runtext.setText(pndspannable  );
		 
		
	//跑马灯
        labaimg=(ImageView) findViewById(R.id.labaimg);
       //gallery
        gallery=(Gallery) findViewById(R.id.gallery01);
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        
      String sd_avail=  DdUtil.getAvailMemory(this);
       
      //SD卡处理
         if(DdUtil.hasSdCard()){
        	 
          	// With an SD card, gallery images come from a per-city cache folder under external
          	// storage, in sd mode.
          	imageAdpater=new ImageSdAdpater(this,Environment.getExternalStorageDirectory().getPath()+"/taldario/cache/coupon/images/"+SettingManager.getCityId(this)+"/main/","sd");
        // 剩余缓存空间处理
         }else if(sd_avail!=null){
        	// Drops the last two characters before parsing, so a string like 25MB parses as 25.0.
        	// That is above 10, so the app's own files folder is used in self mode; otherwise the
        	// plain ImageAdpater is used.
        	String  strAvail =sd_avail.substring(0,sd_avail.length()-2);
        	 float  avail= Float.parseFloat(strAvail);
        	 if(avail>10){
        		 imageAdpater=new ImageSdAdpater(this,"/data/data/com.taldario.android.privilege/files/","self");
        	 }else{
          	imageAdpater=new ImageAdpater(this);
        	 } 
         // 其他机身处理
         }else{
        	//机身
            
        	imageAdpater=new ImageAdpater(this);
         }
	    
		gallery.setAdapter(imageAdpater);
		
		//二维码找到按钮 
		ImageView ewmBtn = (ImageView) findViewById(R.id.ewmid);
		
		ewmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Intent intent=new Intent(mthis,CaptureActivity.class);
					startActivity(intent); 
					
			}
		});
		// Registers the gallery click handler; tapping the guide image registers it again.
		gallyOnclick();
		
      changebut(1);
   }
   public void gallyOnclick(){
	   gallery.setOnItemClickListener(new Gallery.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int poisiton,
				long id) {
			
				showingIndex = toShowIndex;
			menu_position = poisiton;
			// Takes the adapter back from the clicked gallery, and this replaces the imageAdpater
			// field.
			imageAdpater=(IndexAdpater)parent.getAdapter();
			// ImageSdAdpater maps the visible position to a list index through imgPosition; a
			// negative result stops the handler below.
			if(imageAdpater instanceof ImageSdAdpater && imageAdpater.taldarioCouponList!=null)
				poisiton=((ImageSdAdpater)imageAdpater).imgPosition(poisiton);
			if(imageAdpater==null || imageAdpater.taldarioCouponList==null || poisiton<0 || imageAdpater.taldarioCouponList.getResultList().get(poisiton)==null){
				
				return;
				
			}
				
			
				if(imageAdpater.taldarioCouponList.getResultList().get(poisiton).get("imgdata")==null){
					return;
					
				}
				//发现最后一位 （分类）
				else if(imageAdpater.taldarioCouponList.getResultList().get(poisiton).get("imgdata").toString().equals("list")||(DdUtil.isdel&&poisiton==0)){
					DdUtil.isdel=false;
					String date = "";
					if(imageAdpater.taldarioCouponList.getResultList().size()<=0){
						date="d,2";
					}else{
						date = imageAdpater.taldarioCouponList.getResultList().get(poisiton+1).get("imgdata").toString();
					}
					
					// The type comes from the first comma field of the next item's imgdata: 1
					// gives type=1, anything else gives type=2. For example, the fallback d,2
					// yields d, so type=2.
					if(date.split(",")[0].toString().equals("1")){
						Intent it = new Intent(mthis,DiscntInfoList.class);
						it.putExtra("privilegeType", "hot");
						it.putExtra("fromtype", "index");
						it.putExtra("tit", "热门");
						it.putExtra("url", PriviliegeClassifyMain_new.this.getResources().getString(R.string.typesearch1)+"?type=1&g_mapid="+SettingManager.getCityId(mthis));
						
						mthis.startActivity(it);
					}else{
						Intent it=new Intent(mthis,DiscntInfoList.class);
						it.putExtra("privilegeType","hot");
						it.putExtra("tit", "热门");
						it.putExtra("fromtype", "index");
						it.putExtra("url", PriviliegeClassifyMain_new.this.getResources().getString(R.string.typesearch1)+"?type=2&g_mapid="+SettingManager.getCityId(mthis));
						
						mthis.startActivity(it);
					}
					
				}else{
					String  imgdata=imageAdpater.taldarioCouponList.getResultList().get(poisiton).get("imgdata").toString();
					String searchword = null;
					try{
					// Takes the text after word=, so a?word=shoes gives shoes. If word= is absent,
					// indexOf returns -1 and the text from index 4 is taken; a string shorter than
					// 4 throws, and the swallowed exception leaves searchword null.
					searchword = imgdata.substring(imgdata.indexOf("word=")+5);
				if(searchword!=null){
					searchword = imgdata.substring(imgdata.indexOf("word=")+5);
					}
					}catch (Exception e) {
					}
					// Hands the raw imgdata and the extracted term to DdUtil.dealInfo.
					DdUtil.dealInfo(mthis,imgdata,searchword);
				
						
					}
					 
				
				}
			
		
	});

}
	 //程序广播
	 
	
	 /**
	  * 滚动数据
	  * **/
	 private CouponAsyncTask couponAsyncTask;
	/**
	 * Loads broadcast messages through CouponMessageManager in doInBackground. onPostExecute then
	 * builds one underlined, single-line title per message in the flipper, but only when the
	 * result list is non-empty.
	 */
	private class CouponAsyncTask extends AsyncTask<Void, Void, Void>{

		Activity mActivity;
		private CouponAsyncTask (Activity activity) 
		{
			mActivity = activity;
		}
		CommonBeanResult commonResult;
		List<TaldarioBroadcast> broadcastList;
		int current;
		@Override
		protected void onPostExecute(Void result) {

			
			if (commonResult != null
					&& commonResult.getResultList() != null
					&& commonResult.getResultList().size() > 0){
			// onPostExecute already runs on the main thread, so runOnUiThread runs this block at
			// once.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					labaimg.setVisibility(View.VISIBLE);
				broadcastList = commonResult.getResultList();
				// Removes earlier titles so a new result replaces them instead of adding to them.
				mFlipper.removeAllViews();
				
					
					for (int i = 0,len=broadcastList.size(); i < len; i++) 
					{
						current = i;
						TextView tv = new TextView(PriviliegeClassifyMain_new.this);
						final TaldarioBroadcast dbs = broadcastList.get(i);
						tv.setText(Html.fromHtml("<u>" + dbs.getBdtitle() + "</u>"));
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(16);
						tv.setMaxLines(1);
						tv.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								// Each click handler captures its own dbs, so a title opens that
								// message's content.
								DdUtil.dealInfo(mthis, dbs.getDatacontent(), dbs.getBdtitle());
							}
							
						});
						mFlipper.addView(tv);
					}
					// Flipping starts only with two or more titles; a single title stays still.
					if (broadcastList.size() >= 2) 
					{
						anmiText();
					}
				}
			});
			
			}
			
		}

		
		@Override
		protected Void doInBackground(Void... params) {
			
			CouponMessageManager cmm = CouponMessageManager.getInstance();
			commonResult = cmm.getConpunMessage(PriviliegeClassifyMain_new.this);
			
			return null;
		}
		
	}
	 /**
	  * Starts automatic flipping and sets the push-left in and out animations from resources.
	  */
	 public void anmiText()
	    {
		 mFlipper.startFlipping();
	        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
	        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		 
	      
	    }
	/**
	 * 退出应用弹出退出应用提示
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Only the first back event, not an auto-repeat, calls Tools.exitApp; returning false
		// marks every key as not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// 调用exitApp()方法
			Tools.exitApp(mthis);

		}
		return false;
	}
    @Override
    public void loadingEnd() {
    	
      //完成数据消进度 
    	mthis.runOnUiThread(new Runnable() {
			@Override
		public void run() {

				///完成数据进度
				cancelProgress();
    	//显示gallery滚动
		gallery.setVisibility(View.VISIBLE);	 
		gallery.setEnabled(false);	

    	//更新按钮右上角的数字
    	setnum(Preferences.MESSAGE_NUM,more_but_num);
    	//滚动数据
		if(!isLoadBroadcast){
			// The flag is set before execute, so repeated calls never launch a second task.
			isLoadBroadcast = true;
			couponAsyncTask = new CouponAsyncTask(mthis);
   		 	couponAsyncTask.execute(null,null,null);
		}
		
				
			}
			});
       
    }
    
	// 内测内存大小
	@SuppressWarnings("unused")
	private String getTotalMemory() {
		// /proc/meminfo读出的内核信息进行解释

		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			// The first line of /proc/meminfo holds the total memory; it is split on whitespace
			// and field 1 is taken as kilobytes.
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			String[] arr = str2.split("\\s+");
			for (String num : arr)
				Log.i(str2, num + "\t");

			// For example, 512000 kB becomes 512000 * 1024 = 524288000 bytes; on IOException the
			// value stays 0.
			initial_memory =Integer.valueOf( arr[1]).intValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			localBufferedReader.close();

		} catch (IOException e) {

		}
		// Formats the byte count as a readable size string for the current locale.
		return Formatter.formatFileSize(getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
	   
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
