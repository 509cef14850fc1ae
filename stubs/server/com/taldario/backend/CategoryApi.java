/*
 * Backend replacement (test source root): the category tab (the city's categories, each with its
 * sub-categories and brands) and the coupon lists it leads to: search by category, by keyword and
 * by brand, all within the city asked (g_mapid) and paged by topage/pagesize.
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CategoryApi {
    private CategoryApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_recommend_category_list.do", q -> {
            String city = q.get("g_mapid");
            if (s.find("cities", "id", city) == null) return Reply.fail("城市不存在");
            Reply r = Reply.ok(null);
            // One OptMap per category that has coupons in the city, keyed "name|image|0"; its maps
            // are blocks keyed "title|colourful" whose value lists "text#type#query" entries.
            for (Map<String, String> cat : s.rows("categories")) {
                Set<String> subs = new LinkedHashSet<>(), brands = new LinkedHashSet<>();
                for (Map<String, String> c : s.where("coupons", "cityid", city)) {
                    if (!cat.get("name").equals(c.get("category"))) continue;
                    subs.add(c.get("subcategory") + "#2#keyname=" + c.get("subcategory"));
                    Map<String, String> brand = s.find("brands", "id", c.get("brandid"));
                    if (brand != null) brands.add(brand.get("name") + "#2#keyname=" + brand.get("name"));
                }
                if (subs.isEmpty()) continue;
                List<Map<String, String>> blocks = new ArrayList<>();
                blocks.add(Map.of("热门分类|1", String.join("|", subs)));
                if (!brands.isEmpty()) blocks.add(Map.of("品牌|0", String.join("|", brands)));
                r.opt.put(cat.get("name") + "|" + b.base + cat.get("img") + "|0", blocks);
            }
            return r;
        });
        b.pb("/search_by_category.do", q -> list(b, q));
        b.pb("/search_by_keyname.do", q -> list(b, q));
        b.pb("/search_coupon_by_brand_bin.do", q -> list(b, q));
    }

    /** The city's coupons that match the request's category, keyword, area, type and brand, ordered and paged. */
    static Reply list(Backend b, Map<String, String> q) {
        State s = b.state;
        String category = q.get("categoryname"), key = q.get("keyname"), center = q.get("center");
        if (center != null && (center.isEmpty() || center.startsWith("全部"))) center = null;
        if (category != null && (category.isEmpty() || category.startsWith("全部"))) category = null;
        List<String> types = q.get("coupon_type") == null || q.get("coupon_type").isEmpty() ? null
                : Arrays.asList(q.get("coupon_type").split(","));
        String brandid = q.get("brandid");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : HomeApi.nearest(b, q)) {
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            Map<String, String> brand = s.find("brands", "id", c.get("brandid"));
            String brandName = brand == null ? "" : brand.get("name");
            if (category != null && !category.equals(c.get("category")) && !category.equals(c.get("subcategory")))
                continue;
            if (key != null && !key.isEmpty() && !(c.get("title").contains(key) || key.equals(c.get("category"))
                    || key.equals(c.get("subcategory")) || brandName.contains(key) || shop.get("name").contains(key)))
                continue;
            if (center != null && !center.equals(shop.get("district")) && !center.equals(shop.get("circle"))) continue;
            if (types != null && !types.contains(c.get("coupontype"))) continue;
            if (brandid != null && !brandid.isEmpty() && !brandid.equals(c.get("brandid"))) continue;
            c.put("brandname", brandName);
            c.put("poiname", shop.get("name"));
            c.put("address", shop.get("address"));
            c.put("ccname_or_cdname", shop.get("circle"));
            rows.add(c);
        }
        return Reply.ok(null).page(HomeApi.order(rows, q), q);
    }
}
