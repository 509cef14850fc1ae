/*
 * Shows the user's followed brands as a paged list, each row holding a brand name, a cancel icon
 * and that brand's coupons. init sets the request URL and list view, then calls the superclass
 * onCreate. When data arrives, OnGetBin runs dealFun, which appends parsed entries to the
 * inherited list and builds a ListAdapter, before the superclass handles it. Tapping a coupon
 * opens DetailAct with its id. Tapping the cancel icon calls cancelAttion, which sends a request,
 * shows the server's message and calls refresh() on success or error.
 */
package com.taldario.android.privilege.activity.more;

import android.content.Context;
import android.content.Intent;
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
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttionActivity extends PageListActivity {
    LayoutInflater lf;
    Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Kept so init can pass it to super.onCreate once url and listView are assigned.
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.my_attention);
        // needcache is cleared before init runs, and so before the superclass's onCreate.
        needcache = false;
        init();

    }

    void init() {
        DDService.setTitle(mthis, "我的关注", null, null);

        // The query carries the device key, the user id and the current city id.
        url = DdUtil.getUrl(mthis, R.string.getmyattionlist_bin) + "?deviceid=" + Preferences.PRIMARYKEY + "&userid=" + DdUtil.getUserId(mthis) + "&g_mapid="
                + DdUtil.getCurrentCityId(mthis);
        listView = (ListView) findViewById(R.id.coupon_listview);
        lf = (LayoutInflater) mthis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // super.onCreate runs only here, after url and listView are set, so both hold their values
        // when the superclass's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void OnGetBin() {
        // dealFun goes first so the adapter already exists when the superclass's OnGetBin runs.
        dealFun();
        super.OnGetBin();
    }

    public void dealFun() {
        // A null result skips parsing and shows the empty-state view.
        if (resultMessage != null) {
            findViewById(R.id.no_sys_message_rel1).setVisibility(View.GONE);

            // Each element maps a brand name to that brand's list of coupon maps, the shape
            // getView reads back.
            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> alist = DdUtil.getOptResultListFromBin(resultMessage);
            for (HashMap<String, ArrayList<HashMap<String, String>>> item : alist) {
                list.add(item);

            }

            // The empty view is also shown when parsing yields no entries.
            if (list.size() == 0)
                findViewById(R.id.no_sys_message_rel1).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.no_sys_message_rel1).setVisibility(View.VISIBLE);
        // The adapter is built again on every result; getView below lays out each row itself.
        adapter = new ListAdapter(this, list, R.layout.my_message_item, new String[] { "title", "title" }, new int[] { R.id.texv1, R.id.textcontent });

    }

    public class ListAdapter extends SimpleAdapter {
        TextView content;
        Context context;
        List<? extends Map<String, ?>> data;
        String id;
        LinearLayout view;
        View linearView;

        public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The brand name is taken as the entry's first key.
            final String brandname = data.get(position).keySet().iterator().next();
            ArrayList lists = (ArrayList) data.get(position).get(brandname);
            String attentionType = "";
            if (lists != null) {
                // The attention type comes from the first coupon and stays "" when the brand has
                // no list.
                attentionType = (String)((HashMap) ((ArrayList) data.get(position).get(brandname)).get(0)).get("attentiontype");
            }
            final List<? extends Map<String, ?>> couponlist = (List<? extends Map<String, ?>>) lists;

            // A fresh row is inflated on every call rather than reusing convertView.
            view = (LinearLayout) lf.inflate(R.layout.my_attention_listview_item, null);
            linearView = view.findViewById(R.id.line);
            TextView textView = (TextView) view.findViewById(R.id.shopname);
            ImageView imageView = (ImageView) view.findViewById(R.id.cancel);
            textView.setText(brandname);
            // The type rides on the icon's tag so the click handler can send it with the cancel
            // request.
            imageView.setTag(attentionType);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabling the icon blocks repeat taps while the request is in flight;
                    // refresh() rebuilds the rows afterwards.
                    v.setEnabled(false);
                    // The brand id is read from the brand's first coupon.
                    cancelAttion(couponlist.get(0).get("brandid").toString(), v.getTag().toString());

                }
            });

            // The null check sits in the loop condition, so a brand with no list gets a row with
            // only its name and cancel icon.
            for (int i = 0; couponlist != null && i < couponlist.size(); i++) {
                View coupon = lf.inflate(R.layout.coupon, null);
                content = (TextView) coupon.findViewById(R.id.content);
                content.setText((CharSequence) couponlist.get(i).get("coupontitle"));
                if (couponlist.get(i).get("couponid") != null) {
                    id = couponlist.get(i).get("couponid").toString();
                    // tag holds "couponid,index"
                    content.setTag(id + ',' + i);
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String t = (String) v.getTag();
                            // The index half of the tag is only logged; for a tag "57,2" DetailAct
                            // receives id "57".
                            int count = Integer.parseInt(t.split(",")[1]);
                            Log.v("count",count+"");

                            Intent it = new Intent(mthis, DetailAct.class);
                            it.putExtra("id", t.split(",")[0]);
                            mthis.startActivity(it);
                        }

                    });
                }

                // The last coupon hides its iv2 image; with three coupons that is i == 2.
                if (i == couponlist.size() - 1) {
                    coupon.findViewById(R.id.iv2).setVisibility(View.INVISIBLE);
                }
                // A coupon with a null or empty title is not added, and the row's line view is
                // hidden.
                if (couponlist.get(i).get("coupontitle") == null || "".equals(couponlist.get(i).get("coupontitle"))) {
						linearView.setVisibility(View.GONE);
				}else{
            view.addView(coupon);
				}
            }

            return view;
        }
    }

    public void cancelAttion(String brandid, final String attentionType) {

        // The brand id and attention type come from the clicked row, alongside the device key and
        // user id.
        String surl = DdUtil.getUrl(mthis, R.string.cancelfocus_bin) + "?deviceid=" + Preferences.PRIMARYKEY + "&brandid=" + brandid + "&attentiontype="
                + attentionType + "&userid=" + DdUtil.getUserId(mthis);
        DdUtil.getBin(mthis, surl, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {

            @Override
            public void onGetFinish(final CommonProtoBufResult.rs bin, byte[] bt) {
                // Callbacks are moved to the UI thread before they show tips or refresh the list.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String result = "";
                        String flag = "";
                        // With no response or no info map, the tip shows an empty reason.
                        if (bin != null)
                            if (bin.getInfoMap() != null) {
                                result = DdUtil.getStrNotNull(bin.getInfoMap().get("reason"));
                                flag = DdUtil.getStrNotNull(bin.getInfoMap().get("flag"));
                            }

                        DdUtil.showTip(mthis, result);
                        refresh();

                    }
                });
            }

            // On error the message is shown and the list refreshes, which rebuilds the rows.
            @Override
            public void onGetBinError(String msg) {
                final String errMsg = DdUtil.getStrNotNull(msg);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DdUtil.showTip(mthis, errMsg);
                        refresh();
                    }
                });
            }

            @Override
            public void onGet(int size) {

            }
        });
    }
}
