/*
 * Shows an about screen with a version label, a row that checks for updates, a row that places a
 * phone call, and a grid of recommended apps loaded from a remote list. The request's callback
 * copies each result map into list, then calls initScoll once for each row of three. initScoll
 * reads list, inflater and imageSDownloader, so it depends on all three being set.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于我们
 * */
public class AboutUsActivity extends TaldarioActivity  {
	String url;
	LinearLayout rl_moreApp;
	View guanyuwomenList;
	TextView guanyu_id;
	ImageSDDownloader imageSDownloader;
	
	ImageView imageView1,imageView2;
	LayoutInflater inflater;
	List list;
	protected void onCreate(Bundle savedInstanceState) {
		// Request URL for the recommended-app list: the base address from resources with fixed
		// query parameters appended.
		url=this.getResources().getString(R.string.aboutus)+"?apptype=A&app=coupon";
		setContentView(R.layout.abouts);
		list = new ArrayList();
		super.onCreate(savedInstanceState);
		TextView txtVer=(TextView) findViewById(R.id.guanyu_id);
		txtVer.setText("版本："+Tools.getLocalVerName(mthis));
		
		//检查更新
		RelativeLayout rl2=(RelativeLayout)findViewById(R.id.abouts_list_rl2);
		rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DDService.checkAppUpdate(mthis);
			}
		});

		//电话联系我们
		RelativeLayout rl4=(RelativeLayout)findViewById(R.id.abouts_list_rl4);
		rl4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.call(mthis,"4000000000");
			}
		});

	    //推荐应用
		DdUtil.userCommonAsyncTask(url, true, new DdUtil().new CommonAsyCallBack(){
			@Override
			public void OnGetJson(CommonBeanResult rs, String json) {
				if (rs != null) {
					// Each entry is cast to a HashMap whose "image", "url" and "name" keys
					// initScoll reads. A null result leaves list empty, so no rows are built.
					for (Object obj : rs.getResultList()) {
						HashMap map = (HashMap) obj;
						list.add(map);
					}
				}
				// Ceiling division by three gives the row count: for 7 entries, (7 + 2) / 3 = 3
				// rows, and the last row holds one app.
				for (int i = 0; i < (list.size() + 2) / 3; i++) {
					initScoll(i);
				}
			}
		}, mthis);
		
		int[] wh=DdUtil.getDownImgWidthHeight(mthis);
		final int width = wh[0];
		final int height = wh[1];
		rl_moreApp =(LinearLayout)findViewById(R.id.recarea);
		inflater = getLayoutInflater();
		// inflater and imageSDownloader, which initScoll uses, are assigned here, after the
		// request above has been started.
		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/couponlist/images/");
	}

	/**
	 * Builds one grid row from entries position*3 to position*3+2 and skips indices past the end
	 * of list, so for position 2 with 7 entries only index 6 is added. The row is wrapped in an
	 * inflated abouts_item view and appended to the recarea container.
	 */
	public void initScoll(int position){
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.abouts_item, null);
		int length=3;
		LinearLayout rl = new LinearLayout(mthis);
		rl.setPadding(15, 0, 0, 0);
		rl.setOrientation(LinearLayout.HORIZONTAL);
		for(int i=position*3;i<length*position+3;i++){
			if (i < list.size()) {
				LinearLayout rla = new LinearLayout(mthis);
				rla.setOrientation(LinearLayout.VERTICAL);
				rla.setPadding(53, 38, 0, 0);
				Object imgpath = ((Map) list.get(i)).get("image");
				ImageView imageview = new ImageView(mthis);
				String url = ((HashMap) list.get(i)).get("url").toString();
				// The link is stored in the view's tag, so the click listener opens the tapped
				// icon's own URL through an ACTION_VIEW intent.
				imageview.setTag(url);
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(v.getTag().toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
				imageview.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
				synchronized (imageview) {
					imageview.setImageBitmap(imageSDownloader.download(imgpath.toString()));
				}
				TextView tv = new TextView(mthis);
				tv.setText(((Map) list.get(i)) != null ? ((Map) list.get(i)).get("name").toString() : "");
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(10);
				tv.setPadding(0, 3, 0, 0);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER);
				rla.addView(imageview);
				rla.addView(tv);
				rl.addView(rla);
			}
		}
		view.addView(rl);
		((LinearLayout)findViewById(R.id.recarea)).addView(view);
	}
}
