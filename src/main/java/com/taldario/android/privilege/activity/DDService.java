/*
 * Static helpers shared by the app's screens: they fill a common title bar, build server URLs from
 * string resources, load images into views through an SD-card cache, and run server calls whose
 * callbacks update dialogs and views. A set of static counters (gold, silver, bronze, wealth,
 * message counts) is filled by getMessageNumber from the server and read by goldUpdate,
 * setWalletTop, startExchangeExplain and listUpdate, so those readers show whatever the latest
 * fetch left. The exchange flow runs exchangeTip, then exchangeSubmit, which refreshes the
 * counters, lowers the local gold total on success, re-marks the gift list and shows a result
 * dialog. Other entry points check for app updates, clear the image cache, report coupon use and
 * fill message detail screens.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.entity.UserInfo;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DownloadService;
import com.taldario.android.util.IdownloadAsyncCallBack;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.Tools;
import com.taldario.android.util.UserManager;
import com.taldario.android.widget.PageingListViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every field, method and nested type here is static, so callers pass the
 * activity or context whose views and resources each helper works on.
 */
public class DDService {
    /**
     * Wallet counters cached in memory; they stay zero until getMessageNumber parses a server
     * reply, and TOTAL_GOLD is also lowered locally by exchangeSubmit after a successful exchange.
     */
    public static int NEW_GOLD=0;public static int TOTAL_GOLD=0;public static int WEALTH=0;public static int SILVERCOUNT = 0;public static int BRONZECOUNT = 0;
    /**
     * Per-kind message counts; within this class they are only written, by getMessageNumber.
     */
    public static int GIFT_NOTICE_MESSAGE_NUM = 0;public static int SYS_MESSAGE_NUM = 0;public static int GIFT_MESSAGE_NUM = 0;
    /**
     * Callback that getMessageNumber posts to the UI thread once the counters have been updated
     * from a reply.
     */
    public static interface IgetUser{ public void IgetMessage();}
    /**
     * Sets the shared header title; the right-hand button is made visible and wired only when
     * butStr is non-null, otherwise it is left as the layout declares it.
     */
    public static void setTitle(Activity mthis,String title,String butStr,View.OnClickListener onClickListion){
    	TextView topTitle=(TextView) mthis.findViewById(R.id.g_head_top_tv);
		topTitle.setText(title);
		if(butStr!=null){
			Button titBut=(Button) mthis.findViewById(R.id.g_head_top_but);
			titBut.setVisibility(View.VISIBLE);
			titBut.setText(butStr);
			titBut.setOnClickListener(onClickListion);
		}
    }
    /**
     * Concatenates the server_url resource and the resource urlid with no separator, so any slash
     * between them must live in one of the two strings.
     */
    public static String getServiceUrl(Activity mthis,int urlid){
    	return mthis.getResources().getString(R.string.server_url)+mthis.getResources().getString(urlid);
    }
    /**
     * Loads a new alpha-change animation for buttons on each call; setWalletTop plays it on the
     * tapped view.
     */
    public static Animation butAnimation(Context mthis){
    	Animation butAnimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
    	return butAnimation;
    }
    /**
     * Same as butAnimation but with the text animation resource.
     */
    public static Animation txtAnimation(Context mthis){
    	Animation txtAnimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_txt);
    	return txtAnimation;
    }
    /**
     * Downloads url through the type-image cache directory and puts the bitmap into the captured
     * img; the callback's own imageView argument is ignored.
     */
    public static void setImageDownload(final BaseActivity mthis,String url,final ImageView img){
		ImageSDDownloader mImageSDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/type/images/");
		mImageSDownloader.downloadAsyncCallBack(url, img, null, 0, new IdownloadAsyncCallBack() {
			@Override
			public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
				img.setImageBitmap(bitmap);
			}
		});
    }
    /**
     * Like setImageDownload, but the bitmap is passed through Tools.getRoundedCornerBitmap first;
     * the message detail methods use it for gift pictures.
     */
    public static void setImageDownload2(final BaseActivity mthis,String url,final ImageView img){
		ImageSDDownloader mImageSDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/type/images/");
		mImageSDownloader.downloadAsyncCallBack(url, img, null, 0, new IdownloadAsyncCallBack() {
			@Override
			public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
				img.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));
			}
		});
    }
    /**
     * Logged in means UserManager returns a user for this activity.
     */
    public static Boolean checkLogin(Activity mthis){
		if(UserManager.getInstance().getUser(mthis)==null){
			return false;
		}
		return true;
    }
    /**
     * Falls back to the string "0" when no user is logged in, so URLs built with it still carry a
     * userid parameter.
     */
    public static String getUserId(Activity mthis){
    	String userid;
		if(UserManager.getInstance().getUser(mthis)!=null){
			userid =UserManager.getInstance().getUser(mthis).getUserId();
		}else{
			userid = "0";
		}
		return userid;
    }
    /**
     * Shows the QR code for a coupon (type 1) or an exchange message (any other type) inside
     * rlImg, hiding the loading view login once an answer arrives. On a failed download it shows
     * the network-error view and arms its button to retry by calling this method again with the
     * same arguments.
     */
    public static void download2DImg(final BaseActivity mthis,final String did,final int type,final RelativeLayout rlImg,final View login){
    	rlImg.setVisibility(View.VISIBLE);
        // The code image is looked up on the activity, not inside rlImg, so the activity layout
        // must contain img2dcod.
        final ImageView img2dcode=(ImageView) mthis.findViewById(R.id.img2dcod);
    	String url ;
		// Example: userid 42 and did 7 with type 1 give
		// ...?userid=42&couponid=7&imgname=//coupon-42-7.png, so the image name ties the cached
		// file to both the user and the item.
		if(type==1){
		    url =getServiceUrl(mthis,R.string.use_2dcode_coupon)+"?userid="+getUserId(mthis)+"&couponid="+did+"&imgname=//coupon-"+getUserId(mthis)+"-"+did+".png";
		}else{
		    url =getServiceUrl(mthis,R.string.use_2dcode_exchange)+"?userid="+getUserId(mthis)+"&mesid="+did+"&imgname=//exchange-"+getUserId(mthis)+"-"+did+".png";
		}
		ImageSDDownloader mImageSDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/type/images/");
		mImageSDownloader.downloadAsyncCallBack(url, img2dcode, null, 0, new IdownloadAsyncCallBack() {
			@Override
			public void getCallBackImage(final Bitmap bitmap, ImageView imageView) {
				// A non-null bitmap is applied inside runOnUiThread so the view changes happen on
				// the UI thread.
				if(bitmap!=null){
					mthis.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							login.setVisibility(View.GONE);
							img2dcode.setImageBitmap(bitmap);
							img2dcode.setVisibility(View.VISIBLE);
						}
					});
				}else{
					login.setVisibility(View.GONE);
					// error_net and error_net_but must exist in the activity layout; each tap
					// hides the error view, shows login again and restarts the whole download.
					final View reflash=mthis.findViewById(R.id.error_net);
					reflash.setVisibility(View.VISIBLE);
					Button but=(Button) mthis.findViewById(R.id.error_net_but);
					but.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reflash.setVisibility(View.GONE);
							login.setVisibility(View.VISIBLE);
							download2DImg(mthis,did, type, rlImg, login);
						}
					});
					} 
			}
		});
    }
    /**
     * Overload for a ready-made URL that caches under the coupon-list directory; it hides login
     * and applies whatever bitmap arrives on the UI thread, with no error view or retry.
     */
    public static void download2DImg(final BaseActivity mthis,final ImageView code,final String url,final View login){
		ImageSDDownloader mImageSDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/couponlist/images/");
		mImageSDownloader.downloadAsyncCallBack(url, code, null, 0, new IdownloadAsyncCallBack() {
			@Override
			public void getCallBackImage(final Bitmap bitmap, ImageView imageView) {
				mthis.runOnUiThread(new Runnable() {
					public void run() {
						login.setVisibility(View.GONE);
						code.setImageBitmap(bitmap);
						code.setVisibility(View.VISIBLE);
					}
				});
			} 
		});
    }
    /**
     * Offers a choice before showing a QR coupon: the positive button skips login and downloads
     * the code at once, the negative button opens UserLoginActivity with request code 100, so the
     * login result comes back to mthis under that code.
     */
    public static void useLoginDialog(final BaseActivity mthis,final String did,final int type,final RelativeLayout rlImg,final View login){
    	View dialogView = LayoutInflater.from(mthis).inflate(R.layout.dalog_login_use, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(mthis).setTitle("登录使用二维码优惠券") ;
    	builder.setPositiveButton("以后登录", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			rlImg.setVisibility(View.VISIBLE);
    			download2DImg(mthis ,did,type,rlImg,login);
    		}
    	}).create();
    	builder.setNegativeButton("登录使用", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
					Intent it = new Intent(mthis, UserLoginActivity.class);
					mthis.startActivityForResult(it, 100);
    		}
    	}).create();
    	// show() builds the dialog from the builder, so the custom view has to be set before it.
    	builder.setView(dialogView);
    	builder.show();
		// The texts are filled in after show(); this works because dialogView is the same inflated
		// view the dialog displays.
		TextView tv1=(TextView)dialogView.findViewById(R.id.dalog_tv1);
		tv1.setText("可领取1金币");    		
		TextView tv2=(TextView)dialogView.findViewById(R.id.dalog_tv2);    		
		tv2.setText("金币可兑换等值礼品哦~");
    }
    /**
     * Writes the gold total each time, but the silver and bronze rows are only made visible when
     * their counts are positive; a count that drops to zero leaves that row's earlier text and
     * visibility as they were.
     */
    public static void goldUpdate(Activity mthis){
    	TextView goldView=(TextView)mthis.findViewById(R.id.my_purse_top_tv1);
    	TextView silverView=(TextView)mthis.findViewById(R.id.my_purse_top_tv2);
    	TextView bronzeView=(TextView)mthis.findViewById(R.id.my_purse_top_tv3);
    	// Example: with TOTAL_GOLD at 12 the row reads the prefix, then 12, then the gold unit.
    	String goldText="我有：" + TOTAL_GOLD + "金币";
    	goldView.setText(goldText);
    	if(SILVERCOUNT > 0){
    		String silverText="我有：" + SILVERCOUNT + "银币";
    		silverView.setText(silverText);
    		silverView.setVisibility(View.VISIBLE);
    	}
    	if(BRONZECOUNT > 0){
    		String bronzeText="我有：" + BRONZECOUNT + "铜币";
    		bronzeView.setText(bronzeText);
    		bronzeView.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * Fills the wallet header from the counters and wires one action by type: 1 shows the top
     * button opening MyExchangeListActivity for result 100, 2 shows a text link opening
     * MyExchangeExplainActivity with webUrl, 3 shows the top button as a close. Any other type
     * only refreshes the counts.
     */
    public static void setWalletTop(final Activity mthis,int type,final String url){
    	// TOTAL_GOLD is read now, so the case 2 link keeps the count from setup time even if the
    	// counters change later; a url of .../explain with 30 gold gives .../explain?count=30.
    	final String webUrl=url+"?count="+TOTAL_GOLD;
    	goldUpdate(mthis);
       	switch (type) {
           	case 1:
       			Button but=(Button)mthis.findViewById(R.id.my_purse_top_but);
       			but.setVisibility(View.VISIBLE);
           		but.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					v.startAnimation(DDService.butAnimation(mthis));
    	 				Intent it=new Intent(mthis,MyExchangeListActivity.class);
    					mthis.startActivityForResult(it,100);
    				}
    			});
           		break;
           	case 2:
           		TextView textView=(TextView)mthis.findViewById(R.id.my_purse_top_tv);
           		textView.setVisibility(View.VISIBLE);
           		textView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent it=new Intent(mthis,MyExchangeExplainActivity.class);
       	 				it.putExtra("url", webUrl);
    					mthis.startActivity(it);
    				}
    			});
           		break;
           	case 3:
           		Button but1=(Button)mthis.findViewById(R.id.my_purse_top_but);
           		but1.setVisibility(View.VISIBLE);
           		but1.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    						mthis.finish();
    				}
    			});
           		break;
    		} 
    }
    /**
     * A null url falls back to the my_exchange_explain resource with the current gold count
     * appended as count; a given url is used unchanged.
     */
    public static void startExchangeExplain(final Activity mthis,String url){
    	String webUrl;
    	if(url==null){
    	webUrl=mthis.getResources().getString(R.string.my_exchange_explain)+"?count="+TOTAL_GOLD;
    	}else{
    	webUrl=url;	
    	}
		Intent it=new Intent(mthis,MyExchangeExplainActivity.class);
		it.putExtra("url", webUrl);
		mthis.startActivity(it);
    }
    /**
     * Activity whose wallet header is redrawn after a successful exchange; kept in a static field
     * so the callback in exchangeSubmit can reach it, and replaced on each call.
     */
    static Activity activityc;
    @SuppressWarnings("unchecked")
	public static void exchangeSubmit(final PageingListViewActivity mthis,final String giftid,final int gold,Activity activity){
    	String url=DDService.getServiceUrl(mthis,R.string.my_exchange_submit)+"?giftid="+giftid+"&userid="+DDService.getUserId(mthis);
    	activityc=activity;
		DdUtil.userCommonAsyncTask(url, false,new DdUtil().new CommonAsyCallBack() {
			@Override
			public void OnGetJson(CommonBeanResult response,String string) {
				String result=str(response.getInfoMap().get("result"));
			    // The counters are re-fetched on every reply, whatever the result.
			    getMessageNumber(mthis, null);
				if(result!=null){
					if("-1".equals(result)){
						String reason=response.getInfoMap().get("reason").toString();
						exchangeFail(mthis,reason);
					}else if("1".equals(result)){
						// Example: TOTAL_GOLD 50 and gold 20 leave 30, and listUpdate then marks
						// every gift slot costing more than 30 as not obtainable.
						TOTAL_GOLD=TOTAL_GOLD-gold;
						mthis.runOnUiThread(new Runnable() {
							public void run() {
								listUpdate(mthis.list);
								mthis.adapter.notifyDataSetChanged();
							    goldUpdate(activityc);
								exchangeSuccess(mthis);
							}
						});
					}
				}
			}
		},mthis );
    }
    
    /**
     * Confirmation dialog showing the gold cost; only the positive button calls exchangeSubmit,
     * the negative one just dismisses.
     */
    public static void exchangeTip(final PageingListViewActivity mthis,final String giftid,final int gold,final Activity activity){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
    	builder.setTitle("兑换");
    	builder.setMessage("兑换该商品会扣除您"+gold+"个金币！");
        //设置positivebutton  
        builder.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				exchangeSubmit(mthis,giftid,gold,activity);
			}
		});
        //设置negativebutton  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
        //显示alertdialog
        builder.show();
    }
    /**
     * Informational dialog with a single dismiss button, shown after a successful exchange.
     */
    public static void exchangeSuccess(Context mthis){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
    	builder.setTitle("兑换成功！");
    	builder.setMessage("您可以在”我的消息“内查看领取通知！");
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
        //显示alertdialog
        builder.show();
    }
    /**
     * Failure dialog that puts an apology before the reason text passed in, which exchangeSubmit
     * takes from the server reply.
     */
    public static void exchangeFail(Context mthis,String msg){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
    	builder.setTitle("兑换失败！");
    	builder.setMessage("对不起，"+msg);
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
        //显示alertdialog
        builder.show();
    }
    /**
     * Opens the dialog at once with the layout's default texts, then fetches the gift details and
     * fills title, memo and image when the reply holds giftInfo; tapping dalog_login_rl1 cancels
     * the dialog.
     */
    public static void exchangeDetail(final BaseActivity mthis,final String giftid){
    	View dialogView = LayoutInflater.from(mthis).inflate(R.layout.dalog_exchange_detail, null);
    	final android.app.AlertDialog builder=new AlertDialog.Builder(mthis).create();
    	builder.setView(dialogView);
    	builder.show();
    	((RelativeLayout)dialogView.findViewById(R.id.dalog_login_rl1))
    	.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
    	final TextView dalogTitle=(TextView)dialogView.findViewById(R.id.dalog_tv1);
    	final TextView dalogText2=(TextView)dialogView.findViewById(R.id.dalog_tv2);
    	final ImageView img=(ImageView)dialogView.findViewById(R.id.dalog_img);
    	String url=getServiceUrl(mthis, R.string.my_exchange_detail)+"?giftid="+giftid;
		DdUtil.userCommonAsyncTask(url, false,new DdUtil().new CommonAsyCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void OnGetJson(CommonBeanResult response,String string) {
				// Fields missing from giftInfo keep the layout text; the image is fetched only for
				// URLs longer than three characters, so an empty or very short value is ignored.
				if(response.getInfoMap().get("giftInfo")!=null){
				HashMap tmpMap=(HashMap) response.getInfoMap().get("giftInfo");
				String title=str(tmpMap.get("giftname"));
				String content=str(tmpMap.get("giftmemo"));
				String imgUrl=str(tmpMap.get("giftimage"));
				if(title!=null){
					dalogTitle.setText(title);
				}
				if(content!=null){
					dalogText2.setText(content);
				}
				if(imgUrl!=null&&imgUrl.length()>3){
					setImageDownload(mthis,imgUrl, img);
				}
				}
			}
		},mthis );
    }
    @SuppressWarnings("unchecked")
	public static void checkAppUpdate(final Activity mthis){

		String url =mthis.getResources().getString(R.string.getdata)+"?curversion="+SettingManager.version
				+"&mapid="+SettingManager.getCityId(mthis)+"&apptype=android&appversion="+DdUtil.getAppversion();
		DdUtil.userCommonAsyncTask(url, true,new DdUtil().new CommonAsyCallBack() {
			@Override
			public void OnGetJson(CommonBeanResult response,String json) {
				if(response.getResultList()!=null){
					String rsapp = (String)response.getInfoMap().get("rsapp");
					if("1".equals(rsapp)){
						showAppUpdate(mthis, (Map)response.getInfoMap());
					}else{
						DdUtil.showTip(mthis, "已是最新版本，谢谢您的关注！");
					}
				}else{
					DdUtil.showTip(mthis, "网络错误");
				}
			}
		},mthis);
    }
    /**
     * Shows the update dialog at most once per rsapp_version: the version string itself is the
     * preferences key, set to true when the user accepts. Declining leaves the key unset, so the
     * prompt comes back next time, while an accepted version only yields the no-new-version tip.
     */
    public static void showAppUpdate(final Activity mthis,final Map infoMap){

    	final SharedPreferences preferences=DdUtil.getPreferences(mthis);
    	// rsapp_version, rsapp_tip and rsapp_link are all read with toString(), so the reply is
    	// expected to carry all three.
    	final String rsapp_version=infoMap.get("rsapp_version").toString();
    	boolean isAlreadyShow=preferences.getBoolean(rsapp_version,false);
    	if(!isAlreadyShow){
    		AlertDialog dialog = new AlertDialog.Builder(mthis).setTitle("新版本提示")
    				.setMessage(infoMap.get("rsapp_tip").toString()).setPositiveButton("免费升级",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								SharedPreferences.Editor editor=preferences.edit();
    								editor.putBoolean(rsapp_version, true);
    								editor.commit();
    								String downUrl=infoMap.get("rsapp_link").toString().trim();
    								String downPath=Environment.getExternalStorageDirectory().getPath() +
    								       								"/taldario/cache/coupon/ddcoupon.apk";
    								// Links containing .apk are handed to DownloadService with a
    								// fixed target path on external storage; any other link goes
    								// to Tools.openWeb.
    								if(downUrl.contains(".apk")){
    									Intent intent =new Intent(mthis,DownloadService.class);
    									intent.putExtra("url", downUrl);
    									intent.putExtra("path", downPath);
    									mthis.startService(intent);
    								}else{
    									Tools.openWeb(mthis, downUrl);
    								}
    							}
    						}).setNegativeButton("稍后再说",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int whichButton) {
    								dialog.dismiss();
    							}
    						}).create();
    		dialog.show();
    	}else{
    		DdUtil.showTip(mthis, "暂时没有最新版本");
    	}

    }
    
    /**
     * Asks for confirmation, then deletes the SD-card cache tree and the IMGPFILEPATH directory on
     * a background thread and reports completion on the UI thread.
     */
    public static void ClearBuff(final Activity mthis){
    	final ProgressBar progressBarO = new ProgressBar(mthis);
    	AlertDialog.Builder b =new AlertDialog.Builder(mthis).setTitle("提示：").setMessage("删除本地星河图片会导致所有图片会重新下载消耗流量,是否确定要删除?");
    	b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			progressBarO.setVisibility(View.VISIBLE);
    			new Thread(){
    				public void run() {
    					DdUtil.isdel = true;
    					DdUtil.getcount(mthis, "/sdcard/taldario/cache/");
    					// Errors from either delete are only printed, and the completion tip below
    					// is shown in every case.
    					try {
    						if (DdUtil.hasSdCard()) {
    							DdUtil.delAllFile(mthis,"/sdcard/taldario/cache/", progressBarO);
    						}
    						// This directory is cleared even when no SD card is present.
    						DdUtil.delAllFile(mthis,DdUtil.IMGPFILEPATH, progressBarO);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					mthis.runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							progressBarO.setProgress(100);
    							progressBarO.setVisibility(View.GONE);
    							DdUtil.showTip(mthis, "已删除本地图片缓存");
    						}
    					});
    				}}.start();
    		}
    	}).
    	setNegativeButton("取消", null).create();
    	b.show();
    }
    /**
     * Reports a coupon use on a background thread: userid is empty when logged out (unlike
     * getUserId's "0"), the device key comes from AndroidUtil, and x and y are longitude and
     * latitude of the last known location, or empty strings when none is known. The POST response
     * is not read.
     */
    public static void useCouponPost(final Activity mthis, final SharedPreferences sp, final String id){
    	new Thread() {
			@Override
			public void run() {
				UserInfo userInfo = UserManager.getInstance().getUser(mthis);
				String userid = "";
				if (null != userInfo) {
					userid = userInfo.getUserId();
				}
				String deviceid = AndroidUtil.getPrimaryKey(mthis, sp);
				LocationHandler handler = LocationHandler.instance(mthis);
				MyLocation ml = handler.getLastestLocation();
				String x = "";
				String y = "";
				if (null != ml) {
					x = "" + ml.getLongitude();
					y = "" + ml.getLatitude();
				}
				String coupondid = id;
				
				String url = mthis.getResources().getString(R.string.use_coupon_record) + 
						"?userid="+userid+"&deviceid="+deviceid+"&x="+x+"&y="+y+"&couponid="+coupondid;
				NetUtil.getSourceByPOST(url);
			}

		}.start();
    }
    @SuppressWarnings("unchecked")
	public static void updateMessageDetail(final BaseActivity mthis,final TextView title,final TextView content,String mid){
      	final ImageView giftpic = (ImageView)mthis.findViewById(R.id.award_img);
 		String url=DDService.getServiceUrl(mthis, R.string.my_message_detail)+"?userid="+DDService.getUserId(mthis)+"&mesid="+mid;
		DdUtil.userCommonAsyncTask(url, false,new DdUtil().new CommonAsyCallBack() {
			@Override
			public void OnGetJson(CommonBeanResult response,String string) {
				if(response.getInfoMap().get("giftInfo")!=null){
				HashMap tmpMap=(HashMap) response.getInfoMap().get("giftInfo");
				String memo=str(tmpMap.get("memo"));
				String name=str(tmpMap.get("name"));
				String imgUrl=str(tmpMap.get("giftpic"));
				if(name!=null){
					title.setText("恭喜您获得"+name);
				}
				if(memo!=null){
					content.setText(memo);
				}
				if(imgUrl!=null){
					setImageDownload2(mthis,imgUrl, giftpic);
				}
				}
			}
		},mthis );
    }
    @SuppressWarnings("unchecked")
	public static void updateMessageDetail(final BaseActivity mthis,String mid){
      	final ImageView giftpic = (ImageView)mthis.findViewById(R.id.award_img);
 		String url=DDService.getServiceUrl(mthis, R.string.my_message_detail)+"?userid="+DDService.getUserId(mthis)+"&mesid="+mid;
		DdUtil.userCommonAsyncTask(url, false,new DdUtil().new CommonAsyCallBack() {
			@Override
			public void OnGetJson(CommonBeanResult response,String string) {
				if(response.getInfoMap().get("giftInfo")!=null){
				HashMap tmpMap=(HashMap) response.getInfoMap().get("giftInfo");
				String imgUrl=str(tmpMap.get("giftpic"));
				String gotime=str(tmpMap.get("gotime"));
				if(imgUrl!=null){
					setImageDownload2(mthis,imgUrl, giftpic);
				}
				if(gotime!=null){ 
					TextView time = (TextView)mthis.findViewById(R.id.award_fail_time);
					time.setText(gotime);
				}
				}
			}
		},mthis );
    }

    /**
     * Fetches settings with NetUtil.getSourceByGET, which returns the body directly, so the
     * caller's thread waits for the network. Parsed settings go into SettingManager.settingAll and
     * are stored as settingAll; when the reply has citydata the same JSON is also stored as
     * settingAll_city and the handler's city map is reloaded.
     */
    public static void upDate(BaseActivity mthis,LocationHandler handler){
    	Log.v("url",mthis.getResources().getString(R.string.getdata)+"?curversion="+SettingManager.version+"&mapid="+SettingManager.getCityId(mthis)+"&apptype=android&appversion="+DdUtil.getAppversion());
    	String json="";
		try {
			// A failed request leaves json empty; whether that parses to null decides if the
			// stored settings are overwritten.
			json = NetUtil.getSourceByGET(mthis.getResources().getString(R.string.getdata)+"?curversion="+SettingManager.version+"&mapid="+SettingManager.getCityId(mthis)+"&apptype=android&appversion="+DdUtil.getAppversion());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	CommonBeanResult crr = DdUtil.parseToCommonBean(json);
    	SharedPreferences preferences = DdUtil.getPreferences(mthis);
    	if(crr!=null){
    		SettingManager.settingAll = crr;
    		SharedPreferences.Editor editor=preferences.edit();
    		editor.putString("settingAll", json);
    		editor.commit();
    		if(crr.getInfoMap().get("citydata")!=null){
    			SharedPreferences.Editor editor1=preferences.edit();
    			editor1.putString("settingAll_city", json);
    			editor1.commit();
    			handler.setCityMap(SettingManager.getCityMap(mthis));	
    		}
    	}
    }
    @SuppressWarnings("unchecked")
	public static void getMessageNumber(final Activity mthis,final IgetUser igetUser) {
    	SharedPreferences sp = DdUtil.getPreferences(mthis);
		String url =DDService.getServiceUrl(mthis,R.string.user_message_count)+"?userid="+DDService.getUserId(mthis)+"&apptype=a&deviceid="+AndroidUtil.getPrimaryKey(mthis, sp);
		DdUtil.userCommonAsyncTask(url, true,new DdUtil().new CommonAsyCallBack() {
			@Override
			public void OnGetJson(CommonBeanResult response,String josn) {
				if(response.getInfoMap().get("new_gold")!=null){
					NEW_GOLD=Integer.parseInt(response.getInfoMap().get("new_gold").toString());
				}
				if(response.getInfoMap().get("total_gold")!=null){
					DDService.TOTAL_GOLD=Integer.parseInt(response.getInfoMap().get("total_gold").toString());
				}
				if(response.getInfoMap().get("message_num")!=null){
					Preferences.MESSAGE_NUM=Integer.parseInt(response.getInfoMap().get("message_num").toString());
				}
				if(response.getInfoMap().get("wealth_num")!=null){
					DDService.WEALTH=Integer.parseInt(response.getInfoMap().get("wealth_num").toString());
				}
				if(response.getInfoMap().get("silverCount")!=null){
					DDService.SILVERCOUNT=Integer.parseInt(response.getInfoMap().get("silverCount").toString());
				}
				if(response.getInfoMap().get("bronzeCount")!=null){
					DDService.BRONZECOUNT=Integer.parseInt(response.getInfoMap().get("bronzeCount").toString());
				}
				if(response.getInfoMap().get("sys_message_num")!=null){
					DDService.SYS_MESSAGE_NUM=Integer.parseInt(response.getInfoMap().get("sys_message_num").toString());
				}
				if(response.getInfoMap().get("gift_notice_message_num")!=null){
					DDService.GIFT_NOTICE_MESSAGE_NUM=Integer.parseInt(response.getInfoMap().get("gift_notice_message_num").toString());
				}
				if(response.getInfoMap().get("gift_message_num")!=null){
					DDService.GIFT_MESSAGE_NUM=Integer.parseInt(response.getInfoMap().get("gift_message_num").toString());
				}
				// When both the system and gift counts are present, MESSAGE_NUM becomes their sum
				// and replaces message_num; e.g. 3 and 2 give 5 whatever message_num said.
				if(response.getInfoMap().get("sys_message_num")!=null&&response.getInfoMap().get("gift_message_num")!=null){
				Preferences.MESSAGE_NUM=Integer.parseInt(response.getInfoMap().get("sys_message_num").toString())
						+Integer.parseInt(response.getInfoMap().get("gift_message_num").toString());
				}
				if(igetUser!=null){
					mthis.runOnUiThread(new Runnable() {
						public void run() {
							igetUser.IgetMessage();
						}
					});
				}
			}
		},mthis);
    }

    /**
     * Null-preserving toString, so missing map entries stay null for the callers' null checks.
     */
    private static String str(Object o){
    	return o==null?null:o.toString();
    }
    /**
     * Marks each gift slot 1 to 3 whose cost exceeds TOTAL_GOLD with couldgot set to "n". A slot
     * is never set back, so one flagged earlier stays "n" even if gold later rises.
     */
    public static void listUpdate(List<HashMap> list){
		for(int i=0;i<list.size();i++){
			HashMap hashMap=list.get(i);
			if(hashMap.get("costgold1")!=null){
			int costgold1=Integer.parseInt(hashMap.get("costgold1").toString());
			// Example: costgold1 25 with TOTAL_GOLD 20 sets couldgot1 to "n"; 20 against 20 leaves
			// it unchanged.
			if(costgold1>TOTAL_GOLD){
			hashMap.put("couldgot1", "n");
			}
			}
			if(hashMap.get("costgold2")!=null){
			int costgold2=Integer.parseInt(hashMap.get("costgold2").toString());
			if(costgold2>TOTAL_GOLD){
			hashMap.put("couldgot2", "n");
			}
			}
			if(hashMap.get("costgold3")!=null){
			int costgold3=Integer.parseInt(hashMap.get("costgold3").toString());
			if(costgold3>TOTAL_GOLD){
			hashMap.put("couldgot3", "n");
			}
			}
		}
    }
}
