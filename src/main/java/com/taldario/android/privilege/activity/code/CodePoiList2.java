/*
 * Shows a header and a list of rows parsed from a JSON string passed in the launching intent, and
 * opens a detail or web screen for the tapped row. onCreate reads the extras, builds the header
 * and the adapter over the shared list, and then calls LoadJson. LoadJson fills the brand header,
 * rewrites each row's ContentThree text, appends the rows to list, and refreshes the adapter.
 * ListAdapter draws each row from that same list, choosing the icon by type and hiding an empty
 * ContentTwo.
 */
package com.taldario.android.privilege.activity.code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.ImageSDDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Shows the rows parsed from the "json" extra. A row of type "1" opens PriviliegeDetailMain, and
 * any other type opens WebViewActivity; both take ContentFour as their id or url.
 */
public class CodePoiList2 extends BaseActivity {
	/**
	 * Raw JSON from the "json" extra; LoadJson parses it once during onCreate.
	 */
	String json;
	/**
	 * When this is "0", the brand block is hidden; any other value, including null, shows it.
	 */
	String showHead;
	/**
	 * Selects which text LoadJson puts around ContentThree for type "1" rows; defaults to false.
	 */
	Boolean isType2;
	
	/**
	 * Backs both the adapter and the click handler, so a position in the ListView is an index into
	 * this list.
	 */
	List list=new ArrayList();
	ListAdapter adapter;
	
	ListView listView;
	CommonBeanResult<HashMap> rs;
	ImageSDDownloader imageSDownloader;
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Intent it=getIntent();
    	json=it.getStringExtra("json");
    	isType2=it.getBooleanExtra("isType2", false);    	
    	showHead=it.getStringExtra("showHead");
        setContentView(R.layout.code_poilist2);
        listView=(ListView)this.findViewById(R.id.list1);
        
        TextView head_title=((TextView)findViewById(R.id.head_title));
        head_title.setText(it.getStringExtra("tit"));

        TextView head_txt=((TextView)findViewById(R.id.head_txt));
        head_txt.setText("");
        
        ((RelativeLayout)findViewById(R.id.head_)).setBackgroundResource(R.drawable.head_bar_background);   
        
        // Brand images are cached under this couponlist path.
        imageSDownloader = DdUtil.getImageDownloader(this,"/taldario/cache/couponlist/images/");
        
        super.onCreate(savedInstanceState);
        
    //--生成列表数据
    	 adapter=new ListAdapter(this,
                 list,R.layout.code_poilist2_item,
                 new String[]{"ContentOne","ContentTwo","ContentThree"},
                 new int[]{R.id.ContentOne,R.id.ContentTwo,R.id.ContentThree});
         // The adapter is attached while list is still empty; rows appear only after LoadJson
         // calls notifyDataSetChanged.
         listView.setAdapter(adapter);
         
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position,
 					long id) {
 				// Every row must hold type and ContentFour, because both are read with toString
 				// without a null check.
 				HashMap map=(HashMap)list.get(position);
 				String type=map.get("type").toString();
 				Intent it;
 				// Here the type is compared through toString, so a numeric 1 also matches;
 				// LoadJson and getView compare the raw value.
 				if("1".equals(type)){
 					 it=new Intent(CodePoiList2.this,PriviliegeDetailMain.class);
 					 it.putExtra("id", map.get("ContentFour").toString());
 				}else{
 					it=new Intent(CodePoiList2.this,WebViewActivity.class);
 					it.putExtra("url",map.get("ContentFour").toString());					
 				}
         		// Both targets are started with request code 100.
         		startActivityForResult(it,100);				
 			}    		 
         });  
         
         LoadJson();
    }
    
    //--生成JSON
    public void LoadJson(){
    	// A null rs leaves the list empty and the header untouched.
    	rs=DdUtil.fromJson(json,new TypeReference<CommonBeanResult<HashMap>>(){});
        if(rs!=null){
        	if("0".equals(showHead)){//隐藏品牌
        		findViewById(R.id.rl_brand).setVisibility(View.GONE);
        	}else{
        		// Each brand field is optional; a missing key leaves its view as the layout
        		// defines it.
        		Object poiname=rs.getInfoMap().get("poiname");
        		Object address=rs.getInfoMap().get("address");
        		Object poipic=rs.getInfoMap().get("poipic");
        		if(poiname!=null){
        			((TextView)findViewById(R.id.poiname)).setText(poiname.toString());
        		}
        		if(address!=null){
        			((TextView)findViewById(R.id.address)).setText(address.toString());
        		}
        		if(poipic!=null){
        			ImageView img_brand=(ImageView)findViewById(R.id.img_brand);
        			imageSDownloader.downloadAsync(poipic.toString(), img_brand, null, 0);        			
        		}
        	}
        	
        	// Rows are changed in place before they are added, so the adapter only ever sees the
        	// rewritten ContentThree.
        	for(HashMap obj:rs.getResultList()){
     			Map<String,Object> map=(Map<String,Object>)obj;
     			
     			// Only rows whose type is the string "1" are rewritten, and no row is rewritten
     			// twice. With isType2 true and ContentThree 12, the text becomes "12人使用"; with
     			// isType2 false it becomes "剩余:12天".
     			if(isType2){
     				if("1".equals(map.get("type")))
     					map.put("ContentThree",map.get("ContentThree")+"人使用");
     			}else{
     				if("1".equals(map.get("type")))
     					map.put("ContentThree","剩余:"+map.get("ContentThree")+"天");
     			}
     			list.add(map);
     		}
            adapter.notifyDataSetChanged();     		
        }
    }
    
/////////////////////////////////Inner class//////////////////////////////////////
    public class ListAdapter extends SimpleAdapter{
        /**
         * Kept from the constructor; getView does not read it.
         */
        Context context ;

		public ListAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass binds ContentOne, ContentTwo and ContentThree; the code below only
            // sets visibility and the icon.
            View view = super.getView(position, convertView, parent);

            ImageView imageView = (ImageView) view.findViewById(R.id.leftimg);

            // Reads the outer list, which is the same list passed in as data, so positions match.
            HashMap map = (HashMap) list.get(position);
            map.get("imgsrc");
            Object tmp=map.get("ContentTwo");
            // Visibility is set in both branches because a recycled row may still carry the state
            // of an earlier row.
            if(tmp==null||tmp.toString().length()==0){
            	view.findViewById(R.id.ContentTwo).setVisibility(View.GONE);
            }else{
            	view.findViewById(R.id.ContentTwo).setVisibility(View.VISIBLE);
            }
            
            // Type "1" gets the ticket icon, and every other type, or a missing type, gets the
            // event icon.
            if("1".equals(map.get("type")))
            	imageView.setImageResource(R.drawable.ticket);
            else
            	imageView.setImageResource(R.drawable.event);
            
            return view;
        }
    }
}
