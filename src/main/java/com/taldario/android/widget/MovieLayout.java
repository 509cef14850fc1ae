/*
 * A horizontal row of search keyword views built from a MovieAdapter, each tinted with one of six
 * background colors in turn. Tapping a keyword saves it to the search history and opens
 * SearchDetailActivity with a search URL for that keyword. Extras copied from the hosting
 * activity's intent go along, and the hosting activity then finishes. The context must be an
 * Activity, because the click handler casts it to read the intent and start the next screen.
 */
package com.taldario.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.TaldaRio;

import java.util.HashMap;
import java.util.Map;

/**
 * 横向排列的搜索关键词布局，点击关键词进入搜索结果
 *
 */
public class MovieLayout extends LinearLayout {
	private MovieAdapter adapter;
	private Context context;
	/**
	 * Six row backgrounds, applied in turn by item index.
	 */
	int[] colors = { Color.rgb(0xff, 0xf0, 0xf4),
			Color.rgb(0xf2, 0xf0, 0xff),
			Color.rgb(0xe4, 0xf9, 0xe6),
			Color.rgb(0xfd, 0xf6, 0xdf),
			 Color.rgb(0xd0, 0xf3, 0xf4),
			Color.rgb(0xfa, 0xf7, 0xf1) };
	public MovieLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public void setAdapter(MovieAdapter adpt) {
		//注意:setAdapter只调用一次
		adapter = adpt;
		// Each adapter item becomes one child view, requested from the adapter with no recycled
		// view and no parent.
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item map must hold "text" and "recommendType" entries, which are read with
			// toString when the item is clicked.
			final Map<String, Object> map = adapter.getItem(i);
			View view = adapter.getView(i, null, null);
			int t=i;
			// Picks the background from the six colors. For example, index 6 maps to case 0 and
			// index 10 to case 4.
			if(i>5){
				t=i%6;
			}
			
			switch(t){
			case 0:
				view.setBackgroundColor(colors[0]);
				break;
			case 1:
				view.setBackgroundColor(colors[1]);
				break;
			case 2:
				view.setBackgroundColor(colors[2]);
				break;
			case 3:
				view.setBackgroundColor(colors[3]);
				break;
			case 4:
				view.setBackgroundColor(colors[4]);
				break;
			case 5:
				view.setBackgroundColor(colors[5]);
				break;
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String key = map.get("text").toString();
					String recommendType=map.get("recommendType").toString();
					String stype = ((Activity) context).getIntent()
							.getStringExtra("stype");
					// 保存到历史纪录
					DBService.getinstance(context).setSearchHistory(stype, key);
					@SuppressWarnings("unchecked")
					HashMap<String, String> tjmap = (HashMap<String, String>) ((Activity) context)
							.getIntent().getSerializableExtra("tjmap");
					DdUtil.getXy(context);
					String fromtype = ((Activity) context).getIntent()
							.getStringExtra("fromtype");
					
						Intent it = new Intent(context, SearchDetailActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The tjmap extra from the hosting intent is changed in place and then
						// forwarded, carrying the keyword and a recommendation flag.
						tjmap.put("statsearchkey", key);
						// A recommendType of "1" gives searchrecommend "1"; any other value gives
						// "2".
						if("1".equals(recommendType)){
							tjmap.put("searchrecommend", "1");
						}else{
							tjmap.put("searchrecommend", "2");
						}
						
						it.putExtra("fromtype", fromtype);
						it.putExtra("itype", "search");
						it.putExtras(TaldaRio.getBundle("tjmap", tjmap));
						it.putExtra("tit", key);
						it.putExtra("stype", stype);
						// The keyword is URL-encoded for both the word and keyname parameters, so
						// "a b", for example, is sent as a%20b.
						String url = DdUtil.getUrl(context,
								R.string.search_by_input)
								+ "?g_mapid="
								+ DdUtil.getCurrentCityId(context)
								+ "&word="
								+ Uri.encode(key)
								+ "&keyname="
								+ Uri.encode(key)
								+ "&searchtype=coupon&need_match_category=1";
						it.putExtra("url", url);
						it.putExtra("typef", "1");
						((Activity) context).startActivityForResult(it, 100);
						((Activity) context).finish();
				}
			});
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

	}

}
