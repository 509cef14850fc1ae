/*
 * Binds SectionListItem entries to album_list_item rows, showing an optional section header and
 * filling the row from the entry's key/value map. getView reuses recycled rows through an
 * AlbumViewHolder kept in the view tag, sets the header, then hands the holder and map to the
 * static setView. setView loads images through the activity's MyQuery, then sets the badges, title
 * split, distance text, price fields and source-type label from map keys.
 */
package com.taldario.framework.pinnedlistview;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DensityUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    final LayoutInflater inflater;
    /**
     * Raw list; every element must be a SectionListItem, because getView casts it. It is kept by
     * reference, not copied.
     */
    List                 list;
    BaseActivity         mthis;
    private MyQuery      aq;
    private DensityUtil  densityUtil;

    private int          dataType = 0;

    public AlbumListAdapter(BaseActivity mthis, MyQuery aq, DensityUtil densityUtil, LayoutInflater mInflater, List list, int dataType) {
        inflater = mInflater;
        this.list = list;
        this.mthis = mthis;
        this.aq = aq;
        this.densityUtil = densityUtil;
        this.dataType = dataType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SectionListItem listItem = (SectionListItem) list.get(position);
        SectionListItem nextitem = null;
        if (position + 2 <= list.size()) {
            nextitem = (SectionListItem) list.get(position + 1);
        }
        AlbumViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse them, so setView must set every visibility and text again, because values from
        // another position remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_list_item, null);
            holder = new AlbumViewHolder();
            holder.lable_title = (TextView) convertView.findViewById(R.id.lable_title);
            holder.rl_main = convertView.findViewById(R.id.rl_main);
            holder.img_tj = (ImageView) convertView.findViewById(R.id.img_tj);
            holder.leftimg = (ImageView) convertView.findViewById(R.id.leftimg);
            holder.new_coupon_tag_image = (ImageView) convertView.findViewById(R.id.new_coupon_tag_image);
            holder.cell_child_one = convertView.findViewById(R.id.cell_child_one);
            holder.poiname = (TextView) convertView.findViewById(R.id.poiname);
            holder.poiintroduce_3 = (TextView) convertView.findViewById(R.id.poiintroduce_3);
            holder.src_price_tag_tv = (TextView) convertView.findViewById(R.id.src_price_tag_tv);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.cell_right_tag_ll = convertView.findViewById(R.id.cell_right_tag_ll);
            holder.cell_right_tag_tv = (TextView) convertView.findViewById(R.id.cell_right_tag_tv);
            holder.coupon_subtile = (TextView) convertView.findViewById(R.id.coupon_subtile);
            holder.rootview = convertView.findViewById(R.id.rootview);
            convertView.setTag(holder);
        }
        else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        String current_lable = listItem.section;
        // A null or empty section hides the header, which also clears one left visible by a
        // recycled row.
        if (current_lable == null || current_lable.equals("")) {
            holder.lable_title.setVisibility(View.GONE);
        }
        else {
            holder.lable_title.setVisibility(View.VISIBLE);
            holder.lable_title.setText(current_lable);
            // 230 of 255 leaves the header background about 90% opaque.
            if (holder.lable_title.getBackground() != null) {
                holder.lable_title.getBackground().setAlpha(230);
            }
        }
        setView(holder, mthis, listItem.item);
        return convertView;
    }

    /**
     * Static, so it needs only the holder, activity and map; images go through the activity's aq
     * field rather than this adapter's aq.
     */
    public static void setView(AlbumViewHolder holder, BaseActivity mthis, CommonProtoBufResult.Map map) {
        MyQuery imageQuery = mthis.aq;
        holder.img_tj.setVisibility(View.GONE);
        holder.rl_main.setVisibility(View.VISIBLE);
        String ruleImageUrl = map.get("image_small");
        // Values without "http:" or "https:" are treated as file names and prefixed with the image
        // host; null passes through unchanged.
        if (ruleImageUrl != null && !ruleImageUrl.contains("http:") && !ruleImageUrl.contains("https:")) {
            ruleImageUrl = "http://img.cityhost.example/city/images/small/" + ruleImageUrl;
        }
        imageQuery.id(holder.leftimg).image(ruleImageUrl);
        String title = map.get("title");
        String img_tag = map.get("img_tag");
        // Badge rule: img_tag "new" shows jb_new; otherwise is_top_banner "" or "0" shows img_tj,
        // while "1", null or any other value hides it.
        if ("new".equals(img_tag)) {
            imageQuery.id(holder.img_tj).image(R.drawable.jb_new);
            holder.img_tj.setVisibility(View.VISIBLE);
        }
        else {
            if ("".equals(map.get("is_top_banner")) || "0".equals(map.get("is_top_banner"))) {
                imageQuery.id(holder.img_tj).image(R.drawable.img_tj);
                holder.img_tj.setVisibility(View.VISIBLE);
            }
            else {
                holder.img_tj.setVisibility(View.GONE);
            }
        }
        // title must be non-null. The last ']' is searched first, then '】'; the first character is
        // always dropped as the opening bracket. Example "[Cafe]Half price": ']' at index 5 gives
        // name "Cafe" and subtitle "Half price". With no bracket, or one at index 0, the whole
        // title goes into both views.
        int slipFlag = title.lastIndexOf("]");
        if (slipFlag < 0) {
            slipFlag = title.lastIndexOf("】");
        }
        // 分割名字和标题
        if (slipFlag > 0) {
            holder.poiname.setText(title.substring(1, slipFlag));
            holder.coupon_subtile.setText(title.substring(slipFlag + 1, title.length()));
        }
        else {
            holder.poiname.setText(title);
            holder.coupon_subtile.setText(title);
        }
        // Example: distance "120" shows "120m"; an empty or missing distance falls back to
        // geographic_info.
        if (map.get("distance") != null && map.get("distance").length() > 0) {
            holder.address.setText(map.get("distance") + "m");
        }
        else {
            holder.address.setText(map.get("geographic_info"));
        }
        // Source types 1, 2 and 3 overwrite this text below; for other types the label keeps the
        // map's tag and the row's current background and colour.
        holder.cell_right_tag_tv.setText(map.get("tag"));
        String coupon_sourcetype = map.get("coupon_sourcetype");
        String discount_desc = map.get("discount_desc");
        String distance = map.get("distance");
        String coupon_flag = map.get("coupon_flag");
        String id = map.get("id");
        // Coupons with flag 1 or 2 pack the current and original price into discount_desc,
        // separated by the literal "[#####]". Example "30[#####]50": prices[0] "30" goes to
        // poiintroduce_3 and prices[1] "50" to the struck-through tag. A null or separator-free
        // value yields one element, which leaves the tag empty.
        if ("1".equals(coupon_sourcetype) && ("1".equals(coupon_flag) || "2".equals(coupon_flag))) {
            holder.src_price_tag_tv.setVisibility(View.VISIBLE);
            String[] prices = (discount_desc == null ? "" : discount_desc)
                    .split("\\[#####]", -1);
            holder.poiintroduce_3.setText(prices[0]);
            holder.poiintroduce_3.setVisibility(View.VISIBLE);
            holder.src_price_tag_tv.setVisibility(View.VISIBLE);
            holder.src_price_tag_tv.setText(prices.length > 1 ? prices[1] : "");
        }
        else {
            // INVISIBLE rather than GONE keeps the views' space, so the row keeps its layout with
            // or without a discount.
            if (!TextUtils.isEmpty(discount_desc)) {
                holder.poiintroduce_3.setText(discount_desc);
                holder.poiintroduce_3.setVisibility(View.VISIBLE);
                holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
            }
            else {
                holder.poiintroduce_3.setVisibility(View.INVISIBLE);
                holder.src_price_tag_tv.setVisibility(View.INVISIBLE);
            }
        }
        if ("1".equals(coupon_sourcetype)) {
            holder.cell_right_tag_tv.setText("券");
            holder.cell_right_tag_tv.setBackgroundResource(R.drawable.ticket_tag_bg_ic);
            holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homeorangetag));
        }
        else if ("2".equals(coupon_sourcetype)) {
            holder.cell_right_tag_tv.setText("活动");
            holder.cell_right_tag_tv.setBackgroundResource(R.drawable.activity_tag_bg_ic);
            holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homegreentag));
        }
        else if ("3".equals(coupon_sourcetype)) {
            holder.cell_right_tag_tv.setText("资讯");
            holder.cell_right_tag_tv.setBackgroundResource(R.drawable.new_tag_bg_ic);
            holder.cell_right_tag_tv.setTextColor(mthis.getResources().getColor(R.color.homebluetag));
        }
        // Strike-through is set on every call, so recycled rows keep it whichever branch ran.
        holder.src_price_tag_tv.getPaint().setStrikeThruText(true);
    }
}
