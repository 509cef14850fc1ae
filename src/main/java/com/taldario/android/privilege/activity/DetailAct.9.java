package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.more.UserRegisterActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.CustomDigitalClock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailAct extends BaseActivity implements IInti {

	public static String coupon_flag;
	public static TextView miaosha_txt1;
	public static TextView miaosha_txt1_2;
	public static TextView miaosha_txt2;
	public static TextView miaosha_txt2_2;
	public static TextView timer_textView;
	public static TextView timer_textView_2;
	public static int isbegmiaosha = 0;
	String cid;
	private boolean frompocket;
	private String can_add_to_alipass="";
	private String course_ids="";
    private String cityno;
    private List<CommonProtoBufResult.Map> extThrRsList = new ArrayList<CommonProtoBufResult.Map>();
    private boolean isClicked;
    private ProgressBar progressBar;
    LayoutInflater mInflater;
    TextView other_poi;
    String title;
    HashMap<String, String> tjmap;
    
    void upurl(String url){
    	if (!DdUtil.CheckNetwork(mthis, true)) {return;}
    	
    	dialog = new Dialog(mthis, R.style.dialog_detail);
		View v = aq.inflate(null, R.layout.vip_show_tip, null);
		
		View cancel = v.findViewById(R.id.cancel);
		aq.id(cancel).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				aq.dismiss(dialog);
			}
		});
		
		cancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				aq.dismiss(dialog);
				return false;
			}
		});
		
		WebView webView = (WebView)v.findViewById(R.id.WebView);
		progressBar= (ProgressBar)v.findViewById(R.id.pb);
		WebSettings webSettings = webView.getSettings();   
		 
         webView.setWebChromeClient(new WebChromeClient() {  
			@Override
			public void onProgressChanged(WebView view, int progress) {  
				progressBar.setProgress(progress); 
				progressBar.postInvalidate();
				
				if(progress == 100)  {
					aq.id(progressBar).gone();
				}
			}  
        });  
        
		  webSettings.setBuiltInZoomControls(true);
		  webSettings.setJavaScriptEnabled(true);
		  
		 webView.addJavascriptInterface(this, "javatojs");
		 webView.loadUrl(url);
		 aq.id(v).gone();
		try {
			dialog.setContentView(v);
			aq.show(dialog);
		}catch (Exception e) {}
		
		aq.id(v).visible();
		dialog.setCanceledOnTouchOutside(true);
    }
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写返回键事件
     if (keyCode == KeyEvent.KEYCODE_BACK)
     {
    	 if(aq.id(R.id.show_coin_layout).isVisible())
    	 {
    		 aq.id(R.id.show_coin_layout).gone();
    		 return false;
    	 }
    	 if(isClicked)
    	 {
    		 return false ;
    	 }
     }
     return super.onKeyDown(keyCode, event);
     }
	Button buy;
	Dialog dialog = null;
	
	void yuding()
	{
        if(!DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				if (DdUtil.getDynamicid(mthis).equals("0")) {
					 DdUtil.showDialog(mthis, "您为微博账户，需要完善橙果账户信息才能进行购买,确定要完善橙果账户信息吗？", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Intent it = new Intent(mthis , UserRegisterActivity.class);
							 it.putExtra("come_from", "userCenter");
							 it.putExtra("coupon_type_t", 1);
							 startActivityForResult(it, 1011);
						 }
					 });
				}else{
					if (course_ids.length()>1) {
						
						if(DdUtil.canBuy(mthis))
						{
							reserveToPay();
						}
						else
						{
							DdUtil.showDialog(mthis, "您为第三方账号，需要使用橙果账户登录才能查看订单", "稍后再说", "立即登录",  new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									toLogin();
								}
							});
							DdUtil.iLoginCallBack = new ILoginCallBack() {
								@Override
								public void OnLogin() {
									reserveToPay();
								}
							};	
						}
				   		 
					}
					else
					{
						DdUtil.showTip(mthis, "没有菜品,无法购买");
					}
				}
			}
		}));
	}
	private void freeReceived(){
		if(!daijin_flag)
		{
			return;
		}
		if(!DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				if(DdUtil.getDynamicid(mthis).equals("0"))
				{
					 DdUtil.showDialog(mthis, "您为第三方账号，需完善橙果账户，才能免费领取哦~", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Intent it = new Intent(mthis , UserRegisterActivity.class);
							 it.putExtra("come_from", "userCenter");
							 it.putExtra("coupon_type_t", 2);
							 startActivityForResult(it, 1011);
						 }
					 });
				}else{
      		 	if(!DdUtil.canBuy(mthis))
      		 	{
					 DdUtil.systemDialog(mthis, "您为第三方账号，需完善橙果账户，才能免费领取哦~",  new DdUtil.IsystemDialog() {
						
							@Override
							public void systemDialoga() {
								toLogin();
							}
					 }, new DdUtil.IsystemDialogCancel() {
						
						@Override
						public void systemDialoga() {
						}
					});
					 DdUtil.iLoginCallBack = new ILoginCallBack() {
						
						@Override
						public void OnLogin() {
							switchToReceiveComfirm();
							
						}
					}; 	
      		 	}
					else
					{
						switchToReceiveComfirm(); 
					}
					
				}
			}
		}));
		
		    
	}
	
	private void switchToReceiveComfirm() // 直接进入领取流程
	{
		Log.d("System.out", "switchToReceiveComfirm");
		cashToPay();
	}
	boolean daijin_flag =true;
	void daijin()
	{
		if(!daijin_flag)
		{
			return;
		}
		if(!DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			
			@Override
			public void OnLogin() {
				if(DdUtil.getDynamicid(mthis).equals("0"))
				{
					DdUtil.showDialog(mthis, "您为微博账户，需要完善橙果账户信息才能进行购买,确定要完善橙果账户信息吗？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent(mthis , UserRegisterActivity.class);
							it.putExtra("come_from", "userCenter");
							it.putExtra("coupon_type_t", 2);
							startActivityForResult(it, 1011);
						}
					});
				}else{
					if(!DdUtil.canBuy(mthis))
					{
						
	   				 DdUtil.systemDialog(mthis, "您为第三方账号，需要使用橙果账户登录才能进行购买,是否重新登录?", new DdUtil.IsystemDialog() {
							
							@Override
							public void systemDialoga() {
								toLogin();
							}
						},new DdUtil.IsystemDialogCancel() {
							
							@Override
							public void systemDialoga() {
							}
						});
	   				DdUtil.iLoginCallBack = new ILoginCallBack() {
	   					
	   					@Override
	   					public void OnLogin() {
	   						cashToPay();
	   					}
	   				}; 
					}
					else
					{
						cashToPay();
					}
				}
			}
		}));
	}
	
	void getAlipayDetail()
	{
		String business_type = "4";
		DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.get_activity_coupon_info)+"?city_id="+cityno+
				"&cid="+cid+"&coupon_type="+coupon_flag+"&business_type="+business_type+"&dis_id="+cid,
				DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
					
					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
						String logo_image = bin.getInfoMap().get("logo_image");
						String detail_title = bin.getInfoMap().get("detail_title");
						final String wap_url = bin.getInfoMap().get("wap_url");
						openotheractivie(bin.getResultListList());
						if(!frompocket)
						{
							if(detail_title != null && !detail_title.equals(""))
							{
								aq.id(R.id.ali_activit).visible();
								aq.id(R.id.ali_tip_image_logo).imageaq(logo_image);
								aq.id(R.id.ali_tip).text(detail_title);
							}
						}
						else
						{
							aq.id(R.id.ali_tip_image_rel).gone();
						}
						
						aq.id(R.id.ali_tip_image_rel).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								upurl(wap_url+"?coupon_id="+cid+"&g_mapid="+cityno+"&can_add_to_alipass="+can_add_to_alipass+
										"&userid="+DdUtil.getUserId(mthis)+"&coupon_type="+coupon_flag+"&is_free_coupon="+((coupon_flag.equals("0")||coupon_flag.equals("3"))?1:0));
							}
						});
						
						DdUtil.getBin(mthis, DdUtil.getUrl(mthis, R.string.get_coupon_drainage_list)+
								"?dis_id="+cid+"&coupon_source=1",DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
							
							@Override
							public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
								addyinliu(bin);
							}
							
							@Override
							public void onGetBinError(String error) {
							}
							
							@Override
							public void onGet(int percent) {
									
							}
						});
						
						
					}
					
					@Override
					public void onGetBinError(String error) {
					}
					
					@Override
					public void onGet(int percent) {
					}
				});
		
	}
	
	boolean isMore = false;
	void other_poi(boolean flag,boolean isfromUserWatch)
	{
		final LinearLayout other_poi_layout = (LinearLayout)findViewById(R.id.other_poi_layout);
		other_poi_layout.removeAllViews();
		final LinearLayout other_poi_layout_2 = (LinearLayout)findViewById(R.id.other_poi_layout_2);
		other_poi_layout.removeAllViews();
		other_poi_layout_2.removeAllViews();
		if(extThrRsList.size()==0)
		{
			other_poi_layout.setVisibility(View.GONE);
			other_poi_layout_2.setVisibility(View.GONE);
			aq.id(R.id.other_poi).gone();
			aq.id(R.id.other_poi_2).gone();
		}
		else
		{
			aq.id(R.id.other_poi).visible();
			aq.id(R.id.other_poi_2).visible();
			aq.id(R.id.other_poi_title).text("["+title+"]"+"更多优惠券");
			aq.id(R.id.other_poi_title_2).text("["+title+"]"+"更多优惠券");
			int len = -1;
			extThrRsList.size();
			if(extThrRsList.size()>3&&!isMore)
			{
				len = 3;
			}
			else
			{
				len = extThrRsList.size();
			}
			
			if(extThrRsList.size()>3&&!isMore)
			{
				isMore = true;
				aq.id(R.id.more_other_show_rel).visible();
				aq.id(R.id.more_other_show_txt).text("显示更多");
				
				
				aq.id(R.id.more_other_show_rel_2).visible();
				aq.id(R.id.more_other_show_txt_2).text("显示更多");
			}
			else if(extThrRsList.size()>3&&isMore)
			{
				isMore = false;
				aq.id(R.id.more_other_show_txt).text("收起");
				aq.id(R.id.more_other_show_txt_2).text("收起");
			}
			aq.id(R.id.more_other_show_rel).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					other_poi(false,false);
				}
			});
			aq.id(R.id.more_other_show_rel_2).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					other_poi(false,true);
				}
			});
			
			
			for(int i=0;i<len;i++)
			{
				final CommonProtoBufResult.Map single_coupon = extThrRsList.get(i);
				View convertView = mInflater.inflate(R.layout.single_multi_coupon,null);
				TextView text1 = (TextView)convertView.findViewById(R.id.title);
				ImageView view1 = (ImageView)convertView.findViewById(R.id.hot);
				ImageView view2 = (ImageView) convertView.findViewById(R.id.buy);
				String title = DdUtil.getStrNotNull(single_coupon.get("title"));
				if(title.contains("]"))
				{
					title = title.substring(title.indexOf("]")+1,title.length());
				}
				text1.setText(title);
				
				convertView.setTag(i);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						try {
							HashMap<String, String> map = DdUtil.getMapFromBin(extThrRsList.get(position));
							map.put("id", map.get("coupon_id"));
							DDService.dealListClickFun(mthis, map, tjmap,DdUtil.getCurrentCityId(mthis));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				if(i==len-1)
				{
					convertView.findViewById(R.id.review).setVisibility(View.GONE);
				}
				
				if(isfromUserWatch)
				{
					other_poi_layout_2.addView(convertView);
				}
				else
				{
					if(flag)
					{
						other_poi_layout_2.addView(convertView);
					}
					else
					{
						other_poi_layout.addView(convertView);
					}
				}
			}
		}
	}
	
	boolean isNotBuy()//是没有购买
	{
		if(coupon_flag!=null&&!coupon_flag.equals("1")&&!coupon_flag.equals("2")&&!coupon_flag.equals("5")&&!coupon_flag.equals("4"))
		{
			return true;
		}
		return false;
	}

	void miaosha()
	{
		CustomDigitalClock.aferMother = new CustomDigitalClock.AferMother() {
			
			@Override
			public void mother() {
				if(isbegmiaosha == 3)
				{
					aq.id(R.id.buy).visible();
					aq.id(R.id.buy).text("秒杀");
					aq.id(R.id.buy_2).text("秒杀");
					aq.id(R.id.common_logo).gone();
					aq.id(R.id.diandan_rel).visible();
					buy.setBackgroundResource(R.drawable.button_g);
					Button buy2 = aq.id(R.id.buy_2).getButton();
					buy2.setBackgroundResource(R.drawable.button_g);
					miaosha_txt1.setText("秒杀已结束");
					miaosha_txt1_2.setText("秒杀已结束");
					miaosha_txt2.setVisibility(View.GONE);
					timer_textView.setVisibility(View.GONE);
					miaosha_txt2_2.setVisibility(View.GONE);
					timer_textView_2.setVisibility(View.GONE);
				}
				nearUrl();
			}
		};
	}
	
}
