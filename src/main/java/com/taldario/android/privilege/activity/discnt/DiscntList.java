/*
 * Shows a category list built from the "cates" intent extra and a coupon list built from parsed
 * JSON, and routes taps on either list to the matching screen. Each list item carries a data
 * string: a search URL for categories, or a coupon id tagged "_coupon_" or "_discnt_".
 * OnClickListItem uses that tag to pick PriviliegeDetailMain, DiscntDetail or DiscntInfoList. The
 * search entry point, doMySearch, builds a keyword URL and opens DiscntInfoList.
 */
package com.taldario.android.privilege.activity.discnt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.TaldarioActivity;
import com.taldario.android.privilege.activity.PriviliegeDetailMain;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.privilege.entity.coupon.Coupon;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.SettingManager;

import org.codehaus.jackson.type.TypeReference;

public class DiscntList extends TaldarioActivity {
	String title;
	int type;
	String cates[];
	Integer cityNo;
	ImageView headicon;
	String url;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discnt_list);
		changebut(2);
		needsearch();//显示搜索图标
		Intent it = getIntent();
		title = it.getStringExtra("title");
		// Read but not used elsewhere in this class.
		type = it.getIntExtra("type", 1);
		// The loop below iterates this array directly, so the "cates" extra must be present.
		cates = it.getStringArrayExtra("cates");

		headicon = (ImageView) findViewById(R.id.head_icon);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(title);

		// odd is false only for the first category and true for every later one.
		int i = 0;
		for (String c : cates) {
			boolean odd=false;
			if(i!=0){
				odd=true;
			}
			// Each entry must split into at least two parts. Part 0 becomes the label and part 1
			// becomes the center parameter of the search URL, which also carries the current city
			// id.
			String[] tit = DdUtil.splitString(c);
			createListItem(this, R.id.list2,tit[0],
					getResources().getString(R.string.typesearch2_1)+"?g_mapid="+SettingManager.getCityId(mthis)+"&center="+tit[1],18,odd);
			i++;
		}

		headicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DiscntList.this.onSearchRequested();
			}
		});
	};
	

	// 处理Json
	public void OnGetJson() {
		CommonBeanResult<Coupon> coupons = DdUtil.fromJson(json,
				new TypeReference<CommonBeanResult<Coupon>>(){});
		// Nothing is added when parsing fails or the result list is empty.
		if(coupons!=null&&coupons.getResultList().size()>0){
			for(Coupon c:coupons.getResultList()){
				String tit=c.getTitle();
				// Drops a bracketed prefix up to the first "]". For example, "[Hot]Pizza" becomes
				// "Pizza".
				if(tit.indexOf("[")>=0&&tit.indexOf("]")>=0)
					tit=tit.substring(tit.indexOf("]")+1);
				// The tag appended to the id is what OnClickListItem later matches and strips. For
				// example, id 42 with sort type "1" becomes "42_coupon_".
				if("1".equals(c.getSortType()))
					createListItem(this, R.id.list1,tit,c.getId()+"_coupon_", 18,false);//显示标题+跳转到优惠券类型
				else
					createListItem(this, R.id.list1,tit,c.getId()+"_discnt_", 18,false);//显示标题+跳转到特惠详情
			}
		}
	};	
	
	public void OnClickListItem(int listId,String txt,String data){
		Intent it;
		// Tags are checked before anything else, so a category URL that happened to contain
		// "_coupon_" would be treated as a coupon.
		if(data.indexOf("_coupon_")>=0){
			it = new Intent(mthis, PriviliegeDetailMain.class);
			it.putExtra("id", data.replaceAll("_coupon_", ""));
		}else if(data.indexOf("_discnt_")>=0){
			it = new Intent(mthis, DiscntDetail.class);
			it.putExtra("id", data.replaceAll("_discnt_", ""));
		}else{
			// Untagged data is the category search URL built in onCreate; the filter flag is
			// passed along with it.
			it = new Intent(mthis, DiscntInfoList.class);
			it.putExtra("tit", txt);
			it.putExtra("url", data);
			it.putExtra("filter",true);
		}
		mthis.startActivityForResult(it, 100);
	}

	@Override
	protected void doMySearch(String key) {
		// A null or empty key does nothing.
		if(key!=null&&!"".equals(key)){
			Intent it = new Intent(this, DiscntInfoList.class);
			it.putExtra("tit", "搜索：\""+key+"\"");
			// The key is URI-encoded and searched across all types in the current city.
			it.putExtra("url",getResources().getString(R.string.nearly)+"?keyname="+Uri.encode(key)+"&g_mapid="+SettingManager.getCityId(mthis)+"&type=all");
			startActivityForResult(it, 1);
		}
		
	}
	
}
