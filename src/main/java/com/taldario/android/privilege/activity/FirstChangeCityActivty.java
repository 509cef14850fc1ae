/*
 * Shows a city picker and saves the chosen city. On create it reads the located and current city
 * ids from the "taldario" preferences. It groups the opened cities from SettingManager.getCitydata
 * by their pinyin letter into CityWord lists, and shows them in a ListView whose header shows the
 * located city. A city tap, a header tap or a search query leads to findByCity or startAtivity.
 * startAtivity asks for confirmation when the choice differs from the location city id.
 * startActivityCity then saves the choice, sets a result or opens the classify screen, and
 * requests the settings JSON. OnGetJson stores that JSON and closes the activity.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetRealAddressListener;
import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.CityManager;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * City picker. Opened cities are grouped under their initial letters, and the chosen city is saved
 * to the "taldario" preferences before the classify screen opens or a result goes back to the caller.
 */
public class FirstChangeCityActivty extends TaldarioActivity {
	private TextView tv_currentCity;
	// 存放定位所得到的城市id
	private int locCityID;
	// 存放现有的城市id
	private int curCityID;
	private CityManager cityManger;
	TextView footer;
	TextView privilegeTitle;
	/**
	 * Fixed letter order for the grouped list: only letters with at least one city get a section,
	 * in this A to Z order.
	 */
	String word = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z";
	ArrayList<CityWord> m_CityWord;
	private SharedPreferences preferences;
	LocationHandler handler = null;
	String[] cityNos;
	String[] cityNames;
	String frommain;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inti();
		needLoactioninit();
		needsearch();// 初始化搜索
		cityManger = new CityManager(mthis);
		preferences = getSharedPreferences("taldario", Context.MODE_PRIVATE);
		setContentView(R.layout.firstchangecity);

		footer = (TextView) findViewById(R.id.footer);
		privilegeTitle = (TextView) findViewById(R.id.privilegeTitle);
		// Counts opened cities by the length of the id row getAllcity()[0], whose entries line up
		// by index with the name row [1].
		if (cityManger.getAllcity() != null
				&& cityManger.getAllcity()[0] != null)
			footer.setText("目前已开通"
					+ cityManger.getAllcity()[0].length + "个城市，更多城市正在开通中");

		View headerView = LayoutInflater.from(this).inflate(R.layout.cityhead,
				null);
		tv_currentCity = (TextView) headerView.findViewById(R.id.nowcity);

		ImageButton ib_search = (ImageButton) findViewById(R.id.search_icon);
		// Zero in either key means no city is saved yet; the title and header text branch on this.
		locCityID = preferences.getInt("localcityid", 0);
		curCityID = preferences.getInt("currentcityid", 0);
		frommain = getIntent().getStringExtra("frommain");
		String tcity="";
		if (locCityID == 0) {
			privilegeTitle.setText("选择城市");
		} else {
			tcity = new CityManager(this).getCityNameByNO(locCityID);
			if (SettingManager.getCityName(mthis) != null && !SettingManager.getCityName(mthis).equals("")) {
				privilegeTitle.setText("选择城市-"+SettingManager.getCityName(mthis));
			} else {
				privilegeTitle.setText("选择城市");
			}
			
		}
		// Captured once here, so a header tap searches the city that was located when the screen
		// was created.
		final String cityName=tcity;
		
		handler = LocationHandler.instance(this);
		handler.setOnGetRealAddressListener(new OnGetRealAddressListener() {
			@Override
			public void onGetRealAddress(final MyLocation location) {

				// Re-read on every address callback, because the location service writes
				// localcityid to the preferences and the field may be stale.
				locCityID = preferences.getInt("localcityid", 0);
				if (locCityID == 0) {
					tv_currentCity.setText("定位中");
				} else {
					tv_currentCity.setText(new CityManager(mthis)
							.getCityNameByNO(locCityID));
					tv_currentCity.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Read again at click time, so this searches the most recently located
							// city rather than the name shown when the listener was set.
							locCityID = preferences.getInt("localcityid", 0);
							String ncity = new CityManager(
									FirstChangeCityActivty.this)
									.getCityNameByNO(locCityID);
							findByCity(ncity);
						}
					});
				}
			}
		});
		if (handler.getLastestLocation() != null)
		{
		}

		if (locCityID == 0) {
			tv_currentCity.setText("定位中");

		} else {
			tv_currentCity.setText(new CityManager(mthis)
					.getCityNameByNO(locCityID));
		}

		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findByCity(cityName);
			}
		});

		m_CityWord = new ArrayList<CityWord>();
		// 把已开通城市列表加到一个map里
		if (preferences != null) {
			// Each map key is a city id; each value map holds "name" and "pinyin", and "pinyin" is
			// compared with the letter as a whole string.
			HashMap<String, HashMap> cityMap = SettingManager
					.getCitydata(mthis);
			// 循环map
			String[] words = word.split(",");
			// The letters are scanned outside the map keys, so sections keep A to Z order whatever
			// the HashMap order is.
			for (String k : words) {
				ArrayList<City> citys = new ArrayList<City>();
				for (String cmk : cityMap.keySet()) {
					HashMap cm = cityMap.get(cmk);
					String id = cmk;
					String name = (String) cm.get("name");
					String pinyin = (String) cm.get("pinyin");
					if (k.equals(pinyin)) {
						City city = new City(name, id);
						citys.add(city);
					}
				}
				if (citys.size() > 0)
					m_CityWord.add(new CityWord(k, citys));

			}

			locCityID = preferences.getInt("localcityid", 0);
		}
		ib_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		ListView lv_city = (ListView) findViewById(R.id.citylist_listview);
		// 给listview加上头部
		lv_city.addHeaderView(headerView);
		CityWordAdapter listAdapter = new CityWordAdapter(this, m_CityWord);
		lv_city.setAdapter(listAdapter);

	}

	@Override
	public void doMySearch(String query) {
		if (query != null && !query.equals(""))
			findByCity(query);
	}

	public void findByCity(String query) {
		// Matches by substring. If names at indexes 2 and 5 both contain the query, their ids come
		// from allcity[0][2] and allcity[0][5], and cityNos and cityNames keep the same order.
		String[][] allcity = cityManger.getAllcity();
		String[] name = allcity[1];
		String cityName = "";
		String cityNo = "";
		int num = 0;
		for (String ac : name) {
			if (ac.indexOf(query) != -1) {
				cityName += ac + ",";
				cityNo += allcity[0][num] + ",";
			}
			num += 1;
		}
		if (cityNo != null && cityNo.length() > 0) {
			// The trailing comma is cut before splitting; with no match both arrays are set empty
			// instead of splitting an empty string.
			cityNos = cityNo.substring(0, cityNo.length() - 1).split(",");
			cityNames = cityName.substring(0, cityName.length() - 1).split(",");
		} else {
			cityNos = new String[] {};
			cityNames = new String[] {};
		}

		AlertDialog.Builder builder;
		final CharSequence[] items = cityNames;
		// Two or more matches open a choice dialog, exactly one is chosen at once, and none shows
		// a not-opened tip.
		if (items.length >= 2) {
			builder = new AlertDialog.Builder(mthis);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startAtivity(cityNos[which],cityNames[which]);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (items.length == 1) {
			startAtivity(cityNos[0],cityNames[0]);
		} else {
			DdUtil.showTip(mthis, "您选择的城市暂未开通服务");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int responseCode, final Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
	}

	// 判断是否与定位城市一致

	public void startAtivity(final String _id,final String _name)
	{
		// A null location id skips the prompt. Otherwise only the dialog's confirm callback goes
		// on to startActivityCity, so the choice is saved only on confirm.
		String id = DdUtil.getLocationCityId(mthis);
		if(id!=null&&!id.equals(_id))
		{
			// The location id is passed to Integer.parseInt, so a non-numeric value throws here.
			DdUtil.systemDialog(mthis, "您当前定位到的城市是"+new CityManager(mthis).getCityNameByNO(Integer.parseInt(DdUtil.getLocationCityId(mthis)))+"，是否需要切换？", new DdUtil.IsystemDialog() {
				
				@Override
				public void systemDialoga() {
					startActivityCity(_id, _name);
					
				}
			});			
		}
		else
		{
			startActivityCity(_id, _name);			
		}		
	}
	void startActivityCity(final String _id,final String _name)
	{
		final SharedPreferences.Editor editor = preferences.edit();
		// _id must be numeric; Integer.parseInt throws NumberFormatException otherwise, before
		// anything is committed.
		editor.putInt("currentcityid", Integer.parseInt(_id));// 把当前用户选择的城市id存到sp里
		editor.putString("isfirstlogin", "1");// 把首次登陆的标志放到sp里
		editor.putString("currentcityname", _name);// 把当前城市名字存到sp里
		// The cached index JSON is blanked so it is not reused for the newly chosen city.
		editor.putString("index_json", "");
		editor.commit();
		DdUtil.currentCityId = _id;
		setResult(1001);
		// Activity.setResult keeps only the last call: frommain "true" gets code 10 with the city
		// below, any other caller RESULT_OK with the original intent.
		mthis.setResult(RESULT_OK, getIntent());
		Intent intent = new Intent(FirstChangeCityActivty.this,
				PriviliegeClassifyMain_new.class);
		intent.putExtra("cityname", _name);
		if (frommain != null && frommain.equals("true")) {
			setResult(10, intent);
		} else {
			// When not called from main, the classify screen is started and this activity stays
			// open until OnGetJson finishes it.
			startActivity(intent);
		}
		DdUtil.isLoadIndex = true;
		// The settings request uses SettingManager.getCityId for mapid; its response arrives in
		// OnGetJson through the inherited json field.
		getJson(getResources().getString(R.string.getdata)
				+ "?curversion=" + SettingManager.version + "&mapid="
				+ SettingManager.getCityId(mthis) + "&apptype=android&appversion="
				+ DdUtil.getAppversion(), true);
	}
	@Override
	public void OnGetJson() {
		CommonBeanResult<HashMap> rst = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
		// When parsing fails, nothing is stored and the activity stays open.
		if(rst!=null)
		{
			SettingManager.settingAll=rst;
			final SharedPreferences.Editor editor=preferences.edit();
			// The raw JSON is kept under "settingAll" before reloadSetting runs, alongside the
			// parsed copy in SettingManager.settingAll.
			editor.putString("settingAll", json);
			editor.commit();
			SettingManager.reloadSetting(mthis);
			mthis.finish();
		}
		
	}

	/**
	 * Holds one city's id and name, so a grid cell tap passes them to startAtivity.
	 */
	class ChooseCityOnClick implements View.OnClickListener {
		String _id;
		String _name;

		public ChooseCityOnClick(String id,String name) {
			_id = id;
			_name=name;
		}

		@Override
		public void onClick(View v) {
			startAtivity(_id, _name);
		}

	}

	class CityWordAdapter extends BaseAdapter {
		Context _context;
		ArrayList<CityWord> _data;

		public CityWordAdapter(Context context, ArrayList<CityWord> data) {
			_context = context;
			_data = data;
		}

		@Override
		public int getCount() {
			return _data.size();
		}

		@Override
		public Object getItem(int position) {
			return _data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityWord cw = _data.get(position);
			// A new row is inflated and filled unless the recycled view's id equals
			// citylist_listview, in which case it is returned unchanged.
			if (convertView != null && convertView.getId() == R.id.citylist_listview) {

			} else {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.simple_list_row_1, null);
				TextView tvcw = (TextView) convertView
						.findViewById(R.id.hotcityword);
				tvcw.setText(cw.word);
				TableLayout tableLayout = (TableLayout) convertView
						.findViewById(R.id.citytable);
				TableRow rowView = null;
				for (int i = 0; i < cw.city.size(); i++) {

					// A new TableRow starts every third city. For 5 cities, i 0 to 2 fill the
					// first row and i 3 and 4 the second.
					if (i % 3 == 0) {
						rowView = (TableRow) LayoutInflater.from(_context)
								.inflate(R.layout.cityrow, null);
						tableLayout.addView(rowView);
					}
					// Column 0, 1, 2 maps to child index 0, 2, 4, and child index + 1 is the check
					// ImageView for that cell. For example, i = 4 gives column 1, so its text goes
					// to child 2 and its check to child 3.
					int index = i % 3;
					if (index == 1)
						index = 2;
					else if (index == 2)
						index = 4;

					TextView v = (TextView) rowView.getChildAt(index);
					// 在当前城市加上一个对钩
					if (cw.city.get(i).id.equals(curCityID + ""))
						((ImageView) rowView.getChildAt(index + 1))
								.setVisibility(View.VISIBLE);
					v.setText(cw.city.get(i).name);
					v.setOnClickListener(new ChooseCityOnClick(
							cw.city.get(i).id,cw.city.get(i).name));
				}

			}
			return convertView;
		}

	}

	class CityWord {
		public String word;
		public ArrayList<City> city;

		public CityWord(String word, ArrayList<City> city) {
			this.word = word;
			this.city = city;
		}
		
	}

	class City {
		String id;
		String name;

		/**
		 * Takes the name first and the id second, the reverse of the field order.
		 */
		public City(String name, String id) {
			this.id = id;
			this.name = name;
		}

	}
}
