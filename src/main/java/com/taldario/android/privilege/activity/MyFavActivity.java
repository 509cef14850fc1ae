/*
 * Shows the user's saved coupon favourites as a list, read from parallel comma-separated strings
 * in the "taldario" shared preferences. onCreate builds the views and the image downloader, then
 * init parses the preferences into String[9] rows, maps them to txt1..txt9 keys in reverse order
 * and binds them through ListAdapter. The same class runs in a delete mode when started with a
 * "del" extra: rows become checkable, selected ids collect in delId, and two buttons delete either
 * the selected or the expired entries through DdUtil.delmyfav before init runs again. Returning
 * from any activity started here reruns init.
 */
package com.taldario.android.privilege.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.SettingManager;
import com.taldario.android.util.TimeAlgo;
import com.taldario.android.util.Tools;
import com.taldario.android.widget.PageingListViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zxing.CaptureActivity;

/**
 * Normal and delete modes share this one class, and each handler checks del to choose its
 * behaviour.
 */
public class MyFavActivity extends PageingListViewActivity {
	View views;
	/**
	 * Non-null only when the intent carried the "del" extra, which marks this instance as the
	 * delete-mode copy.
	 */
	String del;

	/**
	 * Row maps shown by the adapter; init rebuilds them only when the stored title string is
	 * non-empty.
	 */
	List<Map<String, Object>> myfavlist;
	ListAdapter listAdapter;

	String imageurls[];
	/**
	 * imageurls in reverse order, so for stored URLs a,b,c this holds c,b,a. ListAdapter.getView
	 * indexes it by row position.
	 */
	String imageurls1[];
	SimpleDateFormat sdf;
	/**
	 * Kept as fields so the expired-delete handler can walk ids and dates by index after init has
	 * returned.
	 */
	String[] poiids;
	String[] datas;
	ImageSDDownloader imageSDownloader;
	/**
	 * Maps a list position to that row's numeric id. Row clicks in delete mode add and remove
	 * entries, and the delete-selected button reads the values.
	 */
	Map<Integer, Integer> delId;
	/**
	 * The row last picked by a delete-mode click or a long press; the long-press confirm handler
	 * reads it only when pressed.
	 */
	HashMap<String, String> map;

	ImageView checkboxImage, button_gq, button_wxz;

	/**
	 * Reloads the list after returning from the detail screen or the delete-mode copy of this
	 * activity; load errors are logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This runs for any request code and result, so both the detail screen (request 1) and the
		// delete-mode copy (request 1000) lead to a full reload.
		try {
			init();
		} catch (Exception e) {
			Log.e("MyFavActivity", "init failed", e);
		}

		// The adapter is told to refresh only when ids exist and init has already created an
		// adapter.
		if (poiids != null) {
			if (poiids.length > 0 && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * In delete mode Back just closes this copy. In normal mode a first, non-repeated Back calls
	 * Tools.exitApp. Returning false leaves the key unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (del != null) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				finish();
			}
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
				Tools.exitApp(mthis);
			}
		}
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		delId = new HashMap<Integer, Integer>();
		Intent it = this.getIntent();

		// Stored dates are parsed with this pattern, and only the leading text has to match it.
		sdf = new SimpleDateFormat("yyyy/MM/dd");

		this.setContentView(R.layout.my_fav_list);
		int[] wh = DdUtil.getDownImgWidthHeight(mthis);
		int downImgWidth = wh[0];
		int downImgHeight = wh[1];
		// Thumbnails are cached on external storage in a folder per city id, at the size given by
		// DdUtil.getDownImgWidthHeight.
		imageSDownloader = new ImageSDDownloader(Environment
				.getExternalStorageDirectory().getPath()
				+ "/taldario/cache/couponlist/images/"
				+ SettingManager.getCityId(mthis) + "/", downImgWidth,
				downImgHeight, this, "sd",
				this, this);

		checkboxImage = (ImageView) findViewById(R.id.checkboxImage);
		button_gq = (ImageView) findViewById(R.id.button_gq);
		button_wxz = (ImageView) findViewById(R.id.button_wxz);

		listView = (ListView) this.findViewById(R.id.list1);

		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("我的口袋");

		del = it.getStringExtra("del");

		// Delete mode hides the normal bar but_v2 and shows linebut1 in its place.
		if (del != null) {
			View layout1 = this.findViewById(R.id.but_v2);
			layout1.setVisibility(View.GONE);

			View linebut1 = this.findViewById(R.id.linebut1);
			linebut1.setVisibility(View.VISIBLE);
		}
		// The layout, listView and needurl are all set before super.onCreate, so the base class
		// starts with them in place.
		this.needurl = false;
		
		//扫一扫
		
		ImageView ewmBtn=(ImageView)findViewById(R.id.ewmid);
		ewmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, CaptureActivity.class);
				startActivity(intent);
			}
		});
		
		// init runs after super.onCreate. A failure is only logged, and the list stays unset.
		super.onCreate(savedInstanceState);
		try {
			init();
		} catch (Exception e) {
			Log.e("MyFavActivity", "init failed", e);
		}
	}

	/**
	 * The delete item is added only in normal mode, and the method returns true in both modes.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		Toast.makeText(mthis, "123123", 1000);

		if (del == null) {
			super.onCreateOptionsMenu(menu);
			menu.add(0, 0, 0, "删除").setIcon(R.drawable.delete);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Opens a second instance of this activity in delete mode. When it finishes,
			// onActivityResult here reloads the list.
			Intent intent = new Intent(this, MyFavActivity.class);
			intent.putExtra("del", "del");
			this.startActivityForResult(intent, 1000);
			break;
		}
		return true;
	}

	/**
	 * Rebuilds the favourites list from comma-separated strings stored in the "taldario" preferences.
	 * The split arrays are matched by index, so every stored string must keep the same number and
	 * order of entries. Also resets "picknum" to 0 on every call.
	 */
	public void init() {
		// picknum is reset and committed before the lists are read.
		SharedPreferences myfavsp = this.getSharedPreferences("taldario",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myfavsp.edit();
		editor.putInt("picknum", 0);
		editor.commit();

		try {
			// Any exception from the base class's changebut is swallowed.
			this.changebut(5);
		} catch (Exception e) {
		}
		String myfavtitle = myfavsp.getString("myfavtitle", "");
		String myfacontent = myfavsp.getString("myfavcontent", "");
		String myfavcatorger = myfavsp.getString("myfavcatorger", "");
		String cityno = myfavsp.getString("favcityno", "");
		String poiid = myfavsp.getString("myfavid", "");
		String data = myfavsp.getString("date", "");
		String imageurl = myfavsp.getString("imageurl", "");
		String detaicontent = myfavsp.getString("detaicontent", "");
		String json = myfavsp.getString("poidetailjon", "");

		// Null markers are stripped in three passes, so "a,null,b" becomes "a,b" and a lone "null"
		// becomes empty. imageurl, detaicontent and the json string are not stripped, so their
		// entries keep their positions.
		myfavtitle = myfavtitle.replaceAll(",null", "").replaceAll("null,", "")
				.replaceAll("null", "");
		myfacontent = myfacontent.replaceAll(",null", "")
				.replaceAll("null,", "").replaceAll("null", "");
		poiid = poiid.replaceAll(",null", "").replaceAll("null,", "")
				.replaceAll("null", "");
		myfavcatorger = myfavcatorger.replaceAll(",null", "")
				.replaceAll("null,", "").replaceAll("null", "");
		cityno = cityno.replaceAll(",null", "").replaceAll("null,", "")
				.replaceAll("null", "");
		data = data.replaceAll(",null", "").replaceAll("null,", "")
				.replaceAll("null", "");

		String[] myfavtitles = myfavtitle.split(",");
		String[] myfacontents = myfacontent.split(",");
		poiids = poiid.split(",");
		String[] myfavcatorgers = myfavcatorger.split(",");
		String[] citynos = cityno.split(",");
		// With a single id the whole json string is one entry. Otherwise entries are split on the
		// literal "ddspilt".
		String jsons[] = new String[1];
		if (poiids.length == 1) {
			jsons[0] = json;
		} else {
			jsons = json.split("ddspilt");
		}
		datas = data.split(",");
		imageurls = imageurl.split(",");
		imageurls1 = new String[imageurls.length];
		int j = 0;
		// j counts up while i counts down, copying imageurls from end to start.
		for (int i = imageurls1.length - 1; i >= 0; i--) {
			imageurls1[i] = imageurls[j];
			j++;
		}

		String[] detaicontents = detaicontent.split(",");
		list = new ArrayList<>();
		String[] addstr;
		String contents;
		int lengths = myfavtitles.length;
		// Each row reads index i from every array. A shorter array throws
		// ArrayIndexOutOfBoundsException and aborts init. The exception is jsons: a missing entry
		// there leaves addstr[8] null.
		for (int i = 0; i < lengths; i++) {
			if (!myfavtitles[i].equals("null")) {
				addstr = new String[9];
				addstr[0] = myfavtitles[i];
				if (myfacontents[i] != null) {
					// Content over 50 characters is cut. For example, 80 characters become the
					// first 50 plus "...", 53 characters in all.
					if (myfacontents[i].length() > 50) {
						contents = myfacontents[i].substring(0, 50) + "...";
					} else {
						contents = myfacontents[i];
					}
					addstr[1] = contents;
				} else {
					addstr[1] = "";
				}
				addstr[2] = poiids[i];
				addstr[3] = myfavcatorgers[i];
				addstr[4] = citynos[i];
				addstr[5] = datas[i];
				addstr[6] = imageurls1[i];
				addstr[7] = detaicontents[i];
				try {
					addstr[8] = jsons[i];
				} catch (Exception e) {
				}
				list.add(addstr);
			}
		}

		// Both button listeners are set again on every init call, replacing the earlier ones.
		button_gq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mthis)
						.setTitle("删除").setMessage("是否删除过期")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Walks poiids and datas by index and deletes each entry whose
								// date parses to a negative surplus. A parse or index failure
								// skips only that entry.
								int count = 0;
								int lengths = poiids.length;
								for (int i = 0; i < lengths; i++) {

									try {
										if (TimeAlgo.getSurplusDay(sdf
												.parse(datas[i])) < 0) {
											DdUtil.delmyfav(mthis,
													poiids[i].toString());
											count++;
										}
									} catch (ParseException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// After any deletion the list is rebuilt, an emptied list is
								// hidden, and the screen switches from linebut1 back to but_v2.
								if (count == 0) {
									DdUtil.showTip(mthis, "没有可删除的过期优惠券");
								} else {
									DdUtil.showTip(mthis, "删除成功");
									init();
									adapter.notifyDataSetChanged();
									if (myfavlist != null) {
										if (myfavlist.size() <= 0) {
											if (listView != null) {
												listView
														.setVisibility(View.GONE);
											}

										}
									}
									View layout1 = findViewById(R.id.linebut1);
									if (layout1 != null) {
										layout1
												.setVisibility(View.GONE);
									}
									layout1 = findViewById(R.id.but_v2);
									if (layout1 != null) {
										layout1
												.setVisibility(View.VISIBLE);
									}
								}
								dialog.cancel();
							}
						}).setNegativeButton("取消", null);
				mBuilder.show();
			}
		});

		button_wxz.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mthis)
						.setTitle("删除").setMessage("是否删所选优惠券")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// i counts every selected entry handed to delmyfav, including
								// those whose delete threw, so any selection reports success.
								int i = 0;
								for (Map.Entry<Integer, Integer> m : delId
										.entrySet()) {
									try {
										DdUtil.delmyfav(mthis, m.getValue()
												.toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
									i++;
								}
								if (i == 0) {
									DdUtil.showTip(mthis, "没有可删除的优惠券");
								} else {
									DdUtil.showTip(mthis, "删除成功");
									init();
									adapter.notifyDataSetChanged();
									if (myfavlist != null) {
										if (myfavlist.size() <= 0) {
											if (listView != null) {
												listView
														.setVisibility(View.GONE);
											}

										}
									}
									View layout1 = findViewById(R.id.linebut1);
									if (layout1 != null) {
										layout1
												.setVisibility(View.GONE);
									}
									layout1 = findViewById(R.id.but_v2);
									if (layout1 != null) {
										layout1
												.setVisibility(View.VISIBLE);
									}
								}
								dialog.cancel();
							}
						}).setNegativeButton("取消", null);
				mBuilder.show();
			}
		});

		// Rows are built only when the stripped title string is non-empty. Otherwise the else
		// branch clears the list.
		if (!myfavtitle.equals("") && myfavtitle.length() != 0) {
			myfavlist = new ArrayList<Map<String, Object>>();
			String[] arg;
			Map<String, Object> map;
			int size = list.size();
			// Rows are mapped from last to first, so the last stored entry appears at the top.
			for (int i = size - 1; i >= 0; i--) {
				arg = (String[]) list.get(i);
				map = new HashMap<String, Object>();
				map.put("txt1", arg[0]);
				map.put("txt2", arg[1]);
				map.put("txt3", arg[2]);
				map.put("txt4", arg[3]);
				map.put("txt5", arg[4]);
				Integer de = 0;
				// A date shorter than 15 characters gets " 24:00:00" appended. sdf still reads
				// only the leading yyyy/MM/dd part.
				if (arg[5].length() < 15) {
					arg[5] = arg[5] + " 24:00:00";
				}
				String dateend;
				try {
					// If parsing fails, de stays 0 and the row shows as expired.
					de = TimeAlgo.getSurplusDay(sdf.parse(arg[5]));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// A zero or negative surplus shows the expired text. A positive one is shown plus
				// one, so 3 becomes 4 days.
				if (de <= 0) {
					dateend = "已过期";
				} else {
					de = de + 1;
					dateend = "剩余时间:" + de + "天";
				}
				map.put("txt6", dateend);
				map.put("txt7", arg[6]);
				map.put("txt8", arg[7]);
				map.put("txt9", arg[8]);
				myfavlist.add(map);
			}
			// Only the title, the detail content and the expiry text are bound to views. The other
			// keys are kept for the click handlers.
			adapter = new ListAdapter(this, myfavlist,
					R.layout.myfav_list_item1, new String[] { "txt1", "txt8",
							"txt6" }, new int[] { R.id.txt1, R.id.txt2,
							R.id.txt3 });
			listView.setAdapter(adapter);
			if (myfavlist != null) {
				if (myfavlist.size() > 0) {
					listView.setVisibility(View.VISIBLE);
				}
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Normal mode opens the detail screen with the row's id and its stored json. A
					// null json is skipped by the catch.
					if (del == null) {
						HashMap<String, String> map;
						@SuppressWarnings("unchecked")
						HashMap<String, String> m = (HashMap) listView
								.getItemAtPosition(position);
						map = m;
						view.setPressed(true);
						Log.v("type", map.get("txt4").toString().trim());
						Intent it = new Intent(MyFavActivity.this,
								PriviliegeDetailMain.class);
						it.putExtra("id", map.get("txt3"));
						try {
							it.putExtra("json", map.get("txt9").toString());
						} catch (Exception e) {
						}
						MyFavActivity.this.startActivityForResult(it, 1);
					} else {
						// Delete mode toggles the row's checkbox and image, keeps delId in step
						// keyed by position, and updates the delete button through isdel. txt3
						// must be a decimal integer, or parseInt throws.
						CheckBox checkbox01 = (CheckBox) view
								.findViewById(R.id.checkbox01);
						ImageView checkboxImage = (ImageView) view
								.findViewById(R.id.checkboxImage);
						if (checkbox01.isChecked()) {
							checkbox01.setChecked(false);
							checkboxImage.setBackgroundDrawable(mthis
									.getResources().getDrawable(
											R.drawable.ch_1));
							delId.remove(position);
							isdel();
						} else {
							checkbox01.setChecked(true);
							checkboxImage.setBackgroundDrawable(mthis
									.getResources().getDrawable(
											R.drawable.ch_2));
							@SuppressWarnings("unchecked")
							HashMap<String, String> m = (HashMap) listView
									.getItemAtPosition(position);
							MyFavActivity.this.map = m;
							delId.put(position, Integer.parseInt(MyFavActivity.this.map
									.get("txt3").toString()));
							isdel();
						}
					}

				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> arg0, View v,
						int position, long arg3) {
					// Returning true consumes the long press. The confirm handler reads the map
					// field again when pressed, so that field must still hold this row then.
					if (poiids.length > 0) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> m = (HashMap) listView
								.getItemAtPosition(position);
						MyFavActivity.this.map = m;
						MyFavActivity.this.map.get("txt3").toString();
						if (!MyFavActivity.this.map.get("txt3").toString().equals("")) {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(mthis)
									.setTitle("删除收藏")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														DdUtil.delmyfav(mthis,
																MyFavActivity.this.map.get("txt3")
																		.toString());
													} catch (Exception e) {
														e.printStackTrace();
													}
													// The list is rebuilt even if delmyfav threw.
													init();
													adapter
															.notifyDataSetChanged();
												}
											}).setNegativeButton("取消", null);
							mBuilder.show();
						}
					}
					return true;
				}
			});
		} else {
			// With nothing left, the delete-mode copy closes itself, which triggers the caller's
			// onActivityResult.
			if (del != null) {
				finish();
			}
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
		}

	}

	/**
	 * Adds per-row checkbox visibility and thumbnail loading on top of the standard SimpleAdapter
	 * binding.
	 */
	public class ListAdapter extends SimpleAdapter {

		Context context;
		List<? extends Map<String, ?>> data;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			this.context = context;
			this.data = data;

		}

		public View getView(int i, View convertView, ViewGroup parent) {
			View view = super.getView(i, convertView, parent);
			// In delete mode the row's checkbox image is made visible.
			if (del != null) {
				ImageView checkboxImage = (ImageView) view
						.findViewById(R.id.checkboxImage);
				checkboxImage.setVisibility(View.VISIBLE);
			}

			// No thumbnail is loaded for an empty or "null" URL. When DdUtil.showPic is false,
			// leftimg2 is hidden and a plain background is used instead. URLs of two characters or
			// fewer load nothing.
			if (imageurls1[i] != null && imageurls1[i].length() > 0
					&& !"null".equals(imageurls1[i])) {
				ImageView leftimg = (ImageView) view.findViewById(R.id.leftimg);
				if (!DdUtil.showPic(mthis)) {
					view.findViewById(R.id.leftimg2).setVisibility(View.GONE);
					view.findViewById(R.id.myfav_relative)
							.setBackgroundDrawable(
									mthis.getResources().getDrawable(
											R.drawable.ta_bg));
				} else if (imageurls1[i] != null && imageurls1[i].length() > 2) {
					// relative image names are resolved against the small-image host
					if (imageurls1[i].indexOf("http:") >= 0 || imageurls1[i].indexOf("https:") >= 0) {
						imageSDownloader.downloadAsync(imageurls1[i], leftimg,
								null, 0);
					} else {
						imageSDownloader.downloadAsync("http://images.example/city/images/small/"
								+ imageurls1[i], leftimg, null, 0);
					}
				}
			}
			return view;
		}
	}

	/**
	 * Shows the button_xz image when at least one row is selected and the button_wxz image when
	 * none is.
	 */
	public void isdel() {
		if (delId.size() == 0) {
			button_wxz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_wxz));
		} else {
			button_wxz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_xz));
		}

	}
}
