/*
 * Shows the user's coin balances. After a login check, intiInfo requests the balance record; a
 * flag of "1" fills a three-row list of gold, silver and copper coins plus a status line, and any
 * other flag shows a retry panel that requests again. ListAdapter gives each row an icon and
 * colour chosen by its label. onRestart reloads everything when the shared DDService.refreshWallet
 * flag was set elsewhere, clearing it first so the reload happens once.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.ILoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWalletAct extends PageListActivity{
	TextView txt_username,txt_password;
	Button btn_login,btn_reg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mywallet);
		super.onCreate(savedInstanceState);
		// Set after super.onCreate; this screen loads its data through intiInfo.
		needurl=false;
		inti();
	}
	private void inti(){
	// 先判断用户是否已经登录
		if ("-1".equals(DdUtil.getUserId(mthis))) {
			//登陆
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				// The balance request runs only after a login has succeeded.
				public void OnLogin() {
					intiInfo();
				}
			});
		} else {
			intiInfo();
		}
	}
	
	protected void onRestart() {
		// Clearing the flag before reloading means one request to refresh causes one reload.
		if (DDService.refreshWallet) {
			DDService.refreshWallet=false;
			inti();
		}
		super.onRestart();
	}
	private void intiInfo(){
		// Needs both the user id and the dynamic id, so it is only called once the user is logged
		// in.
		String url = DdUtil.getUrl(mthis, R.string.get_user_gold)+"?userid="+DdUtil.getUserId(mthis)+"&dynamic_pwd="+DdUtil.getDynamicid(mthis);
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnGetBinListener(){
			public void onGet(int size) {}
			public void onGetFinish(CommonProtoBufResult.rs bin,byte[] bt) {
				CommonProtoBufResult.Map user=bin.getInfoMap();
				String flag=user.get("flag");
				if("1".equals(flag)){
					TextView txt_tip=(TextView) findViewById(R.id.txt_tip);
					txt_tip.setText(user.get("wealthStatus"));
					findViewById(R.id.ln2).setVisibility(View.VISIBLE);
					// A new list replaces the old one, so each reload rebuilds exactly three rows
					// and does not append to earlier ones.
					list=new ArrayList<>();
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("txt_des", "金币");
					map.put("txt_num", user.get("gold"));
					list.add(map);
					HashMap<String, String> map1=new HashMap<String, String>();
					map1.put("txt_des", "银币");
					map1.put("txt_num", user.get("silver"));
					list.add(map1);
					HashMap<String, String> map2=new HashMap<String, String>();
					map2.put("txt_des", "铜币");
					map2.put("txt_num", user.get("copper"));
					list.add(map2);
					listView = (ListView) findViewById(R.id.list1);					
					adapter=new ListAdapter(mthis, list, R.layout.mywallet_item, new String[]{"txt_des","txt_num"}, new int[]{R.id.txt_des,R.id.txt_num});
					listView.setAdapter(adapter);
				}else{
					findViewById(R.id.error_net).setVisibility(View.VISIBLE);
					Button error_net_but=(Button) findViewById(R.id.error_net_but);
					// The retry hides the error panel and sends the same request again; a new
					// click listener is set each time the error shows.
					error_net_but.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							findViewById(R.id.error_net).setVisibility(View.GONE);
							intiInfo();
						}
					});
				}
			}
			// Request errors are ignored here, so neither the list nor the error panel appears.
			public void onGetBinError(String erroemsg) {}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Result code 55 from a launched activity closes this screen too.
		if (responseCode == 55) {
			onBackPressed();
			finish();
		}
		super.onActivityResult(requestCode, responseCode, data);
	}
	public class ListAdapter extends SimpleAdapter{
		Context context;
		public ListAdapter(Context context,List<? extends Map<String, ?>> data, int resource,String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context=context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=super.getView(position, convertView, parent);
			TextView txt_num=(TextView) view.findViewById(R.id.txt_num);
			TextView txt_des_t=(TextView) view.findViewById(R.id.txt_des);
			ImageView imageView=(ImageView) view.findViewById(R.id.img_jp);
			// Reads the label from the activity's list, which is the same list given to the
			// adapter, and picks the icon and colour from it; a row with any other label keeps
			// whatever a recycled view last had.
			String txt_des=(String) ((Map) list.get(position)).get("txt_des");
			if ("金币".equals(txt_des)) {
				imageView.setImageResource(R.drawable.jin);	
				txt_num.setTextColor(getResources().getColor(R.color.red));
				txt_des_t.setTextColor(getResources().getColor(R.color.red));
			}else if("银币".equals(txt_des)){
				imageView.setImageResource(R.drawable.ying);	
				txt_num.setTextColor(Color.BLACK);
				txt_des_t.setTextColor(Color.BLACK);
			}else if("铜币".equals(txt_des)){
				imageView.setImageResource(R.drawable.tong);	
				// An opaque ARGB colour literal used for both the copper amount and its label.
				txt_num.setTextColor(0xffb8964f);
				txt_des_t.setTextColor(0xffb8964f);
			}
			return view;
		}
	}
	
}
