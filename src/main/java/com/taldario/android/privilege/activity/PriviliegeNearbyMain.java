/*
 * Lists discount offers near the user and lets them narrow the list by radius, category and sort
 * order. Either at start-up or once the first location fix arrives, the request URL is built from
 * coordinates, city id and the three filter values; the paging base class fetches it. OnGetJson
 * turns each result into a row map for ListAdapter. Location listeners keep the address label
 * current, and picking a filter rebuilds the URL and reloads. The same activity is started again
 * by doMySearch to show search results, marked by the formType extra.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnFirstGetLocationListener;
import com.taldario.android.locationa.OnGetLocationListener;
import com.taldario.android.locationa.OnGetRealAddressListener;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.Tools;
import com.taldario.android.widget.PageingListViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import com.zxing.CaptureActivity;

/*
 * 附近打折
 */
public class PriviliegeNearbyMain extends PageingListViewActivity implements GestureDetector.OnGestureListener {
	TextView nowaddress;
	long lastupdate=0;
	private GestureDetector detector;
	// 当前地点纬度
	private String currLatitude ;
	// 当前地点经度
	private String currLongitude ;
	/**
	 * Real street address from the last reverse lookup; while it is null, location updates show
	 * rounded coordinates in the label instead.
	 */
	private String address=null;
	private ImageButton ib;
	LocationHandler handler=null;
	//查询范围，默认2000米
	String scope="2000";
	//查询范围单位是米
	//分类
	String dfid="";
	//排序，按distance或hot
	String order="";
	
	/**
	 * URL prefix with coordinates, city id, type and page size, built by getBaseurlFilter; the
	 * filter parameters are appended to it separately.
	 */
	String baseurlFilter;
	
	View filterArea;
	TextView  filterAreaTxt;
	View filterKind;
	TextView  filterKindTxt;
	View filterOrder;
	TextView filterOrderTxt;
	
	/**
	 * Assigned in onCreate but not read anywhere below; preferences here go through DdUtil.
	 */
	SharedPreferences preferences;
	
	//判断新消息的标志位
	boolean isReadMessage=true;
	
	ImageSDDownloader imageSDownloader;
	/**
	 * Non-null only when this screen was opened from doMySearch; it hides the filter bar and
	 * changes what Back does.
	 */
	String formType;
	//第一次使用系统，对应用进行说明
	boolean needDia;

	// 创建时调用
	public void onCreate(Bundle savedInstanceState) { 
		// super.onCreate is not called here; it runs inside init, so nothing from the base class
		// is set up until init runs.
		setContentView(R.layout.nearby_main_v1);
		changebut(3);
		preferences=getSharedPreferences("taldario", MODE_PRIVATE);
		
		new StringBuffer();
		needLoactioninit();
    	needsearch();
    	
    	// With stored coordinates, init runs at once; otherwise it waits for the first location
    	// fix, so the list and its views stay unbound until then.
    	String[] xy=DdUtil.getXy(mthis);
   	 	if(xy!=null){//不为空，直接传参
   		 	getBaseurlFilter(xy);   		 	
   		 	init(savedInstanceState);
   	 	}else{//为空，重新定位
   		 	handler = LocationHandler.instance(this);
   		 	handler.setOnFirstGetLocationListener( new OnFirstGetLocationListener() {
		   		 public void onGetLocation(MyLocation arg0) {
						String x=String.valueOf(arg0.getLongitude());
						String y=String.valueOf(arg0.getLatitude());
		    	    	String[] xy={x,y};
		    	    	getBaseurlFilter(xy);
		    	    	init(savedInstanceState);
		    	    	
		   		 	}
    	 		}
   		 		);
   	 	}

	}
	 

	/**
	 * Binds the views, builds the request URL, sets up the adapter and item clicks, then starts
	 * location updates to keep the address label current.
	 */
	public void init(Bundle savedInstanceState) { 
		filterArea=findViewById(R.id.filterArea);//主体
		filterAreaTxt=(TextView) findViewById(R.id.filterAreaTxt);//文字部分
		formType=getIntent().getStringExtra("formType");
		if (formType !=null)
			 findViewById(R.id.shaixuan).setVisibility(View.GONE);
		filterKind=findViewById(R.id.filterKind);
		filterKindTxt=(TextView) findViewById(R.id.filterKindTxt);
		filterOrder=findViewById(R.id.filterOrder);
		filterOrderTxt=(TextView) findViewById(R.id.filterOrderTxt);
		// Restores the category last picked in the kind dialog, which saves it under these same
		// keys.
		dfid=DdUtil.readPreferences(mthis, "nearkind_id", "");
		filterKindTxt.setText(DdUtil.readPreferences(mthis, "nearkind_txt", "全部分类"));
		// 页面url
		url = this.getIntent().getStringExtra("url");
		// An intent URL (from doMySearch) wins; otherwise the URL is the base plus filters, for
		// example scope=2000, an empty keyword and an empty order on first start.
		if (url == null || url.equals(""))
			url = baseurlFilter+"&scope="+scope+"&keyword="+dfid+"&order="+order;
		detector = new GestureDetector(this);
		TextView textView = (TextView) findViewById(R.id.changecityname);
		
		ImageView ewmBtn=(ImageView)findViewById(R.id.ewmid);
		ewmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, CaptureActivity.class);
				startActivity(intent);
			}
		});
		
		FillFilter();
		
		textView.setText("附近");
		listView = (ListView) findViewById(R.id.categorybody);
		// The paging base class is created only after url, listView and the filters are assigned.
		super.onCreate(savedInstanceState);
		nowaddress = (TextView) findViewById(R.id.nowaddress);
		ib = (ImageButton) findViewById(R.id.search_icon);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSearchRequested();
			}

		});
		imageSDownloader=DdUtil.getImageDownloader(mthis,"/taldario/cache/couponlist/images/");
		// Two keys feed two views each: "levle" fills both distance labels and "poiintroduce"
		// appears twice; getView decides which distance label is visible.
		adapter=new ListAdapter(
				this,
                list,//数据源
                R.layout.nearby_main_list_item,//ListItem的XML实现
                //动态数组与ImageItem对应的子项        
                new String[] {"poiname","poiintroduce","address","levle","levle","poiintroduce"},
                new int[] {R.id.poiname,R.id.poiintroduce,R.id.address,R.id.levle,R.id.levle_right,R.id.poiintroduce}
                
            );
		// 点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's "sort" value picks the target: "1" (also the default when the server
				// sends no sortType) opens the privilege detail, "-1" opens the brand's coupon
				// list, anything else opens the discount detail.
				if (arg2 >= 0) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(arg2);
					Intent it;
					if (map.get("sort") != null && map.get("sort").toString().equals("1")) {
						it = new Intent(PriviliegeNearbyMain.this, PriviliegeDetailMain.class);
						it.putExtra("id", map.get("id"));
						it.putExtra("cityno", String.valueOf(SettingManager.getLocationCityId(mthis)));
					} else if(map.get("sort") != null && map.get("sort").toString().equals("-1")) {
						String poiname = map.get("poiname");
						String brand = map.get("brand");
						it = new Intent(mthis,DiscntInfoList.class);
						it.putExtra("tit", poiname);
						it.putExtra("isbrand", true);
						it.putExtra("url", getResources().getString(R.string.search_coupon_by_brand)+"?g_mapid="+DdUtil.getLocationCityId(mthis)+"&brand="+brand);
					} else {
						it = new Intent(PriviliegeNearbyMain.this, DiscntDetail.class);
						it.putExtra("cityno", String.valueOf(SettingManager.getLocationCityId(mthis)));
						it.putExtra("id", map.get("id"));
					}
					// The row's small image URL goes along so the detail screen can show it; it
					// may be the string "null" when the server sent no image.
					String imageUrl = ((Map) list.get(arg2)).get("imgsrc").toString();
					it.putExtra("cimageurl", imageUrl);
					mthis.startActivity(it);
				}
			}
		});
		handler = LocationHandler.instance(this);
		// 你可以马上获得最近的位置
		MyLocation ml = handler.getLastestLocation();
		if (ml != null) {
			address = ml.getRealAddress();
			currLatitude = ml.getRealLatitude() + "";
			currLongitude = ml.getRealLongitude() + "";
			if(address != null && !address.trim().equals("")) {
				this.resultLocationName("我在："+address);
			} else {
				try {
					// Keeps two decimals, e.g. "116.40739" becomes "116.40"; a value with fewer
					// than two decimals throws here and the catch leaves the label unchanged.
					String decoreateLogitude = currLongitude.substring(0, currLongitude.indexOf(".") + 3);
					String decoreateLatitude = currLatitude.substring(0, currLatitude.indexOf(".") + 3);
					this.resultLocationName(decoreateLatitude+","+decoreateLogitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			MyLocation mla = handler.getLastOriginalLocation();
			if(mla != null) {
				currLatitude = mla.getLatitude() + "";
				currLongitude = mla.getLongitude() + "";
				try {
					String decoreateLogitude = currLongitude.substring(0, currLongitude.indexOf(".") + 3);
					String decoreateLatitude = currLatitude.substring(0, currLatitude.indexOf(".") + 3);
				
					this.resultLocationName(decoreateLatitude+","+decoreateLogitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.resultLocationName("正在定位中...");
			}
		}
		// 位置更新时刷新显示
		handler.setOnGetLocationListener(new OnGetLocationListener() {
			public void onGetLocation(MyLocation location) {
				if (location != null) {
					currLongitude = location.getLongitude() + "";
					currLatitude = location.getLatitude() + "";
					// Coordinates only replace the label while no real address is known, so a
					// later fix does not overwrite a street address.
					if(address == null) {
						currLongitude = location.getLongitude() + "";
						currLatitude = location.getLatitude() + "";
						try {
							String decoreateLogitude = currLongitude.substring(0, currLongitude.indexOf(".") + 3);
							String decoreateLatitude = currLatitude.substring(0, currLatitude.indexOf(".") + 3);
							resultLocationName(decoreateLatitude+","+decoreateLogitude);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		handler.setOnGetRealAddressListener(new OnGetRealAddressListener() {
			@Override
			public void onGetRealAddress(MyLocation location) {
				currLongitude = location.getRealLongitude() + "";
				currLatitude = location.getRealLatitude() + "";
				address = location.getRealAddress();
				if (address != null && !address.trim().equals("")) {
					resultLocationName("我在："+address);
				} else {
					try {
						String decoreateLogitude = currLongitude.substring(0, currLongitude.indexOf(".") + 3);
						String decoreateLatitude = currLatitude.substring(0, currLatitude.indexOf(".") + 3);
						resultLocationName(decoreateLatitude+","+decoreateLogitude);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Starts a fix; the listeners set above receive the result.
		handler.doLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search results (formType set) just close and return to the list that opened them; the
		// main list exits the app instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (formType !=null) {
				formType=null;
				finish();
			} else
				Tools.exitApp(mthis);
		}
		// Returning false leaves the key event marked as not handled.
		return false;
	}

	@Override
	public void resultLocationName(String LcationName) {
		nowaddress.setText(LcationName);
	}

	@Override
	public void OnGetJson() {
		// Parses the latest page of results; each parsed item is turned into a row map and
		// appended to the shared list the adapter reads.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		
		// Builds the show-or-hide pictures prompt; it is shown only once per install, guarded by
		// the "needdialognear" preference.
		AlertDialog.Builder b=new AlertDialog.Builder(mthis).setTitle("隐藏功能").setMessage("隐藏商户图片,更省流量!在\"更多\"中可以更改设置");
		b.setPositiveButton("展示", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {										
				DdUtil.setShowPic(mthis, true);
				adapter.notifyDataSetInvalidated();
				dialog.cancel();
			}
			
			
			});
		b.setNegativeButton("隐藏", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DdUtil.setShowPic(mthis, false);
				adapter.notifyDataSetInvalidated();
				dialog.cancel();
			}
		});
		b.create();
		
		needDia=DdUtil.getPreferences(mthis).getBoolean("needdialognear", true);
		if (rs != null) {
			List<HashMap> res = rs.getResultList();
			for (HashMap p : res) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Each "]" becomes a line break, e.g. "[Shop]Half price on all drinks" becomes
				// "[Shop\nHalf price on all drinks"; the part before the break is the name, the
				// rest the introduction.
				String tit = p.get("title").toString().replaceAll("]", "]\n")
						.replaceAll("]", "");
				if (tit.indexOf("[") == 0 && tit.indexOf("\n") > 0) {
					tit = tit.substring(1);
					String temptile2="";
					// The measured tail includes the break itself, so the introduction is kept up
					// front only when it exceeds 12 characters; the couponNums checks below then
					// set it in either case.
					if (tit.substring(tit.indexOf("\n"), tit.length()).length() > 12) {
						String temptile = tit.substring(0, tit.indexOf("\n"));
						temptile = temptile.replaceAll("\n", "");
						
						temptile2 = tit.substring(tit.indexOf("\n"), tit.length()).replaceAll("\n", "");
						map.put("poiname", temptile);
						map.put("poiintroduce", temptile2);
					} else {
						String temptile = tit.substring(0, tit.indexOf("\n"));
						temptile = temptile.replaceAll("\n", "");
						
						temptile2 = tit.substring(tit.indexOf("\n"), tit.length()).replaceAll("\n", "");
						map.put("poiname", temptile);
					}
					if(p.get("couponNums")!=null){
						// A positive coupon count replaces the introduction with the count, e.g.
						// "3种优惠券".
						if(Integer.parseInt(p.get("couponNums").toString())>0){
							map.put("poiintroduce",p.get("couponNums").toString()+"种优惠券");
						}else{
							map.put("poiintroduce",temptile2);
						}
						
					}else{
						map.put("poiintroduce",temptile2);
					}
					
				} else {
					// Titles not starting with "[", or with no "]", are shown whole as the name
					// and get no introduction.
					map.put("poiname", tit);
				}
				String address=p.get("address") != null ? p.get("address").toString() : null;
				if(address!=null&&address.length()>0){
					map.put("address", address);					
					address=address.substring(0, address.length()-2);
				}
				
				// String.valueOf gives "null" for a missing distance, and DdUtil.calcDistance
				// turns the raw value into the label text.
				String distance=String.valueOf(p.get("distance"));
				map.put("distance", distance);
				map.put("levle", DdUtil.calcDistance(distance));
				map.put("id", p.get("id").toString());
				map.put("sort", p.get("sortType") != null ? p.get("sortType").toString() : "1");
				map.put("couponNums", p.get("couponNums") != null ? p.get("couponNums").toString() : null);
				map.put("sortType", p.get("sortType") != null ? p.get("sortType").toString() : null);
				// A missing image becomes the string "null", which getView treats like an empty
				// path.
				map.put("imgsrc", String.valueOf(p.get("image_small")));
				map.put("brand", String.valueOf(p.get("brand")));
				list.add(map);
			}
			
				
			// The message count is fetched once, on the first non-null response.
			if (isReadMessage) {
				isReadMessage=false;
				DDService.getMessageNumber(mthis, null);
			}
		}
		// Called after the rows are added so the base class sees the new page.
		super.OnGetJson();
		// The preference is cleared before the dialog shows, so it is not shown again even if
		// dismissed.
		if(needDia){
			SharedPreferences.Editor edit=DdUtil.getPreferences(mthis).edit();
			edit.putBoolean("needdialognear", false);
			edit.commit();
			b.show();
		}
		
	}

	public boolean onTouchEvent(MotionEvent me) {
		Log.v("this", "in");
		// All touches on the activity go to the gesture detector; only flings act.
		return detector.onTouchEvent(me);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
		Log.v("e1.getX()", e1.getX() + "");
		// Swiping left by more than 120 pixels turns pictures on, right by more than 120 turns
		// them off, e.g. start x 300 and end x 150 gives 150, so pictures show; the adapter is
		// invalidated so getView redraws every row.
		if (e1.getX() - e2.getX() > 120) {
			DdUtil.setShowPic(mthis, true);
			adapter.notifyDataSetInvalidated();
		} else if (e1.getX() - e2.getX() < -120) {
			DdUtil.setShowPic(mthis, false);
			adapter.notifyDataSetInvalidated();

		}
		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	/**
	 * Fills the three filter pickers; each entry is "label,value", split by DdUtil.splitString
	 * into a display array and a parallel value array indexed by the dialog choice.
	 */
	public void FillFilter() {

		//范围选择
		//默认显示
		filterAreaTxt.setText("2000米");
		// 核心选择
		String[] distances = {"500米,500","1000米,1000","2000米,2000"};
		final String distanceTxts[]=new String[distances.length];
		final String distanceValues[]=new String[distances.length];
		for (int i = 0; i < distances.length; i++) {
			String orderSplite[] = DdUtil.splitString(distances[i]);
			distanceTxts[i] =orderSplite[0];
			distanceValues[i] = orderSplite[1];
		}
		filterArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(PriviliegeNearbyMain.this).setItems(distanceTxts, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								scope = distanceValues[which];
								filterAreaTxt.setText(distanceTxts[which]);
								dofilter();
							}
						}).create().show();

			}
		});
		
		
		//分类选择
        ArrayList<String> kinds=SettingManager.getSearchitem_2(mthis);
        
		// The category list comes from SettingManager; an empty list gives a dialog with no items.
		final String[] ksTxts=new String[kinds.size()];
		final String[] ksValues=new String[kinds.size()];
		
		for(int i=0;i<kinds.size();i++){
			String ksSplite[] = DdUtil.splitString(kinds.get(i));
			ksTxts[i] =ksSplite[0];
			ksValues[i] = ksSplite[1];
		}
        
		filterKind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(PriviliegeNearbyMain.this).setItems(ksTxts, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								dfid = ksValues[which];
								filterKindTxt.setText(ksTxts[which]);
								// The choice is saved so init restores it on the next start.
								DdUtil.writePreferences(mthis, "nearkind_id",dfid);
								DdUtil.writePreferences(mthis, "nearkind_txt",ksTxts[which]);
								dofilter();
							}
						}).create().show();

			}
		});
		//排序方式
		filterOrderTxt.setText("距离");
		String[] orders = {"距离,distance","热门,hot"};
		final String orderTxts[]=new String[orders.length];
		final String orderValues[]=new String[orders.length];
		for (int i = 0; i < orders.length; i++) {
			String orderSplite[] = DdUtil.splitString(orders[i]);
			orderTxts[i] ="按"+orderSplite[0]+"排序";
			orderValues[i] = orderSplite[1];
		}
		filterOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(PriviliegeNearbyMain.this).setItems(orderTxts, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								order = orderValues[which];
								filterOrderTxt.setText(orderTxts[which].replaceAll("按", "").replaceAll("排序", ""));
								dofilter();
							}
						}).create().show();

			}
		});

	}
	/**
	 * Rebuilds the URL from the current scope, category and order and clears the list before
	 * fetching page one.
	 */
	private void dofilter(){
		
		String[] xy=DdUtil.getXy(mthis);
		 if(xy!=null){//不为空，直接传参
			getBaseurlFilter(xy);
			url=baseurlFilter+"&scope="+scope+"&keyword="+dfid+"&order="+order;
			
			reload();
			getJson(url, true, true);
		 	
	 	}else{//为空，重新定位
	 		// Without stored coordinates the fetch waits for the next first-location callback;
	 		// handler must already be set, which init does.
	 		handler.setOnFirstGetLocationListener( new OnFirstGetLocationListener() {
	   		 public void onGetLocation(MyLocation arg0) {
						String x=String.valueOf(arg0.getLongitude());
						String y=String.valueOf(arg0.getLatitude());
		 	    		String[] xy={x,y};
	 	    			getBaseurlFilter(xy);
	 	    			url=baseurlFilter+"&scope="+scope+"&keyword="+dfid+"&order="+order;
	 	    			reload();
	 	    			getJson(url, true, true);
	 }
	});
	 	}
	}
	private void getBaseurlFilter(String[] xy){
		// City id 0 from SettingManager makes the URL use DdUtil's city id instead.
		if(SettingManager.getLocationCityId(mthis)==0){
			// xy[0] goes out as x and xy[1] as y: longitude first, as DdUtil.getXy gives them.
			baseurlFilter=getResources().getString(R.string.search_near_coupon)+"?x="+xy[0]+"&y="+xy[1] + "&g_mapid=" + DdUtil.getLocationCityId(mthis)+"&type=1"+"&pagesize=30";
		}else{
			baseurlFilter=getResources().getString(R.string.search_near_coupon)+"?x="+xy[0]+"&y="+xy[1] + "&g_mapid=" + SettingManager.getLocationCityId(mthis)+"&type=1"+"&pagesize=30";

		}
		
	}

	@Override
	protected void doMySearch(String query) {
  		// Opens a fresh instance of this screen with a ready-made search URL; formType "near"
  		// makes it hide filters and finish on Back.
  		if(query!=null && !"".equals(query)){
  			Intent it=new Intent(mthis,PriviliegeNearbyMain.class);
  			it.putExtra("tit", "搜索："+query);
  			
  			String log = this.currLongitude;
  			String lat = this.currLatitude;
  			LocationHandler handler = LocationHandler.instance(this);
  			MyLocation ml = handler.getLastestLocation();
  			// A real location, when known, replaces the stored current coordinates in the query.
  			if(ml != null) {
  				log = ml.getRealLongitude() + "";
  				lat = ml.getRealLatitude() + "";
  			}
  			
  			// The query is URL-encoded; this URL carries no scope, order or page size.
  			String url = getResources().getString(R.string.search_near_coupon)+"?keyword="+Uri.encode(query) + "&g_mapid=" + SettingManager.getLocationCityId(mthis) + "&type=coupon&x=" + log + "&y=" + lat;
  			Log.v("url", url);
			it.putExtra("url", url);
			it.putExtra("formType", "near");
  			startActivityForResult(it,10);
  		}
	}
	
	 /**
	  * listView
	  * 显示图片与不显示图片需要完全分开，否则item之间的引用乱掉
     */
    public class ListAdapter extends SimpleAdapter{

		/**
		 * Kept from the constructor but not read; getView uses the outer mthis.
		 */
		Context context;
		
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,	
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			// Kept alongside the base class's own data, but getView reads the outer list.
			this.data = data;
		}
		 
		List<? extends Map<String, ?>> data;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// A new row saves its original right-frame background under the frame's own id, so
			// picture mode can restore it after text mode swaps in ta_bg on a reused view.
			if (convertView == null) {
				View rightFrame = view.findViewById(R.id.right_frame);
				rightFrame.setTag(R.id.right_frame, rightFrame.getBackground());
			}
			// Both branches set every toggled view, because rows are reused across the two modes.
			if (!DdUtil.showPic(mthis)) {
				view.findViewById(R.id.leftimg2).setVisibility(View.GONE);
				view.findViewById(R.id.levle_right).setVisibility(View.VISIBLE);
				view.findViewById(R.id.levle).setVisibility(View.GONE);
				
				view.findViewById(R.id.right_frame).setBackgroundDrawable( getResources().getDrawable(R.drawable.ta_bg));
			} else {				
				ImageView imageView = (ImageView)view.findViewById(R.id.leftimg);
				
				view.findViewById(R.id.levle_right).setVisibility(View.GONE);
				view.findViewById(R.id.leftimg2).setVisibility(View.VISIBLE);
				view.findViewById(R.id.levle).setVisibility(View.VISIBLE);
				View rightFrame = view.findViewById(R.id.right_frame);
				rightFrame.setBackgroundDrawable((Drawable) rightFrame.getTag(R.id.right_frame));

				Object imgpath = ((Map) list.get(position)).get("imgsrc");
				// Paths with "http:" or "https:" load as given; others, e.g. "abc.jpg", get the
				// small-image host prefixed; empty or "null" paths show the placeholder.
				if(imgpath != null && ((String)imgpath).length() > 0 && !"null".equals((String)imgpath)) {
					// Paths without "http:" or "https:" are relative and get the image host prefixed.
					if(((String)imgpath).indexOf("http:") >= 0 || ((String)imgpath).indexOf("https:") >= 0 ) {
						imageSDownloader.downloadAsync((String)imgpath, imageView, null, 0);						
					} else {
						imageSDownloader.downloadAsync("http://images.example/city/images/small/" + imgpath, imageView, null, 0);
					}
				} else {
					imageView.setImageResource(R.drawable.none);
				}

			}
			
			return view;
		}

    	
    }
}
