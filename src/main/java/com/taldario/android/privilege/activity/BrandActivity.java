/*
 * Brand list screen built on PageListActivity. onCreate sets the layout, reads the optional
 * "tjmap" and "condition" extras, builds the request url, and creates the list view and adapter
 * before super.onCreate. OnGetBin appends each entry from rs_2 to the list and refreshes the
 * adapter before passing control to the superclass.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.adapter.CouponListAdapter;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;

public class BrandActivity extends PageListActivity {
    String condition;
    boolean needDia;
    boolean isbrand = true;
    private HashMap<String, String> tjmap = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.brand_list);
        tjmap = (HashMap<String, String>) getIntent().getSerializableExtra(
                "tjmap");
        // A missing extra leaves an empty map, so the adapter and url builder never receive null.
        if (tjmap == null) {
            tjmap = new HashMap<String, String>();
        }
        DDService.setTitle(mthis, "品牌列表", null, null);
        if(findViewById(R.id.common_mine)!=null)
        {   
            findViewById(R.id.common_mine).setVisibility(View.GONE);
        }
        if(findViewById(R.id.but_v2)!=null)
        {
            findViewById(R.id.but_v2).setVisibility(View.GONE);
        }
        condition = getIntent().getStringExtra("condition");
        // With no condition extra, the current city filters the list; a city id of 21 gives
        // "g_mapid=21" after the "?".
        if (TextUtils.isEmpty(condition)) {
            condition = "g_mapid=" + DdUtil.getCurrentCityId(mthis);
        }

        url = DDService.addTj(DdUtil.getUrl(mthis, R.string.brand_list) + "?"
                + condition, tjmap);


        listView = (PullToRefreshListView) findViewById(R.id.list1);
        aq = new MyQuery(mthis);
        adapter = new CouponListAdapter(mthis, aq, tjmap,list, DdUtil.getCurrentCityId(mthis), false);
        // Called last so the url, listView and adapter already exist when the superclass and
        // BaseActivity's onCreate run.
        super.onCreate(savedInstanceState);
    }




    @Override
    public void OnGetBin() {
        // A missing result or result list leaves the list and adapter unchanged.
        if ( rs_2 != null
                && rs_2.getResultListList() != null) {
            for (CommonProtoBufResult.Map coupon : rs_2
                    .getResultListList()) {
                list.add(coupon);
            }
            adapter.notifyDataSetChanged();
        }
        super.OnGetBin();

    }
}
