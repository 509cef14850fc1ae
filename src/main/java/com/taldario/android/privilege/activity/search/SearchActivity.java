/*
 * Drives a search screen: as the user types, discount and nearby searches filter the local search
 * history, while other search types ask the network for suggestions through DDService. Pressing
 * the search button saves the key to history, builds a result URL chosen by stype and starts
 * SearchDetailActivity, then finishes this screen. The network callback records keyType, poid and
 * brandid, which the button handler later reads for index searches. A shared footer row acts as a
 * "clear history" entry and is removed before any list rebuild. On creation, recommended keywords
 * are also fetched and shown in a MovieLayout.
 */
package com.taldario.android.privilege.activity.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.MovieAdapter;
import com.taldario.android.widget.MovieLayout;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.ICommonAsyCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity {
	private ListView mList;
	private EditText mEdit;
	/**
	 * Search type from the intent; it selects the local or network suggestion path and which
	 * result URL is built.
	 */
	private String stype;
	String fromtype;
	/**
	 * Statistics map forwarded to the detail screen; "searchrecommend" is dropped on entry, and
	 * "statsearchkey" is set to the submitted key.
	 */
	private HashMap<String, String> tjmap;
	ImageView delete_all_iv;
	private View footerView;
	/**
	 * keyType, poid and brandid start empty and are overwritten by each netSearch callback; the
	 * index-search URL reads them.
	 */
	private String keyType = "";
	private String poid = "";
	private String brandid = "";
	private String nums = "0";
	private String currLongitude = "";
	private String currLatitude = "";
	private MovieAdapter adapter;
	private MovieLayout movieLayout;
	private String keyWordsUrl;
	String keyword;

	/**
	 * Base URL for searching by typed input, used by the index and default branches.
	 */
	String getUrl() {
		return DdUtil.getUrl(mthis, R.string.search_by_input);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_head_search);
		tjmap = (HashMap<String, String>) getIntent().getSerializableExtra("tjmap");
		if (tjmap == null)
			tjmap = new HashMap<String, String>();
		else
			tjmap.remove("searchrecommend");
		stype = getIntent().getStringExtra("stype");
		fromtype = getIntent().getStringExtra("fromtype");
		currLongitude = getIntent().getStringExtra("currLongitude");
		currLatitude = getIntent().getStringExtra("currLatitude");
		keyword = getIntent().getStringExtra("keyword");
		mList = (ListView) findViewById(R.id.headSearch_list);
		mEdit = (EditText) findViewById(R.id.edit_head_search);
		delete_all_iv = (ImageView) findViewById(R.id.delete_all_iv);
		movieLayout = (MovieLayout) findViewById(R.id.movieLayout);
		delete_all_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEdit.setText("");
			}
		});
		mEdit.setHint("商户名");
		if (DDService.couponSum > 0) {
		}
		// The prefilled keyword is set before the text watcher is attached, so this setText does
		// not trigger a search; dbSearch is called directly instead, without the clear footer.
		if (keyword != null) {
			mEdit.setText(keyword);
			mEdit.setSelection(keyword.length());
			dbSearch(stype, keyword);
		}
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text filters local history for discount and nearby types and queries
				// the network for the rest; empty text reloads the full history with the clear
				// footer.
				if (!"".equals(s.toString())) {
					if (stype.equals(Preferences.SEARCH_DISCOUNT) || stype.equals(Preferences.SEARCH_NEAR))
						dbSearch(stype, s.toString());
					else
						netSearch(stype, s.toString());
				} else {
					dbSearch(stype, null, true);
				}
				// The clear-text icon is visible only while the field holds text.
				if (s.length() > 0)
					delete_all_iv.setVisibility(View.VISIBLE);
				else
					delete_all_iv.setVisibility(View.INVISIBLE);
			}
		});
		Button but = (Button) findViewById(R.id.but_head_search);
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = mEdit.getText().toString().trim();
				// A trimmed key of at least one character is required, and a key containing an
				// apostrophe is refused with a dialog instead of being searched.
				if (key.length() >= 1) {
					char ckey1 = '\'';
					String strkey1 = String.valueOf(ckey1);
					if (key.indexOf(strkey1) >= 0) {
						DdUtil.systemDialog(mthis, "请不要输入非法字符!");
					} else {
						// The key is saved to history before the URL is built, so it is saved even
						// for nearby searches.
						DBService.getinstance(mthis).setSearchHistory(stype, key);
						Intent it = new Intent(mthis, SearchDetailActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.putExtra("fromtype", fromtype);

						tjmap.put("statsearchkey", key);
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						it.putExtra("tit", mEdit.getText().toString().trim());
						it.putExtra("stype", stype);
						it.putExtra("itype", "search");
						if (stype.equals(Preferences.SEARCH_INDEX)) {
							// For index searches, a last reported keyType of "district" sends
							// keynametype=district; otherwise keynametype stays empty and the
							// brandid and poid from the last callback are appended.
							if ("district".equals(keyType))
								it.putExtra("url", getUrl() + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&word=" + Uri.encode(key) + "&keyname=" + Uri.encode(key) + "&keynametype=" + keyType + "&searchtype=coupon&need_match_category=1");
							else
								it.putExtra("url", getUrl() + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&word=" + Uri.encode(key) + "&keyname=" + Uri.encode(key) + "&keynametype=" + "&brandid=" + brandid + "&poid=" + poid + "&searchtype=coupon&need_match_category=1");
						} else if (stype.equals(Preferences.SEARCH_DISCOUNT)) {
							it.putExtra("url", DdUtil.getUrl(mthis, R.string.search_discnt) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&word=" + Uri.encode(key) + "&keyname=" + Uri.encode(key) + "&searchtype=discount");
							// Clears the inherited flag and supplies CLASS_NAME itself, using the
							// class name with a "_dis" suffix.
							needaddClassNameToIntent = false;
							it.putExtra(CLASS_NAME, DdUtil.getClassName(mthis) + "_dis");
							it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						} else if (stype.equals(Preferences.SEARCH_NEAR)) {
							// nearSearch starts the detail screen and finishes by itself, so
							// returning here skips the shared launch below.
							nearSearch(key);
							return;
						} else {
							it.putExtra("url", getUrl() + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&word=" + Uri.encode(key) + "&keyname=" + Uri.encode(key) + "&searchtype=coupon&need_match_category=1");
						}
						it.putExtra("typef", "1");
						// Request code 100; finish() removes this screen after launching.
						startActivityForResult(it, 100);
						finish();
					}
				}
			}
		});
		// Inflated once and reused as the clear-history row; only dbSearch adds it to the list.
		footerView = getLayoutInflater().inflate(R.layout.search_footer_view, null);

		// With no prefilled keyword, the full history is shown together with the clear footer.
		if (keyword == null)
			dbSearch(stype, null, true);
		if (!stype.equals("SEARCH_NEAR")) {
			adapter = new MovieAdapter(this);
			String[] xy = DdUtil.getXy(mthis);
			// Recommendation URL built from the current city id, the longitude and latitude from
			// getXy, and the device id.
			keyWordsUrl = DdUtil.getUrl(mthis, R.string.recommended_wordkey) + "?g_mapid=" + DdUtil.getCurrentCityId(mthis) + "&lon=" + xy[0] + "&lat=" + xy[1] + "&deviceid=" + DdUtil.getDeviceID(mthis);
			DdUtil.getBin(mthis, keyWordsUrl, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
				@Override
				public void onGetFinish(CommonProtoBufResult.rs bin, byte[] cacheData) {
					if (bin != null) {
						String flag = bin.getInfoMap().get("flag");
						// The header is shown only when flag is "1" and the list is non-empty, and
						// each record then contributes its wordkey and recommendType; a null
						// result changes nothing.
						if ("1".equals(flag)) {
							if (bin.getResultListList().size() > 0) {
								for (CommonProtoBufResult.Map record : bin.getResultListList()) {
									HashMap<String, String> hmap = DdUtil.getMapFromBin(record);
									Map<String, Object> mapl = new HashMap<String, Object>();
									mapl.put("text", hmap.get("wordkey"));
									mapl.put("recommendType", hmap.get("recommendType"));
									adapter.addObject(mapl);
								}
								findViewById(R.id.personalized_h).setVisibility(View.VISIBLE);
								movieLayout.setAdapter(adapter);
							} else {
								findViewById(R.id.personalized_h).setVisibility(View.GONE);
							}
						} else {
							findViewById(R.id.personalized_h).setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onGetBinError(String errMsg) {
					// A failed fetch hides the recommendation header.
					findViewById(R.id.personalized_h).setVisibility(View.GONE);
				}

				@Override
				public void onGet(int readSize) {
				}
			});
		}
	}

	private void netSearch(String type, String key) {
		// The footer belongs to the history list, so it is removed before network suggestions fill
		// the list.
		if (mList.getFooterViewsCount() > 0) {
			mList.removeFooterView(footerView);
		}
		final ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
		DDService.searchKey(mthis, stype, key, tjmap, mData, mList, new ICommonAsyCallBack() {
			@Override
			public void getCallBack(String c) {
				// Expects keyType, poid, brandid and nums, comma-separated. The split keeps
				// trailing empty fields.
				if (c.contains(",")) {
					// For example, "district,,,3" yields ["district", "", "", "3"], so poid and
					// brandid become empty strings.
					String[] temp = c.split(",", -1);
					if (temp[0] != null) {
						keyType = temp[0];
					}
					if (temp[1] != null) {
						poid = temp[1];
					}
					if (temp[2] != null) {
						brandid = temp[2];
					}
					if (temp[3] != null) {
						nums = temp[3];
					}
					if (mList.getFooterViewsCount() > 0) {
						mList.removeFooterView(footerView);
					}
				}
			}
		});
	}

	private void dbSearch(String type, String key) {
		dbSearch(type, key, false);
	}

	private void dbSearch(String type, String key, boolean haschangekey) {
		// A null result leaves the list and its click handler unchanged.
		final ArrayList<Map<String, String>> mData = DBService.getinstance(mthis).getSearchHistory(type, key);
		if (mData != null) {
			final SimpleAdapter mAdapter = new SimpleAdapter(this, mData, R.layout.g_search_item_db, new String[] { "str" }, new int[] { R.id.search_item_tv1 });
			// The footer is always removed first and then re-added only when requested and the
			// history is non-empty, so it never appears twice.
			if (mList.getFooterViewsCount() > 0) {
				mList.removeFooterView(footerView);
			}
			if (haschangekey && mData.size() > 0) {
				mList.addFooterView(footerView);
			}
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			// The listener is replaced on every call, so it captures the mData and adapter from
			// this call.
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// ListView counts include footers, so with the footer present the last
					// position is the clear row; clicking it empties the in-memory list and
					// deletes all stored history.
					if (mList.getFooterViewsCount() > 0 && position == mList.getCount() - 1) {
						DdUtil.showTip(mthis, "成功清除历史记录！");
						mData.clear();
						mList.removeFooterView(footerView);
						mAdapter.notifyDataSetChanged();
						DBService.getinstance(mthis).removeAllHistory();
					} else {
						// Copying the item into the field fires afterTextChanged, which runs a new
						// search for that text.
						mEdit.setText(mData.get(position).get("str").toString());
						if (mList.getFooterViewsCount() > 0) {
							mList.removeFooterView(footerView);
						}
					}
				}
			});
		}
	}

	/**
	 * Builds a nearby-coupon result URL for the query and launches the detail screen, then
	 * finishes; an empty or null query returns without launching.
	 */
	protected void nearSearch(String query) {
		if (mList.getFooterViewsCount() > 0) {
			mList.removeFooterView(footerView);
		}
		if (query == null || "".equals(query))
			return;
		String[] xy = DdUtil.getXy(mthis);
		Intent it = new Intent(mthis, SearchDetailActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tjmap.put("statsearchkey", query);
		it.putExtra("fromtype", fromtype);
		it.putExtra("itype", "search");
		it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
		it.putExtra("tit", mEdit.getText().toString().trim());
		it.putExtra("stype", stype);
		// Unlike the other searches, this URL uses the location city id and adds the x/y
		// coordinates, a 3000 scope and a page size of 10.
		String url = DdUtil.getUrl(mthis, R.string.near_coupon_by_input) + "?keyword=" + Uri.encode(query) + "&g_mapid=" + DdUtil.getLocationCityId(mthis) + "&type=coupon&x=" + xy[0] + "&y=" + xy[1] + "&scope=3000&pagesize=10";
		it.putExtra("url", url);
		it.putExtra("typef", "1");
		startActivityForResult(it, 100);
		finish();
	}

}
