/*
 * Collects a user's review of a merchant or coupon and posts it, along with optional uploads and
 * optional social sharing. The review has service, environment and taste ratings, up to 140
 * characters of text, up to three uploaded photos, and per-dish stars. onCreate reads the intent
 * extras, builds the rating, image and dish widgets, and wires the title-bar submit button. That
 * button gathers the uploaded image ids into sb and calls pubilshDianping. If no outlet pid is
 * known yet, it first lets the user pick one from a fetched outlet list. A non-empty dish list
 * routes through foodDianping and askDianping, which build a query URL; otherwise the user is
 * logged in and a parameter list is sent to a second endpoint. Both paths call synchronousDianPing
 * on success, which posts shareContent to each share target whose flag is set; CheckAccessToken
 * and the share icons keep those flags in step with login state and stored preferences.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.entity.CommonProtoBufResult.Map;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.IshareLogin;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.view.PointsView;
import com.taldario.framework.weibo.KaixinGetToken;
import com.taldario.framework.weibo.ShareToKaixin;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import com.taldario.framework.widget.CustomRatingBar;
import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.share.PublishLinkShareRequest;
import com.renren.mobile.rmsdk.share.PublishLinkShareResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds on CameraActivity, using its inherited members aq, mthis, bmp, imgpath, imgpathcut,
 * uploadUrl, isNeedCut, baseUrl, albumGet, cameraGet and decodeUriAsBitmap, and overriding its
 * hooks getIntentData, selPicCallback and submitFinishCallback.
 */
public class DianpingPrivilegeActivity extends CameraActivity{
   ScrollView scrlContent;
   boolean isScroll=true;
   /**
    * Overwritten by the "pid" extra in getIntentData, so it can become null. The submit button
    * treats null or empty as "no outlet chosen yet" and fetches the outlet list to fill it.
    */
   private String pid="";
    private String name;
    private String cid;
    private String img;
    private String diTitle;
    /**
     * Appended to shareContent only for the Sina share; the other targets append url_share_other.
     */
    private String url_share_sina="http://t.cn/zjd0uBV";     
    private String url_share_other="http://t.cn/zYhJ6An";
    private String cityno;
    /**
     * Order data from the "itemmap" extra; the code reads its "order_coupon_id" and "todianping"
     * keys.
     */
    private HashMap<String, String> itemmap;
    //点评优惠产品列表的变量
     private HashMap<String, List<Map>> resultlistMap;
     /**
      * Null when the extra has no "value" key. A non-empty list switches publishing to the
      * dish-rating path in foodDianping.
      */
     List<Map> resultlist;//正价菜
     private HashMap<String, List<Map>> hgResultlistMap;
     /**
      * Never null once onCreate has run, so foodDianping can call size() on it directly.
      */
     List<Map> hgResultlist;//换购菜，其实和正价菜是一样的
     /**
      * Filled by foodDianping as comma-joined "course_id_stars" pairs; hgstarsBuffer holds the
      * same format keyed by course_exchange_id.
      */
     StringBuffer starsBuffer;
     private StringBuffer hgstarsBuffer;
    TextView poiname;
    ImageView sina_share;
    ImageView tengxun_share;
    ImageView renren_share;
    ImageView kaixin_share;
    private View share;
    /**
     * Each flag is true only while its target is logged in and switched on. CheckAccessToken and
     * the icon listeners set them; synchronousDianPing and both success messages read them.
     */
    boolean sina_share_flag;
    boolean tengxun_share_flag;
    boolean  renren_share_flag;
    boolean kaixin_share_flag;
    
    /**
     * Preference keys that record whether each share target is switched on. CheckAccessToken
     * combines them with the target's login state.
     */
    private static final String SHARE_SINA = "dpa_share_sina"; //新浪微博
    private static final String SHARE_TENCENT = "dpa_share_tencent"; //腾讯微博
    private static final String SHARE_RENREN = "dpa_share_renren"; //人人网
    private static final String SHARE_KAIXIN = "dpa_share_kaixin";//开心网
    
    
    private TextView wordcount;
    TextView submit;
    EditText edit_txt;//输入文本框
    /**
     * Forwarded as "coupon_type" to DianpingListAct after a successful dish review.
     */
    String coupon_flag;
    
    /**
     * Static so other screens can read it; set to true when the parameter-list publish succeeds
     * and the user confirms.
     */
    public static boolean needRefresh = false;
    
  //食评部分的控件
    View butView;
    private View show_seek;
    LinearLayout ll_orderlist;
    /**
     * Each score is the bar rating times 20 with ".0" removed. For example, 3.5 stars gives 70.0,
     * which becomes "70", and 4 stars gives "80".
     */
    String seekBar_eat_str,seekBar_sevice_str,seekBar_round_str;
    /**
     * Comma-prefixed list of server image ids taken from the visible slot layouts' tags, for
     * example ",a1,b2". Consumers drop the first character.
     */
    StringBuffer sb;
	/**
	 * Must run after setContentView, because every lookup here searches the inflated layout.
	 */
	protected void initView() {		
		scrlContent=(ScrollView)findViewById(R.id.m_scroll);
		pointsView=(PointsView)findViewById(R.id.pointsView);
		submit=(TextView) findViewById(R.id.submit);
		edit_txt=(EditText)findViewById(R.id.edit_txt);
		sina_share=(ImageView) findViewById(R.id.sina_share);
		tengxun_share=(ImageView) findViewById(R.id.tengxun_share);
		renren_share=(ImageView) findViewById(R.id.renren_share);
		kaixin_share=(ImageView) findViewById(R.id.kaixin_share);
		poiname=(TextView) findViewById(R.id.poiname);
		share=findViewById(R.id.share);
		
	}
    /**
     * Steps before super.onCreate set inherited configuration and prepare the dish lists. Steps
     * after it rely on the view and the intent fields being in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	isNeedCut = true;
    	uploadUrl = DdUtil.getUrl(mthis, R.string.upload_comment_imgs);
        // The layout is set before initView and the findViewById calls below, which would
        // otherwise return null.
        setContentView(R.layout.dian_ping_view);
        
        sanke=AnimationUtils.loadAnimation(mthis, R.anim.shake_re);
    	sanke2=AnimationUtils.loadAnimation(mthis, R.anim.shake_re2);
    	sanke_zcx=AnimationUtils.loadAnimation(mthis, R.anim.shake);

        initView();
        
      //食评部分的
      itemmap=(HashMap<String,String>)getIntent().getSerializableExtra("itemmap");
      // Missing extras are replaced with empty maps so the get("value") lookups below cannot
      // throw.
      if(itemmap==null)itemmap=new HashMap<String, String>();
      resultlistMap=(HashMap<String,List<Map>>)getIntent().getSerializableExtra("resultlistMap");
      if(resultlistMap==null)resultlistMap=new HashMap<String, List<Map>>();
      hgResultlistMap=(HashMap<String,List<Map>>)getIntent().getSerializableExtra("exttwolist");
      if(hgResultlistMap==null)hgResultlistMap=new HashMap<String, List<Map>>();
      // The dish lists are stored under the key "value". The full-price list stays null when that
      // key is absent, and the exchange list becomes empty.
      resultlist = resultlistMap.get("value");
      hgResultlist = hgResultlistMap.get("value");
      if(hgResultlist==null)hgResultlist=new ArrayList<Map>();
      
      super.onCreate(savedInstanceState);
    
      isNews=getIntent().getBooleanExtra("isNews", false);
      // A news review hides the rating block; isNews also skips rating checks in pubilshDianping
      // and sends is_info_coupon=1.
      if(isNews){
    	  aq.id(R.id.ll_rate).gone();
      }
      
      // Resets all four share preferences to true on every start. As a result, init's
      // CheckAccessToken enables each target that is already logged in.
      writePreference();
        init();
        dealfun();
        
      //动画效果开始
        sanke.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_sel.startAnimation(sanke2);
			}
        	
        });

        sanke2.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_sel.startAnimation(sanke);
			}
        	
        });
      //动画效果结束

        //上传图片部分开始
        img_addimg = (ImageView) findViewById(R.id.img_addimg);
		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		img_3 = (ImageView) findViewById(R.id.img_3);
		img_x1=(ImageView) findViewById(R.id.img_x1);
		img_x2=(ImageView) findViewById(R.id.img_x2);
		img_x3=(ImageView) findViewById(R.id.img_x3);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		
		// Opens a bottom dialog offering the album, the camera or cancel. The large negative y and
		// huge minimum width push the content to the bottom edge and let it take the full width
		// the window allows.
		final View.OnClickListener  delp =new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
					
					 final LinearLayout  contentView  = (LinearLayout) LayoutInflater.from(mthis).inflate(R.layout.dianping_dialog, null);
					  //创建Dialog并设置样式主题 
					  final Dialog dialog = new Dialog(mthis,R.style.dialog);
					  dialog.setCanceledOnTouchOutside(true); 
					  dialog.setCancelable(true);
					  WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
		              localLayoutParams.x = 0;
		              localLayoutParams.y = -1000;
		   
		              localLayoutParams.gravity = Gravity.BOTTOM;
		              localLayoutParams.horizontalMargin=0.0f;
		              contentView.setMinimumWidth(10000);
		              Button btn1= (Button) contentView.findViewById(R.id.btn1);
		              btn1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
								albumGet();
							dialog.cancel();	
							dialog.dismiss();		
						}
					}); 
		              Button btn2= (Button) contentView.findViewById(R.id.btn2);
		              btn2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							cameraGet();
							dialog.cancel();	
							dialog.dismiss();	
						}
					});
		              contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
		                  public void onClick(View v) {
		                      dialog.cancel();	
		                      dialog.dismiss();			 	                      
		                  }
		              });
		              dialog.onWindowAttributesChanged(localLayoutParams);
		              //设置布局
		              dialog.setContentView(contentView);
		              dialog.show();
				}				
			};
        // The same picker serves the first-add icon and the "more" icon; setImgAdd decides which
        // of the two is visible.
        img_addimg.setOnClickListener(delp);
        aq.id(R.id.img_addimg_more).clicked(delp);
        
        View.OnClickListener imgclk=new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				showBigImages("file://"+view.getTag().toString());
			}
			
		};
		
		aq.id(R.id.img_1).getImageView().setOnClickListener(imgclk);
		aq.id(R.id.img_2).getImageView().setOnClickListener(imgclk);
		aq.id(R.id.img_3).getImageView().setOnClickListener(imgclk);
		
		// Long-press records the slot in rl_sel and img_x_sel, which the delete listener and the
		// back key later act on.
		img_1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				rl_sel=rl1;
				img_x_sel=img_x1;
				shakeImg();
				return true;
			}
			

		});
		
		img_2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				rl_sel=rl2;img_x_sel=img_x2;
				shakeImg();
				// dlg is the preview dialog from showBigImages; it is closed so the shaking slot
				// stays in view.
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				return true;
			}

		});
		
		img_3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				rl_sel=rl3;img_x_sel=img_x3;
				shakeImg();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				return true;
			}

		});
		
		// Deleting stops the shake and hides the selected slot. A hidden slot drops out of sb
		// because only visible slots are collected; setImgAdd then restores the add icons.
		View.OnClickListener ol=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					sanke.reset();
					sanke2.reset();
					rl_sel.clearAnimation();
					if(v==img_x1){
						img_1.setVisibility(View.GONE);
					}else if(v==rl2){
						img_2.setVisibility(View.GONE);
					}else if(v==rl3){
						img_3.setVisibility(View.GONE);
					}
					rl_sel.setVisibility(View.GONE);
					img_x_sel.setVisibility(View.GONE);
					isShake=false;
					setImgAdd();
			}
			
		};
	img_x1.setOnClickListener(ol);	
	img_x2.setOnClickListener(ol);	
	img_x3.setOnClickListener(ol);	
		//上传图片部分结束

	RatingBar.OnRatingBarChangeListener rc=new RatingBar.OnRatingBarChangeListener(){

		// Any change tags the bar with 1. A change to the taste bar also reveals the dish list
		// when there are dishes to rate.
		@Override
		public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
			if(aq.id(R.id.zhiliangpingfen).getRatingBar()==arg0){
				if(resultlist!=null&&resultlist.size()>0){
					aq.id(R.id.ll_orderlist).visible();
					aq.id(R.id.txt_topic_line).visible();
				}
			}
			arg0.setTag(Integer.valueOf(1));
		}
		
	};
	aq.id(R.id.fuwupingfen).getRatingBar().setOnRatingBarChangeListener(rc);
	aq.id(R.id.huanjingpingfen).getRatingBar().setOnRatingBarChangeListener(rc);
	aq.id(R.id.zhiliangpingfen).getRatingBar().setOnRatingBarChangeListener(rc);
		//文字的点评
		wordcount=(TextView) findViewById(R.id.wordcount);
		edit_txt.addTextChangedListener(watcher);
		// Setting empty text fires the watcher once, which initialises the hint background and the
		// remaining-character count.
		edit_txt.setText("");
		
		//融合widget发表点评按钮
		DDService.setTitle(mthis, "点评", "发表点评", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sb = new StringBuffer();
				if (rl1.getVisibility() == View.VISIBLE&& rl1.getTag()!=null) {
					sb.append("," + rl1.getTag());
				}
				if (rl2.getVisibility() == View.VISIBLE&&rl2.getTag()!=null) {
					sb.append("," + rl2.getTag());
				}
				if (rl3.getVisibility() == View.VISIBLE&&rl3.getTag()!=null) {
					sb.append("," + rl3.getTag());
				}
				// && binds tighter than ||, so this reads (pid non-null and non-empty) or isNews.
				if (pid != null && pid.length()>0 || isNews) {//如果pid=null说明是不是门店点评才需要判断
					
						pubilshDianping();
				}else{
					// Asks for the merchant's outlets near the current city and coordinates so
					// that a pid can be chosen.
					String url1 = DdUtil.getUrl(mthis, R.string.get_point_poilist);
					url1 += "?cid="+cid;
				 	url1 += "&g_mapid="+cityno;
					url1 += "&x="+DdUtil.getXy(mthis)[0];
					url1 += "&y="+DdUtil.getXy(mthis)[1];
					DdUtil.getBin(mthis, url1,DdUtil.LoadingType.SYSTEMLOADING, DBService.hour1, new OnGetBinListener() {

						@Override
						public void onGet(int percent) {

						}

						@Override
						public void onGetBinError(String msg) {

						}

						// No outlets shows a tip and stops. A single outlet is used without
						// asking. Several outlets open a picker, and the chosen entry sets name
						// and pid before publishing.
						@Override
						public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
							final List<Map> poiList = bin.getResultListList();
							if(poiList!=null && poiList.size()>0){
								CharSequence[] items = new CharSequence[poiList.size()];
								for (int i = 0; i < poiList.size(); i++) {
									items[i] = poiList.get(i).get("pname").toString();
								}
								if(items.length==1){
									name = poiList.get(0).get("pname").toString();
									pid = poiList.get(0).get("pid").toString();
									pubilshDianping();
								}else{
									new AlertDialog.Builder(mthis).setTitle("选择网点").setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int button) {
										name = poiList.get(button).get("pname").toString();
										pid = poiList.get(button).get("pid").toString();
										pubilshDianping();
									}
									}).create().show();
								}
							}else{
								DdUtil.showTip(mthis, "对不起。当前商户没有网点，无法评论。");
							}
						}
		        	});
				}
			}	
		});
	// Dish rows are built only when there are full-price dishes, matching the path choice in
	// pubilshDianping.
	if(resultlist != null && resultlist.size() > 0){
		addFoodDp();
	}	
}
/**
 * Adds one rating row per dish from both lists. Each star bar is tagged with its dish Map so
 * foodDianping can tell which list a rating belongs to, and mOnDataChange records every bar the
 * user touches.
 */
private void addFoodDp(){
	 ll_orderlist=(LinearLayout) findViewById(R.id.ll_orderlist);
	if(resultlist!=null&&resultlist.size()>0){
		 for(int i=0;i<resultlist.size();i++){
          Map map=resultlist.get(i);
              View convertView   =this.getLayoutInflater().inflate(R.layout.used_order_comments_item, null);
              ((TextView)convertView.findViewById(R.id.meal_name)).setText(map.get("course_name"));
              CustomRatingBar star= (CustomRatingBar) convertView
                      .findViewById(R.id.star);
              star.setOnDataChange(mOnDataChange);
              star.setTag(map);
              ll_orderlist.addView(convertView);

	        }
	}
	if(hgResultlist!=null&&hgResultlist.size()>0){
        
		 for(int i=0;i<hgResultlist.size();i++){
             Map map=hgResultlist.get(i);
                 View convertView   =this.getLayoutInflater().inflate(R.layout.used_order_comments_item, null);
                 ((TextView)convertView.findViewById(R.id.meal_name)).setText(map.get("course_name"));
                 CustomRatingBar star= (CustomRatingBar) convertView
                         .findViewById(R.id.star);
                 star.setOnDataChange(mOnDataChange);
                 star.setTag(map);
                 ll_orderlist.addView(convertView);
            }
		
		
	}
}
    /**
     * Turns on all four share preferences; CheckAccessToken then enables only targets that are
     * also logged in.
     */
    private void writePreference() {
		DdUtil.writePreferences(mthis, SHARE_SINA, true);
		DdUtil.writePreferences(mthis, SHARE_TENCENT, true);
		DdUtil.writePreferences(mthis, SHARE_RENREN, true);
		DdUtil.writePreferences(mthis, SHARE_KAIXIN, true);

	}
    Animation displaybut;
    Animation hidbut;
    Animation seekBaranimation;
    Animation sanke,sanke2,sanke_zcx;
    boolean seekbar_service=false;
    boolean seekbar_round=false;
    boolean seekbar_eat=false;
    int scrHeight;
    int scrWidth;
    /**
     * Built in pubilshDianping and read by synchronousDianPing, including its background threads.
     */
    String shareContent;
    //上传图片功能
	Dialog dlg;
	private ImageView img_addimg;
	ImageView img_1, img_2, img_3, img_x1,img_x2,img_x3;
	RelativeLayout rl1, rl2, rl3;
	/**
	 * Slot filled by the latest upload. submitFinishCallback tags it with the server image id or
	 * hides it if the upload failed.
	 */
	RelativeLayout lastrl;
	RelativeLayout rl_sel;
	ImageView img_x_sel;
	boolean isNews;
	/**
	 * True while a slot shakes; the back key then stops the shake instead of leaving the screen.
	 */
	boolean isShake;
    /**
     * Shows the slot and its delete mark, then starts the chained shake.
     */
    private void shakeImg() {
    	isShake=true;
    	rl_sel.setVisibility(View.VISIBLE);
    	img_x_sel.setVisibility(View.VISIBLE);
    	rl_sel.startAnimation(sanke);
	}
    
	/**
	 * Back while shaking stops the shake and hides the delete mark. Back with unsent text asks
	 * before finishing. Whenever the text box holds any text, every key returns false without
	 * reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean iscg=false;
		if(aq.id(R.id.edit_txt).getText()!=null&&aq.id(R.id.edit_txt).getText().length()>0){
			iscg=true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(isShake){
				sanke.reset();
				sanke2.reset();
				rl_sel.setVisibility(View.VISIBLE);
		    	img_x_sel.setVisibility(View.GONE);
				rl_sel.clearAnimation();
				isShake=false;
				return false;
			}else if(iscg){
				DdUtil.showDialog(mthis, "你还未提交点评,确认要放弃点评吗？", "放弃", "继续点评",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DianpingPrivilegeActivity.this.finish();
							}
						},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}
						);
			}
		}

		return (iscg == true ? false : super.onKeyDown(keyCode, event));
	}
	
	/**
	 * Example: "[Shop]Set meal" becomes "【Shop】Set meal", and the text after the first "】" gives
	 * couponName "Set meal". A "】" at index 0 is ignored, and name falls back to couponName only
	 * when it is null or the string "null".
	 */
	@Override
	public void getIntentData() {
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		name = intent.getStringExtra("name");
		cid = intent.getStringExtra("cid");
		img = intent.getStringExtra("img");
		diTitle=intent.getStringExtra("diTitle");
	    if(diTitle!=null){
	    	diTitle=diTitle.replace("[", "【").replace("]", "】");
	    	if(diTitle.indexOf("】")>0){
	    		couponName=diTitle.substring(diTitle.indexOf("】")+1);
	    		if(name==null||"null".equals(name)){
	    			name = couponName;
	    		}
	    	}
	    }
		
		cityno=intent.getStringExtra("cityno");
		if(cityno==null){cityno=DdUtil.getCurrentCityId(mthis);}
		
		coupon_flag = intent.getStringExtra("coupon_flag");
	}

	
	
	///////////////////////////////////////////////////////
    /**
     * 点评初始化方法 
     */
    void init() {
    	// Screen size is stored before CheckAccessToken sets the share icons. The taste block is
    	// shown only when Preferences.is_food is "1", and its visibility later decides whether a
    	// taste rating is required.
    	scrWidth=getWindowManager().getDefaultDisplay().getWidth();
		scrHeight=getWindowManager().getDefaultDisplay().getHeight();
		CheckAccessToken();
		if (Preferences.is_food.equals("1")) {
			findViewById(R.id.ll_eat).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_eat).setVisibility(View.GONE);
		}
    }
    int x,y;PointsView pointsView;
    /**
     * Stores the view's window coordinates and passes the y value to pointsView.
     */
    void initgetLocation(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		x=location[0];
		y=location[1]; 
		pointsView.y=y;
	}
    /**
     * Validation runs in this order: service rating, environment rating, then taste rating when
     * the taste block is visible. Dish counts come last. With three or fewer dishes every one must
     * be rated; with more, at least three must be. For example, 2 full-price and 3 exchange dishes
     * make 5, so 3 rated bars suffice.
     */
    private void foodDianping() {
			seekBar_sevice_str= String.valueOf(aq.id(R.id.fuwupingfen).getRatingBar().getRating()*20).replace(".0", "");;
			seekBar_round_str = String.valueOf(aq.id(R.id.huanjingpingfen).getRatingBar().getRating()*20).replace(".0", "");
			seekBar_eat_str = String.valueOf(aq.id(R.id.zhiliangpingfen).getRatingBar().getRating()*20).replace(".0", "");;
		//判断是否选中图片
		sb = new StringBuffer();
		if (rl1.getVisibility() == View.VISIBLE&& rl1.getTag()!=null) {
			sb.append("," + rl1.getTag());
		}
		if (rl2.getVisibility() == View.VISIBLE&&rl2.getTag()!=null) {
			sb.append("," + rl2.getTag());
		}
		if (rl3.getVisibility() == View.VISIBLE&&rl3.getTag()!=null) {
			sb.append("," + rl3.getTag());
		}	
			
		if (aq.id(R.id.fuwupingfen).getRatingBar().getRating()==0) {
			Toast.makeText(mthis, "请先给服务评分",Toast.LENGTH_SHORT).show();
		}else if ( aq.id(R.id.huanjingpingfen).getRatingBar().getRating()==0) {
			Toast.makeText(mthis, "请先给环境评分",Toast.LENGTH_SHORT).show();
		}else if ( findViewById(R.id.ll_eat).getVisibility() == View.VISIBLE&&aq.id(R.id.zhiliangpingfen).getRatingBar().getRating()==0) {
		Toast.makeText(mthis, "请先给口味评分",Toast.LENGTH_SHORT).show();
		}else
		if (resultlist.size()+hgResultlist.size()<=3&&starbarList.size() < resultlist.size()+hgResultlist.size()) {
			String errorText = "请全部进行菜品点评";
			DdUtil.systemDialog(mthis, errorText);
		} else if (resultlist.size()+hgResultlist.size()>3&&starbarList.size() < 3) {
			String errorText = "请至少点评三个菜品";
			DdUtil.systemDialog(mthis, errorText);
		}else{
			starsBuffer = new StringBuffer();
			hgstarsBuffer=new StringBuffer();
			for (int i = 0; i < starbarList.size(); i++) {
				CustomRatingBar star = starbarList.get(i);
				int starNum = star.getstarNum();
				if (starNum >= 0) {
					Map map = (Map) star.getTag();
					// A dish that appears in both lists is counted only in the full-price buffer.
					// For example, course_id 12 rated 4 and course_id 15 rated 5 give "12_4,15_5"
					// once the trailing comma is removed.
					if(resultlist.contains(map)) {
						starsBuffer.append(map.get("course_id") + "_"+ starNum + ",");
					}else if(hgResultlist.contains(map)){
						hgstarsBuffer.append(map.get("course_exchange_id")+ "_"+starNum+",");
					}
				}
			}
			if(starsBuffer.length()>1)starsBuffer.deleteCharAt(starsBuffer.length() - 1);// 去掉最后一个多余的符号
			if(hgstarsBuffer.length()>1)hgstarsBuffer.deleteCharAt(hgstarsBuffer.length() - 1);// 去掉最后一个多余的符号
			askDianping();	
		}
    }
	///////////////////////////////////////////////////////////
    void askDianping(){
    	//判断是否选中图片
		
		String imgstr=sb.toString();
		if(sb.length() > 0){
			if(",".equals(sb.substring(0, 1))){
				imgstr=sb.substring(1);
			}
		}
    	
    	String url1=DdUtil.getUrl(mthis, R.string.course_comment_create);
		url1 += "?pid="+pid;
		url1 += "&cid="+cid;
		url1 += "&userid="+DdUtil.getUserId(mthis);
		url1 += "&order_coupon_id="+itemmap.get("order_coupon_id");
		url1 += "&content="+Uri.encode(edit_txt.getText().toString());
		url1 += "&servicescore="+seekBar_sevice_str;
		url1 += "&environmentscore="+seekBar_round_str ;
		url1 += "&tastescore="+seekBar_eat_str ;
		url1 += "&course_list="+starsBuffer.toString();
		url1 += "&exchange_course_list="+hgstarsBuffer.toString();
		url1 += "&imgsrc="+imgstr;
		
		if (edit_txt.getText().toString() == null) {
			Toast.makeText(mthis, "您尚未填写评论内容", Toast.LENGTH_LONG).show();
			}else{
		DdUtil.getBin(mthis, url1, DdUtil.LoadingType.SYSTEMLOADING, -1.0, new OnGetBinListener() {

			@Override
			public void onGet(int percent) {}

			@Override
			public void onGetBinError(String msg) {}

			// On flag "1" a non-cancelable dialog appears and sharing starts at once, without
			// waiting for the button. The button opens the review list, adding reward text when
			// rewardnum is above zero. Any other flag offers to give up, which finishes, or retry,
			// which calls this method again with the same buffers.
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				bin.getResultListList();
				String flag=bin.getInfoMap().get("flag");
				final boolean isSuc="1".equals(flag);
				if (isSuc) {//评论成功
					NewsActivity.needRefreshComment=true;
					setResult(RESULT_OK);
					String msg = "";
					if (renren_share_flag || sina_share_flag || tengxun_share_flag || kaixin_share_flag) {
						msg = "你的评论是我们前进的动力！\r\n请稍等，你的分享正在去第三方平台的路上，稍后我们会通知您结果~";
					}else {
						msg = "你的评论是我们前进的动力！";
					}
					AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("评论成功").setMessage(msg).setCancelable(false);
					b.setPositiveButton("我知道啦", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent it = new Intent(mthis,DianpingListAct.class);
									it.putExtra("order_coupon_id", itemmap.get("order_coupon_id"));
									it.putExtra("coupon_type", coupon_flag);
									it.putExtra("diTitle","我的点评");
									it.putExtra("isfromorder","1");
									if(bin.getInfoMap().get("rewardnum")!=null&&Integer.parseInt(bin.getInfoMap().get("rewardnum"))>0){
										String str = "得"+bin.getInfoMap().get("rewardnum")+DDService.getCoinNameByType(bin.getInfoMap().get("rewardtype"));
										it.putExtra("comment_gold_num", str);
									}
									startActivity(it);
									
									DianpingPrivilegeActivity.this.finish();
								}
							}).create();
					b.show();
					
					synchronousDianPing();//同步点评
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("评论失败").setMessage("非常抱歉，你的评论评论没有成功！");
					b.setPositiveButton("下次再说吧", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							        dialog.dismiss();
									DianpingPrivilegeActivity.this.finish();
								}
							}).setNegativeButton("再试一次", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									askDianping();	
								}
							}).create();
					b.show();
				}		
				
				
			}
    	});
		}
    }
    List<NameValuePair> params;
    /**
     * shareContent joins the title (empty when null or "null"), couponName, the review text and a
     * fixed hashtag. A non-empty dish list goes through foodDianping; otherwise the user logs in
     * first and the parameter list is sent from the callback.
     */
    void pubilshDianping() {
		
		shareContent = (diTitle !=null && !"null".equals(diTitle) ? diTitle:"")+ " " + couponName  + "\n " + edit_txt.getText().toString()+" \n #乐享折扣# ";
		if(resultlist!=null&&resultlist.size()>0){
			foodDianping();
		}else{
				DdUtil.userLogin(mthis, new ILoginCallBack(){
					@Override
					public void OnLogin() {
						seekBar_sevice_str= String.valueOf(aq.id(R.id.fuwupingfen).getRatingBar().getRating()*20).replace(".0", "");;
						seekBar_round_str = String.valueOf(aq.id(R.id.huanjingpingfen).getRatingBar().getRating()*20).replace(".0", "");
						seekBar_eat_str = String.valueOf(aq.id(R.id.zhiliangpingfen).getRatingBar().getRating()*20).replace(".0", "");;
						// Non-news reviews need service and environment ratings, plus taste when
						// its block is visible. News reviews instead need text or at least one
						// image.
						if(!isNews){
						
					
						if (aq.id(R.id.fuwupingfen).getRatingBar().getRating()==0) {
							DdUtil.showTip(mthis, "您还没有给服务打分呢");
							return;
						}
						if (aq.id(R.id.huanjingpingfen).getRatingBar().getRating()==0) {
							DdUtil.showTip(mthis, "您还没有给环境打分呢");
							return;
						}
						
						if ( findViewById(R.id.ll_eat).getVisibility() == View.VISIBLE&&aq.id(R.id.zhiliangpingfen).getRatingBar().getRating()==0) {
							DdUtil.showTip(mthis, "您还没有给口味打分呢");
							return;
						}
						}
						if(isNews&&edit_txt.getText().toString().length()==0&&(sb==null||sb.length()==0)){
							DdUtil.showTip(mthis, "您还没有填写评论内容或上传图片哦");
						}else{
							StringBuffer dianpingUrl = new StringBuffer();
							dianpingUrl.append(DdUtil.getUrl(mthis, R.string.view_point_detail));
					
							params = new ArrayList<NameValuePair>();
							if (pid != null) {
								params.add(new BasicNameValuePair("pid", pid));
							}
							if(isNews){
								params.add(new BasicNameValuePair("is_info_coupon", "1"));
							}else{
								params.add(new BasicNameValuePair("is_info_coupon", "0"));
							}
							params.add(new BasicNameValuePair("cid", cid));
							// Non-empty text gets a trailing space and empty text becomes a single
							// space, so the content parameter is never empty.
							params.add(new BasicNameValuePair("content",edit_txt.getText().toString() != null&& !edit_txt.getText().toString().equals("") ? edit_txt.getText().toString() + " " : " "));
							params.add(new BasicNameValuePair("userid", DdUtil.getUserId(mthis)));
							params.add(new BasicNameValuePair("username", DdUtil.getUserNickName(mthis)));
							params.add(new BasicNameValuePair("usertype", DdUtil.getDDUserType(mthis)));
							params.add(new BasicNameValuePair("servicescore",seekBar_sevice_str));
							params.add(new BasicNameValuePair("environmentscore",seekBar_round_str));
							params.add(new BasicNameValuePair("tastescore",seekBar_eat_str == null ? "0" : seekBar_eat_str));
							
							// order_coupon_id is sent only when the order map also carries
							// "todianping".
							if (itemmap.get("todianping")!=null) {
								if (itemmap.get("order_coupon_id") != null) {
									params.add(new BasicNameValuePair("order_coupon_id", itemmap.get("order_coupon_id")));
								}

							}
							
							//判断是否选中图片
							if (sb.length() > 0) {
								String imgsrc = sb.substring(1);
								params.add(new BasicNameValuePair("imgsrc", imgsrc));
							}
							
							
							baseUrl = dianpingUrl.toString();
							DdUtil.getBin(mthis, baseUrl,DdUtil.LoadingType.SYSTEMLOADING, params, true,new OnGetBinListener() {

								@Override
								public void onGet(int percent) {

								}

								@Override
								public void onGetBinError(String msg) {
									System.out.println(msg);
								}

								// On success the message and button text are replaced. On failure
								// the server's reason is shown with a confirm button. Confirming a
								// success sets static refresh markers read by other screens and
								// closes this one.
								@Override
								public void onGetFinish(CommonProtoBufResult.rs bin,byte[] bt) {
									// The dialog appears only for a non-null result. The share
									// step below runs only when the flag is 1.
									if (bin != null) {
										String flag = bin.getInfoMap().get("flag");
										String reason = bin.getInfoMap().get("reason");
										String okStr = "确认";
										if (flag.equals("1")) {
											NewsActivity.needRefreshComment=true;
											setResult(RESULT_OK);
											reason = "您的评论是我们前进的动力！";
											if (sina_share_flag || tengxun_share_flag || renren_share_flag || kaixin_share_flag) {
												reason = "您的评论是我们前进的动力！请稍等，您的分享正在去第三方平台的路上，稍后我们会通知您结果~";
											}
											okStr = "我知道了";
										}

										AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
										builder.setMessage(reason).setTitle("提示:")
												.setCancelable(false)
												.setCancelable(false)
												.setPositiveButton(okStr,
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																if (flag.equals("1")) {
																	DianpingPrivilegeActivity.needRefresh = true;
																	DianpingListAct.isadd = true;
																	DianpingListAct._isadd = true;
																	DetailAct.num ++;
																	
																	finish();
																}
															}
														});
										builder.create().show();
									}
									
									if (bin != null && "1".equals(bin.getInfoMap().get("flag"))) {
										synchronousDianPing();//同步点评
									}
								}
				        	});
						}
					}});
			}
    }
	//同步微博点评
	private void synchronousDianPing() {
		// Sina, Tencent and Renren are posted from new threads; Kaixin is posted on the calling
		// thread. The outer catch covers the image compression and thread setup only, because
		// exceptions thrown inside run() stay on their own thread.
		try {
			final File file = DdUtil.ImgCompress(img, 2);

			if (sina_share_flag) {
				new Thread() {
					public void run() {
						OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA, shareContent+ url_share_sina, file, true, null);
						super.run();
					};
				}.start();
				
				}
			if (tengxun_share_flag) {
				new Thread() {
					@Override
					public void run() {
						// Tencent posting runs only on SDK 8 or later, matching the check on its
						// icon.
						if(DdUtil.getAndroidSDKVersion()>=8){
							DDService.showShareSuccess=true;
							ShareToWeiboUtil.publishweiboinfo(shareContent+url_share_other,file, mthis);
						}
						super.run();
					}
				}.start();

				
			}
			if (renren_share_flag) {
				new Thread() {
					@Override
					public void run() {
						
						PublishLinkShareRequest request = new PublishLinkShareRequest(url_share_other,"#乐享折扣#"+(diTitle !=null && !"null".equals(diTitle) ? diTitle:"")+" "+couponName);
						request.setComment((diTitle !=null && !"null".equals(diTitle) ? diTitle:"")+" "+couponName);
						request.setDesc("评论内容:"+edit_txt.getText().toString());
						request.setThumbUrl(DetailAct.smallImagePath);
						// The Renren result arrives off the UI thread, so it is passed to mHandler
						// as what=1 for success or what=0 with the error text.
						ShareToWeiboUtil.getRMCforRenren(mthis).request(request,new ResponseListener<PublishLinkShareResponse>() {
									@Override
									public void onComplete(PublishLinkShareResponse response) {
											Message msg = new Message();
											msg.what = 1;
											mHandler.sendMessage(msg);
									}
									@Override
									public void onRRException(RRException e) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = e.getMessage();
										mHandler.sendMessage(msg);
										DdUtil.log(e.getMessage());
									}
								});
						super.run();
					}

					
				}.start();
				
				
			}
    		if (kaixin_share_flag) {
    			try {
						ShareToKaixin kaixin=new ShareToKaixin(mthis, shareContent+url_share_other, true,null, false);
						kaixin.shareToKaixin();
				} catch (Exception e) {
					e.printStackTrace();
					DdUtil.log("同步到开心网失败");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created during activity construction, so it handles messages on the main thread and can show
	 * tips there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				DdUtil.showTip(mthis, "出错了，点评同步到人人网失败！");
				break;
			case 1:
				DdUtil.log("点评同步到人人成功！");
				DdUtil.showTip(mthis, "您的点评已经成功同步到人人网！");
				break;	
			}
			
			super.handleMessage(msg);
		};
		
	};
	///////////////////////////////////////////////////////////
    protected void dealfun() {
		
    	// Keeps only the text between "【" and "】", so "【Shop】Set meal" shows "Shop". The catch
    	// covers a null diTitle.
    	try{
    		if(diTitle.indexOf("【")>=0&&diTitle.indexOf("】")>0){
    			diTitle=diTitle.substring(diTitle.indexOf("【")+1, diTitle.indexOf("】"));
    		}
    	}catch(Exception e){
    	}
    	poiname.setText(diTitle);
		
    	//新浪微博登录
		sina_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Three states: if not logged in, the icon starts login and then re-syncs; if
				// logged in and on, it turns sharing off; if logged in and off, it turns sharing
				// on. Each toggle persists the choice and swaps the icon.
				if (!ShareToWeiboUtil.isSinaLogin(mthis)) {
					ShareToWeiboUtil.sinaLogin(mthis, new IshareLogin() {
						@Override
						public void loginend() {
							DdUtil.writePreferences(mthis, SHARE_SINA, true);
							CheckAccessToken();
						}
					});
				}else if(sina_share_flag) {
					sina_share_flag=false;
					DdUtil.writePreferences(mthis, SHARE_SINA,false);
					sina_share.setImageResource(R.drawable.xinlang_nologin);
				}else {
					sina_share_flag=true;
					DdUtil.writePreferences(mthis, SHARE_SINA,true);
					sina_share.setImageResource(R.drawable.xinlang_login);
				}
			}
		});
    	
    	//腾讯微博登录
		tengxun_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// Below SDK 8 the Tencent target cannot be enabled. Its login callback only
					// re-syncs, so the stored preference decides the flag.
					if(DdUtil.getAndroidSDKVersion() >= 8){
					if (!ShareToWeiboUtil.isTencentLogin(mthis)) {
						ShareToWeiboUtil.tencentLogin(mthis,
								new IshareLogin() {
									@Override
									public void loginend() {
										CheckAccessToken();
									}
								});
					}else if(tengxun_share_flag) {
						tengxun_share_flag=false;
						DdUtil.writePreferences(mthis, SHARE_TENCENT,false);
						tengxun_share.setImageResource(R.drawable.tengxun_nologin);
					}else {
						tengxun_share_flag=true;
						DdUtil.writePreferences(mthis, SHARE_TENCENT,true);
						tengxun_share.setImageResource(R.drawable.tengxun_login);
					}
					}else{
						DdUtil.showTip(mthis, "抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
					}
			}
		});
    	
    	//人人网登录
		renren_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap while logged out starts login. A tap while logged in toggles the flag, its
				// stored preference and the icon.
				if (!ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
					ShareToWeiboUtil.renrenLoginv2(mthis, new IshareLogin() {
						@Override
						public void loginend() {
							CheckAccessToken();
						}
					}, null);
				}else  if(ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
					if(renren_share_flag) {
						renren_share_flag=false;
						DdUtil.writePreferences(mthis, SHARE_RENREN,false);
						renren_share.setImageResource(R.drawable.renren_nologin);
					}else {
						renren_share_flag=true;
						DdUtil.writePreferences(mthis, SHARE_RENREN,true);
						renren_share.setImageResource(R.drawable.renren_login);
					}
				} else if(ShareToWeiboUtil.renrenIsLoginv2(mthis)){
					ShareToWeiboUtil.rerenLogoutv2(mthis);
					ShareToWeiboUtil.renrenLoginv2(mthis, new IshareLogin() {
						@Override
						public void loginend() {
							CheckAccessToken();
						}
					}, null);
				}
				
			}
		});
		//开心网登录
		kaixin_share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
					// A non-empty stored access token counts as logged in. Otherwise a token
					// request runs, and its callbacks store the tokens and switch the target on,
					// or switch it off after a tip.
					if(!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token","")))	{
						if(kaixin_share_flag) {
							kaixin_share_flag=false;
							DdUtil.writePreferences(mthis, SHARE_KAIXIN,false);
							kaixin_share.setImageResource(R.drawable.kaixin_nologin);
						}else {
							kaixin_share_flag=true;
							DdUtil.writePreferences(mthis, SHARE_KAIXIN,true);
							kaixin_share.setImageResource(R.drawable.kaixin_login);
						}
					} else{ShareToKaixin mKaixin = new ShareToKaixin(mthis, "", false, new KaixinGetToken() {
						
						@Override
						public void getTokenSucc(String kaixin_token,String refresh_token) {
							DdUtil.writePreferences(mthis, "kaixin_access_token", kaixin_token);
							DdUtil.writePreferences(mthis, "kaixin_refresh_token", refresh_token);
							kaixin_share_flag=true;
							DdUtil.writePreferences(mthis, SHARE_KAIXIN,true);
							kaixin_share.setImageResource(R.drawable.kaixin_login);
						}

						@Override
						public void getTokenFail() {
							DdUtil.showTip(mthis, "授权失败");
							kaixin_share_flag=false;
							DdUtil.writePreferences(mthis, SHARE_KAIXIN,false);
							kaixin_share.setImageResource(R.drawable.kaixin_nologin);
						}
					}, false);
					mKaixin.shareToKaixin();
					}
			}
		});
    	
    }
    /**
     * Each flag becomes true only when its target is logged in and its stored preference is true;
     * Tencent is forced off below SDK 8. Each icon follows its flag.
     */
    void CheckAccessToken() {
		getSharedPreferences("taldario",MODE_PRIVATE);
		if (ShareToWeiboUtil.isSinaLogin(mthis)&& DdUtil.readPreferencesBoolean(mthis, SHARE_SINA,false)) {
			sina_share_flag=true;
			sina_share.setImageResource(R.drawable.xinlang_login);
		}  else {
			sina_share_flag=false;
			sina_share.setImageResource(R.drawable.xinlang_nologin);
		}
			
		if(DdUtil.getAndroidSDKVersion()>=8){	
		if (ShareToWeiboUtil.isTencentLogin(mthis)&& DdUtil.readPreferencesBoolean(mthis, SHARE_TENCENT,false)) {
			tengxun_share_flag=true;
			tengxun_share.setImageResource(R.drawable.tengxun_login);
		} else {
			tengxun_share_flag=false;
			tengxun_share.setImageResource(R.drawable.tengxun_nologin);
		}}else{
			tengxun_share_flag=false;
			tengxun_share.setImageResource(R.drawable.tengxun_nologin);
		}
		
		if (ShareToWeiboUtil.renrenIsLoginv2(mthis)&& DdUtil.readPreferencesBoolean(mthis, SHARE_RENREN,false)) {
			renren_share_flag=true;
			renren_share.setImageResource(R.drawable.renren_login);
		} else {
			renren_share_flag=false;
			renren_share.setImageResource(R.drawable.renren_nologin);
		}
		
		if(!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token","")) && DdUtil.readPreferencesBoolean(mthis, SHARE_KAIXIN,false)){
			kaixin_share_flag=true;
			kaixin_share.setImageResource(R.drawable.kaixin_login);
		} else {
			kaixin_share_flag=false;
			kaixin_share.setImageResource(R.drawable.kaixin_nologin);
		}
	}
	/**
	 * The Renren flag is refreshed first, then the result is forwarded to the Renren client.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		if (ShareToWeiboUtil.renrenIsLoginv2(mthis)&& DdUtil.readPreferencesBoolean(mthis, SHARE_RENREN,false)) {
			renren_share_flag=true;
			renren_share.setImageResource(R.drawable.renren_login);
		} else {
			renren_share_flag=false;
			renren_share.setImageResource(R.drawable.renren_nologin);
		}
		ShareToWeiboUtil.getRMCforRenren(mthis).onActivityResult(requestCode, responseCode, data);
	}
	@Override
	public void onRestart() {
		
		
		super.onRestart();
	}
	private TextWatcher watcher = new TextWatcher() {

		// Saves the text into txt so submitFinishCallback can restore it. Non-empty text drops the
		// pencil background, and the count shows how many of 140 characters remain.
		@Override
		public void afterTextChanged(Editable arg0) {
			if(arg0!=null){
				txt=arg0.toString();
			}
			if (arg0 != null && arg0.toString().length() > 0) {
				
				edit_txt.setBackgroundDrawable(null);
				edit_txt.setPadding(10, 10, 10, 10);
			} else {
				
				edit_txt.setBackgroundResource(R.drawable.pencil);
			}
			
			wordcount.setText("你还可以写"+DdUtil.checkWordNum(mthis, edit_txt, arg0, 140)+"字");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
	};
	
	/**
	 * Copy of the review text, written back after an image upload.
	 */
	String txt=""; 
	/**
	 * Stays empty unless getIntentData finds a "】" in diTitle; shareContent and the Renren share
	 * include it.
	 */
	String couponName="";
	@Override
	public void selPicCallback() {}
		
	/**
	 * Any visible slot shows the "more" icon and the delete hint; no visible slot shows only the
	 * first-add icon. All three visible hides both icons, so a fourth image cannot be added.
	 */
	private void setImgAdd() {
		if (rl1.getVisibility() == View.VISIBLE
				|| rl2.getVisibility() == View.VISIBLE
				|| rl3.getVisibility() == View.VISIBLE) {
			findViewById(R.id.txt_del).setVisibility(View.VISIBLE);
			aq.id(R.id.img_addimg).gone();
			aq.id(R.id.img_addimg_more).visible();
			findViewById(R.id.txt_del).setVisibility(View.VISIBLE);
		}
		if (rl1.getVisibility() == View.GONE && rl2.getVisibility() == View.GONE
				&& rl3.getVisibility() == View.GONE) {
			aq.id(R.id.img_addimg).visible();
			aq.id(R.id.img_addimg_more).gone();
			findViewById(R.id.txt_del).setVisibility(View.GONE);
		}
		if (rl1.getVisibility() == View.VISIBLE
				&& rl2.getVisibility() == View.VISIBLE
				&& rl3.getVisibility() == View.VISIBLE) {
			aq.id(R.id.img_addimg).gone();
			aq.id(R.id.img_addimg_more).gone();
		}
	}
	/**
	 * Fills the first hidden slot with bmp. It copies the cropped file, or the original when no
	 * cropped file exists, to pv1, pv2 or pv3.jpg and tags the thumbnail with that path. On flag
	 * "1" the slot layout takes the server imgsrc as its tag, which sb collects; otherwise the
	 * slot is hidden again.
	 */
	@Override
	public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {
		try {
			edit_txt = (EditText) findViewById(R.id.edit_txt);
			edit_txt.setText(txt);
			File file = new File(imgpathcut);
			if(!file.exists())file = new File(imgpath);
			
			if (rl1.getVisibility() == View.GONE) {
				rl1.setVisibility(View.VISIBLE);
				img_1.setVisibility(View.VISIBLE);
				img_1.setImageBitmap(bmp);
				DdUtil.copyFile(file, new File(DdUtil.IMGFILEPATH_CAMERA), "pv1.jpg");
				img_1.setTag(DdUtil.IMGFILEPATH_CAMERA+"pv1.jpg");
				lastrl=rl1;
			} else if (rl2.getVisibility() == View.GONE) {
				rl2.setVisibility(View.VISIBLE);
				img_2.setVisibility(View.VISIBLE);
				img_2.setImageBitmap(bmp);
				DdUtil.copyFile(file, new File(DdUtil.IMGFILEPATH_CAMERA), "pv2.jpg");
				img_2.setTag(DdUtil.IMGFILEPATH_CAMERA+"pv2.jpg");
				lastrl=rl2;
			} else if (rl3.getVisibility() == View.GONE) {
				rl3.setVisibility(View.VISIBLE);
				img_3.setVisibility(View.VISIBLE);
				img_3.setImageBitmap(bmp);
				DdUtil.copyFile(file, new File(DdUtil.IMGFILEPATH_CAMERA), "pv3.jpg");
				img_3.setTag(DdUtil.IMGFILEPATH_CAMERA+"pv3.jpg");
				lastrl=rl3;				
			}
			
			setImgAdd();

			if (pbrs!=null&&"1".equals(pbrs.getInfoMap().get("flag"))) {
				lastrl.setTag(pbrs.getInfoMap().get("imgsrc"));
				DdUtil.showTip(mthis,pbrs.getInfoMap().get("reason"));
			} else {
				DdUtil.systemDialog(mthis, "上传失败!");
				lastrl.setVisibility(View.GONE);
				setImgAdd();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Bars the user has rated, kept in first-touch order without duplicates; its size drives the
	 * dish-count rules in foodDianping.
	 */
	List<CustomRatingBar> starbarList = new LinkedList<CustomRatingBar>();// 存储星星打分的基类
	/**
	 * Indexed by starNum - 1, so 1 star shows the first label and 5 stars the last.
	 */
	String[] fiveStar = { "差", "一般", "不错", "好", "非常好" };
	String[] fourStar = { "还不错", "赞一个" };
	Random rnd = new Random();
	// 自定义评分栏以便于和具体的控件联系起来
		final CustomRatingBar.OnDataChange mOnDataChange = new CustomRatingBar.OnDataChange() {
			// Shows the label for the chosen star count under the bar, and records the bar once in
			// starbarList.
			public void setDate(CustomRatingBar starBar) {
				((TextView) ((View) starBar.getParent()).findViewById(R.id.txt_dp)).setVisibility(View.VISIBLE);
					((TextView) ((View) starBar.getParent()).findViewById(R.id.txt_dp))
									.setText(fiveStar[starBar.getstarNum() - 1]);
				
				if (!starbarList.contains(starBar)) {
					starbarList.add(starBar);
				}
			}

		};
		final Comparator mComparator = new Comparator<CustomRatingBar>() {
			// Orders bars by star count, highest first; equal counts compare as 0.
			public int compare(CustomRatingBar lhs, CustomRatingBar rhs) {
				if (lhs.getstarNum() != rhs.getstarNum()) {
					return lhs.getstarNum() > rhs.getstarNum() ? -1
							: lhs.getstarNum() < rhs.getstarNum() ? 1 : 0;
				}
				return 0;
			}
		};
		
		/**
		 * Shows the image in a single-item Gallery inside dlg. The URI is decoded on each getView
		 * call, and the view zooms in with an anticipate-overshoot interpolator.
		 */
		private void showBigImages(String imgurl){
			LayoutInflater factory = getLayoutInflater();
			Animation picshow=AnimationUtils.loadAnimation(this, R.anim.zoomout);
			final View detail_gallery = factory.inflate(R.layout.detail_grelly, null);
			 
			 dlg = new Dialog(mthis,R.style.dialog_detail);
			dlg.setCanceledOnTouchOutside(true);
			Gallery gallery = (Gallery) detail_gallery.findViewById(R.id.gallery);
			gallery.setAdapter(new BaseAdapter()
			{
				@Override
				public int getCount() {
					return 1;
				}
				
				@Override
				public Object getItem(int arg0) {
					return null;
				}
				
				@Override
				public long getItemId(int arg0) {
					return 0;
				}
	
				@Override
				public View getView(final int position, View convertView,ViewGroup parent) {
					final View detail_gallery = factory.inflate(R.layout.detail_grelly_item, null);
					final ImageView imageView = (ImageView)detail_gallery.findViewById(R.id.gallery_image);
		
					Uri imageUri = Uri.parse(imgurl);
					
					Bitmap bm = decodeUriAsBitmap(imageUri, false);
					imageView.setImageBitmap(bm);
		
					return detail_gallery;
				}
			});
			gallery.setSelection(0);
			dlg.setContentView(detail_gallery);
			dlg.show();
			detail_gallery.setVisibility(View.VISIBLE);
			picshow.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
			detail_gallery.startAnimation(picshow);
		}
}
