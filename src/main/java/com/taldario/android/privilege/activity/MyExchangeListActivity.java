/*
 * Lists the gifts a user can exchange for gold, packed three to a row in a paged list. onCreate
 * sets the layout, header and wallet bar, builds the request URL from the service URL plus the
 * user id, then calls the superclass and only afterwards creates the adapter. OnGetJson parses
 * each response, may pass a "howtoget" link to the wallet bar, and packs every three gifts into
 * one row map with keys suffixed 1, 2 and 3, appended to the shared list. ListAdapter.getView
 * reads those suffixed keys back for each slot, loads images asynchronously and wires the detail
 * and exchange taps.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.IdownloadAsyncCallBack;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.Tools;
import com.taldario.android.widget.PageingListViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyExchangeListActivity extends PageingListViewActivity{
	private ImageSDDownloader imageSDownloader;
	TextView goldView;
	private String goldUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  // The view, URL and image downloader are assigned before super.onCreate, so they are
		  // already set when the superclass's onCreate runs; the adapter is created only after it
		  // returns.
		  setContentView(R.layout.my_exchange_list);		
		  DDService.setTitle(mthis,"兑换礼品",null,null);
		  DDService.setWalletTop(mthis, 2, null);
		  goldView =(TextView)mthis.findViewById(R.id.my_purse_top_tv1);
		  listView = (ListView)findViewById(R.id.myexchange_list_lv);
		  // The request carries the user id as a query parameter, so the list is specific to the
		  // signed-in user.
		  url=DDService.getServiceUrl(mthis, R.string.my_exchange_list)+"?userid="+DDService.getUserId(mthis);
		  imageSDownloader=DdUtil.getImageDownloader(mthis, "/taldario/cache/coupon/images/");
	      super.onCreate(savedInstanceState);
	      adapter=new ListAdapter(MyExchangeListActivity.this, list,
					R.layout.my_exchange_item,
					new String[] { "name1", "name2", "name3"},
					new int[] {R.id.name1, R.id.name2, R.id.name3 }); 
	}
	@Override
	public void OnGetJson() {	
		// Parses the response into a CommonBeanResult of raw maps; if parsing yields null, no rows
		// are added but super.OnGetJson still runs below.
		rs =DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>(){});
		if(rs!=null){	
			ArrayList<Map> rslist=(ArrayList) rs.getResultList();	
			// When the response carries a "howtoget" value, it is kept in goldUrl and the wallet
			// bar is set up again with it; otherwise the bar keeps the null link set in onCreate.
			if(rs.getInfoMap().get("howtoget")!=null){
			  goldUrl=rs.getInfoMap().get("howtoget").toString();
			  DDService.setWalletTop(mthis, 2, goldUrl);
			}
		 // Each list row holds up to three gifts
		 for(int i=0;i<rslist.size();i=i+3){
		     // Worked example: with 7 gifts the loop runs for i = 0, 3, 6; rows 0 and 1 get all
		     // three slots, and row 2 holds only gift 6 under the suffix 1 keys, so getView finds
		     // no giftid2 or giftid3 there.
		     Map<String, Object> map=null;
		    if(rslist.size()>i){
		      map =new HashMap<String, Object>();
		      // Every field is stored as a trimmed string, which is what getView relies on when it
		      // casts each row map to HashMap<String, String>.
		      map.put("giftid1", rslist.get(i).get("giftid").toString().trim());
			  map.put("name1", rslist.get(i).get("giftname").toString().trim());
			  map.put("img1", rslist.get(i).get("giftimg").toString().trim());
			  map.put("couldgot1", rslist.get(i).get("couldgot").toString().trim());
			  map.put("costgold1", rslist.get(i).get("costgold").toString().trim());
		    }
		    if(rslist.size()>i+1){
			  map.put("giftid2", rslist.get(i+1).get("giftid").toString().trim());
			  map.put("name2", rslist.get(i+1).get("giftname").toString().trim());
			  map.put("img2", rslist.get(i+1).get("giftimg").toString().trim());
			  map.put("couldgot2", rslist.get(i+1).get("couldgot").toString().trim());
			  map.put("costgold2", rslist.get(i+1).get("costgold").toString().trim());
		     }
		   if(rslist.size()>i+2){
			  map.put("giftid3", rslist.get(i+2).get("giftid").toString().trim());
			  map.put("name3", rslist.get(i+2).get("giftname").toString().trim());
			  map.put("img3", rslist.get(i+2).get("giftimg").toString().trim());
			  map.put("couldgot3", rslist.get(i+2).get("couldgot").toString().trim());
			  map.put("costgold3", rslist.get(i+2).get("costgold").toString().trim());
		   }
		   // Rows are appended to the same list that was handed to the adapter in onCreate.
		   if(map!=null){
			list.add(map);
		   }
		  }
		}
		// Runs after the rows are appended, and also when parsing failed.
		super.OnGetJson();
		
	}
	 /**
	  * Caches the child views of one inflated row, so a recycled row is rebound without repeating
	  * the findViewById lookups.
	  */
	 private class ViewHolder {
		    TextView tv1,tv2,tv3,gold1,gold2,gold3;
			Button but1,but2,but3;
			ImageView img1,img2,img3;
			RelativeLayout rl1;
			RelativeLayout rl2;
			RelativeLayout rl3;
		 }
	 public class ListAdapter extends SimpleAdapter{
		 private LayoutInflater mInflater;
		 public ListAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				mInflater = LayoutInflater.from(context);
			}
		 
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	// A fresh row is inflated and its holder stored with setTag; a recycled row gets its
        	// holder back from getTag.
        	ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_exchange_item, null);
				holder = new ViewHolder();
				holder.but1=(Button)convertView.findViewById(R.id.but1);
				holder.but2=(Button)convertView.findViewById(R.id.but2);
				holder.but3=(Button)convertView.findViewById(R.id.but3);
				holder.img1=(ImageView)convertView.findViewById(R.id.img1);
				holder.img2=(ImageView)convertView.findViewById(R.id.img2);
				holder.img3=(ImageView)convertView.findViewById(R.id.img3);
				holder.tv1=(TextView)convertView.findViewById(R.id.gold1);
				holder.tv2=(TextView)convertView.findViewById(R.id.gold2);
				holder.tv3=(TextView)convertView.findViewById(R.id.gold3);
				holder.gold1=(TextView)convertView.findViewById(R.id.name1);
				holder.gold2=(TextView)convertView.findViewById(R.id.name2);
				holder.gold3=(TextView)convertView.findViewById(R.id.name3);
				holder.rl1=(RelativeLayout)convertView.findViewById(R.id.rl1);
				holder.rl2=(RelativeLayout)convertView.findViewById(R.id.rl2);
				holder.rl3=(RelativeLayout)convertView.findViewById(R.id.rl3);
				
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 // The row map built in OnGetJson for this position; its suffix 1, 2 and 3 keys
			 // describe the three slots.
			 final HashMap<String, String> hashmapFor_mLoadImgUrl=(HashMap<String, String>) list.get(position);
			 // A slot exists only if its giftid key is present; otherwise the whole slot is made
			 // INVISIBLE, which keeps its space in the row.
			 if(hashmapFor_mLoadImgUrl.get("giftid1")!=null){
			 final String giftid1=hashmapFor_mLoadImgUrl.get("giftid1").toString();
			 // Visibility is set explicitly in both branches because rows are recycled, and a slot
			 // hidden for an earlier row would otherwise stay hidden.
			 if(hashmapFor_mLoadImgUrl.get("img1")!=null){
			 String name1=hashmapFor_mLoadImgUrl.get("name1").toString();
			 holder.tv1.setText(name1);
			 holder.rl1.setVisibility(View.VISIBLE);
			 String imgpath1=hashmapFor_mLoadImgUrl.get("img1").toString().trim();		    	     		
	    	  // The image loads asynchronously into this slot's ImageView, and the callback rounds
	    	  // the bitmap's corners before showing it.
	    	  imageSDownloader.downloadAsyncCallBack(imgpath1, holder.img1, null, 0, new IdownloadAsyncCallBack(){
					@Override
					public void getCallBackImage(Bitmap bitmap,ImageView imageView) {
						imageView.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));
					}			  
				 });
	    	  // Tapping the slot opens the detail for this gift; giftid1 is final so the listener
	    	  // can capture it.
	    	  holder.rl1.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					 DDService.exchangeDetail(mthis, giftid1);
				  }		     
			  });
			 }else{
				 holder.rl1.setVisibility(View.INVISIBLE);
			 }
			 // A couldgot value of "n" marks the gift as not exchangeable.
			 String couldgot1=hashmapFor_mLoadImgUrl.get("couldgot1").toString();
			 String costgold1=hashmapFor_mLoadImgUrl.get("costgold1").toString();
			 if(costgold1!=null){
			 holder.gold1.setText(costgold1+"金币");
			 }
			 if("n".equals(couldgot1)){
				holder.but1.setText("不可兑换"); 
				holder.but1.setTextColor(Color.BLACK);
				holder.but1.setBackgroundResource(R.drawable.button_gruy);
				// An empty listener is still set so that the exchange action left on a recycled
				// button is replaced.
				holder.but1.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						 }		     
				 });
			 }else{
				holder.but1.setText("兑换");
				holder.but1.setTextColor(Color.WHITE);
				holder.but1.setBackgroundResource(R.drawable.button_blue);
			    // The click plays the button animation, then calls exchangeTip with the gift id
			    // and the cost parsed as an int, for example "150" gives 150.
			    holder.but1.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						 v.startAnimation(DDService.butAnimation(MyExchangeListActivity.this.mthis));
						  DDService.exchangeTip(mthis, giftid1,Integer.parseInt(costgold1),MyExchangeListActivity.this.mthis);
					  }		     
				  });
			 }
			 }else{
				 holder.rl1.setVisibility(View.INVISIBLE);
			 }
			 
			 
			// Slot 2 repeats the slot 1 logic with the suffix 2 keys and views.
			if(hashmapFor_mLoadImgUrl.get("giftid2")!=null){ 
			 final String giftid2=hashmapFor_mLoadImgUrl.get("giftid2").toString();
			 if(hashmapFor_mLoadImgUrl.get("img2")!=null){ 
			 String name=hashmapFor_mLoadImgUrl.get("name2").toString();
			 holder.tv2.setText(name);
			 holder.rl2.setVisibility(View.VISIBLE);
			 String imgpath2=hashmapFor_mLoadImgUrl.get("img2").toString().trim();		    	     		
	    	  imageSDownloader.downloadAsyncCallBack(imgpath2, holder.img2, null, 0, new IdownloadAsyncCallBack(){
					@Override
					public void getCallBackImage(Bitmap bitmap,ImageView imageView) {
						imageView.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));
					}			  
				 });
	    	  holder.rl2.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					 DDService.exchangeDetail(mthis, giftid2);
				  }		     
			  });
			 }else{
				 holder.rl2.setVisibility(View.INVISIBLE);
			 }
			 String couldgot2=hashmapFor_mLoadImgUrl.get("couldgot2").toString();
			 String costgold2=hashmapFor_mLoadImgUrl.get("costgold2").toString();
			 if(costgold2!=null){ 
			 holder.gold2.setText(costgold2+"金币");
			 }
			 // As for slot 1, the disabled branch installs an empty listener to replace the one
			 // kept by a recycled view.
			 if("n".equals(couldgot2)){
			    holder.but2.setText("不可兑换");
			    holder.but2.setTextColor(Color.BLACK);
			    holder.but2.setBackgroundResource(R.drawable.button_gruy);
			    holder.but2.setOnClickListener(new OnClickListener(){
					 public void onClick(View v) {
					 } 
				});
			 }else{
			    holder.but2.setText("兑换");
			    holder.but2.setTextColor(Color.WHITE);
			    holder.but2.setBackgroundResource(R.drawable.button_blue);
			    holder.but2.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						 v.startAnimation(DDService.butAnimation(MyExchangeListActivity.this.mthis));
						  DDService.exchangeTip(mthis, giftid2,Integer.parseInt(costgold2),MyExchangeListActivity.this.mthis);
						}	     
			        });
			 }
			}else{
				holder.rl2.setVisibility(View.INVISIBLE);
			}
			 
			// Slot 3 repeats the same logic with the suffix 3 keys; in a last row holding one or
			// two gifts, it is the slot that ends up hidden.
			if(hashmapFor_mLoadImgUrl.get("giftid3")!=null){
				 final String giftid3=hashmapFor_mLoadImgUrl.get("giftid3").toString();
				 if(hashmapFor_mLoadImgUrl.get("img3")!=null){
				 String name=hashmapFor_mLoadImgUrl.get("name3").toString();
				 holder.tv3.setText(name);
				 holder.rl3.setVisibility(View.VISIBLE);
				 String imgpath3=hashmapFor_mLoadImgUrl.get("img3").toString().trim();		    	     		
		    	  imageSDownloader.downloadAsyncCallBack(imgpath3, holder.img3, null, 0, new IdownloadAsyncCallBack(){
						@Override
						public void getCallBackImage(Bitmap bitmap,ImageView imageView) {
							imageView.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));
						}			  
					 });
		    	  holder.rl3.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						 DDService.exchangeDetail(mthis, giftid3);
					  }		     
				  });
				 }else{
					 holder.rl3.setVisibility(View.INVISIBLE);
				 }
				 
				 // Read whenever giftid3 is present, even when img3 is missing and the slot was
				 // just made invisible.
				 String couldgot3=hashmapFor_mLoadImgUrl.get("couldgot3").toString();
				 String costgold3=hashmapFor_mLoadImgUrl.get("costgold3").toString();
				 if(costgold3!=null){
				 holder.gold3.setText(costgold3+"金币");
				 }
				 if("n".equals(couldgot3)){
					holder.but3.setText("不可兑换"); 
					holder.but3.setTextColor(Color.BLACK);
					holder.but3.setBackgroundResource(R.drawable.button_gruy);
					holder.but3.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							 }		     
					 });
				 }else{
					holder.but3.setText("兑换");
					holder.but3.setTextColor(Color.WHITE);
					holder.but3.setBackgroundResource(R.drawable.button_blue);
				    holder.but3.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							 v.startAnimation(DDService.butAnimation(MyExchangeListActivity.this.mthis));
							  DDService.exchangeTip(mthis, giftid3,Integer.parseInt(costgold3),MyExchangeListActivity.this.mthis);
						  }		     
					  });
				 }
			  }else {
				 holder.rl3.setVisibility(View.INVISIBLE);
			}
	    	 
			
			 // The same view is returned, whether newly inflated or recycled, with all three slots
			 // rebound for this position.
			 return convertView;
		}
	 }
}
