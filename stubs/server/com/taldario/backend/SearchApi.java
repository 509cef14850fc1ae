/*
 * Backend replacement (test source root): the search screen's keyword search. The coupons of the city
 * asked (g_mapid) whose title, brand, shop or category holds the keyword, as the typed-ahead lookup
 * (search_bin) and as the paged result list (search_by_input, with its filter tabs' conditions).
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SearchApi {
    private SearchApi() {
    }

    static void register(Backend b) {
        b.pb("/search_bin.do", q -> {
            Reply r = Reply.ok(null);
            r.list.addAll(matching(b, q, q.get("keyword")));
            return r;
        });
        b.pb("/search_by_input.do", q -> Reply.ok(null).page(matching(b, q, q.get("keyname")), q));
    }

    /** The city's coupon rows (nearest first when x, y are given) matching the keyword and the filters. */
    static List<Map<String, String>> matching(Backend b, Map<String, String> q, String keyword) {
        State s = b.state;
        String key = keyword == null ? "" : keyword.trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : HomeApi.nearest(b, q)) {
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            Map<String, String> brand = s.find("brands", "id", c.get("brandid"));
            String words = c.get("title") + "|" + brand.get("name") + "|" + shop.get("name") + "|"
                    + c.get("category") + "|" + c.get("subcategory");
            if (!words.contains(key)) continue;
            if (!empty(q.get("brandid")) && !q.get("brandid").equals(c.get("brandid"))) continue;
            if (!empty(q.get("poid")) && !q.get("poid").equals(c.get("shopid"))) continue;
            String cat = q.get("categoryname");
            if (!empty(cat) && !cat.equals(c.get("category")) && !cat.equals(c.get("subcategory"))) continue;
            c.put("sort_type", "1");
            c.put("coupon_sourcetype", "1");
            c.put("discount_desc", c.get("price") + "元[#####]" + c.get("old_price") + "元");
            rows.add(c);
        }
        return rows;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }
}
