/*
 * Lists the coupons and web offers recommended for the scanned "pid". When the server marks the
 * result as a voucher, a clickable voucher header sits above the list. onCreate reads the extras,
 * builds the request URL unless one is passed in "send", and creates the adapter, all before
 * super.onCreate. OnGetBin sets the title, adds the header and stores or deletes a local record
 * keyed by the URL, then appends the rows. A row click opens a coupon detail or a web page. The
 * tracking map tjmap travels with every screen opened from here.
 */
package com.taldario.android.privilege.activity.code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.CodeDetailNew;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.TaldaRio;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodePoiList3 extends PageListActivity {
	private boolean isType2;
	private SimpleDateFormat sdf ;
	Animation animation;
	String pid;
	private HashMap<String,String> tjmap = new HashMap<String, String>();
	private String showHead;
	View headView;
	LayoutInflater layoutInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.code_poilist3);
		// Responses are cached under "ddputindis" for one hour.
		cachetype = "ddputindis";
		needcache = true; // 需要缓存
		setCacheTime(DBService.hour1);
		Intent it = this.getIntent();
		bin = it.getStringExtra("json");
		isType2 = it.getBooleanExtra("isType2", false);
		showHead = it.getStringExtra("showHead");
		listView = (ListView) findViewById(R.id.list1);
		// This replaces the initial map with the extra; the field becomes null when the extra is
		// absent.
		tjmap = (HashMap<String, String>) this.getIntent().getSerializableExtra("tjmap");
		animation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha3);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A pid in the intent's data URI query takes precedence; the "pid" extra is used only when
		// the intent has no data.
		if (it.getData() == null) {
			pid = it.getStringExtra("pid");
		} else {
			pid = it.getData().getQueryParameter("pid");
		}
		// A pid that starts with '2' forces type-2 mode whatever the extra says. A null or empty
		// pid leaves the mode as the extra gives it.
		if (pid != null && pid.startsWith("2")) {
			isType2 = true;
		}
		url = getIntent().getStringExtra("send");
		// A missing or empty "send" extra falls back to the recommendation endpoint. That URL
		// carries pid, city id, device key and x and y coordinates, with the tjmap parameters
		// added by DDService.addTj.
		if (url == null | "".equals(url)) {
			url = DDService.addTj(DdUtil.getUrl(mthis,R.string.decodecoupon_recommend) + 
					"?pid="+pid + 
					"&g_mapid=" + DdUtil.getCurrentCityId(this) +
					"&deviceid=" + Preferences.PRIMARYKEY + 
					"&x=" + DdUtil.getXy(mthis)[0] +
					"&y=" + DdUtil.getXy(mthis)[1],tjmap);
		}
		
		layoutInflater = this.getLayoutInflater();
		headView = layoutInflater.inflate(R.layout.code_head, null);
		int width = DdUtil.displayWidth(this);
		// ContentOne, ContentThree and ContentFour are bound first. ListAdapter.getView then
		// overwrites the two text views for every row.
		adapter = new ListAdapter(this, list, R.layout.code_poilist3_item, 
				new String[] {"ContentOne", "ContentThree", "ContentFour"}, 
				new int[] {R.id.content, R.id.show_txt, R.id.user_txt});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// The header takes list-view position 0. With a header, tapping the first row
					// gives arg2 = 1, which maps to list index 0.
					if(hashHead){
						arg2=arg2-1;
					}
					HashMap<String, Object> map = (HashMap<String, Object>) list.get(arg2);
					/** 1 券，其他 网页 */
					String type = map.get("type").toString();
					Intent it = null;
					if ("1".equals(type)) {
						// 跳转到券详情
						it = new Intent(mthis, DetailAct.class);
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						it.putExtra("id", map.get("ContentFour").toString());
					} else {
						it = new Intent(mthis, WebViewActivity.class);
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						it.putExtra("url", map.get("ContentFour").toString());
					}
					mthis.startActivityForResult(it, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}								
			}
		});
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * Set to true once the voucher header has been added; nothing shown resets it.
	 */
	boolean hashHead =false;
	@Override
	public void OnGetBin() {		
		if (rs_2.getInfoMap() != null && rs_2.getInfoMap().get("poiname") != null) {
			String title = rs_2.getInfoMap().get("poiname");
			DDService.setTitle(mthis, title);
		}
		// infoMap is final so the header click listener can read the voucher fields later.
		final CommonProtoBufResult.Map infoMap = rs_2.getInfoMap();
		final String is_voucher = infoMap.get("is_voucher");
		// Only the exact string "true" enables the header.
		if(is_voucher!=null&&is_voucher.equals("true")){
			hashHead=true;
			listView.addHeaderView(headView);
			ImageView headImage=(ImageView)headView.findViewById(R.id.relative_layout);
			// The image is requested only when there is a URL and the header image has no
			// animation attached.
			if(headImage.getAnimation()==null && infoMap.get("voucher_img")!=null)
				aq.id(headImage).image(infoMap.get("voucher_img").toString());
			final String sid = infoMap.get("voucher_sid")==null?"":infoMap.get("voucher_sid").toString();
			final String title = infoMap.get("voucher_title")==null?"":infoMap.get("voucher_title").toString();
			headView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mthis,CodeDetailNew.class);
					intent.putExtra("usertitleStr", title);
					intent.putExtras(TaldaRio.getBundle("tjmap", tjmap));
					intent.putExtra("timer", infoMap.get("voucher_info")==null?"":infoMap.get("voucher_info").toString());
					intent.putExtra("img", infoMap.get("voucher_img")==null?"":infoMap.get("voucher_img").toString());
					intent.putExtra("qrcode", infoMap.get("voucher_qrcode")==null?"":infoMap.get("voucher_qrcode").toString());
					intent.putExtra("sid", infoMap.get("voucher_sid")==null?"":infoMap.get("voucher_sid").toString());
					CodePoiList3.this.startActivity(intent);
				}
			});
			// The current url keys the local record, so the same URL is later deleted when a
			// response has no voucher.
			DBService.updateDetailtoDis(url);
			// The "picknum" preference counts vouchers picked up, starting from 0 when unset. For
			// example, 2 becomes 3.
			int num= DdUtil.readPreferencesInt(mthis, "picknum", 0);
			DdUtil.writePreferencesInt(mthis, "picknum", num+1);
			DdUtil.showTip(mthis, "抵用券已放入口袋");
		}else{

			DBService.delDetailtoDis(url);
		}
		// Rows are appended in response order.
		for (CommonProtoBufResult.Map r : rs_2.getResultListList()) {
			HashMap<String, String> map = DdUtil.getMapFromBin(r);
			list.add(map);
		}
		for(Object obj:list){
			HashMap<String, Object> map  = (HashMap<String, Object>) obj;
		}
		super.OnGetBin();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Rows are built by SimpleAdapter, then adjusted per item type. getView reads the activity's
	 * list by position rather than the stored data field.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context						context;
		List<? extends Map<String, ?>>	data;
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater	mInflater;

		private class ViewHolder {
			TextView	title;
			TextView	content;
			ImageView	album_image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView leftImage = (ImageView)view.findViewById(R.id.leftimage_code);
			HashMap<String, Object> map = (HashMap<String, Object>)list.get(position);
			final String s = (String)map.get("image_small");
			final String discount_rate = (String)map.get("discount_rate");
			final String ContentThree = (String)map.get("ContentThree");
			// String.valueOf turns a missing type into "null", so such rows take the else branch.
			// Each branch sets visibility both ways, because a recycled convertView keeps whatever
			// state the last row left on it.
			if(String.valueOf(map.get("type")).equals("3")){
				view.findViewById(R.id.right_view).setVisibility(View.GONE);
				TextView user_txt = (TextView)view.findViewById(R.id.show_txt_2);
				// A null or empty discount_rate hides the discount text.
				if(discount_rate!=null&&!discount_rate.equals("")){
					user_txt.setText(discount_rate);
					user_txt.setVisibility(View.VISIBLE);
				}else{
					user_txt.setVisibility(View.GONE);
				}
			}else{
				TextView user_txt = (TextView)view.findViewById(R.id.show_txt);
				TextView show_txt = (TextView)view.findViewById(R.id.user_txt);
				// Unlike the default binding, user_txt shows DdUtil.howMuchUse(ContentThree), and
				// show_txt then gets discount_rate below.
				show_txt.setText(DdUtil.howMuchUse(ContentThree));
				if(discount_rate!=null&&!discount_rate.equals("")){
					user_txt.setText(discount_rate);
					user_txt.setVisibility(View.VISIBLE);
				}else{
					user_txt.setVisibility(View.GONE);
				}
				view.findViewById(R.id.right_view).setVisibility(View.VISIBLE);
				view.findViewById(R.id.show_txt_2).setVisibility(View.GONE);
			}
			map.get("ContentTwo");
			return view;
		}
	}
}
