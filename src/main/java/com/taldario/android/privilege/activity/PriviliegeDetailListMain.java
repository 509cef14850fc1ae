/*
 * Shows two fixed placeholder rows, each a title and a summary, in a ListView through a
 * SimpleAdapter; tapping any row opens PriviliegeDetailMain without saying which row was chosen.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriviliegeDetailListMain extends Activity {
	
	ListView privilegeList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.privilege_detaillist_v1);
        
        privilegeList = (ListView) findViewById(R.id.privilegeDetailList);
        
        // 临时的类数据
        List<Map<String, String>> clzDataList = new ArrayList<Map<String, String>>();        
        
        // Each map is one row, and its keys match the adapter's from-array.
        Map<String, String> clzData = new HashMap<String, String>();
        clzData.put("privilegeTitle", "测试1");
        clzData.put("privilegeCont", "简介1");
        
        Map<String, String> clzData1 = new HashMap<String, String>();
        clzData1.put("privilegeTitle", "测试2");
        clzData1.put("privilegeCont", "简介2");
       
        clzDataList.add(clzData);
        clzDataList.add(clzData1);
        
        
        
        // For each row, SimpleAdapter copies privilegeTitle into R.id.privilegeTitle and
        // privilegeCont into R.id.privilegeCont, pairing the two arrays by position.
        SimpleAdapter adapter = new SimpleAdapter(
        		this, clzDataList, R.layout.privilege_layout_component_clzdetail_v1, new String[] { "privilegeTitle", "privilegeCont" },
				new int[] { R.id.privilegeTitle, R.id.privilegeCont });
        
        privilegeList.setAdapter(adapter);
        
        privilegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position and id are unused, so every row starts the same detail screen with an
				// intent that carries no extras.
				Intent it = new Intent(PriviliegeDetailListMain.this, PriviliegeDetailMain.class);
				startActivity(it);
			}
        	
        });
       
        
    }
}
