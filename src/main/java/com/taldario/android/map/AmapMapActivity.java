/*
 * Shows one address on an AMap map as markers of a custom overlay, plus the user's last known
 * position when one is stored. The target arrives as intent extras "x" (latitude), "y" (longitude)
 * and "address"; the title button hands the same point to an installed app through a geo: URI. A
 * marker click opens a custom info window built from the marker's title and snippet, and mMarker
 * keeps only one window open at a time. The MapView needs each lifecycle call of the activity,
 * which the overrides forward to it.
 */
package com.taldario.android.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AmapMapActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter{
	
	public static final String KEY_LOCATION_ITEM = "locationItem";
	
	public static final int RESULT_CODE = 9529;
	
	@ViewInject(id = R.id.map)
	MapView mMapView;
	
	@ViewInject(id = R.id.progress)
	ProgressBar mProgressBar;
	
	/**
	 * The marker whose info window was last opened, so a later marker click or map click can close
	 * it.
	 */
	private Marker mMarker;
	
	private final int MESSAGEG_MOVE = 1;
	
	private PoiSearch.Query query ;  
	
	/**
	 * Marker data for the overlay: index 0 is the target address, and index 1, when present, is
	 * the user's position, which MyPoiOverlay draws with the location icon.
	 */
	private ArrayList<PoiItem> mPoiItems= new ArrayList<PoiItem>();
	private MyPoiOverlay poiOverlay;
	
	private AMap aMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap);
		init();
		mMapView.onCreate(savedInstanceState);
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		final double xold = getIntent().getDoubleExtra("x", 0);
        final double yold = getIntent().getDoubleExtra("y", 0);
        final String address = getIntent().getStringExtra("address");
		DDService.setTitle(this, "看地图,查路线", "交通路线", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        try{
		            // Geo URIs take latitude then longitude, with the address as the query; when
		            // no app handles the URI the launch throws, and the tip is shown instead.
		            Uri mUri=Uri.parse("geo:" + xold + "," + yold + "?q="+address);
		            Intent mIntent=new Intent(Intent.ACTION_VIEW,mUri);
		            startActivity(mIntent);
		        }catch (Exception e)
		        {
		        	DdUtil.showTip(AmapMapActivity.this, "您未安装地图，不能查看！");
		        }
				
			}
		});
		mProgressBar.setVisibility(View.GONE);
		// The map is taken and configured only once per activity instance.
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}
		poiOverlay = new MyPoiOverlay(aMap, mPoiItems);
		// Items carry an empty title and the address as snippet, so the info window shows only the
		// address line.
		mPoiItems.add(new PoiItem("-1", new LatLonPoint(xold, yold), "", address));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(xold,yold), 16));
		// The user's point is added only when the stored coordinate's first value is not "0", and
		// it is built from LocationHandler.lastLocation.
		if (!"0".equals(DdUtil.getXy(this)[0])) {
			MyLocation location = LocationHandler.lastLocation;
			PoiItem mLocationPoiItem = new PoiItem("-1", new LatLonPoint(location.getLatitude(), location.getLongitude()), "", location.getRealAddress());
			mPoiItems.add(mLocationPoiItem);
		}
		// Markers are drawn once, after all items are in the list, so the index-based icons match
		// the right items.
		poiOverlay.addToMap();
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(true);// 设置缩放控件
		aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止旋转
		aMap.setOnMarkerClickListener(this);//注册markerclick事件
		aMap.setInfoWindowAdapter(this);
		aMap.setMyLocationEnabled(false);// 设为false表示隐藏定位蓝点并不进行定位
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (mMarker != null && mMarker.isInfoWindowShown()) {
					mMarker.hideInfoWindow();
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Markers are cleared before the MapView itself is destroyed.
		aMap.clear();
		mMapView.onDestroy();
	}

	@Override
	public void onPoiSearched(PoiResult arg0, int arg1) {
		
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so AMap's default handling doesn't run; this method
		// closes the previous window and opens the new one itself.
		if (mMarker != null && mMarker.isInfoWindowShown()) {
			mMarker.hideInfoWindow();
		}
		mMarker = marker;
		marker.showInfoWindow();
		return true;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = View.inflate(this, R.layout.item_location_info_window, null);
		TextView titleView = (TextView)view.findViewById(R.id.title);
		String title = marker.getTitle();
		// Empty text hides its TextView rather than leaving a blank row; for example, the items
		// built in init have an empty title, so only the address shows.
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		
		TextView snippeteView = (TextView)view.findViewById(R.id.addr);
		String snippet = marker.getSnippet();
		if (!TextUtils.isEmpty(snippet)) {
			snippeteView.setVisibility(View.VISIBLE);
			snippeteView.setText(snippet);
		} else {
			snippeteView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// getInfoWindow always returns a view, and AMap asks this method only when that one
		// returns null.
		return null;
	}
	/**
	 * Overlay that picks marker icons by list index and caches each icon after its first use.
	 */
	private class MyPoiOverlay extends PoiOverlay {

		private BitmapDescriptor descriptor = null;
		private BitmapDescriptor locationDecriptor = null;
		private int resId;

		public MyPoiOverlay(AMap amap, List<PoiItem> list) {
			super(amap, list);
		}

		public MyPoiOverlay(AMap amap, List<PoiItem> list, int resId) {
			super(amap, list);
			this.resId = resId;
		}

		public PoiItem getPoiItem(int arg0) {
			return super.getPoiItem(arg0);
		}

		/**
		 * Releases the cached bitmaps along with the markers; getBitmapDescriptor creates them
		 * again on demand if the overlay is redrawn.
		 */
		public void removeFromMap() {
			super.removeFromMap();
			if (descriptor != null) {
				descriptor.recycle();
				descriptor = null;
			}
			if (locationDecriptor != null) {
				locationDecriptor.recycle();
				locationDecriptor = null;
			}
		}

		protected BitmapDescriptor getBitmapDescriptor(int index) {
			BitmapDescriptor descrip = null;
			// Index 1 is the user's position added in init; every other index uses resId, or
			// poi_red when resId is 0, as it is after the two-argument constructor.
			if (index == 1) {
				if (locationDecriptor == null) {
					locationDecriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.location);
				}
				descrip = locationDecriptor;
			} else {
				if (descriptor == null) {
					descriptor = BitmapDescriptorFactory
							.fromResource(resId > 0 ? resId : R.drawable.poi_red);
				}
				descrip = descriptor;
			}
			return descrip;
		}
	}
}
