/*
 * Shows the gift-exchange catalogue as a paged list with three gifts per row. onCreate binds the
 * views, builds the request URL from the service base and the user id, and prepares an SD-card
 * image cache before the paging superclass starts. OnGetJson then parses each JSON page, folds
 * every three result entries into one row map whose keys end in 1 to 3, and appends that row to
 * the inherited list. ListAdapter.getView reads those numbered keys back to fill, hide or wire up
 * the three cells of a row, loading images with rounded corners and opening the detail screen for
 * a tapped gift.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class MyCommodityActivity extends PageingListViewActivity {
	TextView goldView;
	private String goldUrl;
	private ImageSDDownloader imageSDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view, listView and url are assigned before super.onCreate is called below,
		// so they already hold their values while the superclass initialises; the adapter is
		// created only after that call.
		setContentView(R.layout.my_exchange_list);
		DDService.setTitle(mthis, "兑换礼品", null, null);
		DDService.setWalletTop(mthis, 2, null);
		
		findViewById(R.id.purse_top).setVisibility(View.GONE);
		goldView=(TextView)mthis.findViewById(R.id.my_purse_top_tv1);
		listView = (ListView) findViewById(R.id.myexchange_list_lv);
		// Only the user id is sent as a query parameter, so for user 42 the URL ends in
		// ?userid=42.
		url = DDService.getServiceUrl(mthis, R.string.my_exchange_list)+"?userid="+DDService.getUserId(mthis);
		// Images for this screen are cached under the coupon images folder, and getView loads
		// every gift picture through this downloader.
		imageSDownloader=DdUtil.getImageDownloader(mthis, "/taldario/cache/coupon/images/");
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(this,list, R.layout.my_exchange_item, new String[] {
				"name1", "name2", "name3" },
				new int[] { R.id.name1, R.id.name2, R.id.name3 });
		
	}

	@Override
	public void OnGetJson() {
		// json and rs are inherited fields; if parsing gives null, no rows are built, but
		// super.OnGetJson still runs.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
		if (rs != null) {
			ArrayList<Map> responseList=(ArrayList<Map>) rs.getResultList();
			// When the info map carries a howtoget value, it is kept in goldUrl and handed to the
			// wallet top bar, replacing the null passed in onCreate.
			if (rs.getInfoMap().get("howtoget")!=null) {
				goldUrl=rs.getInfoMap().get("howtoget").toString();
				DDService.setWalletTop(mthis, 2, goldUrl);
			}
			// three gifts per row
			for (int i = 0; i < responseList.size(); i=i+3) {
				Map<String, Object> map=null;
				// Inside the loop i is always below size, so the first slot is always filled and
				// each pass adds exactly one row.
				if (responseList.size()>i) {
					map=new HashMap<String, Object>();
					// Each value is stored as a trimmed String, which getView relies on; if an
					// entry lacks giftid, giftname, giftimg, couldgot or costgold, toString throws
					// NullPointerException here.
					map.put("giftid1",  responseList.get(i).get("giftid").toString().trim());
					map.put("name1", responseList.get(i).get("giftname").toString().trim());
					map.put("img1", responseList.get(i).get("giftimg").toString().trim());
					map.put("couldgot1", responseList.get(i).get("couldgot").toString().trim());
					map.put("costgold1", responseList.get(i).get("costgold").toString().trim());
				}
				// The second and third slots are filled only when enough entries remain. For
				// example, 7 results give i = 0, 3 and 6, so three rows, and the last row holds
				// only keys ending in 1.
				if (responseList.size()>i+1) {
					map.put("giftid2",  responseList.get(i+1).get("giftid").toString().trim());
					map.put("name2", responseList.get(i+1).get("giftname").toString().trim());
					map.put("img2", responseList.get(i+1).get("giftimg").toString().trim());
					map.put("couldgot2", responseList.get(i+1).get("couldgot").toString().trim());
					map.put("costgold2", responseList.get(i+1).get("costgold").toString().trim());
				}
				
				if (responseList.size()>i+2) {
					map.put("giftid3",  responseList.get(i+2).get("giftid").toString().trim());
					map.put("name3", responseList.get(i+2).get("giftname").toString().trim());
					map.put("img3", responseList.get(i+2).get("giftimg").toString().trim());
					map.put("couldgot3", responseList.get(i+2).get("couldgot").toString().trim());
					map.put("costgold3", responseList.get(i+2).get("costgold").toString().trim());
				}
				if (map!=null) {
					// Rows build up in the shared list across pages, and super.OnGetJson runs only
					// after this page's rows are in place.
					list.add(map);
				}
			}
		}
		super.OnGetJson();
	}
	/**
	 * A SimpleAdapter whose getView does all the binding itself, reading row maps straight from
	 * the outer list by position.
	 */
	public class ListAdapter extends SimpleAdapter {

		private LayoutInflater mInflater;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context, List<? extends Map<String,?>> data,
                int resource, String[] from, int[] to) {
			super(context,data,resource,from,to);
			mInflater = LayoutInflater.from(context);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A newly inflated row gets a holder with all fifteen child views. A recycled row
			// reuses the holder that was stored as its tag at the end of an earlier call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_exchange_item,null);
				holder = new ViewHolder();
				holder.but1=(Button) convertView.findViewById(R.id.but1);
				holder.but2=(Button) convertView.findViewById(R.id.but2);
				holder.but3=(Button) convertView.findViewById(R.id.but3);
				holder.img1=(ImageView) convertView.findViewById(R.id.img1);
				holder.img2=(ImageView) convertView.findViewById(R.id.img2);
				holder.img3=(ImageView) convertView.findViewById(R.id.img3);
				holder.tv1=(TextView) convertView.findViewById(R.id.gold1);
				holder.tv2=(TextView) convertView.findViewById(R.id.gold2);
				holder.tv3=(TextView) convertView.findViewById(R.id.gold3);
				holder.gold1=(TextView) convertView.findViewById(R.id.name1);
				holder.gold2=(TextView) convertView.findViewById(R.id.name2);
				holder.gold3=(TextView) convertView.findViewById(R.id.name3);
				holder.rl1=(RelativeLayout) convertView.findViewById(R.id.rl1);
				holder.rl2=(RelativeLayout) convertView.findViewById(R.id.rl2);
				holder.rl3=(RelativeLayout) convertView.findViewById(R.id.rl3);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are built as HashMap<String, Object> but read as HashMap<String, String>; this
			// works only because every value stored in OnGetJson is a String.
			final HashMap<String, String> itemData = (HashMap<String, String>) list.get(position);
			// The three buttons are hidden in every row, whatever its data.
			holder.but1.setVisibility(View.GONE);
			holder.but2.setVisibility(View.GONE);
			holder.but3.setVisibility(View.GONE);
			if (itemData.get("giftid1")!=null) {//第一个礼品
				final String giftid1 =  itemData.get("giftid1").toString();
				// A cell is shown only when both its gift id and its image are present. INVISIBLE,
				// rather than GONE, keeps an empty cell's space so the remaining cells stay in
				// their columns.
				if (itemData.get("img1")!=null) {
					String name1 = itemData.get("name1").toString();
					// tv1, bound to the gold1 id, shows the name, while gold1, bound to the name1
					// id, shows the cost below.
					holder.tv1.setText(name1);
					holder.rl1.setVisibility(View.VISIBLE);
					String imgpath1 = itemData.get("img1").toString().trim();
					// The image arrives asynchronously; the callback rounds its corners and sets
					// it on the view passed back to it.
					imageSDownloader.downloadAsyncCallBack(imgpath1, holder.img1, null, 0, new IdownloadAsyncCallBack() {
						
						@Override
						public void getCallBackImage(Bitmap bitmap, ImageView view) {
							
							view.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));
						}
					});
				
					// giftid1 is captured as final, and the listener is reset on every bind, so a
					// recycled row always opens the detail of the gift it currently shows.
					holder.rl1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							DDService.exchangeDetail( mthis, giftid1);
							
						}
					});
				}else {
					holder.rl1.setVisibility(View.INVISIBLE);
				}
				String costgold1=itemData.get("costgold1").toString();
				if (costgold1!=null) {
					// A cost of "200" is shown as "200金币".
					holder.gold1.setText(costgold1+"金币");
				}
				
				
			
			}else {
				holder.rl1.setVisibility(View.INVISIBLE);
			}
			
			// The second and third cells follow the same rules as the first, using keys ending in
			// 2 and 3.
			if (itemData.get("giftid2")!=null) {//第二个礼品
				final String giftid2 =  itemData.get("giftid2").toString();
				if (itemData.get("img2")!=null) {
					String name = itemData.get("name2").toString();
					holder.tv2.setText(name);
					holder.rl2.setVisibility(View.VISIBLE);
					String imgpath2 = itemData.get("img2").toString().trim();
					imageSDownloader.downloadAsyncCallBack(imgpath2, holder.img2, null, 0, new IdownloadAsyncCallBack() {
						
						@Override
						public void getCallBackImage(Bitmap bitmap, ImageView view) {
							
							view.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));		
						}
					});
				
					holder.rl2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							DDService.exchangeDetail(mthis, giftid2);
							
						}
					});
				}else {
					holder.rl2.setVisibility(View.INVISIBLE);
				}
				
				String costgold2=itemData.get("costgold2").toString();
				if (costgold2!=null) {
					holder.gold2.setText(costgold2+"金币");
				}
			}else {
				holder.rl2.setVisibility(View.INVISIBLE);
			}
			
			if (itemData.get("giftid3")!=null) {//第三个礼品
				final String giftid3 =  itemData.get("giftid3").toString();
				if (itemData.get("img3")!=null) {
					String name = itemData.get("name3").toString();
					holder.tv3.setText(name);
					holder.rl3.setVisibility(View.VISIBLE);
					String imgpath3 = itemData.get("img3").toString().trim();
					imageSDownloader.downloadAsyncCallBack(imgpath3, holder.img3, null, 0, new IdownloadAsyncCallBack() {
						
						@Override
						public void getCallBackImage(Bitmap bitmap, ImageView view) {
							
							view.setImageBitmap(Tools.getRoundedCornerBitmap(bitmap));
						}
					});	
					holder.rl3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							DDService.exchangeDetail(mthis, giftid3);
							
						}
					});
				}else {
					holder.rl3.setVisibility(View.INVISIBLE);
				}
				
				String costgold3=itemData.get("costgold3").toString();
				if (costgold3!=null) {
					holder.gold3.setText(costgold3+"金币");
				}
			
			}else {
				holder.rl3.setVisibility(View.INVISIBLE);
			}
			// The holder is stored as the tag after binding, so a later call that receives this
			// convertView can take the holder instead of looking the views up again.
			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * Caches each row's child views so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			Button but1;
			Button but2;
			Button but3;
			ImageView img1;
			ImageView img2;
			ImageView img3;
			TextView tv1;
			TextView tv2;
			TextView tv3;
			TextView gold1;
			TextView gold2;
			TextView gold3;
			RelativeLayout rl1;
			RelativeLayout rl2;
			RelativeLayout rl3;
		}
	}
}
