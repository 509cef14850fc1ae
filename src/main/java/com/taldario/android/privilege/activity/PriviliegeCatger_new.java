/*
 * Shows a category screen: a list whose header holds brand logos and eight underlined hot-keyword
 * links, and whose rows are built from the stored menu settings. Taps on a keyword, a brand logo
 * or a row, and a submitted search, each build a query URL from a string resource plus the current
 * city id, then start DiscntInfoList or DiscntList. Brand logos are added to the header at once
 * and get their bitmaps later from an asynchronous download. The rows list is shared by the
 * adapter and the item click listener, so both read the same indexes.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.discnt.DiscntList;
import com.taldario.android.privilege.adpater.ImageListAdpater;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.IdownloadAsyncCallBack;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import com.zxing.CaptureActivity;

public class PriviliegeCatger_new extends TaldarioActivity {
	private SharedPreferences preferences;
	private ImageButton ib;
	/**
	 * Rows produced by getData; the item click listener reads it by index, so its order must match
	 * what the adapter shows.
	 */
	List<Map<String, ?>> clzDataList;
	LinearLayout bands;

	/**
	 * Brand entries read once in onCreate; loadBrands and addTypeIcon index into it and expect
	 * "brandname", "brandid" and "brandimg" keys.
	 */
	ArrayList<HashMap> brandList;
	Bitmap bitmaps;
	ImageSDDownloader imageSDownloader;
	/**
	 * Inflated header view; the hot-keyword labels and the brand container are looked up inside
	 * it.
	 */
	View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.catgre_new);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView listView = (ListView) findViewById(R.id.listview);
		header = inflater.inflate(R.layout.catgre_new_header, null);
		// On older platform versions a header must be added before setAdapter, which happens
		// further down. The header also shifts every row position by one, which onItemClick
		// undoes.
		listView.addHeaderView(header);
		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/couponlist/images/");

		// 热点
		final ArrayList<String> hotkeyword = SettingManager
				.getHotkeyword(mthis);
		OnClickListener hotClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text was set through Html.fromHtml, so toString returns the keyword
				// without the underline tags, and that is the value sent as the search word.
				String title = ((TextView) v).getText().toString();
				Intent it = new Intent(mthis, DiscntInfoList.class);
				it.putExtra("tit", title);
				it.putExtra("filter", false);
				it.putExtra("url", getResources().getString(
						R.string.typesearch2_1)
						+ "?g_mapid="
						+ SettingManager.getCityId(mthis)
						+ "&word=" + title);
				mthis.startActivityForResult(it, 100);
			}
		};
		// 二维码
		ImageView ewmBtn = (ImageView) findViewById(R.id.ewmid);
		ewmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, CaptureActivity.class);
				startActivity(intent);
			}
		});

		brandList = SettingManager.getBrandList(mthis);

		// 品牌
		if (SettingManager.getBrandList(mthis) != null)
			loadBrands();
		// 热点
		if (hotkeyword != null && hotkeyword.size() >= 8) {
			((TextView) header.findViewById(R.id.thot1)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(0) + "</u>"));
			((TextView) header.findViewById(R.id.thot1))
					.setOnClickListener(hotClick);
			((TextView) header.findViewById(R.id.thot2)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(1) + "</u>"));
			((TextView) header.findViewById(R.id.thot2))
					.setOnClickListener(hotClick);

			((TextView) header.findViewById(R.id.thot3)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(2) + "</u>"));
			((TextView) header.findViewById(R.id.thot3))
					.setOnClickListener(hotClick);
			((TextView) header.findViewById(R.id.thot4)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(3) + "</u>"));
			((TextView) header.findViewById(R.id.thot4))
					.setOnClickListener(hotClick);
			((TextView) header.findViewById(R.id.thot5)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(4) + "</u>"));
			((TextView) header.findViewById(R.id.thot5))
					.setOnClickListener(hotClick);
			((TextView) header.findViewById(R.id.thot6)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(5) + "</u>"));
			((TextView) header.findViewById(R.id.thot6))
					.setOnClickListener(hotClick);

			((TextView) header.findViewById(R.id.thot7)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(6) + "</u>"));
			((TextView) header.findViewById(R.id.thot7))
					.setOnClickListener(hotClick);
			((TextView) header.findViewById(R.id.thot8)).setText(Html
					.fromHtml("<u>" + hotkeyword.get(7) + "</u>"));
			((TextView) header.findViewById(R.id.thot8))
					.setOnClickListener(hotClick);

		} else {
			findViewById(R.id.ttuijian).setVisibility(View.GONE);
			findViewById(R.id.rhot).setVisibility(View.GONE);
		}

		// Must be set before getCateSetting or getAreaSetting run, since both read "settingAll"
		// from these preferences.
		preferences = mthis.getSharedPreferences("taldario", Activity.MODE_PRIVATE);

		changebut(2);
		DDService.getMessageNumber(mthis, null);
		needsearch();
		ib = (ImageButton) findViewById(R.id.search_icon);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mthis.onSearchRequested();
			}
		});
		clzDataList = getData();
		ImageListAdpater adapter = new ImageListAdpater(this, clzDataList,
				R.layout.catgre_new_item, new String[] { "cat_text" },
				new int[] { R.id.cat_text }, clzDataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Undo the header offset. Tapping the header gives position 0, so i is -1 and
				// nothing happens; position 1 maps to clzDataList entry 0.
				int i = position - 1;
				if (i >= 0) {
					// getData copies "type" straight from the menu entry; it must hold a numeric
					// string, or parseInt throws.
					Integer type = Integer.parseInt((String) clzDataList.get(i).get(
							"type"));
					String title = (String) clzDataList.get(i).get("cat_text");
					String word = (String) clzDataList.get(i).get("word");
					Intent it = null;
					// getData always stores the "subCategory" key, but its value is null when a
					// menu entry has none. Only then does the row open a result list directly
					// instead of a sub-category screen.
					if (clzDataList.get(i).get("subCategory") != null) {
						it = new Intent(mthis, DiscntList.class);
						it.putExtra("title", title);
						it.putExtra("type", type);
						switch (type) {
						// For district and business-area rows the categories are fetched again for
						// the current city id, not taken from the list stored by getData.
						case 3:// 区域
							it.putExtra("cates", SettingManager.getDistrict(
									SettingManager.getCityId(mthis), mthis));
							break;
						case 4:// 商业圈
							it.putExtra("cates", SettingManager.getArea(
									SettingManager.getCityId(mthis), mthis));
							break;

						default:
							// Copy into a String array for the "cates" extra; the ArrayList itself
							// is not passed on.
							ArrayList<String> subCategory = (ArrayList<String>) clzDataList.get(i)
									.get("subCategory");
							String[] subCategorys = new String[subCategory
									.size()];
							for (int s = 0; s < subCategory.size(); s++) {
								subCategorys[s] = subCategory.get(s);
							}
							it.putExtra("cates", subCategorys);
							break;

						}
					} else {
						it = new Intent(mthis, DiscntInfoList.class);
						it.putExtra("tit", title);
						// Type 1 searches by word through typesearch2_1 with filtering on. Other
						// types go through typesearch1 with the type added, e.g. type 2, city 5,
						// word "x" gives typesearch1 + "?g_mapid=5&type=2&word=x".
						if (type == 1) {
							it.putExtra("filter", true);
							it.putExtra(
									"url",
									getResources().getString(
											R.string.typesearch2_1)
											+ "?g_mapid="
											+ SettingManager.getCityId(mthis)
											+ "&word=" + word);
						} else {
							it.putExtra(
									"url",
									getResources().getString(
											R.string.typesearch1)
											+ "?g_mapid="
											+ SettingManager.getCityId(mthis)
											+ "&type=" + type + "&word=" + word);
						}
					}
					mthis.startActivityForResult(it, 100);
				}
			}
		});
	}

	private void loadBrands() {
		// For an empty list, bandsview is left as the layout defines it. Entries without
		// "brandimg" get no logo view.
		if (brandList.size() > 0) {
			findViewById(R.id.bandsview).setVisibility(View.VISIBLE);
			for (int i = 0; i < brandList.size(); i++) {
				if (brandList.get(i).get("brandimg") != null) {
					addTypeIcon(i);
				}
			}
		}
	}

	/**
	 * Adds one clickable logo for the brand at the given index to the header's brand strip.
	 * Tapping it opens a brand-filtered coupon list for the current city.
	 */
	private void addTypeIcon(int position) {
		final String brandname = brandList.get(position).get("brandname")
				.toString();
		final String brandid = brandList.get(position).get("brandid")
				.toString();
		String brandimg = brandList.get(position).get("brandimg").toString();
		bands = (LinearLayout) header.findViewById(R.id.bands);
		ImageView img = new ImageView(mthis);
		img.setPadding(8, 0, 5, 0);
		DisplayMetrics dm = mthis.getResources().getDisplayMetrics();
		// The logo is a square one eighth of the screen height, e.g. 800 pixels tall gives 100 by
		// 100.
		LinearLayout.LayoutParams pi = new LinearLayout.LayoutParams(
				dm.heightPixels / 8, dm.heightPixels / 8);
		img.setLayoutParams(pi);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, DiscntInfoList.class);
				it.putExtra("tit", brandname);
				it.putExtra("isbrand", true);
				it.putExtra("url", getResources().getString(
						R.string.search_coupon_by_brand)
						+ "?g_mapid="
						+ SettingManager.getCityId(mthis)
						+ "&brand="
						+ brandid);
				mthis.startActivity(it);
			}
		});
		// The view is added below at once, before the bitmap arrives. If the download yields null,
		// the view stays empty but still responds to taps.
		imageSDownloader.downloadAsync(brandimg, img, null, 0, true,
				new IdownloadAsyncCallBack() {
					@Override
					public void getCallBackImage(Bitmap bitmap, ImageView img) {
						if (bitmap != null)
							img.setImageBitmap(Tools
									.getRoundedCornerBitmap(bitmap));
					}
				});
		bands.addView(img);
	}

	public List<Map<String, ?>> getData() {
		Map<String, Object> sampleData;
		List<Map<String, ?>> clzDataList = new ArrayList<Map<String, ?>>();
		// Entries of type "0" are skipped. Types "3" and "4" take their sub-categories from the
		// district and area settings, not from the entry.
		ArrayList<HashMap> temp = SettingManager.getMenu(mthis);

		for (HashMap tp : temp) {
			String type = tp.get("type").toString();
			if (!"0".equals(type)) {
				// Element 0 becomes the row label and element 1 the search word, so splitString
				// must return at least two parts.
				String tit[] = DdUtil.splitString(tp.get("name").toString());
				ArrayList subCategory;
				if ("3".equals(type)) {
					subCategory = SettingManager.getDistrict(mthis);
				} else if ("4".equals(type)) {
					subCategory = SettingManager.getArea(mthis);
				} else {
					subCategory = (ArrayList) tp.get("subCategory");
				}

				sampleData = new HashMap<String, Object>();
				sampleData.put("leftimg", R.drawable.hot);
				sampleData.put("cat_text", tit[0]);
				sampleData.put("imgsrc", tp.get("img"));
				sampleData.put("type", tp.get("type"));
				sampleData.put("word", tit[1]);
				sampleData.put("subCategory", subCategory);
				clzDataList.add(sampleData);
			}
		}
		return clzDataList;
	}

	/**
	 * Looks up the sub-categories for a type. When none are in memory, it parses the "settingAll"
	 * JSON saved in preferences back into SettingManager.settingAll and tries once more. A missing
	 * key parses "-1".
	 */
	private String[] getCateSetting(String type) {

		String[] cates = SettingManager.getSubCategory(type);
		if (cates.length <= 0) {
			String preference = preferences.getString("settingAll", "-1");

			SettingManager.settingAll = DdUtil.fromJson(preference,
					new TypeReference<CommonBeanResult<HashMap>>() {
					});
			cates = SettingManager.getSubCategory(type);
		}
		return cates;
	}

	/**
	 * Same reload-and-retry fallback as getCateSetting, but for the current city's districts.
	 */
	private String[] getAreaSetting() {

		String[] cates = SettingManager.getDistrict(
				SettingManager.getCityId(mthis), mthis);
		if (cates.length <= 0) {
			String preference = preferences.getString("settingAll", "-1");

			SettingManager.settingAll = DdUtil.fromJson(preference,
					new TypeReference<CommonBeanResult<HashMap>>() {
					});
			cates = SettingManager.getDistrict(
					SettingManager.getCityId(mthis), mthis);
		}
		return cates;
	}

	@Override
	protected void doMySearch(String query) {
		// Null or empty queries are ignored. The query is URI-encoded before it goes into the URL,
		// and the title shown is the query with a search prefix.
		if (query != null && !"".equals(query)) {
			Intent it = new Intent(mthis, DiscntInfoList.class);
			it.putExtra("tit", "搜索：" + query);
			it.putExtra("url", getResources().getString(
					R.string.typesearch2_1)
					+ "?g_mapid="
					+ SettingManager.getCityId(mthis)
					+ "&word=" + Uri.encode(query));
			
			startActivityForResult(it, 100);
		}
	}
	/**
	 * Returns false for every key, so no key event is consumed here. Only the first Back press
	 * triggers exitApp; held-key repeats are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Tools.exitApp(mthis);
		}
		return false;
	}
}
