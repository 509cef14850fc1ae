/*
 * Shows the signed-in user's published coupon posts in a paged list, with a web banner above it.
 * onCreate makes sure the user is logged in before inti builds the request URL, the banner WebView
 * and the row click handling. PageListActivity then fetches pages and calls OnGetBin, which puts a
 * locally stored pending upload first on page one and then adds the server rows. ListAdapter draws
 * each row by its status string and addImgs fills its photo strip. While an upload runs,
 * updatepstatus polls the application's upload counters on a Timer and updates the first row until
 * the upload ends.
 */
package com.taldario.android.privilege.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.WebJs;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.view.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**我发布的优惠**
 *
 */
public class MyPostAct extends PageListActivity {
	LayoutInflater minflater;
	/**
	 * Banner view; reloadandInti reloads it together with the list.
	 */
	WebView webView;
	/**
	 * Shared by updatepstatus and onDestroy so that at most one polling timer is live and it stops
	 * with the activity.
	 */
	Timer timer;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		DdUtil.setPreferStr(this, "coupon_new_flag_string", "1");
		setContentView(R.layout.mypost);
		aq=new MyQuery(mthis);
		// When logged in, the list is presumably started by the superclass; after a late login the
		// callback also calls intiPageList itself, because inti only runs at that point.
		if (DdUtil.isUserLogin(mthis)) {
			inti();
		}else {
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				public void OnLogin() {
					inti();
					intiPageList();
				}
			});
		}
		super.onCreate(savedInstanceState);
	}
	private void inti() {
		// The user id goes into the query string, so this URL must be built after login has
		// produced an id.
		url=DdUtil.getUrl(mthis,R.string.get_user_publish_coupon)+"?userid="+DdUtil.getUserId(mthis);
		DDService.setTitle(mthis,"我发的优惠");
		minflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.list1);	

		final String baseurl="http://mobile.taldario.com/index_banner_4.1.jsp";
		webView= (WebView) findViewById(R.id.mWebView);
		// The banner area stays hidden until onPageFinished makes it visible, and onReceivedError
		// hides it again, so a failed page never leaves an empty frame.
		aq.id(R.id.rl_web).gone();
		WebJs wj=WebJs.getInstance(mthis,baseurl,webView,new HashMap<String, String>(),false,true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(wj, "javatojs");
		webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 aq.id(R.id.rl_web).visible();
            }
            // Links on the same host as the banner page open inside the WebView; any other host is
            // handed to an external app through ACTION_VIEW. Returning true in both cases stops
            // the WebView from also loading the URL itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	 String host = Uri.parse(url).getHost();
            	 if (host != null && host.equalsIgnoreCase(Uri.parse(baseurl).getHost())) {
            		 view.loadUrl(url);
            	 } else {
            		 try {
            			 // If no app can handle the link, the exception is only printed and the
            			 // tap does nothing.
            			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            		 } catch (Exception e) {
            			 e.printStackTrace();
            		 }
            	 }
            	 return true;
            }

            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            	aq.id(R.id.rl_web).gone();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
       });
		webView.setDownloadListener(new DownloadListener() {

			// Downloads are never handled in place: the URL is passed to a browser, and if none
			// exists the user gets a tip and the activity closes.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					//调用外部浏览器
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
	   	webView.loadUrl(wj.intiUrl());
		adapter=new ListAdapter();
		((PullToRefreshListView)listView).isRefreshable=false;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions count one header row, so position 1 maps to list index 0.
				HashMap<String, String> hashMap = (HashMap<String, String>) list.get(position-1);
				String status = hashMap.get("status");			
				// The action depends on the row status: -1 rejected, 0 under review, 1 accepted
				// (opens the coupon), 2 posted as a merchant, -3 failed local upload.
				if ("-1".equals(status)) {
					String unpass_reason = hashMap.get("unpass_reason"); 
					if(unpass_reason!=null &&unpass_reason.length()>0){
						// The rejection reason arrives with HTML line breaks, which are turned
						// into newlines for the tip text.
						unpass_reason=unpass_reason.replace("<br />", "\n");
						unpass_reason="原因:"+unpass_reason;
					}
					DdUtil.showTip(mthis, "该信息未被采纳,感谢您的分享\n"+(unpass_reason==null?"":unpass_reason));
				}else if("0".equals(status)){
					DdUtil.showTip(mthis, "该信息仍在审核中,请耐心等待");
				}else if("1".equals(status)){
					String dis_id = hashMap.get("dis_id"); 
					Intent it=new Intent(mthis,NewsActivity.class);
					it.putExtra("couponId", dis_id);
					mthis.startActivity(it);
				}else if("2".equals(status)){
					DdUtil.showTip(mthis, "该信息以商家身份发布，我们将在最短时间内与您联系");
				}else if("-3".equals(status)){
					// A retry is offered only when no upload is running, that is when sumStep is
					// 0; a failed row tapped during an active upload does nothing.
					if(DDApplication.getInstance().sumStep==0){
						DdUtil.showDialog(mthis, "网络太不给力,没有上传成功.\n你要继续上传吗?", "稍后再说", "继续上传", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							       dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Starts the upload again and then polls its progress into the
								// first row.
								DDApplication.getInstance().uploadCoupon();
								updatepstatus();
							}
						});	
					}
				}
			}
		});
	}
	
	public void reloadandInti() {
		// Refreshes the banner as well as the list that the superclass reloads.
		webView.reload();
		super.reloadandInti();
	}
	/**
	 * Polls every 2000 ms, with the first run after 200 ms, and runs each UI change on the main
	 * thread. Any earlier timer is cancelled first, so repeated calls never stack pollers.
	 */
	private void updatepstatus() {
		if (timer!=null) {
			timer.cancel();
		}
		TimerTask timerTask = new TimerTask() {
			public void run() {
		           runOnUiThread(new Runnable() {
				   public void run() {
					   // The pending upload is list index 0, which sits at adapter position 1
					   // behind the header; subtracting the first visible position converts that
					   // to a child index. If the row is scrolled off, child is null and this tick
					   // changes nothing.
					   View child = listView.getChildAt(1 - listView.getFirstVisiblePosition());
					   TextView txt_status = child == null ? null : (TextView) child.findViewById(R.id.txt_status);
					   if (txt_status!=null) {
						  if (DDApplication.getInstance().sumStep>0) {
							   // Multiplying before dividing keeps integer precision: nowStep 3 of
							   // sumStep 4 gives 300/4 = 75%, where 3/4*100 would give 0.
							   txt_status.setText("上传中:"+DDApplication.getInstance().nowStep*100/DDApplication.getInstance().sumStep+"%");
							   txt_status.setTextColor(Color.GRAY);
							   txt_status.setBackgroundColor(Color.WHITE);
						  }else {
							  // Once sumStep is 0 the upload is over. An empty publish_type
							  // preference means it succeeded, so the row shows under review and
							  // the list reloads from the server. A remaining value means it
							  // failed. Either way the timer stops.
							  if (DdUtil.readPreferences(mthis, "publish_type").length()==0) {
								   txt_status.setText("审核中");
								   txt_status.setTextColor(Color.WHITE);
								   txt_status.setBackgroundColor(getResources().getColor(R.color.blue));
								   timer.cancel();
								   reloadandInti();
							  }else {
								   txt_status.setText("上传失败");
								   txt_status.setTextColor(Color.GRAY);
								   txt_status.setBackgroundColor(Color.WHITE);
								   timer.cancel();   
							  }
						  }
					   }
				    }
			    });
		    }
	    }; 
		timer=new Timer();
		timer.schedule(timerTask,200,2000);
	}
	protected void onDestroy() {
		if (timer!=null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Runs for each fetched page. On page one, a publish still recorded in preferences (non-empty
	 * publish_type) becomes a synthetic first row, built from the stored fields and stamped with
	 * the current time.
	 */
	public void OnGetBin() {
		if (topage==1 && DdUtil.readPreferences(mthis, "publish_type").length()>0) {
			HashMap<String,String> map=new HashMap<String, String>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			map.put("create_time", sdf.format(date));//create_time
			map.put("dis_desc", DdUtil.readPreferences(mthis, "dis_desc"));//dis_desc 
			String poi_info=DdUtil.readPreferences(mthis, "poi_info");
			// Keeps only the text before the first '|': "Shop A|x,y" becomes "Shop A". A '|' at
			// index 0 fails the >0 test, so such a value stays whole.
			if (poi_info.indexOf("|")>0) {
				poi_info=poi_info.substring(0,poi_info.indexOf("|"));
			}
			map.put("poi_address",poi_info);//poi_address
			// The status is -2 (uploading) and polling starts while the application reports upload
			// steps; otherwise it is -3 (failed), which the click handler offers to retry.
			if (DDApplication.getInstance().sumStep>0) {
				map.put("status","-2");//status
				updatepstatus();
			}else {
				map.put("status","-3");
			}
			map.put("dis_images",DdUtil.readPreferences(mthis, "dis_images"));//dis_images
			list.add(0,map);
		}
		if (rs_2.getResultListCount()>0) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
			List<CommonProtoBufResult.Map> list1 = rs_2.getResultListList();
		    for (CommonProtoBufResult.Map cb : list1) {
		    	HashMap<String, String> map = DdUtil.getMapFromBin(cb);
		    	list.add(map); 
		    }
		}else {
			// The no-data tip appears only when the server returned nothing and no pending row was
			// added.
			findViewById(R.id.tip_nodata).setVisibility(list.size()==0?View.VISIBLE:View.GONE);
		}
		super.OnGetBin();
	}
	/**
	 * Caches the row's child views in the view tag so recycled rows skip repeated findViewById
	 * calls.
	 */
	private class ViewHolder{
		TextView txt_date;
		TextView txt_tit ;
		TextView txt_where ;
		ImageView img_where ;
		TextView txt_zan ;
		TextView txt_jin ;
		TextView txt_status ;
		FlowLayout rl_photo ;
		LinearLayout ll_info ;
		ImageView cell_arrow_image ;
	}
	public class ListAdapter extends BaseAdapter{
		public ListAdapter(){
			
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}
	       
		public long getItemId(int position) {
		           return position;
		}
		/**
		 * Recycled rows keep the previous row's settings, so every optional part (title, address,
		 * info block, photos) is explicitly shown or hidden here.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view;
	        if( convertView == null ){
	        	view=minflater.inflate(R.layout.mypost_item, null);
	        	viewHolder=new ViewHolder();
				viewHolder.txt_date =(TextView) view.findViewById(R.id.txt_date);
				viewHolder.txt_tit =(TextView) view.findViewById(R.id.txt_tit);
				viewHolder.txt_where =(TextView) view.findViewById(R.id.txt_where);
				viewHolder.img_where =(ImageView) view.findViewById(R.id.img_where);
				viewHolder.txt_zan =(TextView) view.findViewById(R.id.txt_zan);
				viewHolder.txt_jin =(TextView) view.findViewById(R.id.txt_jin);
				viewHolder.txt_status=(TextView) view.findViewById(R.id.txt_status);
				viewHolder.rl_photo=(FlowLayout) view.findViewById(R.id.rl_photo);
				viewHolder.ll_info=(LinearLayout) view.findViewById(R.id.ll_info);
				viewHolder.cell_arrow_image=(ImageView) view.findViewById(R.id.cell_arrow_image);
	            view.setTag(viewHolder);
	         }else{
	        	 view=convertView;
		         viewHolder=(ViewHolder)view.getTag();
	         }
		    HashMap<String, String> hashMap = (HashMap<String, String>) list.get(position);
		    viewHolder.txt_date.setText( hashMap.get("create_time"));
		    //dis_desc
		    if(hashMap.get("dis_desc")!=null && hashMap.get("dis_desc").length()>0){
		    	viewHolder.txt_tit.setVisibility(View.VISIBLE);
		    	viewHolder.txt_tit.setText( hashMap.get("dis_desc"));
		    }else {
		    	viewHolder.txt_tit.setVisibility(View.GONE);
		    }
		    //poi_address
		    if(hashMap.get("poi_address")!=null && hashMap.get("poi_address").length()>0){
		    	viewHolder.txt_where.setVisibility(View.VISIBLE);
		    	viewHolder.img_where.setVisibility(View.VISIBLE);
		    	viewHolder.txt_where.setText( "优惠在:"+DdUtil.getStrNotNull(hashMap.get("poi_address")));	
		    }else {
		    	viewHolder.txt_where.setVisibility(View.GONE);
		    	viewHolder.img_where.setVisibility(View.GONE);
		    }
		      
		    // The like and gold info block is hidden by default; only accepted rows (status 1)
		    // show it, through showMoreInfo.
		    viewHolder.ll_info.setVisibility(View.GONE);
			String status=hashMap.get("status");
			if ("-1".equals(status)) {
				viewHolder.txt_status.setText("未采纳");
				viewHolder.txt_status.setTextColor(Color.WHITE);
				viewHolder.txt_status.setBackgroundColor(getResources().getColor(R.color.gray_wcn));
				viewHolder.cell_arrow_image.setVisibility(View.INVISIBLE);
			}else if("0".equals(status)){
				viewHolder.txt_status.setText("审核中");
				viewHolder.txt_status.setTextColor(Color.WHITE);
				viewHolder.txt_status.setBackgroundColor(getResources().getColor(R.color.blue));
				viewHolder.cell_arrow_image.setVisibility(View.INVISIBLE);
			}else if("1".equals(status)){
				showMoreInfo(viewHolder,hashMap);
				viewHolder.txt_status.setText("已采纳");
				viewHolder.txt_status.setTextColor(Color.WHITE);
				viewHolder.txt_status.setBackgroundColor(Color.RED);
				viewHolder.cell_arrow_image.setVisibility(View.VISIBLE);
			}else if("2".equals(status)){
				viewHolder.txt_status.setText("商家身份发布");
				viewHolder.txt_status.setTextColor(Color.RED);
				viewHolder.txt_status.setBackgroundColor(Color.WHITE);
				viewHolder.cell_arrow_image.setVisibility(View.INVISIBLE);
			}else if("-2".equals(status)){
				viewHolder.txt_status.setText("上传中");
				viewHolder.txt_status.setTextColor(Color.GRAY);
				viewHolder.txt_status.setBackgroundColor(Color.WHITE);
				viewHolder.cell_arrow_image.setVisibility(View.INVISIBLE);
			}else if("-3".equals(status)){
				viewHolder.txt_status.setText("上传失败");
				viewHolder.txt_status.setTextColor(Color.GRAY);
				viewHolder.txt_status.setBackgroundColor(Color.WHITE);
				viewHolder.cell_arrow_image.setVisibility(View.INVISIBLE);
			}
			String dis_images=hashMap.get("dis_images");
			if (dis_images!=null &&dis_images.length()>0 ) {
				viewHolder.rl_photo.setVisibility(View.VISIBLE);
				// Rows still uploading (-2) or failed (-3) hold local image paths, so their images
				// are not turned into server URLs.
				if ("-2".equals(status) || "-3".equals(status)) {
					addImgs(viewHolder.rl_photo,dis_images,true);
				}else {
					addImgs(viewHolder.rl_photo,dis_images,false);
				}
			}else {
				viewHolder.rl_photo.setVisibility(View.GONE);
			}
			return view;
		}
		private void showMoreInfo(ViewHolder viewHolder, HashMap<String, String> hashMap) {
			viewHolder.ll_info.setVisibility(View.VISIBLE);
			viewHolder.txt_zan.setText("赞"+DdUtil.getStrNotNull(hashMap.get("like_count")));
			// A missing or empty gold value shows a placeholder text instead of a blank.
			if(hashMap.get("gold_value")!=null && hashMap.get("gold_value").length()>0){
				viewHolder.txt_jin.setText(DdUtil.getStrNotNull(hashMap.get("gold_value")));
			}else {
				viewHolder.txt_jin.setText("暂无");
			}
		}    
	}
	/**
	 * Rebuilds the photo strip from a comma-separated image list. Each thumbnail's tag packs its
	 * own full-size path, a '|' and the whole comma-joined list, and the click handler splits this
	 * at the first '|' for the big-image viewer. For local "a.jpg,b.jpg" the first tag is
	 * "a.jpg|a.jpg,b.jpg".
	 */
	private void addImgs(FlowLayout rl_photo, String dis_images,boolean islocal) {
		rl_photo.removeAllViews();
		String[] imgs = dis_images.split(",");
		StringBuffer sb = new StringBuffer();
		String imgsfl="";
		for (int i = 0; i < imgs.length; i++) {
			if (!islocal) {
				sb.append(","+"http://timg1.taldario.com/mobile/publishcoupon/coupon/original/" + imgs[i]);
			}else {
				sb.append(","+imgs[i]);
			}
		}
		// Every entry was appended with a leading comma, so dropping the first character yields
		// the joined list.
		if (sb.length() > 0){
			imgsfl=sb.substring(1);
		}
		for (int i = 0; i < imgs.length; i++) {
			View imgView = View.inflate(mthis, R.layout.shopphoto_imgadd,null);
			ImageView img = (ImageView)imgView.findViewById(R.id.img);
			img.setImageResource(R.drawable.photo_icon);
			if (!islocal) {
				imgView.setTag(("http://timg1.taldario.com/mobile/publishcoupon/coupon/original/" + imgs[i]
								+"|"+imgsfl));
				// Server images show the compressed variant as a thumbnail, while the tag points
				// to the original for full-size viewing.
				aq.id(img).image("http://timg1.taldario.com/mobile/publishcoupon/coupon/compress/"+imgs[i]);
			}else {
				imgView.setTag(imgs[i]+"|"+imgsfl);
				aq.id(img).image(imgs[i]);
			}
			imgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String tag=v.getTag().toString();
					Intent it = new Intent(mthis,com.taldario.framework.image.BigImgActivity.class);
					it.putExtra("urls",tag.substring(tag.indexOf("|")+1));
					it.putExtra("url", tag.substring(0,tag.indexOf("|")));
					startActivity(it);
				}
			});
			rl_photo.addView(imgView);
		}
	
	}
}
