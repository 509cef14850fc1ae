/*
 * Opens results for a tapped search suggestion. Each row of list is a map built by
 * SearchSuggestListener holding key, type, poid, nums and brandid. The key is saved to search
 * history, then the type decides the route. A district opens SearchDetailActivity by area. A poi
 * with exactly one coupon goes straight to DDService.toDetail. Anything else opens
 * SearchDetailActivity filtered by brand and poid.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.TaldaRio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchSuggestListener owner;
    private final ArrayList list;
    private final Activity activity;
    private final HashMap tjMap;
    private final String stype;

    SearchItemClickListener(SearchSuggestListener owner, ArrayList list, Activity activity, HashMap tjMap, String stype) {
        this.owner = owner;
        this.list = list;
        this.activity = activity;
        this.tjMap = tjMap;
        this.stype = stype;
    }

    /**
     * position indexes list directly, so list must hold the adapter's rows in the same order.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        // Every field is read with toString, so each row needs all five keys;
        // SearchSuggestListener stores "" for missing ones.
        String key = ((Map) list.get(position)).get(
                "key").toString();
        DBService.getinstance(activity)
                .setSearchHistory(
                        "SEARCH_INDEX",
                        key);
        String keyType = ((Map) list
                .get(position)).get("type")
                .toString();
        String poid = ((Map) list.get(position))
                .get("poid").toString();
        // parseInt throws NumberFormatException for an empty or non-numeric nums, which ends the
        // handler before any navigation.
        int nums = Integer
                .parseInt(((Map) list
                        .get(position)).get("nums")
                        .toString());
        String brandid = ((Map) list.get(position)).get("brandid").toString();

        // The intent and its shared extras (tjmap, stype, title, rsFilterUrl) are built before
        // branching but used only by the district and default branches.
        Intent it = new Intent(activity, SearchDetailActivity.class);
        it.putExtras(TaldaRio.getBundle("tjmap", (HashMap<String, String>) tjMap));
        it.putExtra("stype", stype);
        it.putExtra("tit", key);
        it.putExtra("filter", false);
        it.putExtra("rsFilterUrl", DdUtil.getUrl(
                activity, R.string.search_by_input));
        // Builds base?g_mapid=<city>&keyname=<key>&keynametype=district. Uri.encode keeps spaces
        // and non-ASCII text in the key intact.
        if ("district".equals(keyType)) {
            it.putExtra(
                    "url",
                    DdUtil.getUrl(
                            activity,
                            R.string.search_by_input)
                            + "?"
                            + "g_mapid="
                            + DdUtil.getCurrentCityId(activity)
                            + "&"
                            + "keyname=" + Uri.encode(key) + "&"
                            + "keynametype=" + keyType);
            // Starts the detail screen with request code 100, then finishes this screen.
            activity.startActivityForResult(it, 100);
            activity.finish();
        } else if ("poi".equals(keyType) && nums == 1) {

            String url = DdUtil.getUrl(activity,
                    R.string.search_by_input) + "?"
                    + "g_mapid="
                    + DdUtil.getCurrentCityId(activity) + "&"
                    + "keyname=" + Uri.encode(key) + "&" + "keynametype="
                    + keyType + "&" + "poid=" + poid;
            // This screen is not finished here, unlike in the other two branches.
            DDService.toDetail(activity, url, tjMap);
        } else {
            // Adds brandid and poid, which may be empty, e.g.
            // ...&keynametype=<type>&brandid=&poid=.
            it.putExtra(
                    "url",
                    DdUtil.getUrl(
                            activity,
                            R.string.search_by_input)
                            + "?"
                            + "g_mapid="
                            + DdUtil.getCurrentCityId(activity)
                            + "&"
                            + "keyname=" + Uri.encode(key) + "&"
                            + "keynametype=" + keyType
                            + "&brandid=" + brandid
                            + "&poid=" + poid);
            // fromf "1" is set only in this branch.
            it.putExtra("fromf", "1");
            activity.startActivityForResult(it, 100);
            activity.finish();

        }
    }

}
