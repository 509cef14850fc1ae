/*
 * Lists coupons passed in as JSON in the intent's json extra and opens a coupon's detail screen on
 * tap. onCreate sets up the header and an image downloader that caches under external storage per
 * city when an SD card exists, and otherwise under the app's files directory. LoadJson turns each
 * Coupon into a map of display strings, splitting a bracketed title into a name and an
 * introduction. ListAdapter binds those maps by key and loads each row's image asynchronously from
 * its imgsrc entry.
 */
package com.taldario.android.privilege.activity.code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.PriviliegeDetailMain;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.entity.coupon.Coupon;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageDownloader;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CodePoiList extends BaseActivity{
	String json;
	CommonBeanResult<Coupon> rs;
	ListAdapter adapter;
	ImageDownloader imageDownloader;
	ImageSDDownloader imageSDownloader;
	ListView listView;
	/**
	 * Shared with the adapter: LoadJson appends maps here, and ListAdapter.getView reads each
	 * row's imgsrc by position from this same list.
	 */
	List list = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		json=it.getStringExtra("json");
		
		System.out.println(it.getStringExtra("pid"));
		setContentView(R.layout.discnt_info_list);

		listView = (ListView) findViewById(R.id.list1);
		
		it.getExtras().getString("formType");
		changebut(1);
		
		((TextView)findViewById(R.id.head_title)).setText(it.getStringExtra("tit"));
		 ((TextView)findViewById(R.id.head_txt)).setText("");
		((RelativeLayout)findViewById(R.id.head_)).setBackgroundResource(R.drawable.head_bar_background);
		imageDownloader = new ImageDownloader();
		imageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
		// Width and height used only for the SD-card cache; the internal cache uses a fixed 50 by
		// 50.
		int down[] = DdUtil.getDownImgWidthHeight(this);
		int downImgWidth = down[0];
		int downImgHeight = down[1];
		String sdSize = DdUtil.getAvailMemory(this);
		if (DdUtil.hasSdCard()) {
			imageSDownloader = new ImageSDDownloader(
					Environment.getExternalStorageDirectory().getPath()
							+ "/taldario/cache/couponlist/images/"
							+ SettingManager.getCityId(this) + "/", downImgWidth,
					downImgHeight, this, "sd", this, this);
		} else {

			// sdSize is cut by its last two characters before parsing, so a value like "25MB"
			// parses as 25 and passes the above-10 test.
			if (sdSize != null
					&& Float.parseFloat(sdSize.substring(0, sdSize.length() - 2)) > 10) {
				imageSDownloader = new ImageSDDownloader(
						"/data/data/com.taldario.android.privilege/files/", 50, 50,
						this, "self", this, this);
			} else {
				imageSDownloader = new ImageSDDownloader(
						"/data/data/com.taldario.android.privilege/files/", 50, 50,
						this, "self", this, this);
			}

		}
		super.onCreate(savedInstanceState);
		LoadJson();
		adapter = new ListAdapter( this,
				list, R.layout.discnt_info_list_item,
				new String[] { "poiname", "poiintroduce","address", "discntid", "sortType" },
				new int[] { R.id.poiname, R.id.poiintroduce,R.id.address, R.id.discntid, R.id.sortType });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is one of the maps built in LoadJson; its discntid is passed as id to
				// the detail screen, which is started with request code 100.
				HashMap<String, String> map=(HashMap<String, String>)listView.getItemAtPosition(position);
				String sortType = map.get("sortType");
				
				Intent it;
				if("1".equals(sortType))
					it = new Intent(CodePoiList.this,PriviliegeDetailMain.class);
				else
					it = new Intent(CodePoiList.this,PriviliegeDetailMain.class);
				it.putExtra("id", map.get("discntid"));
				startActivityForResult(it, 100);
			}
		});
		
	}
	
	public void LoadJson() {
		
		// A null parse result leaves the list empty, so the screen shows no rows.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Coupon>>() {});
		
		if(rs!=null){
			for (Object obj : rs.getResultList()) {
				
				Coupon coupon=(Coupon)obj;
				Map<String, Object> map = new HashMap<String, Object>();
				// The first replace adds a newline after each "]" and the second removes the "]"s.
				// For example, "[Cafe]Half price" becomes "[Cafe\nHalf price", then "Cafe" and
				// "Half price" after the leading "[" is cut. Titles not starting with "[", or with
				// no "]", are shown whole as the name.
				String tit = coupon.getTitle().replaceAll("]", "]\n").replaceAll("]", "");
				if(tit.indexOf("[")==0 && tit.indexOf("\n")>0){
					tit = tit.substring(1);
					if(tit.substring(tit.indexOf("\n"), tit.length()).length()>12){
						// Only the first newline splits the title: "[A]b[C]d" becomes "A\nb[C\nd",
						// giving the name "A" and the introduction "b[Cd".
						String temptile = tit.substring(0, tit.indexOf("\n"));
						temptile  = temptile.replaceAll("\n", "");
						String temptile2 = tit.substring(tit.indexOf("\n"), tit.length()).replaceAll("\n", "");
						map.put("poiname", temptile);
						map.put("poiintroduce", temptile2);
					}else{
						String temptile = tit.substring(0, tit.indexOf("\n"));
						temptile  = temptile.replaceAll("\n", "");
						String temptile2 = tit.substring(tit.indexOf("\n"), tit.length()).replaceAll("\n", "");
						map.put("poiname", temptile);
						map.put("poiintroduce", temptile2);
					}
				}else{
					map.put("poiname", tit);					
				}
				
				// The address slot shows the remaining days between the label and the day unit.
				map.put("address", "剩余天数:" + coupon.getRemainingdays()+"天");
				map.put("discntid", String.valueOf(coupon.getId()));
				map.put("sortType", String.valueOf(coupon.getSortType()));
				// String.valueOf turns a missing picture into "null", which getView treats the
				// same as an empty path.
				map.put("imgsrc", String.valueOf(coupon.getShowPic()));
				list.add(map);
			}
		}
		
	}
	
	
	/**
	 * SimpleAdapter binds the text fields from the from/to keys; getView adds only the row image
	 * on top of that.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context context;
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context=context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView imageView = (ImageView) view.findViewById(R.id.leftimg);
			Object imgpath = ((Map) list.get(position)).get("imgsrc");
			if (imgpath != null && ((String) imgpath).length() > 0
					&& !"null".equals((String) imgpath)) {
				// Non-empty paths are appended to the small-image base address and loaded into the
				// row's leftimg view; empty or "null" paths start no download.
				imageSDownloader.downloadAsync("http://img.example/city/images/small/" + imgpath, imageView, null, 0);
			} 
			return view;
		}
	}
}
