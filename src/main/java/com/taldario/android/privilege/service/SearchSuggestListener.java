/*
 * Turns a suggestion response into list rows and binds them to the search ListView. onGetFinish
 * appends one map per suggestion to the shared list and reports exact key matches to the callback.
 * It then sets a SimpleAdapter showing key and nbr and installs SearchItemClickListener for taps.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.android.privilege.R;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.ICommonAsyCallBack;

import java.util.ArrayList;
import java.util.HashMap;

class SearchSuggestListener implements OnGetBinListener {
    private final ArrayList list;
    private final String key;
    private final ICommonAsyCallBack callback;
    private final Activity activity;
    private final ListView listView;
    private final HashMap tjMap;
    private final String stype;

    SearchSuggestListener(ArrayList list, String key, ICommonAsyCallBack callback,
                          Activity activity, ListView listView, HashMap tjMap, String stype) {
        this.list = list;
        this.key = key;
        this.callback = callback;
        this.activity = activity;
        this.listView = listView;
        this.tjMap = tjMap;
        this.stype = stype;
    }

    @Override
    public void onGetFinish(CommonProtoBufResult.rs rs, byte[] data) {
        // A null result list leaves the list view untouched.
        if (rs.getResultListList() != null) {
            // Rows are appended to the caller's list, so earlier entries stay unless the caller
            // cleared it first.
            for (CommonProtoBufResult.Map suggestion : rs.getResultListList()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                // keyname and nums must be present; the other fields default to "".
                String name = suggestion.get("keyname").toString().trim();

                // nbr is the display label, e.g. nums 3 gives "3" followed by a fixed suffix.
                String nbr = suggestion.get("nums").toString().trim() + "张优惠券";
                String type = "", poid = "", brandid = "", nums = "";

                // Defaults of "" let SearchItemClickListener call toString on every field.
                if (suggestion.get("type") != null) {
                    type = suggestion.get("type").toString().trim();
                }
                if (suggestion.get("poid") != null) {
                    poid = suggestion.get("poid").toString();
                }
                if (suggestion.get("brandid") != null) {
                    brandid = suggestion.get("brandid").toString();
                }
                if (suggestion.get("nums") != null) {
                    nums = suggestion.get("nums").toString();
                }
                hashMap.put("key", name);
                hashMap.put("nbr", nbr);
                hashMap.put("nums", nums);
                hashMap.put("type", type);
                hashMap.put("poid", poid);
                hashMap.put("brandid", brandid);

                list.add(hashMap);
                // An exact match sends "type,poid,brandid,nums", e.g. "district,12,,5". Each
                // matching suggestion triggers its own call.
                if (key.equals(name)) {
                    callback.getCallBack(type + "," + poid + ","
                            + brandid + "," + nums);
                }
            }
            if (list != null) {
                // Each row shows key in search_item_tv1 and nbr in search_item_tv2 of
                // g_search_item.
                SimpleAdapter mAdapter = new SimpleAdapter(
                        activity, list,
                        R.layout.g_search_item, new String[]{
                        "key", "nbr"}, new int[]{
                        R.id.search_item_tv1,
                        R.id.search_item_tv2});

                listView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                // Every response sets a fresh adapter and a fresh click listener, all sharing the
                // same list object.
                listView.setOnItemClickListener(new SearchItemClickListener(this, list, activity, tjMap, stype));
            }
        }
    }

    @Override
    public void onGetBinError(String msg) {
    }

    @Override
    public void onGet(int percent) {
    }
}
