/*
 * Lets the user pick a place on a map and hands it back to the calling screen as a LocationItem
 * result. Once a last known location exists, setCameraListenerAfterLocation centres the camera
 * there and installs the camera listener. Each finished camera move goes through mHandler to a POI
 * search within 2000 metres of the new centre. The results fill the list, the autocomplete source
 * and the map markers, with the user's own location placed first. Choosing a list row, a
 * suggestion or a marker's info window ends in setLocation, which sets RESULT_CODE with the item
 * and finishes.
 */
package com.taldario.android.privilege.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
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
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.entity.LocationItem;
import com.taldario.android.util.DdUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AmapLocationActivity extends BaseActivity implements
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

	/**
	 * Passed to setResult in setLocation; callers match on it and read the LocationItem stored
	 * under KEY_LOCATION_ITEM.
	 */
	public static final int RESULT_CODE = 9529;
	public static final String KEY_LOCATION_ITEM = "locationItem";

	private final int MESSAGEG_MOVE = 1;
	// Camera moves are posted here so only the latest position triggers a search
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The message carries the LatLng camera target that onCameraChangeFinish put in
			// msg.obj.
			if (msg.what == MESSAGEG_MOVE && mCameraChangeListener != null) {
				LatLng target = (LatLng) msg.obj;
				mCameraChangeListener.asyncSearchIfMoved(target.latitude,
						target.longitude);
			}
			// Returning false lets the Handler's own handleMessage run too, which the plain
			// Handler leaves empty.
			return false;
		}
	});
	/**
	 * Stays null until setCameraListenerAfterLocation runs, so no nearby search can start before a
	 * location is known.
	 */
	private CustomCameraChangeListener mCameraChangeListener;
	@ViewInject(id = R.id.map)
	MapView mMapView;
	private AMap aMap;
	private PoiSearch poiSearch;
	/**
	 * Both search listeners compare result.getQuery() with this field and drop any result whose
	 * query no longer matches it; queryTxt also reassigns it.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch_txt;
	/**
	 * The user's location as a PoiItem with id "-1", an empty title and the address as snippet; it
	 * is put at index 0 of every nearby result.
	 */
	private PoiItem mLocationPoiItem;
	private ArrayList<PoiItem> mPoiItems;
	private MyPoiOverlay poiOverlay;
	@ViewInject(id = R.id.keyword)
	AutoCompleteTextView mAutoText;
	private CustomListAdapter mAutoTextAdapter;
	private CustomListAdapter mAdapter;
	@ViewInject(click="onDelete" , id = R.id.delete)
	ImageView mDeleteText;
	@ViewInject(click="onSubmit", id = R.id.submit)
	TextView mSubmitText;
	@ViewInject(id = R.id.progress)
	ProgressBar mProgressBar;
	private ListView mListView;
	/**
	 * Marker whose info window was opened last; a map tap closes it, and while it is shown, camera
	 * moves queue no search.
	 */
	private Marker mMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_location_amap);
		// An "addr" extra, when present, prefills the search box.
		if(getIntent().getStringExtra("addr") != null ){
			mAutoText.setText(getIntent().getStringExtra("addr"));
		}
		init();
		mMapView.onCreate(savedInstanceState);
	}

	private void init() {
		// Stays visible until the first nearby search answers, whatever its result code.
		mProgressBar.setVisibility(View.VISIBLE);
		// initListView and initAutoText create mAdapter and mAutoTextAdapter, which the nearby
		// listener writes to. mPoiItems is still null here, so the autocomplete adapter starts
		// empty.
		initListView();
		initPoiSearch();
		initAutoText();
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}
		onLocation();

	}

	private void initPoiSearch() {
		// Empty keyword with a fixed category filter; the search area is added later by
		// asyncSearchIfMoved through setBound.
		query = new PoiSearch.Query("", "餐饮|景区|酒店|影院");
		query.setPageSize(30);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		// No search starts here; asyncSearchIfMoved sets the bound and calls searchPOIAsyn.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				mProgressBar.setVisibility(View.GONE);
				// Only rCode 0 updates the data; any other code, or an empty result, leaves the
				// previous list and markers in place.
				if (rCode == 0) {
					if (isFinishing())
						return;
					if (result != null && result.getQuery() != null) {
						if (result.getQuery().equals(query)) {
							mPoiItems = (ArrayList<PoiItem>) result.getPois();
							if (mPoiItems != null && mPoiItems.size() > 0) {
								// The old overlay is removed and the map cleared before new
								// markers are drawn, so markers do not pile up across camera
								// moves.
								if (poiOverlay != null) {
									poiOverlay.removeFromMap();
									poiOverlay = null;
									aMap.clear();
								}
								// Putting the location first makes it list row 0 and the overlay's
								// position 0, which gets the location icon. For example, 30
								// results become 31 rows.
								mPoiItems.add(0, mLocationPoiItem);
								mAdapter.updateData(mPoiItems);
								// setData replaces the suggestion source without a notify; the new
								// data shows at the next filtering.
								mAutoTextAdapter.setData(mPoiItems);
								poiOverlay = new MyPoiOverlay(aMap, mPoiItems);
								poiOverlay.addToMap();
							}
						}
					}
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			}
		});
	}

	/**
	 * Keyword search on the typed text whose results go only to the autocomplete adapter, not to
	 * the list or the map. poiSearch_txt is created once and reused, and its listener is replaced
	 * on each call.
	 */
	private void queryTxt() {
		DdUtil.log("poiSearch_txt.searchPOIAsyn");
		query = new PoiSearch.Query(mAutoText.getText().toString(), "餐饮|景区|酒店|影院");
		query.setPageSize(30);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		if (poiSearch_txt == null) {
			poiSearch_txt = new PoiSearch(this, query);
		} else {
			poiSearch_txt.setQuery(query);
		}

		poiSearch_txt.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 0) {
					if (isFinishing())
						return;
					if (result != null && result.getQuery() != null) {
						if (result.getQuery().equals(query)) {
							// This local list shadows the mPoiItems field, so the nearby results
							// stay untouched.
							ArrayList<PoiItem> mPoiItems = (ArrayList<PoiItem>) result.getPois();
							if (mPoiItems != null && mPoiItems.size() > 0) {
								mAutoTextAdapter.setData(mPoiItems);
							}
						}
					}
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			}
		});
		poiSearch_txt.searchPOIAsyn();
	}

	private void initAutoText() {
		// The dropdown hangs from the title bar, and -1 (MATCH_PARENT) makes it span the full
		// width and height.
		mAutoText.setDropDownAnchor(R.id.title_llayout);
		mAutoText.setDropDownWidth(-1);
		mAutoText.setDropDownHeight(-1);
		mAutoText.setDropDownBackgroundResource(R.drawable.mini_bg_white);
		mAutoText.setAdapter(mAutoTextAdapter = new CustomListAdapter(this,
				mPoiItems));
		mAutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem reads the adapter's filtered list, so the position matches the
				// suggestion that was tapped.
				PoiItem poiItemNow = mAutoTextAdapter.getItem(position);
				setLocation(poiItemNow.getTitle(), poiItemNow.getSnippet(),
						poiItemNow.getLatLonPoint().getLatitude(),
						poiItemNow.getLatLonPoint().getLongitude());
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter = new CustomListAdapter(this));
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// Row 0 may be the user's location item, whose title is empty and whose snippet
				// holds the address.
				PoiItem poiItemNow = mAdapter.getItem(position);
				setLocation(poiItemNow.getTitle(), poiItemNow.getSnippet(),
						poiItemNow.getLatLonPoint().getLatitude(),
						poiItemNow.getLatLonPoint().getLongitude());
			}
		});
	}

	/**
	 * x and y are passed on as latitude and longitude. The keyboard is hidden before finishing so
	 * the input method window does not linger.
	 */
	private void setLocation(String name, String addr, double x, double y) {
		hideKeyboard();
		Intent it = new Intent();
		it.putExtra(KEY_LOCATION_ITEM, new LocationItem(name, addr, x, y));
		setResult(RESULT_CODE, it);
		finish();
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the cursor as well keeps the box from looking active while the screen closes.
		mAutoText.setCursorVisible(false);
		imm.hideSoftInputFromWindow(mAutoText.getWindowToken(), 0);
	}

	private void setUpMap() {
		// Built-in buttons, rotation and the map's own location layer are turned off; the position
		// comes from LocationHandler instead.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setMyLocationEnabled(false);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Closing the info window on a map tap also lets later camera moves queue searches
				// again.
				if (mMarker != null && mMarker.isInfoWindowShown()) {
					mMarker.hideInfoWindow();
				}
			}
		});
	}

	private void onLocation() {
		// When xy[0] is not "0" and a last location exists, the camera moves at once. When a
		// location exists but xy[0] is "0", neither branch runs and no camera listener is
		// installed.
		String[] xy = DdUtil.getXy(mthis);
		MyLocation myLocation = LocationHandler.lastLocation;
		if (!"0".equals(xy[0]) && myLocation != null) {
			setCameraListenerAfterLocation(myLocation);
		}
		if (myLocation == null) {
			if (handler == null) {
				handler = LocationHandler.instance(this);
			}
			handler.setOnGetCityNoListener(new OnGetCityNoListener() {
				@Override
				public void onGetCityNo(int cityid) {
					// Posted on mHandler so that onDestroy's removeCallbacksAndMessages also
					// cancels this delayed step. After the city id arrives it waits 1000 ms, then
					// reads LocationHandler.lastLocation.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							setCameraListenerAfterLocation(LocationHandler.lastLocation);
						}
					}, 1000);
				}
			});
			needLoactioninit();
		}
	}

	private class CustomCameraChangeListener implements AMap.OnCameraChangeListener {

		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			// No search is queued while a marker's info window is open, so the current results and
			// markers stay as they are.
			if (mMarker == null || !mMarker.isInfoWindowShown()) {
				if (mHandler.hasMessages(MESSAGEG_MOVE)) {
					mHandler.removeMessages(MESSAGEG_MOVE);
				}
				LatLng latLon = cameraPosition.target;
				Message.obtain(mHandler, MESSAGEG_MOVE, latLon).sendToTarget();
			}
		}

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {

		}

		/**
		 * A single point reused for every search; it is created on the first call and updated
		 * after that.
		 */
		private LatLonPoint latLonPoint;

		public void asyncSearchIfMoved(double latitude, double longitude) {
			mProgressBar.setVisibility(View.VISIBLE);
			if (latLonPoint == null) {
				latLonPoint = new LatLonPoint(latitude, longitude);
			} else {
				latLonPoint.setLatitude(latitude);
				latLonPoint.setLongitude(longitude);
			}
			// The bound is a 2000-metre radius around the camera centre; with the query set in
			// initPoiSearch it yields up to 30 POIs.
			poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 2000, true));
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 附近搜索适配器，地图上的拖动也改变listview和自动补全的数据
	 * 
	 */
	private class CustomListAdapter extends BaseAdapter implements Filterable {

		/**
		 * originalData is the source that filtering reads from; items is what the adapter
		 * currently shows. setData replaces both lists, while updateData replaces only items and
		 * notifies.
		 */
		private List<PoiItem> originalData = new ArrayList<PoiItem>();
		private List<PoiItem> items = new ArrayList<PoiItem>();
		private Context context;
		private CustomFilter filter;

		public CustomListAdapter(Context context, List<PoiItem> items) {
			this.context = context;
			if (items != null) {
				originalData.addAll(items);
				this.items.addAll(items);
			}
		}

		public CustomListAdapter(Context context) {
			this(context, null);
		}

		public void setData(ArrayList<PoiItem> poiItems) {
			items.clear();
			originalData.clear();
			if (poiItems != null) {
				items.addAll(poiItems);
				originalData.addAll(items);
			}
		}

		public void updateData(ArrayList<PoiItem> poiItems) {
			items.clear();
			items.addAll(poiItems);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public PoiItem getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated on every call but used only when convertView is null; recycled
			// rows get their holder back from the tag set below.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_location_amap, null);
			if (convertView == null) {
				holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.title);
				holder.addrText = (TextView) view.findViewById(R.id.addr);
				convertView = view;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(getItem(position).getTitle());
			holder.titleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			holder.addrText.setText(getItem(position).getSnippet());
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new CustomFilter();
			}
			return filter;
		}

		private class CustomFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence filterStr) {
				FilterResults results = new FilterResults();
				if (filterStr == null || filterStr.length() == 0) {
					ArrayList<PoiItem> list = new ArrayList<PoiItem>(
							originalData);
					results.values = list;
					results.count = list.size();
				} else {
					String prefixString = filterStr.toString().toLowerCase();
					// Iterates over a copy of originalData, not the live list.
					ArrayList<PoiItem> values = new ArrayList<PoiItem>(
							originalData);
					final int count = values.size();
					final ArrayList<PoiItem> newValues = new ArrayList<PoiItem>();
					for (int i = 0; i < count; i++) {
						final PoiItem value = values.get(i);
						if (isMatched(value.getTitle(), prefixString)
								|| isMatched(value.getSnippet(), prefixString)) {
							newValues.add(value);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			private boolean isMatched(String value, String condition) {
				return !TextUtils.isEmpty(value)
						&& value.toLowerCase().contains(condition.trim());
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The filtered list replaces items. With no matches, the data set is marked
				// invalid instead of changed.
				items = (List<PoiItem>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		private class ViewHolder {
			TextView titleText;
			TextView addrText;
		}
	}

	/**
	 * Supplies marker icons: position 0 (the user's location) gets the location drawable, and
	 * every other marker gets resId, or poi_red when resId is 0, as it is with the two-argument
	 * constructor.
	 */
	private class MyPoiOverlay extends PoiOverlay {

		private int resId;

		public MyPoiOverlay(AMap paramAMap, List<PoiItem> paramList) {
			super(paramAMap, paramList);
		}

		public MyPoiOverlay(AMap paramAMap, List<PoiItem> paramList, int resId) {
			super(paramAMap, paramList);
			this.resId = resId;
		}

		@Override
		public PoiItem getPoiItem(int position) {
			return super.getPoiItem(position);
		}

		@Override
		public void removeFromMap() {
			super.removeFromMap();
			// Each descriptor is recycled after super has taken the markers off and is then set to
			// null, so getBitmapDescriptor would create a fresh one.
			if (descriptor != null) {
				descriptor.recycle();
				descriptor = null;
			}
			if (locationDecriptor != null) {
				locationDecriptor.recycle();
				locationDecriptor = null;
			}
		}

		private BitmapDescriptor descriptor, locationDecriptor;

		@Override
		protected BitmapDescriptor getBitmapDescriptor(int position) {
			BitmapDescriptor result;
			if (position == 0) {
				// Each descriptor is created once, the first time it is needed, and shared by
				// every marker that uses it.
				if (locationDecriptor == null) {
					locationDecriptor = BitmapDescriptorFactory
							.fromResource(R.drawable.location);
				}
				result = locationDecriptor;
			} else {
				if (descriptor == null) {
					descriptor = BitmapDescriptorFactory
							.fromResource(resId > 0 ? resId : R.drawable.poi_red);
				}
				result = descriptor;
			}
			return result;
		}
	}

	public void onSubmit(View view) {
		playAnimal(view);
		// Typed text is returned as the address with an empty name and 0.0, 0.0 coordinates; empty
		// text shows a tip and the screen stays open.
		if (mAutoText.length() > 0) {
			setLocation("", mAutoText.getText().toString(), 0.0, 0.0);
		} else
			DdUtil.showTip(mthis, "请输入地址");
	}

	public void onDelete(View view) {
		playAnimal(view);
		// Finishes without calling setResult.
		finish();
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
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		aMap.clear();
		mMapView.onDestroy();
	}

	private void setCameraListenerAfterLocation(MyLocation myLocation) {
		// Returns early when the activity is finishing, which also covers the delayed runnable
		// firing late.
		if (isFinishing())
			return;
		mLocationPoiItem = new PoiItem("-1", new LatLonPoint(
				myLocation.getLatitude(), myLocation.getLongitude()), "",
				myLocation.getRealAddress());
		// The listener is installed before the camera moves to zoom 16, so the end of that move
		// can queue the first nearby search.
		aMap.setOnCameraChangeListener(mCameraChangeListener = new CustomCameraChangeListener());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				myLocation.getLatitude(), myLocation.getLongitude()), 16));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (mMarker != null && mMarker.isInfoWindowShown()) {
			mMarker.hideInfoWindow();
		}
		mMarker = marker;
		mMarker.showInfoWindow();
		// Returning true consumes the click; the info window is opened by hand, and any other open
		// window is closed first, so only one is shown at a time.
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null here because getInfoWindow supplies the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		View view = View.inflate(mthis, R.layout.item_location_info_window,
				null);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		String title = marker.getTitle();
		// An empty title or snippet hides its view; the location marker has an empty title, so it
		// shows only the address.
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		TextView snippeteView = (TextView) view.findViewById(R.id.addr);
		String snippet = marker.getSnippet();
		if (!TextUtils.isEmpty(snippet)) {
			snippeteView.setVisibility(View.VISIBLE);
			snippeteView.setText(snippet);
		} else {
			snippeteView.setVisibility(View.GONE);
		}
		// Tapping the window returns that marker's title, snippet and position through
		// setLocation.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLocation(marker.getTitle(), marker.getSnippet(), marker
						.getPosition().latitude, marker.getPosition().longitude);
			}
		});
		return view;
	}
}
