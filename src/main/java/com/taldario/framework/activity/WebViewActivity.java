/*
 * Hosts an in-app browser that configures a WebView from intent extras and loads either a URL
 * built by WebJs or a bundled asset page when no URL is given. Callback URLs with the sinasuccess
 * or tencentsuccess prefixes pass token, secret and verifier to the GetAccessToken task, which
 * saves the Sina token in shared preferences and closes the screen once the user confirms a
 * dialog. When the type extra is "buy", buy() sets up the bottom bar from coupon_flag. The voucher
 * path runs daijin(), then login checks, then cashToPay(); the verification path runs
 * createTowCode(), which downloads a QR image, and randNum(), which fills in its code text. The
 * shared tjmap tracking map is forwarded to the coupon, ordering and payment screens.
 */
package com.taldario.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.ApplyForRefundAct;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.OrderDetailAct;
import com.taldario.android.privilege.activity.PayOffActivity;
import com.taldario.android.privilege.activity.PointMenuActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.activity.more.UserRegisterActivity;
import com.taldario.android.privilege.entity.Token;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.android.util.OAuth;
import com.taldario.android.util.UserManager;
import com.taldario.android.util.WebJs;
import com.taldario.android.widget.QuickActionGrid;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.weibo.ShareToWeiboUtil;

import java.util.HashMap;

/** 
 * 
 * 类说明：Web浏览器类
*/
public class WebViewActivity extends BaseActivity {
	
    Button but1;
    WebView webView;
    EditText et1;
    private ProgressBar progressBar;
    /**
     * Declared as Object, but buy() stores a boxed float in it; setCustom_text() renders it by
     * string concatenation, so 12.5 shows as "12.5元  ".
     */
    private Object preferential_total;
    /**
     * Original price, shown struck through by setCustom_text() next to preferential_total.
     */
    private float quondam_total;
    View mView;
    /**
     * Slide-down animation, created only when a URL was supplied; when it ends it hides
     * show_coin_layout, and createTowCode() plays it when that layout is tapped.
     */
    Animation disclaimer_down;
    /**
     * Read from the frommessage extra (default false) and only passed on to WebJs.
     */
    boolean frommessage;
    /**
     * Defaults to true when the isneedparm extra is absent; passed to WebJs along with the URL.
     */
    private boolean isneedparm;
    /**
     * When false, the progress bar is hidden from the start instead of being hidden on reaching
     * 100.
     */
    private boolean isneedpg;

    /**
     * Still null when the JavaScript interface is registered in onCreate; it is set later from the
     * url extra, or from the data URI's url parameter.
     */
    private String baseurl;
	private QuickActionGrid mGrid;
	/**
	 * Replaced in onCreate by the tjmap extra when present. Entries added later (fromweb,
	 * detailbuy) stay in the map and travel with every later bundle built from it.
	 */
	private HashMap<String, String> tjmap = new HashMap<String, String>();
	private boolean needShare=false;
    String url;
	private String content="";
	Intent urlintent;
	/**
	 * When null or empty at share time, the share handler substitutes the page title.
	 */
	private String shareContent;
	/**
	 * Default title, also used when the tit extra is missing; onCreate shortens it for the header.
	 */
	String tit="丁丁优惠";

    /**
     * Every step runs inside one try block, so any exception here is only printed and the activity
     * stays in whatever partial state it reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
    		// Clears a static path held by DetailAct before this screen builds anything.
    		DetailAct.smallImagePath = null;
	        super.onCreate(savedInstanceState);

			// With no network the activity finishes at once and none of the setup below runs.
			if (!DdUtil.CheckNetwork(mthis,true)) {
				this.finish();
			}else {
		        mthis.setContentView(R.layout.webview);
		    	urlintent = getIntent();
		    	// An absent extra gives null, which is replaced by an empty map so later put calls
		    	// always have a target.
		    	tjmap=(HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		    	if(tjmap==null){
		    		tjmap = new HashMap<String,String>();
		    	}
		    			    	
		        // These extras fall back to defaults when missing: isneedparm and isneedpg to
		        // true, needShare and frommessage to false.
		        isneedparm=urlintent.getBooleanExtra("isneedparm",true);
		        isneedpg=urlintent.getBooleanExtra("isneedpg",true);
		        needShare=urlintent.getBooleanExtra("needShare",false);
		        shareContent=urlintent.getStringExtra("shareContent");
		        frommessage = urlintent.getBooleanExtra("frommessage", false);
		        content = urlintent.getStringExtra("activitycontent");//活动正文
		        if(getIntent().getBooleanExtra("hidetit", false)){
		        	findViewById(R.id.head_bar).setVisibility(View.GONE);
		        }else{
		        	// The header keeps at most seven characters: a ten-character title shows its
		        	// first seven followed by "...".
		        	tit=getIntent().getStringExtra("tit")==null?"丁丁优惠":getIntent().getStringExtra("tit");
		        	DDService.setTitle(mthis, tit.length()>7 ? tit.substring(0, 7)+"...":tit, null, null);
		        }
		    	progressBar = (ProgressBar) findViewById(R.id.pb);
		    	if(!isneedpg){
		    		progressBar.setVisibility(View.GONE);
		    	}
		        //返回按钮
		        aq.id(R.id.img_back).clicked(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View arg0)
					{
						mthis.finish();
					}
				});

	            // Zoom controls, JavaScript and DOM storage are enabled, and a WebJs bridge is
	            // exposed to page scripts under the name javatojs.
	            webView = (WebView) mthis.findViewById(R.id.WebView);
	            WebSettings webSettings = webView.getSettings();
	            webSettings.setBuiltInZoomControls(true);//会在webview上加上缩放按钮
	            webSettings.setJavaScriptEnabled(true);// 支持JavaScript
	    		webSettings.setDomStorageEnabled(true);
	            webView.addJavascriptInterface(
	            		WebJs.getInstance(mthis, baseurl, webView,tjmap,frommessage,isneedparm), 
	            		"javatojs");
	            webView.setWebViewClient(new WebViewClient(){
	                @Override
	                public void onPageFinished(WebView view, String url) {
	                	super.onPageFinished(view, url);

	                    // When the launching url extra equals the Renren URL, the first finished
	                    // page starts the Renren login from here and closes this screen.
	                    if(ShareToWeiboUtil.RenrenUrl.equals(urlintent.getStringExtra("url"))){
	                    	ShareToWeiboUtil.getRMCforRenren(mthis).initFromLauncher(mthis);
	        				ShareToWeiboUtil.getRMCforRenren(mthis).login(mthis);
	        				mthis.finish();
	                    }
	                	int Contenth=webView.getContentHeight();
	                }
	                @Override
	                public void onLoadResource(WebView view, String url) {
	        			// A resource request to a URL starting with the tencentsuccess prefix
	        			// starts token retrieval and moves the history back two entries, off the
	        			// callback page.
	        			if(url.indexOf("http://tencentsuccess")==0){
	        				String token = urlintent.getExtras().getString("Token");
	        				String Secert = urlintent.getExtras().getString("TokenSecret");
	        				
	        				Uri connect_uri = Uri.parse(url);
	        				String oauth_verifier = connect_uri.getQueryParameter("oauth_verifier");
	        				GetAccessToken task = new GetAccessToken(url);
	        				task.execute(token,Secert,oauth_verifier,"tencentsuccess");   
	        				view.goBackOrForward(-2);
	        			}
	                }

	                @Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        			// This always returns true, so the WebView never navigates by itself.
	        			// Plain links are loaded through view.loadUrl in the else branch, and the
	        			// prefixed callbacks start GetAccessToken with the tag as the fourth
	        			// argument.
	        			if(url.indexOf("http://sinasuccess")==0){
	        				try {
	        					String token = urlintent.getExtras().getString("Token");
		        				String Secert = urlintent.getExtras().getString("TokenSecret");
		        				
		        				Uri connect_uri = Uri.parse(url);
		        				String oauth_verifier = connect_uri.getQueryParameter("oauth_verifier");
		        				GetAccessToken task = new GetAccessToken (url);
		        				task.execute(token,Secert,oauth_verifier,"sinasuccess");   
	        				} catch (Exception e) {
		                        new AlertDialog.Builder(mthis).setMessage("网络错误")
		                        .setPositiveButton("确定",null).create().show();
	        				}
	        				
	        			}else if (url.indexOf("http://tencentsuccess")==0) {
	        				try {
	        					String token = urlintent.getExtras().getString("Token");
		        				String Secert = urlintent.getExtras().getString("TokenSecret");
		        				
		        				Uri connect_uri = Uri.parse(url);
		        				String oauth_verifier = connect_uri.getQueryParameter("oauth_verifier");
		        				GetAccessToken task = new GetAccessToken(url);
		        				task.execute(token,Secert,oauth_verifier,"tencentsuccess");   
	        				} catch (Exception e) {
		                        new AlertDialog.Builder(mthis).setMessage("网络错误")
		                        .setPositiveButton("确定",null).create().show();
	        				}
		        			
		        		}else if(url.indexOf("ddmapddcoupon")>=0){
	                		Intent intent = new Intent();
	                        intent.setAction(Intent.ACTION_VIEW);    
	                        Uri content_url = Uri.parse(url);   
	                        intent.setData(content_url);
	            			// This changes the shared tjmap, so fromweb=1 is also carried by every
	            			// bundle built from it later.
	            			tjmap.put("fromweb", "1");
	            			intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
	                        WebViewActivity.this.startActivityForResult(intent, 100);
	                	}else{
	                		view.loadUrl(url);
	                	}
		        		return true;
	                }
	                @Override
	                public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
	        			// Covers a failed load of the tencentsuccess callback URL with the same
	        			// token step and two-entry history jump as onLoadResource.
	        			if(failingUrl.indexOf("http://tencentsuccess")==0){
	        				String token = urlintent.getExtras().getString("Token");
	        				String Secert = urlintent.getExtras().getString("TokenSecret");
	        				
	        				Uri connect_uri = Uri.parse(failingUrl);
	        				String oauth_verifier = connect_uri.getQueryParameter("oauth_verifier");
	        				GetAccessToken task = new GetAccessToken(failingUrl);
	        				task.execute(token,Secert,oauth_verifier, "tencentsuccess");   
	        				view.goBackOrForward(-2);
	        			}
	                }
	                @Override
	                public void onReceivedSslError(WebView view,
	                        SslErrorHandler handler, SslError error) { 
	        			System.out.println("SSL ERROR");
	                    // Any certificate error cancels the load instead of proceeding.
	                    handler.cancel();
	                }
	            });
	             
	            webView.setWebChromeClient(new WebChromeClient(){
	                @Override
	                public void onProgressChanged(WebView view, int progress) {
	        			// Once progress reaches 100 the bar is hidden and is never made visible
	        			// again, even for later pages.
	        			progressBar.setProgress(progress);
	        			progressBar.postInvalidate();
	        			if(progress == 100){
	        				progressBar.setVisibility(View.GONE);
	        				
	        			}
	                }
	            });
	            webView.setDownloadListener(new DownloadListener() {  
					
	                @Override  
	                public void onDownloadStart(String url, String userAgent,  
	                        String contentDisposition, String mimetype,  
	                        long contentLength) { 
	                	try{

		                    // Downloads are handed to an external ACTION_VIEW handler; if none can
		                    // start, a tip is shown and this screen closes.
		                    Uri uri = Uri.parse(url);  
		                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		                    startActivity(intent);  
	                	} catch (Exception e) {  
	                        e.printStackTrace();  
	                        DdUtil.showTip(mthis, "对不起，未找到可用的浏览器");  
	                        finish();  
	                    }  
	                }  
	            }); 

				baseurl=urlintent.getStringExtra("url");
				// With no url extra the bar is hidden at once, since a local page is loaded or the
				// data URI is used instead.
				if(baseurl==null){
					progressBar.setVisibility(View.GONE);
				}
				// Takes the URL from the url query parameter of the intent data, and in that case
				// also removes the javatojs bridge from this WebView.
				if(baseurl==null&&urlintent.getData()!=null&&urlintent.getData().getQueryParameter("url")!=null){
					baseurl=urlintent.getData().getQueryParameter("url");
					webView.removeJavascriptInterface("javatojs");
				}
				// With no URL from either source, the bundled test.htm asset is shown and none of
				// the share or animation setup below runs.
				if(baseurl == null)
					webView.loadUrl("file:///android_asset/test.htm");
				else
	            {
					// Share mode shows the share button and adds 48dp of right padding to the
					// header title so it does not run under the button.
					if(needShare){
						aq.id(R.id.img_leftline).gone();						
						aq.id(R.id.activity_share).visible();						
		            	aq.id(R.id.activity_share).clicked(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Shares the URL parameter of baseurl, not the page currently
								// shown, with shareContent or the title as the text.
								String actUrl=DdUtil.getUrlParmValue(baseurl, "URL");
								if(shareContent==null||shareContent.length()==0){
									shareContent=tit;
								}
								ShareToWeiboUtil.share(mthis, shareContent, "", DdUtil.isPhoneOrTablet(mthis), "",true,actUrl);
							}
						});
		                TextView g_head_top_tv= (TextView) mthis.findViewById (R.id.g_head_top_tv);
		                
		                DensityUtil dou = new DensityUtil(mthis);
		                g_head_top_tv.setPadding(0, 0, dou.dip2px(48f), 0);
					}else{
						aq.id(R.id.img_leftline_my).gone();						
						aq.id(R.id.activity_share).gone();
						// Passing null clears any click handler left on the hidden share button.
						aq.id(R.id.activity_share).clicked(null);
					}
					// WebJs is asked again, now that baseurl is set, and intiUrl() builds the URL
					// that is actually loaded.
					url = WebJs.getInstance(mthis, baseurl, webView,tjmap,frommessage, isneedparm).intiUrl();
	    			
					webView.loadUrl(url);
					disclaimer_down = AnimationUtils.loadAnimation(mthis,
							R.anim.sing_down);
					disclaimer_down.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									aq.id(R.id.show_coin_layout).gone();
								}
							});

	            }
				
				//抢购券入口
				String type = getIntent().getStringExtra("type");
				// Only a type extra of "buy" shows the purchase bar; buy() then needs the
				// coupon_flag extra.
				if(type!=null&&type.equals("buy")){
					aq.id(R.id.rel_a_2).visible();
					buy();
				}
				// With both disid and stype present, a coupon-detail request goes out with
				// tracking parameters added; the listener ignores success, error and progress.
				if(getIntent().getStringExtra("disid")!=null&&getIntent().getStringExtra("stype")!=null){
					String urltj= DDService.addTj(DdUtil.getUrl(mthis,R.string.view_coupon_detail)+"?disid="+getIntent().getStringExtra("disid")+"&type=2",tjmap);
					DdUtil.getBin(mthis, urltj,DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

					@Override
					public void onGetFinish(CommonProtoBufResult.rs bin, byte[] b) {
					
					}
					@Override
					public void onGetBinError(String xmlstr) {
						}
					@Override
						public void onGet(int percent) {
						}
					});
				}

	        }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }
    
	/**
	 * Broadcasts a refund-success action, shows a translucent confirmation dialog, and asks the
	 * refund and order-detail screens to finish before closing this one.
	 */
	public void refundSuccessCallback() {
		//广播退款成功
		Intent intent = new Intent();
		intent.setAction("ddcoupon_order_refund_filter");
		sendBroadcast(intent);
		
		View refund_view = LayoutInflater.from(mthis).inflate(R.layout.order_refund_success_layout, null, false);
		Dialog dialog = new Dialog(mthis, R.style.translucence_dialog);
		dialog.setContentView(refund_view);
		dialog.show();	
		
		ApplyForRefundAct.finishSelf();
		OrderDetailAct.finishSelf();
		
		mthis.finish();
	}

	public void intiData() {
		// Only writes a marker line to standard output.
		System.out.println("intiData................................");
	}
    
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back first moves through the WebView history; only when there is none left does the
		// default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * Fills both price rows, current price in plain text and original price struck through and
	 * anti-aliased, from the two price fields.
	 */
	private void setCustom_text() {
		        aq.id(R.id.zhekou)
					 .text(preferential_total + "元  ");
				aq.id(R.id.zhekou_g)
					 .text(quondam_total + "元  ");
					aq.id(R.id.zhekou_g).getTextView()
					 .setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					aq.id(R.id.zhekou_g).getTextView().getPaint()
					 .setAntiAlias(true);
				aq.id(R.id.zhekou_2)
					 .text(preferential_total + "元  ");
				aq.id(R.id.zhekou_g2)
					 .text(quondam_total + "元  ");
					aq.id(R.id.zhekou_g2).getTextView()
					 .setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					aq.id(R.id.zhekou_g2).getTextView().getPaint()
					 .setAntiAlias(true);
	}
	
	/**
	 * 功能描述：购买
	 */
	void buy(){
		// No null check is made: the flag is compared with equals, so this assumes the coupon_flag
		// extra is present.
		String coupon_flag=getIntent().getStringExtra("coupon_flag");
		if(coupon_flag.equals("1")){
			aq.id(R.id.buy).visible();
			aq.id(R.id.buy).text("购买");
			aq.id(R.id.buy_2).text("购买");
			aq.id(R.id.common_logo).gone();
			aq.id(R.id.diandan_rel).visible();
			// Flag 1 reads both prices as float extras, each 0 when absent, before filling the
			// labels.
			quondam_total=getIntent().getFloatExtra("quondam_total", 0);
			preferential_total=getIntent().getFloatExtra("preferential_total", 0);
			setCustom_text();
		}else if(coupon_flag.equals("2")){
			aq.id(R.id.buy).visible();
			aq.id(R.id.buy).text("购买");
			aq.id(R.id.buy_2).text("购买");
			aq.id(R.id.common_logo).gone();
			aq.id(R.id.diandan_rel).visible();
			setCustom_text();

			aq.id(R.id.jiage_num2_2).getTextView().getPaint()
					.setStrikeThruText(true);
			
			// Flag 2 reads prices as strings, with a missing value treated as "0.0": "39.9" parses
			// to 39.9f, and setCustom_text() then shows "39.9元  ". A non-numeric string throws
			// into onCreate's catch.
			quondam_total=Float.parseFloat(DdUtil.getStrNotNull(getIntent().getStringExtra("voucher_original_price"), "0.0"));
			preferential_total=Float.parseFloat(DdUtil.getStrNotNull(getIntent().getStringExtra("voucher_current_price"), "0.0"));
			setCustom_text();
			
	       
			// Only buy_2 gets the voucher purchase flow here; buy keeps no handler from this
			// branch.
			aq.id(R.id.buy_2).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					daijin();
				}
			});
			
		}else if(coupon_flag.equals("3")){
			// Flag 3 is code verification: the label depends on dis_isgold, and createTowCode()
			// binds both buttons to show a QR code of type 1.
			if(getIntent().getStringExtra("dis_isgold").equals("1")){
				aq.id(R.id.buy).text("验证得金币");
				aq.id(R.id.buy_2).text("验证得金币");
			}else{
				aq.id(R.id.buy).text("验证");
				aq.id(R.id.buy_2).text("验证");	
			}
			aq.id(R.id.buy).visible();
			aq.id(R.id.common_logo).gone();
			aq.id(R.id.diandan_rel).visible();
			createTowCode(1,getIntent().getStringExtra("order_coupon_id"));
		}else if(coupon_flag.equals("4")){
			// Flag 4 is ordering: both buttons say order, the discount labels show dis_picseal,
			// and buy_2 opens the menu screen with the cid extra passed as disid.
			aq.id(R.id.buy).text("点单");
			aq.id(R.id.buy_2).text("点单");
			aq.id(R.id.buy).visible();
			aq.id(R.id.common_logo).gone();
			aq.id(R.id.zhekou).visible();
			aq.id(R.id.zhekou).text(getIntent().getStringExtra("dis_picseal"));
			aq.id(R.id.zhekou_2).visible();
			aq.id(R.id.zhekou_2).text(getIntent().getStringExtra("dis_picseal"));
			aq.id(R.id.diandan_rel).visible();
			aq.id(R.id.buy_2).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		               Intent it=new Intent(mthis,PointMenuActivity.class);
		               it.putExtra("disid", getIntent().getStringExtra("cid"));
		               it.putExtra("coupon_name", getIntent().getStringExtra("title"));
		               it.putExtra("gold_limit", getIntent().getStringExtra("max_used_gold"));
		   			   it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		               startActivity(it);
				}
			});
		}else{
		 // Any other flag hides the whole purchase bar.
		 aq.id(R.id.rel_a_2).gone();
		}
		
		//判断是否限制卖光
	     	if (getIntent().getStringExtra("dis_limit_type") != null
					&& getIntent().getStringExtra("dis_limit_type").equals("2")) {
				
				// With limit type 2, a remainder of "0" or less greys buy_2, labels it as sold out
				// for today, and swaps its handler for one that does nothing. A non-numeric
				// remainder throws into onCreate's catch.
				Integer d = Integer.parseInt(getIntent().getStringExtra("dis_limit_remainder"));
				if(d<=0){
					Button  buy_2=aq.id(R.id.buy_2).getButton();
					buy_2.setBackgroundResource(R.drawable.button_g);
					aq.id(R.id.buy_2).text("今日售完");
					
					aq.id(R.id.buy_2).clicked(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}
			}
	     	
	     	//点单限制卖光
	     	if (getIntent().getStringExtra("dis_limit_type") != null
					&& getIntent().getStringExtra("dis_limit_type").equals("1")) {
				
				// Limit type 1 runs the same check with a plain sold-out label; both checks run
				// after the flag branches, so they override any buy_2 handler set above.
				Integer d = Integer.parseInt(getIntent().getStringExtra("dis_limit_remainder"));
				if(d<=0){
					Button  buy_2=aq.id(R.id.buy_2).getButton();
					buy_2.setBackgroundResource(R.drawable.button_g);
					aq.id(R.id.buy_2).text("售完");
					
					aq.id(R.id.buy_2).clicked(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}
			}

	}
	
	//代金券购买
	void daijin(){
		// Work starts only in the login callback. An account whose dynamic id is "0" is sent to
		// registration with request code 1011.
		if (DdUtil.userLogin(mthis, true, new ILoginCallBack() {
			public void OnLogin() {
				if (DdUtil.getDynamicid(mthis).equals("0")) {
					DdUtil.showDialog(
							mthis,
							"您为微博账户，需要完善丁丁账户信息才能进行购买,确定要完善丁丁账户信息吗？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent it = new Intent(mthis, UserRegisterActivity.class);
									it.putExtra("come_from", "userCenter");
									it.putExtra("coupon_type_t", 2);
									WebViewActivity.this.startActivityForResult(it,
											1011);
								}
							});
				} else {
					// When canBuy fails, a dialog offers a switch to a full account login, and the
					// static DdUtil.iLoginCallBack is set so that cashToPay() runs after that
					// login.
					if (!DdUtil.canBuy(mthis)) {
					// 显示邦定信息
						DialogInterface.OnClickListener toLoginListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//跳转到用户登陆页面
							toLogin();
							}
						};
						DdUtil.systemDialog(mthis, "您为第三方账号，需要使用丁丁账户登录才能进行购买",
							toLoginListener);
						DdUtil.iLoginCallBack = new ILoginCallBack() {
							public void OnLogin() {
								cashToPay();
							}
						};
					} else {
						cashToPay();
					}
				}
			}
		})) {
		}
	}

	/**
	 * 调转到登录页面，尝试登陆
	 */
	public void toLogin() {
		// Opens the login screen with third-party options hidden and the stored phone filled in,
		// then logs out the current user and finishes this screen.
		Intent it = new Intent(mthis, UserLoginActivity.class);
		it.putExtra("hideThirdLoginExtra", true);	//隐藏第三方登陆信息
		it.putExtra("current_phone", DdUtil.readPreferences(mthis, "userphone"));
		it.putExtra("isshow", true);
		mthis.startActivity(it);
		UserManager.getInstance().userQuit(mthis);
		if(mthis instanceof Activity){
			mthis.finish();
		}
		
	}
	
	public void cashToPay() {
		// Marks tjmap with detailbuy=1 and forwards the coupon's title, contents, gold limits and
		// both prices (as float extras) to payment with coupon_type 2.
		Intent it = new Intent(mthis, PayOffActivity.class);
		tjmap.put("detailbuy", "1");
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		it.putExtra("coupon_name", getIntent().getStringExtra("title"));
		it.putExtra("coupon_info", getIntent().getStringExtra("contents"));
		it.putExtra("quondam_total", getIntent().getFloatExtra("quondam_total", 0));
		it.putExtra("max_used_gold", getIntent().getStringExtra("max_used_gold"));
		it.putExtra("preferential_total", getIntent().getFloatExtra("preferential_total", 0));
		it.putExtra("coupon_type", 2);
		it.putExtra("gold_rate", getIntent().getStringExtra("gold_rate"));
		it.putExtra("cid", getIntent().getStringExtra("cid"));
		 startActivity(it);
	}

	//生成二维码
	void createTowCode(final int type,final String order_coupon_id){
		// Tapping the open QR panel plays the slide-down animation; its end listener set in
		// onCreate then hides the panel.
		aq.id(R.id.show_coin_layout).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aq.id(R.id.show_coin_layout).animate(disclaimer_down);
				
			}
		});
		if(DdUtil.isUserLogin(mthis)){
			
		}else{
			
		}
		
		// One listener serves both buy buttons. It slides the QR panel up, downloads the QR image,
		// and fetches the code text through randNum().
		View.OnClickListener buyListener = new View.OnClickListener() {
			private TextView ewm_code_text;
			private ImageView ewm;
			@Override
			public void onClick(View v) {
					aq.id(R.id.show_coin_layout).visible();
					aq.id(R.id.show_coin_layout)
							.animate(R.anim.sing_up);
					
					// A null order id becomes empty, so the query ends "&order_coupon_id=" instead
					// of "null".
					String order_coupon_id2 = order_coupon_id;
					if (order_coupon_id2 == null) {
						order_coupon_id2 = "";
					}
					
					// For coupon c, type 1 and no order id, the query reads
					// couponid=c&codetype=1&order_coupon_id= followed by userid and deviceid.
					String urlcode=DdUtil.getUrl(mthis,R.string.use_2dcode_coupon_bin)+"?couponid="+getIntent().getStringExtra("cid")
								+"&codetype="+type+"&order_coupon_id="+order_coupon_id2;
					
					urlcode+="&userid="+DdUtil.getUserId(mthis)+"&deviceid="+AndroidUtil.getPrimaryKey(mthis);
					ewm = (ImageView) findViewById(R.id.ewm);
					DDService.download2DImg(mthis,ewm, urlcode,findViewById(R.id.tow_code_loading), true);
					            randNum(order_coupon_id,type+"",getIntent().getStringExtra("cid"));
								ewm_code_text=(TextView) findViewById(R.id.ewm_code_text);
								// A logged-out user sees a login prompt; after login the panel
								// opens again and the image and code are fetched again.
								if(!DdUtil.isUserLogin(mthis)){
									aq.id(R.id.login_yanzheng).getTextView().setVisibility(View.VISIBLE);																			
									aq.id(R.id.login_yanzheng_rel).visible();
									aq.id(R.id.login_yanzheng_rel).clicked(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {

										DdUtil.userLogin(mthis, false,
												new ILoginCallBack() {

													@Override
													public void OnLogin() {
														aq.id(R.id.login_yanzheng).gone();
														aq.id(R.id.show_coin_layout).visible();
														aq.id(R.id.show_coin_layout)
																.animate(R.anim.sing_up);
														
														String order_coupon_id2 = order_coupon_id;
														if (order_coupon_id2 == null) {
															order_coupon_id2 = "";
														}
														
														// Unlike the first request, deviceid comes before
														// userid here, and userid is added only if login
														// actually succeeded.
														String urlcode=DdUtil.getUrl(mthis,R.string.use_2dcode_coupon_bin)+"?couponid="+getIntent().getStringExtra("cid")
																	+"&codetype="+type+"&order_coupon_id="+order_coupon_id2
																	+"&deviceid="+AndroidUtil.getPrimaryKey(mthis);
														
														if(DdUtil.isUserLogin(mthis)){
															urlcode+="&userid="+DdUtil.getUserId(mthis);
														}
														DDService.download2DImg(mthis,ewm, urlcode,findViewById(R.id.tow_code_loading), true);
														randNum(order_coupon_id,type+"",getIntent().getStringExtra("cid"));
													}
												});
									}
								});
									
								}else{
									aq.id(R.id.login_yanzheng_rel).gone();
								}
			}
		};
		aq.id(R.id.buy).clicked(buyListener);
		aq.id(R.id.buy_2).clicked(buyListener);
	}
	
	//点单消费码和券码
	void randNum(String order_coupon_id ,String codetype,String couponid){
		// Same null-to-empty rule as the QR request, so both calls send matching order ids.
		if (order_coupon_id == null) {
			order_coupon_id = "";
		}
		DdUtil.getBin(mthis, DdUtil.getUrl(mthis,R.string.use_as_qrcode_info)+"?userid="+DdUtil.getUserId(mthis)
				  +"&couponid="+couponid
				  +"&codetype="+codetype
				  +"&order_coupon_id="+order_coupon_id+"&deviceid="+AndroidUtil.getPrimaryKey(mthis),DdUtil.LoadingType.NOLOADING,new OnGetBinListener() {
				  private TextView ewm_code_text;
				  private String flower_num;
				  private String flow_image;
				  @Override
				  public void onGetFinish(CommonProtoBufResult.rs bin,
				  byte[] b) {
				  // Shows the randomcode from the response map. has_act "1" picks flower_ico and
				  // "2" picks golden_flower_ico; any other value leaves the icon unset.
				  ewm_code_text=(TextView) findViewById(R.id.ewm_code_text);
				  String randomcode=
				  bin.getInfoMap().get("randomcode");
				  ewm_code_text.setText(randomcode);
				  // Compared with equals on the extra, so this assumes has_act is present.
				  if(getIntent().getStringExtra("has_act").equals("1")){
					 flow_image=DdUtil.getStrNotNull(bin.getInfoMap().get("flower_ico"));
				  }
				  if(getIntent().getStringExtra("has_act").equals("2")){
						 flow_image=DdUtil.getStrNotNull(bin.getInfoMap().get("golden_flower_ico"));
				  }
				  flower_num=bin.getInfoMap().get("flower_num");

				  //添加vip标示
				  if(bin.getInfoMap().get("has_card")!=null&&bin.getInfoMap().get("has_card").equals("1")){
					  aq.id(R.id.vip_rel).visible();
					  aq.id(R.id.vip_image).visible();
					  aq.id(R.id.vip_image_text_x).visible();
					  if(!DdUtil.isUserLogin(mthis)){
			      		aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
				      }else{
				      	aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
					  }
				  }
				  
				  //添加flow_image
				  if(!StrUtil.isNullOrEmpty(flow_image)){
					  aq.id(R.id.vip_rel).visible();
					  aq.id(R.id.flow_image).visible();
					  aq.id(R.id.flow_image).image(flow_image,true, true);
					  aq.id(R.id.flow_image_text_x).visible();
					  aq.id(R.id.flow_image_text_x).text("+"+flower_num);
					  if(!DdUtil.isUserLogin(mthis)){
				      		aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
					      }else{
					      	aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
						  }
				  }
				  //赠送金币
				  if(getIntent().getStringExtra("gold_num")!=null&&Integer.parseInt(getIntent().getStringExtra("gold_num"))>0){
					    aq.id(R.id.coin_image).visible();
					    aq.id(R.id.coin_image_text_x).visible();
					    aq.id(R.id.coin_image_text_x).text("+"+getIntent().getStringExtra("gold_num"));
					    if(!DdUtil.isUserLogin(mthis)){
				      		aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,登录可享");
					      }else{
					      	aq.id(R.id.show_coin_txt).text("请给店员扫码即可使用,还可享");
						  }
				  }
				  
				}
				@Override
				public void onGetBinError(String xmlstr) {
					
				}	
				@Override
				public void onGet(int percent) {
					
				}
			});
	}

	@Override
	public void finish() {
		// Every finish of this screen, from back, dialogs or any other path, reports result code
		// 9527 to the caller.
		setResult(9527);
		super.finish();
	}
	
	/**
	 * 获取申请授权
	 *
	 */
	class GetAccessToken extends AsyncTask<String,Void,String>{
		/**
		 * The progress dialog is built in the constructor, shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		ProgressDialog mProgressDialog;
		Uri uri;
	
		@Override
		protected String doInBackground(String... arg0) {
			try {					
				// Arguments are token, secret, verifier and tag, but OAuth.getAccessToken receives
				// token, verifier, secret. Only the sinasuccess tag does any work; tencentsuccess
				// just returns "".
				if(arg0[3].equals("sinasuccess")){
					Token token = OAuth.getAccessToken(arg0[0],arg0[2],arg0[1], OAuth.WeiboProvider.SINA);
					SharedPreferences preferences = mthis.getSharedPreferences("taldario", Context.MODE_PRIVATE);
					SharedPreferences.Editor refreshEdit = preferences.edit();
					refreshEdit.putString("sina_accessToken", token.token);
					// The token is committed before the expiry lookup, so it is saved even if
					// getExpiresTime then fails.
					refreshEdit.commit();
					refreshEdit = preferences.edit();
					String expirein = ShareToWeiboUtil.getExpiresTime(mthis, token.token);
					refreshEdit.putString("expires_in", expirein);
					refreshEdit.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null tells onPostExecute to show the network error dialog; any non-null result
				// counts as success.
				return null;
			}
			return "";
		}

		public GetAccessToken(String url){
			uri = Uri.parse(url);
			mProgressDialog = new ProgressDialog(mthis);
			mProgressDialog.setMessage("正在登录....");
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();					
		}
		@Override
		protected void onPostExecute(String token) {
			mProgressDialog.dismiss();
			// Both outcomes close this screen once the user confirms the dialog.
			if(token != null){
				new AlertDialog.Builder(mthis).setMessage("授权成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mthis.finish();
					}
				}).create().show();
				
			}else{
    			new AlertDialog.Builder(mthis).setMessage("网络错误")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener()
    			{
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
						mthis.finish();
    				}
    			}).create().show();
			}
		}
		}	
    
}
