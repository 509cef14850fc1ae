/*
 * Shows local activity entries that can be opened as web pages. onCreate sets the layout and
 * starts the base class, and findViews then titles the screen and turns on the no-result tip with
 * a custom message. When results arrive, OnGetBin adds a label to each row's gift and appends the
 * row to the shared list; an empty or null result shows the same tip. The row click listener opens
 * the row's activity_url in WebViewActivity, with the user id and an isshowactivity flag taken
 * from the row.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPrintingAct extends PageListActivity {
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.local_printing_log);
		// Here the base class starts before findViews, so the tip is switched on after the base
		// setup has run.
		super.onCreate(savedInstanceState);
		findViews();
		
	}

	private void findViews() {
		// needshownodata is cleared, and the custom tip below is shown in its place.
		needshownodata=false;
		DdUtil.setTitle(mthis, "提示");		
		findViewById(R.id.tip_noresult).setVisibility(View.VISIBLE);
	    ImageView nophoto=(ImageView)findViewById(R.id.no_print_image);
	    findViewById(R.id.no_print_tv1).setVisibility(View.GONE);
	    findViewById(R.id.no_print_tv3).setVisibility(View.GONE);
	    findViewById(R.id.no_print_image).setVisibility(View.GONE);
        findViewById(R.id.no_hot_print_image).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.no_print_tv2)).setText("集花活动正在洽谈中,\n敬请期待!");
        ((TextView)findViewById(R.id.no_print_tv2)).setTextSize(20);
        findViewById(R.id.no_print_card_rl).setVisibility(View.GONE);
	}

	private void setEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter id is used as the data index; -1 means the row has no backing item.
				if(id!=-1){
					try{
						int realindex=(int) id;
						HashMap<String, String>map=(HashMap<String, String>)list.get(realindex);
						String title=map.get("merchant_name")+" -> "+map.get("activity_title");						
						Intent intent=new Intent(mthis,WebViewActivity.class);
						intent.putExtra("isneedpg", true);
						intent.putExtra("hidetit", false);
						intent.putExtra("tit", "活动");
						String beshow=map.get("is_effective_coupon");
						int isshow=0;
						// isshowactivity comes from is_effective_coupon, ignoring case: "false"
						// gives 2, "true" gives 1, and a missing or other value gives 0.
						if(beshow!=null&&beshow.equalsIgnoreCase("false")){
							isshow=2;
						}else if(beshow!=null&&beshow.equalsIgnoreCase("true")){
							isshow=1;
						}
						// The url assumes activity_url has no query string of its own. For
						// example, a "true" row gives
						// "<activity_url>?userid=<id>&isshowactivity=1".
						intent.putExtra("url", map.get("activity_url")+"?userid="+DdUtil.getUserId(mthis)+"&isshowactivity="+isshow);
						// Opened with request code 99.
						startActivityForResult(intent,99);					
					}catch(Exception e){
						e.printStackTrace();
					}
				}					
			}
		});
		
	}

	private void accessData() {
		// Builds the hot-activity request url from the user id and the current city id.
		url = DdUtil.getUrl(mthis, R.string.get_local_hot_activity);
		url += "?userid=" + DdUtil.getUserId(mthis);
		url += "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
	}
	
	@Override
	public void refresh() {
	    aq.id(R.id.ll_line).gone();
	    super.refresh();
	}
	@Override
	public void OnGetBin() {			
		if(resultMessage!=null&&resultMessage.getResultListCount()>0){
		    aq.id(R.id.ll_line).visibility(View.VISIBLE);
			List<CommonProtoBufResult.Map>list1=resultMessage.getResultListList();
			for (CommonProtoBufResult.Map cb : list1) {
				HashMap<String, String>map=DdUtil.getMapFromBin(cb);
				// The gift text gets a fixed label in front; a missing gift appears as the label
				// followed by "null".
				map.put("gift", "礼品:"+map.get("gift"));
				list.add(map);
			}
		}else{
			findViewById(R.id.tip_noresult).setVisibility(View.VISIBLE);
		    ImageView nophoto=(ImageView)findViewById(R.id.no_print_image);
		    aq.id(R.id.no_print_tv1).visibility(View.GONE);
		    aq.id(R.id.no_print_tv3).visibility(View.GONE);
		    aq.id(R.id.no_print_image).visibility(View.GONE);
            aq.id(R.id.no_hot_print_image).visibility(View.VISIBLE);
            aq.id(R.id.no_print_tv2).text("集花活动正在洽谈中,\n敬请期待!");
            aq.id(R.id.no_print_tv2).textSize(20);
            aq.id(R.id.no_print_card_rl).gone();
		}
		super.OnGetBin();
	}	
	
    public class ListAdapter extends SimpleAdapter {
		Context context;
	
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        this.context = context;
	    }
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			HashMap<String, String> map=(HashMap<String, String>)list.get(position);
			final ImageView giftimg=(ImageView)view.findViewById(R.id.flowerimg);
			Object imgpath=map.get("img");
			// When pictures are off the flower image is hidden; otherwise it loads from "img" with
			// the none drawable as fallback, and an empty value or the text "null" shows that
			// drawable directly.
			if(!DdUtil.showPic(mthis)){
				giftimg.setVisibility(View.GONE);
			}else{
			
            if(imgpath != null && ((String)imgpath).length()>0&&!"null".equals((String)imgpath)){
            	aq.id(giftimg).image((String)imgpath,false,true,0,R.drawable.none);
            }else{
            	giftimg.setImageResource(R.drawable.none);
            }
			}
			return view;
	    }
	
	}
    
}
