/*
 * Shows nearby coupons as markers on a map around the user's position, with a popup for the tapped
 * marker and controls for search radius, category and paging. onCreate parses the stored position,
 * builds the base query URL, converts the position into the map's coordinate system, centres the
 * map and places a "my location" overlay. loadData fetches one page of results and rebuilds every
 * overlay, one OverItemT per result. The radius, category and page controls change the shared
 * fields scope, topage and url (and the static NearListAct.dfid keyword) and then call loadData
 * again. The isloading flag keeps requests from overlapping.
 */
package com.taldario.android.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.taldario.android.cofig.DateConfigure;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.adapter.TreeNode;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.view.DialogView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *	@Description: 手机地图查看优惠券
 */
public class MapCouponAct extends MapActivity implements MKOfflineMapListener
{
	/**
	 * Self reference so that anonymous listeners and the inner overlay class can pass this
	 * activity as a Context.
	 */
	public final MapActivity mthis = this;
	MapView mMapView = null;
	/**
	 * One-based page number sent as "topage"; the arrows change it and setUrlAndSearch resets it
	 * to 1.
	 */
	private int topage = 1;
	/**
	 * Latitude and longitude of the user's position in microdegrees, already converted; both stay
	 * 0 when the stored position has a zero coordinate.
	 */
	int x_now = 0;
	int y_now = 0;
	/**
	 * Extra parameters passed to DDService.dealListClickFun when a popup is clicked; it always
	 * holds fromnearmap=1.
	 */
	private HashMap<String,String> tjmap = new HashMap<String, String>();
	View mPopView;
	/**
	 * Search radius in metres, sent as "scope"; it starts at 3000 and is replaced by the key
	 * chosen in the radius dialog.
	 */
	String scope = "3000";
	/**
	 * Query URL without scope, keyword and page; setUrlAndSearch rebuilds url from it.
	 */
	private String baseurlFilter;
	/**
	 * Result overlays collected during one loadData response, then added to the map and cleared.
	 */
	ArrayList<OverItemT> OverItemTlist = new ArrayList<OverItemT>();
	LinearLayout ll_fun;
	LinearLayout ll_dis,ll_type;
	TextView txt_dis,txt_type;
	ImageView img_left;
	ImageView img_right;
	TextView txt_page;
	GeoPoint point_now;
	/**
	 * GPS坐标转百度坐标
	 * @param p
	 * @return
	 */
	public static GeoPoint getBaiduGPSGeoPoint(GeoPoint p) {
		// WGS84 coordinates are converted into an encoded Bundle, and bundleDecode turns that back
		// into a GeoPoint in the map's own system.
		Bundle googleBd = CoordinateConvert.fromWgs84ToBaidu(p);
		p = CoordinateConvert.bundleDecode(googleBd);
		return p;
	}
	/**
	 * 谷歌转百度坐标
	 * @param p
	 * @return
	 */
	public static GeoPoint getBaiduGoogleGeoPoint(GeoPoint p) {
		// Same two-step convert-and-decode as above, but the input is taken as GCJ coordinates.
		Bundle bl = CoordinateConvert.fromGcjToBaidu(p);
		p = CoordinateConvert.bundleDecode(bl);
		return p;
	}
	/**
	 * 标点覆盖物内部类
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;
		HashMap<String, String> map;
		String addr;
		String imgpath;
		int x,y;

		public OverItemT(Drawable marker, Context context,int x,int y, HashMap<String, String> map, String addr, String imgpath) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			this.map = map;
			this.addr = addr;
			this.imgpath = imgpath;
			this.x = x;
			this.y = y; 
			GeoPoint p1 = new GeoPoint(x, y);
			// The item title is a single space, so the text that draw renders beside the marker is
			// blank.
			mGeoList.add(new OverlayItem(p1, " ", ""));

			populate(); // createItem(int) 是结合 populate() 同时使用的
		}
		public void boundCenterBottom() {
			boundCenterBottom(marker);
		}
		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Projection projection = mapView.getProjection();;
			int size = size();
			// Walks the items from last to first and draws each title in blue, 15 px, starting 30
			// px left of the point, before the base class draws the markers.
			for (int i = size - 1; i >= 0; i--) {
				OverlayItem item = getItem(i);
				String title = item.getTitle();
				Point point = projection.toPixels(item.getPoint(), null);
				Paint paintText = new Paint();
				paintText.setColor(Color.BLUE);
				paintText.setTextSize(15);
				canvas.drawText(title, point.x - 30, point.y, paintText);
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		// 处理点击底图的处理函数，消除当前Item，Override
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Any tap on the map hides the current popup before the base class checks for an item
			// hit.
			try {
				mPopView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.onTap(pt, mMapView);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		// 处理当前点击事件
		@Override
		protected boolean onTap(int i) {
			try {
				// Only result markers have map set, so a tap on the "my location" marker falls
				// through and still returns true.
				if (map.get("id") != null) {
					setFocus(mGeoList.get(i));
					GeoPoint p1 = mGeoList.get(i).getPoint();
					Projection proj = mMapView.getProjection();
					mMapView.getController().animateTo(p1);
					TextView txt_addr = (TextView) mPopView.findViewById(R.id.txt_addr);
					txt_addr.setText(addr);
					TextView txt_dis = (TextView) mPopView.findViewById(R.id.txt_dis);
					txt_dis.setText(StrUtil.getDistance(map.get("distance")));
					// The popup anchor is placed 100 microdegrees of latitude above the point and
					// then 30 pixels higher on screen, so the popup sits over the marker instead
					// of covering it.
					Point pt = proj.toPixels(new GeoPoint(p1.getLatitudeE6() + 100, p1.getLongitudeE6()), null);
					GeoPoint l1 = proj.fromPixels(pt.x, pt.y - 30);
					// Moves mPopView, the popup most recently inflated by loadData, to the
					// computed anchor with its bottom centre on that point.
					mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, l1, MapView.LayoutParams.BOTTOM_CENTER));
					mPopView.setVisibility(View.VISIBLE);
					ImageView img_left = (ImageView) mPopView.findViewById(R.id.img_left);
					if (imgpath != null) {
						aq.id(img_left).image(imgpath);
					} else {
						img_left.setVisibility(View.GONE);
					}
					if (map.get("id") != null) {
						mPopView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Opens the result through the shared list click handler, passing
								// its fields, tjmap and the current city id.
								DDService.dealListClickFun(mthis, map, tjmap, DdUtil.getLocationCityId(mthis));
							}
						});
					} else {
						mPopView.findViewById(R.id.img_arr).setVisibility(View.GONE);
						mPopView.setOnClickListener(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		public void updateOverlay() {
			populate();
		}
	}
	/**
	 * Image loader, used both for popup thumbnails and for binding views.
	 */
	AQuery aq ;
	private boolean isloading;
	private String url;
	/**
	 * Stored position as strings; index 0 goes into the "x" query parameter and index 1 into "y".
	 */
	String[] xy ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapcoupon);
		aq = new AQuery(mthis);
		ll_fun = (LinearLayout) findViewById(R.id.ll_fun);
		ll_dis = (LinearLayout) findViewById(R.id.ll_dis);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		txt_dis = (TextView) findViewById(R.id.txt_dis);
		txt_type = (TextView) findViewById(R.id.txt_type);
		// Starts the category label from the keyword shared with NearListAct, if one is set.
		if(NearListAct.dfid != null && NearListAct.dfid.length() > 0){
			txt_type.setText(NearListAct.dfid);
		}
		tjmap.put("fromnearmap", "1");
		xy = DdUtil.getXy(this);
		double x1 = Double.parseDouble(xy[0]);
		double y1 = Double.parseDouble(xy[1]);
		// Base query: position, type 1, sorted by distance, 10 per page and the city id. The page
		// size of 10 is also assumed by the page label in loadData.
		this.baseurlFilter =DdUtil.getUrl(mthis, R.string.near_coupon_by_category)+"?x="+ xy[0] +"&y="+ xy[1] + "&type=1&order=distance&pagesize=10&g_mapid="+DdUtil.getLocationCityId(mthis);
		// The keyword is URL-encoded; a null keyword gives an empty parameter.
		url = baseurlFilter +"&scope="+scope+"&keyword="+encodeKeyword(NearListAct.dfid);
		/**
		 * 搜索范围
		 */
		ll_dis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offers four radius choices. The key of the chosen entry becomes scope, and the
				// search restarts from page 1.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				HashMap<String, String> map= new HashMap<String, String>();
				map.put("text", "500米");
				map.put("key", "500");
				list.add(map); 
				map= new HashMap<String, String>();
				map.put("text", "1000米");
				map.put("key", "1000");
				list.add(map); 
				map= new HashMap<String, String>();
				map.put("text", "2000米");
				map.put("key", "2000");
				list.add(map);
				map= new HashMap<String, String>();
				map.put("text", "3000米");
				map.put("key", "3000");
				list.add(map);
				DialogView.simpleList(mthis, list, new DialogView.ISimpleCallBack() {
					
					@Override  
					public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3,
							Dialog dialog) { 
						HashMap<String, String> selectmap = (HashMap<String, String>) adapter.getAdapter().getItem(position);
						txt_dis.setText(selectmap.get("text"));
						scope = selectmap.get("key");
						setUrlAndSearch();
						dialog.cancel();
					}
				});
			}
		});
		/** 
		 * 搜索分类
		 */
		ll_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAllCoupon(mthis);
			}
		});
		txt_page = (TextView) findViewById(R.id.txt_page);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Page arrows are ignored while a request is running; otherwise they move one page
				// and reload with isAdd true.
				if (isloading) return;
				topage+=1;
				loadData(true);
			}
		});
		img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isloading) return;
				topage-=1;
				loadData(true);
			}
		});
		// 地图初始化
		super.initMapActivity(((DDApplication) this.getApplication()).mBMapMan); 
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		MapController mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		//坐标转换
		if (x1 == 0 || y1 == 0) {

		} else {
			// 坐标点的处理,google坐标转百度坐标
			GeoPoint p = getBaiduGoogleGeoPoint(new GeoPoint((int) (y1 * 1E6), (int) (x1 * 1E6)));
			x_now = p.getLatitudeE6();
			y_now = p.getLongitudeE6();
		}
		point_now = new GeoPoint(x_now, y_now);
		mMapController.setCenter(point_now); // 设置地图中心点
		mMapController.setZoom(16); // 设置地图zoom级别
		// 加载当前位置
		Drawable maker = getResources().getDrawable(R.drawable.location);
		maker.setBounds(0, 0, maker.getIntrinsicWidth(), maker.getIntrinsicHeight());
		// Marker for the user's position, with no result data and no image.
		OverItemT OverItemT = new OverItemT(maker, mthis, x_now, y_now, null, "我的位置", null);
		mMapView.getOverlays().add(OverItemT);
		// 城市和地址
		String cityid = xy[1] + "," + xy[0];
		if (LocationHandler.lastLocation != null && LocationHandler.lastLocation.getRealAddress() != null
				&& LocationHandler.lastLocation.getRealAddress().trim().length() > 0
				&& !"null".equals(LocationHandler.lastLocation.getRealAddress().trim().toLowerCase())) {
			String address = LocationHandler.lastLocation.getRealAddress();
		}
		// 加入弹出浮层
		mPopView = mthis.getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);

		loadData(false);
	}
	/**
	 * Fetches the current page through DdUtil.getBin, with system loading UI and DBService.hour1
	 * passed as the cache setting. On success, all overlays are cleared and rebuilt: first the
	 * user marker, then one OverItemT per result. The method also updates the arrows and page
	 * label and, for arrow-driven loads (isAdd) from page 3 on, sets zoom 15.
	 */
	private void loadData(final boolean isAdd) {
		if(!isloading){
			isloading = true;
			mPopView.setVisibility(View.GONE);
			DdUtil.getBin(mthis, url + "&topage=" + this.topage, DdUtil.LoadingType.SYSTEMLOADING, DBService.hour1,
					new OnGetBinListener() {
						@Override
						public void onGetBinError(String errmsg) {
							// Only the busy flag is reset on error; topage keeps any change made
							// by an arrow.
							isloading = false;
						}

						@Override
						public void onGet(int which) {
						}

						@Override
						public void onGetFinish(CommonProtoBufResult.rs result, byte[] bin) {
							mMapView.getOverlays().clear();
							Drawable maker1 = getResources().getDrawable(R.drawable.location);
							OverItemT OverItemT1 = new OverItemT(maker1, mthis, x_now, y_now, null, "我的位置", null);
							mMapView.getOverlays().add(OverItemT1);
							int listcount = result.getResultListCount();
							if (listcount > 0) {
								for (int i = 0; i < listcount; i++) {
									CommonProtoBufResult.Map onelist = result.getResultListList().get(i);
									// A result with a zero coordinate is placed at 0,0. Otherwise
									// gps_x is used as latitude and gps_y as longitude, and both
									// go through the GCJ conversion.
									double x1 = Double.parseDouble(onelist.get("gps_x"));
									double y1 = Double.parseDouble(onelist.get("gps_y"));
									if (x1 == 0 || y1 == 0) {
										x1 = 0;
										y1 = 0;
									} else {
										// 坐标点的处理,google坐标转百度坐标
										GeoPoint p = getBaiduGoogleGeoPoint(new GeoPoint((int) (x1 * 1E6), (int) (y1 * 1E6)));
										x1 = p.getLatitudeE6();
										y1 = p.getLongitudeE6();
									}
									String title = onelist.get("title");
									String addr = onelist.get("address");
									String image_smallpath = onelist.get("image_small");
									// Relative image names get the image host prefix. A value that
									// already contains "http:" or "https:" is used unchanged.
									if(image_smallpath.indexOf("http:") < 0 && image_smallpath.indexOf("https:") < 0)
										image_smallpath = "http://timg.taldario.com/city/images/small/"+image_smallpath;
									// Every result uses the same green marker drawable.
									int resId = 0;
									{
										resId = R.drawable.poi_green;
									}
									Drawable maker = getResources().getDrawable(resId);
									try {
										maker.setBounds(0, 0, maker.getIntrinsicWidth(), maker.getIntrinsicHeight());
										OverItemT OverItemT = new OverItemT(maker, mthis, (int) (x1), (int) y1,
												DdUtil.getMapFromBin(onelist), title + "\n" + addr, image_smallpath);
										mMapView.getOverlays().add(OverItemT);
										OverItemTlist.add(OverItemT);
									} catch (Exception e) {
										// If building the overlay fails, a system dialog shows the
										// image path, and the loop moves on to the next result.
										DdUtil.systemDialog(mthis, image_smallpath);
										e.printStackTrace();
									}
									// Each result inflates and adds a new hidden popup and
									// replaces mPopView, so taps fill the popup from the last
									// result processed.
									mPopView = mthis.getLayoutInflater().inflate(R.layout.popview, null);
									mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
											MapView.LayoutParams.TOP_LEFT));
									mPopView.setVisibility(View.GONE);
								}
							} else {
								DdUtil.showTip(mthis, "对不起,暂无数据");
							}
							// The server marks the last page with nextPage "-1"; the left arrow is
							// hidden on page 1.
							if ("-1".equals(result.getInfoMap().get("nextPage")))
								img_right.setVisibility(View.INVISIBLE);
							else
								img_right.setVisibility(View.VISIBLE);
							if (topage <= 1)
								img_left.setVisibility(View.INVISIBLE);
							else
								img_left.setVisibility(View.VISIBLE);

							if (listcount == 0) {
								ll_fun.setVisibility(View.GONE);
							} else {
								ll_fun.setVisibility(View.VISIBLE);
								// Page label example: page 1 with 7 results shows "1-7家"; page 2
								// with 10 results shows (2-1)*10+1 to (2-1)*10+10, that is
								// "11-20家".
								if (topage == 1 && listcount < 10) {
									txt_page.setText("1-" + listcount + "家");
								} else
									txt_page.setText((topage - 1) * 10 + 1 + "-" + ((topage - 1) * 10 + listcount) + "家");
							}
							isloading = false;
							for(int i = 0; i < OverItemTlist.size() ; i++){
								OverItemT item = OverItemTlist.get(i);
								mMapView.getOverlays().add(item);
							}
							OverItemTlist.clear();
							if(isAdd){
								if(topage >= 3)
									mMapView.getController().setZoom(15);
							}
						}
					});
		}
	}
	void SearchButtonProcess(View v) {

	}
	/**
	 * Returns "" for null and the UTF-8 URL encoding otherwise; if UTF-8 is unsupported, the raw
	 * keyword is returned.
	 */
	private static String encodeKeyword(String keyword) {
		if (keyword == null)
			return "";
		try {
			return URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return keyword;
		}
	}
	/**
	 * 更改搜索参数及重新搜索
	 */
	private void setUrlAndSearch() {
		// A new radius or category always restarts at page 1. Radii above 500 m zoom out to 15, so
		// 1000 gives 15 and 500 gives 16.
		topage = 1;
			url  = baseurlFilter +"&scope="+scope+"&keyword="+encodeKeyword(NearListAct.dfid);
			if(Integer.parseInt(scope) > 500)
				mMapView.getController().setZoom(15);
			else
				mMapView.getController().setZoom(16);
			loadData(false);
	} 
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}



	@Override
	protected void onPause() {
		// activity挂起时停止地图管理器
		((DDApplication) this.getApplication()).mBMapMan.stop();
		super.onPause();
	}
	@Override
	protected void onResume() {
		// activity恢复时启动地图管理器
		((DDApplication) this.getApplication()).mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		((DDApplication) this.getApplication()).mBMapMan.stop();
		super.onDestroy();
	} 
	@Override
	public void onGetOfflineMapState(int type, int state) {

	}
	/**
	 * Builds a two-level category tree from DateConfigure for the current city and shows it.
	 * Entries of the form "key,value" are split into the first two fields; entries without a
	 * comma, or starting with one, use the whole string as both. Top-level "全部分类" and child "全部"
	 * entries are skipped. Choosing "全部分类" clears the shared keyword, and any other node sets it
	 * to that node's text. The search is then restarted and DDService.refreshNear is set.
	 */
	private void showAllCoupon(final Activity context) {
		TreeNode node = new TreeNode("全部分类", "");
		
		ArrayList<String> coupontitlelist = DateConfigure.getCouponDateTitle(context, DdUtil.getLocationCityId(context));
		for (int i = 0; i < coupontitlelist.size(); i++) {
			String couponitemstr = coupontitlelist.get(i).toString();
			String keyStr = couponitemstr;
			String valueStr = couponitemstr;
			if (couponitemstr.indexOf(",") > 0) {
				keyStr = couponitemstr.split(",")[0];
				valueStr = couponitemstr.split(",")[1];
			}
			if (!keyStr.equals("全部分类")) {
				TreeNode _node = new TreeNode(keyStr, valueStr);
				_node.setParent(node);
				ArrayList<String> couponTitle2 = DateConfigure.getCouponDateFowType(context, DdUtil.getLocationCityId(context), keyStr);
				for (int j = 0; j < couponTitle2.size(); j++) {
					String citemstr = couponTitle2.get(j).toString();
					String ckeyStr = citemstr;
					String cvalueStr = citemstr;
					if (citemstr.indexOf(",") > 0) {
						ckeyStr = citemstr.split(",")[0];
						cvalueStr = citemstr.split(",")[1];
					}
					if (!ckeyStr.equals("全部")) {
						TreeNode _node_ = new TreeNode(ckeyStr, cvalueStr);
						_node_.setParent(_node);
						_node.add(_node_);
					}
				}
				node.add(_node);
			}
		}
		DialogView.treeList(context, node, 1, new DialogView.ITreeCallBack() {
			@Override
			public void onItemClick(TreeNode _node, Dialog treedialog) {
				txt_type.setText(_node.getText()); 
				if(!_node.getText().equals("全部分类"))
					NearListAct.dfid = _node.getText();
				else
					NearListAct.dfid = "" ;
				setUrlAndSearch();
				treedialog.cancel();
				DDService.refreshNear = true;
			}
		});
	}
	 
	/**
	 * Shows a single category and its children beneath a "<<返回上级" root. If the title has no
	 * children, it is first mapped through DateConfigure.getCouponTitle and looked up again. The
	 * new node keeps the original title as its value. Picking the back node reopens the full tree,
	 * and any other node becomes the keyword, as in showAllCoupon.
	 */
	private void showCoupon(final Activity context, String title) {
		final String finaltitle = title;
		ArrayList<String> couponTitle2 = DateConfigure.getCouponDateFowType(context, DdUtil.getLocationCityId(context), title);
		if (couponTitle2.size() < 1) {
			title = DateConfigure.getCouponTitle(DdUtil.getLocationCityId(context), title, context);
			couponTitle2 = DateConfigure.getCouponDateFowType(context, DdUtil.getLocationCityId(context), title);
		}
		TreeNode node = new TreeNode("<<返回上级", "");

		TreeNode _node = new TreeNode(title, finaltitle);
		_node.setParent(node);
		for (int j = 0; j < couponTitle2.size(); j++) {
			String citemstr = couponTitle2.get(j).toString();
			String ckeyStr = citemstr;
			String cvalueStr = citemstr;
			if (citemstr.indexOf(",") > 0) {
				ckeyStr = citemstr.split(",")[0];
				cvalueStr = citemstr.split(",")[1];
			}
			if (!ckeyStr.equals("全部")) {
				TreeNode _node_ = new TreeNode(ckeyStr, cvalueStr);
				_node_.setParent(_node);
				_node.add(_node_);
			}
		}
		node.add(_node);
		DialogView.treeList(context, node, 2, new DialogView.ITreeCallBack() {
			@Override
			public void onItemClick(TreeNode _node, Dialog treedialog) {
				if (_node.getText().contains("返回上级")) {
					treedialog.cancel();
					showAllCoupon(context);
				} else {
					txt_type.setText(_node.getText());
					NearListAct.dfid = _node.getText();
					setUrlAndSearch();
					DDService.refreshNear = true;
					treedialog.cancel();
				}

			}
		});

	}
}
