/*
 * Shows the stores of the merchant handed in through the intent's "bundle" extra. It fetches the
 * store list from the server by city number and merchant id, and lists the stores under a header
 * with the city, the store count and an add button. The network callback parses the rows into
 * info_List and posts message 10 or 11 to a handler, which updates the header and the adapter. The
 * add button and row taps open other screens for a result, and the static flags those screens set
 * make onResume refetch and hand the merchant info back with result code 3.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.locationa.CityManager;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.privilege.entity.PoiInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoActivity extends BaseActivity {
	private TextView shop_info_poi;
	private TextView shop_info_num;
	private ImageView add_poi;
	private View headview;
	private ListView shop_info_list;
	/**
	 * The one list shared by the adapter and, after a fetch, by merchantInfo; getList clears and
	 * refills it in place, so the adapter shows the new rows after notifyDataSetChanged.
	 */
	private ArrayList<PoiInfo> info_List = new ArrayList<PoiInfo>();//门店信息集合

	private InfoAdapter info_adapter;
	private List<PoiInfo> poiinfo;
	private String flag;
	private String reason;
	private MerchantInfo merchantInfo;
	/**
	 * Static so a child screen can raise it while this activity is paused; onResume reads it and
	 * resets it.
	 */
	public static boolean isneedrefresh = false; // 判断是否需要刷新
	/**
	 * Raised together with isneedrefresh after an edit succeeds; it only controls the "modified"
	 * tip.
	 */
	public static boolean ischanged = false; // 判断信息是否更改过

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 获取门店信息成功
				// With three rows parsed, the header reads "门店数量:3家".
				shop_info_num.setText("门店数量:" + info_List.size() + "家");
				info_adapter.notifyDataSetChanged();
				// From here merchantInfo carries the freshly parsed list, so intents built later
				// pass the current stores along.
				merchantInfo.setPoiList(info_List);
				if (info_List.size() == 1) {// 只有一家门店且无名称时使用商户名
					if (info_List.get(0).getPoiname().length() <= 0) {
						info_List.get(0).setPoiname(merchantInfo.getMerchantname());
					}
				}
				break;
			case 11:// 获取门店信息失败
				// reason holds whatever the last server reply carried, so a failure with no reason
				// falls back to the fixed text.
				if (!StrUtil.isNullOrEmpty(reason))
					DdUtil.showTip(mthis, reason);
				else
					DdUtil.showTip(mthis, "获取门店失败");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_info);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "门店信息");
		DdUtil.keyboardOff(mthis);
		Intent intent = getIntent();
		shop_info_list = (ListView) findViewById(R.id.shop_info_list);

		// Inflated without a parent so it can be added as a list header, which shifts every row
		// position up by one.
		headview = LayoutInflater.from(mthis).inflate(R.layout.shop_info_head, null);
		shop_info_poi = (TextView) headview.findViewById(R.id.shop_info_poi);
		shop_info_num = (TextView) headview.findViewById(R.id.shop_info_num);
		add_poi = (ImageView) headview.findViewById(R.id.add_poi);

		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("bundle");
			merchantInfo = (MerchantInfo) bundle.getSerializable("merchantInfo");// 获取传过来的商户信息

			if (merchantInfo != null) {
				// The city label is filled only for a non-empty city number, and falls back to the
				// current city name when the lookup returns null.
				if (merchantInfo.getCityno() != null && merchantInfo.getCityno().length() > 0) {
					String cityName = CityManager.getCityName(mthis, merchantInfo.getCityno());
					if (cityName == null) {
						cityName = DdUtil.getCurrentCityName(mthis);
					}
					shop_info_poi.setText("所在城市:" + cityName);
				}
				// Fetching only runs with merchant info present, because getAllList reads the city
				// number and id from it.
				getAllList(); // 获取门店信息
			}
		}
		add_poi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (merchantInfo != null) {
					Intent intent = new Intent(mthis, ShopInfoAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("merchantInfo", merchantInfo);
					intent.putExtra("bundle", bundle);// 传入merchantInfo数据
					intent.putExtra("from", "add");
					// The add and edit screens share request code 1, so onActivityResult treats
					// both results the same way.
					startActivityForResult(intent, 1);
				}
			}
		});

		info_adapter = new InfoAdapter(mthis, info_List);
		// The header is added before setAdapter, which older Android versions require.
		shop_info_list.addHeaderView(headview);
		shop_info_list.setAdapter(info_adapter);
		shop_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// Position 0 is the header, so position - 1 is the index in info_List: a tap on
				// position 3 edits store index 2.
				if(position >= 1){
					Intent intent = new Intent(mthis, ShopInfoEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("merchantInfo", merchantInfo);
					intent.putExtra("bundle", bundle);
					intent.putExtra("poition", position-1);
					startActivityForResult(intent, 1);
				}
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the reply's tip is shown here; the refetch happens in onResume, driven by the
		// static flags.
		if (requestCode == 1 && data != null) {
			String reason = data.getStringExtra("reason");
			if (!StrUtil.isNullOrEmpty(reason))
				DdUtil.popSuccessTip(reason, mthis);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The flag is cleared first so that each change from a child screen causes only one
		// refetch and one tip.
		if (isneedrefresh) {
			isneedrefresh = false;
			BusinessInfoActivity.hasChange = true;
			if (ischanged) {
				ischanged = false;
				DdUtil.popSuccessTip("门店信息已修改", mthis);
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("merchantInfo", merchantInfo);
			intent.putExtra("bundle", bundle);// 传入商户信息
			// Result code 3 returns the merchant info to the caller; it is set before the new
			// fetch completes.
			setResult(3, intent);
			getAllList();
		}
		super.onResume();
	}

	public void getAllList() {
		// Builds the list request with g_mapid set to the city number and merchant_id set to the
		// merchant id; both are appended without encoding.
		String url = new StringBuilder().append(DdUtil.getUrl(mthis, R.string.get_all_poi_list)).append("?g_mapid=").append(merchantInfo.getCityno()).append("&merchant_id=")
				.append(merchantInfo.getMerchantid()).toString();
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnGetBinListener() {

			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] buff) {
				flag = bin.getInfoMap().get("flag");
				reason = bin.getInfoMap().get("reason");
				List<com.taldario.framework.entity.CommonProtoBufResult.Map> resultList = bin.getResultListList();
				// A flag of "1" and a non-null result list mean success; any other reply posts 11.
				if ("1".equals(flag) && resultList != null) {
					getList(resultList);
					mhandler.sendEmptyMessage(10);
				}else{
					mhandler.sendEmptyMessage(11);
				}
			}

			@Override
			public void onGetBinError(String error) {

			}

			@Override
			public void onGet(int l) {

			}
		});
	}

	/**
	 * 根据返回结果填充门店信息集合
	 */
	public void getList(List<com.taldario.framework.entity.CommonProtoBufResult.Map> list) {
		// Cleared first so repeated fetches replace the rows instead of adding duplicates.
		info_List.clear();
		for (int i = 0; i < list.size(); i++) {

			com.taldario.framework.entity.CommonProtoBufResult.Map infoMap = list.get(i);
			PoiInfo info = new PoiInfo();
			// Each row's fields are copied by key from the server map into a new PoiInfo.
			info.setPoiid(infoMap.get("poi_id"));
			info.setCityno(infoMap.get("city_no"));
			info.setPoiname(infoMap.get("poi_name"));
			info.setPoiaddress(infoMap.get("poi_address"));
			info.setPoitel(infoMap.get("poi_tel"));
			info.setStarthour(infoMap.get("start_hour"));
			info.setEndhour(infoMap.get("end_hour"));
			info.setStartmin(infoMap.get("start_min"));
			info.setEndmin(infoMap.get("end_min"));
			info.setTrafficdesc(infoMap.get("traffic_desc"));
			info_List.add(info);
		}
	}
}
