/*
 * Lists coupons recommended for a given pid, either near the user's location (type 1, the default)
 * or similar to it (type 2). They are fetched from a URL carrying the pid, a city id and x/y
 * coordinates. OnGetBin turns each result row into a string map in the shared list and rewrites
 * the address for coupons valid at several stores. The SimpleAdapter binds title, content and
 * address, then getView overrides the title split, usage count, discount, QR icon and image for
 * each row. Tapping a row opens DetailAct with that row's id.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonPoiListActivity extends PageListActivity {
	LayoutInflater  layoutInflater;

	/**
	 * Back finishes the activity, and the key is still passed on to the inherited handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		int sdkInt=Integer.parseInt(Build.VERSION.SDK);
			if(keyCode==KeyEvent.KEYCODE_BACK){
				finish();
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.gasyourlove_poi);
		
		Intent intent=getIntent();
		// Falls back to a fixed default title when no title extra is given.
		String tempTitle = intent.getStringExtra("title");
		if(tempTitle != null)
			DDService.setTitle(mthis, tempTitle);
		else
			DDService.setTitle(mthis, "列表");
		listView=(ListView)findViewById(R.id.list1);
		String pid=getIntent().getStringExtra("pid");
		
		// Type 1 queries near coupons and uses the location city id instead of the current city
		// id. Type 2 queries similar coupons with the current city id.
		Integer type = getIntent().getIntExtra("type", 1);
		String mapid = DdUtil.getCurrentCityId(mthis);
		if(type==1){
			url=DdUtil.getUrl(mthis,R.string.get_recommend_near_coupon);
			mapid=DdUtil.getLocationCityId(mthis);
		}else if(type==2){
			url=DdUtil.getUrl(mthis,R.string.get_recommend_similar_coupon);
		}
		// For example, pid "123" gives "?pid=123&g_mapid=" followed by the city id and the x and y
		// values; a missing pid is written as "null".
		url=url+"?pid="+pid+"&g_mapid="+mapid+"&x="+DdUtil.getXy(mthis)[0]+"&y="+DdUtil.getXy(mthis)[1];
		super.onCreate(savedInstanceState);
		DdUtil.displayWidth(this);
		layoutInflater=getLayoutInflater();
		layoutInflater.inflate(R.layout.code_head,null);
		// Binds the title, content and address keys to txt1, txt2 and left_time; getView then
		// rewrites txt1 and txt2 itself.
		adapter=new ListAdapter(this,list,R.layout.myfav_list_item1,new String[] { "title", "content", "address"},
				   new int[] { R.id.txt1, R.id.txt2, R.id.left_time }); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int poisition, long arg3) {
		    	    // String.valueOf sends the text "null" as the id when the row has none.
		    	    String id =String.valueOf(((HashMap)list.get(poisition)).get("id"));
		    	    Intent intent=new Intent(mthis,DetailAct.class);
		            intent.putExtra("id", id);
		    	    startActivity(intent);
		    }
		});
	}

	@Override
	public void OnGetBin() {
		List<CommonProtoBufResult.Map> listCM2=rs_2.getResultListList();
		for(CommonProtoBufResult.Map cb:listCM2){
			HashMap<String,String> hmap=DdUtil.getMapFromBin(cb);
			// Rows with poi_num above 1 get a store-count label as their address, e.g. "3" gives
			// "网店(3家)". A count of 1, or a missing or blank one, keeps the original address.
			if(hmap.get("poi_num") != null && hmap.get("poi_num").trim().length() >0) {
				if(Integer.parseInt(hmap.get("poi_num")) > 1) {
					hmap.put("address", "网店" + "("+hmap.get("poi_num").trim()+"家)");
				}
			}
			list.add(hmap);
		}
        super.OnGetBin();
	}
	
	public class ListAdapter extends SimpleAdapter {

        private LayoutInflater mInflater;  
        Context context;  
        List<? extends Map<String, ?>>data;  
        
		public ListAdapter(Context context,
				List<? extends Map<String, ?>>data, int resource,String[] from, int[] to)  
		{
	        super(context, data, resource, from, to);  
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			// Reads the row from the activity's list, not from the data handed to the constructor.
			HashMap<String,Object> hashMap=(HashMap<String,Object>)list.get(position);
			TextView txt1=(TextView)view.findViewById(R.id.txt1);
		    TextView txt2=(TextView)view.findViewById(R.id.txt2);
		    TextView shiyong=(TextView)view.findViewById(R.id.shiyong);
		    TextView sq=(TextView)view.findViewById(R.id.sq);
		    ImageView iamgeView = (ImageView) view.findViewById(R.id.coin);

				String discount_rate= (String)hashMap.get("discount_rate");

			String title="";
			if(hashMap.get("title")!=null){
				title=hashMap.get("title").toString();
			}

			String content="";
			if(hashMap.get("content")!=null){
				content=hashMap.get("content").toString();
			}
			// A title holding both brackets is split, and the content field is then not shown:
			// "[Spa]Half price" puts "Spa" in txt1 and "Half price" in txt2. Otherwise title and
			// content are shown as they are.
			if(title.contains("[")&&title.contains("]")){
			String newTitle=title.substring(title.indexOf("[")+1,title.indexOf("]"));
			String newContent=title.substring(title.indexOf("]")+1,title.length());
			txt1.setText(newTitle);
			txt2.setText(newContent);
			}else{
			txt1.setText(title);
			txt2.setText(content);
			}
			// clicks is shown only when it is an integer string. Otherwise the count is hidden.
			Integer clicks=null;
			try{
				// A missing clicks value becomes the text "null", which fails to parse and so
				// hides the count.
				clicks=Integer.parseInt(String.valueOf(hashMap.get("clicks")));
			}catch(NumberFormatException e){
				clicks=null;
			}
			String imagesmall=(String)hashMap.get("image_small");
			String isshowqr= String.valueOf(hashMap.get("isshowqr"));
			if(clicks!=null){
				shiyong.setVisibility(View.VISIBLE);
			    shiyong.setText(DdUtil.howMuchUse(clicks.toString()));
			}else{
				shiyong.setVisibility(View.GONE);
			}
			if(discount_rate!=null&&!discount_rate.equals("")){
				sq.setVisibility(View.VISIBLE);
			    sq.setText(discount_rate);
			}else{
				sq.setVisibility(View.GONE);
			}
			// String.valueOf makes a missing isshowqr the text "null", so the QR icon appears only
			// for the exact value "1".
			if(!isshowqr.equals("")&&isshowqr.equals("1")){
				iamgeView.setVisibility(View.VISIBLE);
			}else{
				iamgeView.setVisibility(View.GONE);
			}
			   //图片加载
	        ImageView imageView=(ImageView)view.findViewById(R.id.leftimg);
	        aq.id(imageView).image(imagesmall);
			return view;
		}
		
		private class ViewHolder { 
		       TextView title;  
		       TextView content;  
		       ImageView album_image;
		}
	}

}
