/*
 * Lists the brands the current user follows, through the paging list base class. onCreate builds
 * the list URL from the device id, user id and current city id, then init creates the adapter over
 * the shared list. OnGetJson appends each result map to that list and shows or hides the empty
 * view. Each row shows the brand name, a cancel icon and its coupons. A coupon tap opens a detail
 * screen chosen by the coupon's type, and the cancel icon runs FocusTask, which posts the cancel
 * request and reloads from the first page on success.
 */
package com.taldario.android.privilege.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.UserManager;
import com.taldario.android.widget.PageingListViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyAttionActivity extends PageingListViewActivity{
	LayoutInflater lf;
	Bundle savedInstanceState;
	@Override
	public void onCreate(Bundle savedInstanceState){	
		this.savedInstanceState=savedInstanceState;
		// The layout is set, and url and listView are assigned, before the superclass onCreate
		// runs.
		setContentView(R.layout.my_attention);
		DDService.setTitle(mthis,"我的关注",null,null);

		url=getResources().getString(R.string.getmyattionlist)+"?deviceid="+Preferences.PRIMARYKEY+"&userid="+UserManager.getInstance().getUser(mthis).getUserId()+"&g_mapid="+DdUtil.getCurrentCityId(mthis);
		listView=(ListView)findViewById(R.id.coupon_listview);
		super.onCreate(savedInstanceState);
		init();
	}
	public void init(){
		lf = (LayoutInflater) mthis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new ListAdapter(this, list,R.layout.my_message_item, new String[] {"title","title" }, new int[] { R.id.texv1,
				 R.id.textcontent});
				
	}
	@Override
	public void OnGetJson(){
		// rs, list and totalRecords are fields of the paging base class.
		rs=DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
		if (rs!=null) {
			// The empty view is hidden first. It is shown again when parsing fails, or when
			// super.OnGetJson leaves totalRecords at 0.
			findViewById(R.id.no_sys_message_rel1).setVisibility(View.GONE);
			for(Object obj:rs.getResultList()){
				HashMap map=(HashMap)obj;
				String s=(String) map.get("brandname");
				String s1=(String) map.get("attentionType");
				// Each whole result map is appended to the shared list, so getView can later read
				// brandname, brandid, attentionType and couponlist from it.
				list.add(map);
				
			}	
			super.OnGetJson();
			if(totalRecords ==0){
				findViewById(R.id.no_sys_message_rel1).setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.no_sys_message_rel1).setVisibility(View.VISIBLE);
		}			
	}
	public void cancelAttion(String brandid,String attentionType){
		FocusTask focusTask=new FocusTask(brandid, "", "", attentionType);
		focusTask.execute();
	}
	public class ListAdapter extends SimpleAdapter {
		TextView content;
		String id;
		Context context;
		List<? extends Map<String, ?>> data;
		LinearLayout view;
		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context=context;
			this.data=data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int positiona=position;
			// A new row is inflated on every call and convertView is not reused, so the coupon
			// views added below never pile up on a recycled row.
			final String brandname=(String)data.get(position).get("brandname");
			final String attentionType=(String)data.get(position).get("attentionType");
			final List couponlist=(List)data.get(position).get("couponlist");
			view=(LinearLayout) lf.inflate(R.layout.my_attention_listview_item, null);
			TextView textView=(TextView)view.findViewById(R.id.shopname);
			ImageView imageView=(ImageView)view.findViewById(R.id.cancel);
			textView.setText(brandname);
			// The tag carries attentionType to the click handler, while brandid is read from data
			// at click time.
			imageView.setTag(attentionType);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelAttion(data.get(positiona).get("brandid").toString(), v.getTag().toString());
				}
			});
			for(int i=0;i<couponlist.size();i++){
				View coupon=lf.inflate(R.layout.coupon, null);
				content=(TextView)coupon.findViewById(R.id.content);
				content.setText((CharSequence)((Map)couponlist.get(i)).get("coupontitle"));
				id=((Map)couponlist.get(i)).get("couponid").toString();
				// The tag joins the coupon id and its index, e.g. "88,2". A click splits it, uses
				// index 2 to read that coupon's type and sends "88" as the "id" extra.
				content.setTag(id+","+i);
				content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String t=(String)v.getTag();
						Intent it=null ;
						int count=Integer.parseInt(t.split(",")[1]);
						Log.v("count", ""+count);
						// Type "1" opens PriviliegeDetailMain and type "2" opens DiscntDetail.
						if(((Map)couponlist.get(count)).get("type").toString().equals("1")){
						 it=new Intent(mthis,PriviliegeDetailMain.class);
						}
						else if(((Map)couponlist.get(count)).get("type").toString().equals("2")){
							 it=new Intent(mthis,DiscntDetail.class);
						}
						((Map)couponlist.get(count)).get("couponid").toString();
						
						// 未知类型的优惠不做跳转
						if(it!=null){
							it.putExtra("id",t.split(",")[0]);
							mthis.startActivity(it);
						}
						
					}
				});
				// iv2 is hidden only on the last coupon of the brand.
				if(i==couponlist.size()-1)
					coupon.findViewById(R.id.iv2).setVisibility(View.INVISIBLE);
				view.addView(coupon);
			}
			return view;
		}
	}
	public class FocusTask extends AsyncTask<String, String, String> {
		private	String focusTargetId;
		private	String targetType;
		private	String focusOperateType;
		ProgressDialog pd =null ;
		String attentionType;
		/**
		 * Only focusTargetId and attentionType are stored; they form the brandid and attentionType
		 * query parameters.
		 */
		public FocusTask(String focusTargetId, String targetType, String focusOperateType,String attentionType){
			this.focusTargetId=focusTargetId;
			 pd = new ProgressDialog(mthis);
			 this.attentionType=attentionType;
			 pd.setMessage("处理中......");
		}
		
		@Override
		protected void onPreExecute() {
			if(pd != null){
				pd .show();
				// Dismissing the progress dialog cancels the task with interruption.
				pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						FocusTask.this.cancel(true);
					}
				});
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				String url=getResources().getString(R.string.cancelfocus)+"?deviceid="+Preferences.PRIMARYKEY+"&brandid="+focusTargetId
						+"&attentionType="+attentionType
						+"&userid="+UserManager.getInstance().getUser(mthis).getUserId();
				Log.d("", "operate:::::" + url);
				result = NetUtil.getSourceByPOST(url);
				Log.d("", "result:::::"+result);
				// Success is judged only by the response text containing "成功". Any exception,
				// including from a null response, is reported as "failure".
				if(result.indexOf("成功")!=-1){
					return "success";
				}else{
					return "failure";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "failure";
			} 
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
			}
			// Only a "success" result reloads the list; any other result shows a tip and keeps the
			// current rows.
			if(result.equals("success")){
					DdUtil.showTip(mthis, "取消关注成功");
					reload();
			}else if(result.equals("failure")){
				DdUtil.showTip(mthis, "取消关注失败");
			}else{
				DdUtil.showTip(mthis, "操作失败");
			}
		}
		
			protected void reload(){
				// Resets the paging state to page 1 and clears the rows and the last result, so
				// the refetch of url rebuilds the list from scratch.
				isEnd=false;
				topage=1;
				nextPage=-1;
				list.clear();
				rs=null;
				buildLoading();
			 	loadingLayout.setVisibility(View.GONE);
				getJson(url,true);
				adapter.notifyDataSetChanged();
			}
		}
	}
