/*
 * Shows a paged list of comments for one discount item and lets the user publish one. onCreate
 * builds the comment query from the intent's pid and id plus the stored city id, gives it to the
 * PageingListViewActivity superclass through the url field, and binds rows through a
 * SimpleAdapter. OnGetJson serves two requests: normally it turns each comment page into list maps
 * and shows the total. After the publish image is tapped, the isLoadpoi flag sends the next
 * response to DdUtil.publishDp instead. The static isadd flag, when set elsewhere, makes the shown
 * total one higher on return.
 */
package com.taldario.android.privilege.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageingListViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PriviliegePointMain extends PageingListViewActivity {

	// 判断从点评详细页返回后是否增加了点评
	 public static boolean isadd=false;
	 
	 
	 
	 
	 
	String id;
	String poiid;
	String checkcode;
	String img;
	ImageButton privilegeBtn = null;
	/**
	 * Selects which branch OnGetJson takes. It is set just before the publish-data request and
	 * cleared when that response arrives.
	 */
	boolean isLoadpoi = false;
	String diTitle = "";
	String cityno;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uses totalRecords from the last parsed page and shows one more, e.g. 12 becomes "点评
		// [共13封]". isadd is cleared so the bump happens once, and rs is not changed, so a later
		// bump starts again from the same total.
		if(this.isadd){
			int num = Integer.parseInt(((HashMap) rs.getInfoMap().get("pageinfo")).get("totalRecords").toString());
			num +=1;
			
			this.isadd=false;
			((TextView) findViewById(R.id.commentNum)).setText("点评 [共" + num + "封]");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private SharedPreferences preferences;

	/**
	 * 点评列表
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		id = it.getStringExtra("id");
		poiid = it.getStringExtra("pid");
		checkcode = it.getStringExtra("checkcode");
		diTitle = it.getStringExtra("diTitle");
		cityno = it.getStringExtra("cityno");
		img = it.getStringExtra("img");
		// 提取当前城市
		preferences = getSharedPreferences("taldario", Context.MODE_PRIVATE);
		int cityNo = preferences.getInt("currentcityid", 21);
		
		// With no stored city the default 21 is used, giving commenturl +
		// "?pid=<pid>&g_mapid=21&cid=<id>". url, the layout and listView are all set before
		// super.onCreate is called.
		url = getResources().getString(R.string.commenturl) + "?pid=" + poiid + "&g_mapid="+cityNo+"&cid=" + id;
		Log.e("comment", url);
		setContentView(R.layout.privilege_point_v1);
		listView = (ListView) this.findViewById(R.id.privilegePointList);
		super.onCreate(savedInstanceState);
		String detailjson = it.getStringExtra("detailjson");
		System.out.println(detailjson);
		
		// Rows show the shortened comment under key pcomment; the full text kept under pcomment2
		// is not bound to any view.
		adapter = new SimpleAdapter
		(
				this, list, R.layout.privilege_layout_component_pointdetail_v1, 
				new String[] { "username", "ptime", "pcomment", "pointname" },
				new int[] { R.id.userName, R.id.pointDate,R.id.pointContent, R.id.pointName }
		);
		
		// Tapping a row passes the full comment (pcomment2) to the detail screen under the extra
		// name pcomment, along with the username, time and point name.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map map = (Map) list.get(position);
				Intent it = new Intent(PriviliegePointMain.this, PriviliegePointDetail.class);
				it.putExtra("username", (String) map.get("username"));
				it.putExtra("ptime", (String) map.get("ptime"));
				it.putExtra("pointname", (String) map.get("pointname"));
				it.putExtra("pcomment", (String) map.get("pcomment2"));
				startActivity(it);
			}
		});
		ImageView pdp = (ImageView) this.findViewById(R.id.pdp);
		pdp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadpoi = true;
				// This request uses the cityno extra from the intent, not the stored city id, and
				// asks for up to 1000 records.
				getJson(getResources().getString(R.string.get_discnt_poi) + "?id=" + id + "&p_limit=1000&g_mapid=" + cityno, true);
			}
		});
	}
	
	@Override
	public void OnGetJson() {
		// rs is replaced on every response; onActivityResult later reads its pageinfo.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult>(){ });
		if (!isLoadpoi) {
			
		
		if(rs.getResultList() != null){
			// The total is shown only when both pageinfo and its totalRecords entry are present.
			if (((HashMap) rs.getInfoMap().get("pageinfo")) != null && ((HashMap) rs.getInfoMap().get("pageinfo")).get("totalRecords") != null){
				((TextView) findViewById(R.id.commentNum)).setText("点评 [共" + String.valueOf(((HashMap) rs.getInfoMap().get("pageinfo")).get("totalRecords").toString() + "封]"));
			}
		
			List<Object> resultList = rs.getResultList();
			for (Object obj : resultList) {
				HashMap<String, String> item = (HashMap<String, String>) obj;				
				Map<String, Object> map = new HashMap<String, Object>();
				// A missing or empty username is replaced by a fixed default display name.
				if(item.get("username")!= null && !item.get("username").equals("")){
					map.put("username", item.get("username"));
				}else{
					map.put("username", "丁丁网友");
				}
				
				map.put("ptime", item.get("ptime"));
				map.put("pointname", item.get("poiname"));
				String comment = item.get("pcomment");
				// Comments over 40 characters are cut, e.g. a 50-character comment shows its first
				// 40 characters plus "..." (43 in all); 40 or fewer are shown unchanged.
				if(comment.length() > 40){
					map.put("pcomment", comment.substring(0,40)+"...");
				}else{
					map.put("pcomment", comment);
				}
				
				map.put("pcomment2", comment);
				list.add(map);
			}
		}else{
			((TextView) findViewById(R.id.commentNum)).setText("暂无点评".toString());
		}
		
		// Only the list branch hands off to the superclass; the publish branch does not call
		// super.OnGetJson.
		super.OnGetJson();
	}else{
		// The flag is cleared before publishing so the next response is parsed as a comment page
		// again.
		isLoadpoi = false;
		DdUtil.publishDp(rs, mthis, id, checkcode, img, diTitle, true);
	}
	}

	@Override
	public void OnGetJsonError() {
		// Any failed request closes the screen, including the publish-data request.
		this.mthis.finish();
	}
}
