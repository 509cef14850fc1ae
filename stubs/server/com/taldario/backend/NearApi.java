/*
 * Backend replacement (test source root): the nearby tab's lists. The coupons of a city with their
 * shop's place and distance from the position asked (x longitude, y latitude), kept within the
 * scope in metres, matched to a keyword, sorted as asked and paged; and the coupon counts by
 * district, circle, category and subcategory that the nearby filters show.
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NearApi {
    private NearApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        Backend.Endpoint near = q -> {
            int scope = Params.num(q, "scope", -1);
            String keyword = q.getOrDefault("keyword", "").trim();
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : HomeApi.nearest(b, q)) {
                if (scope > 0 && c.get("distance") != null && Long.parseLong(c.get("distance")) > scope) continue;
                Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
                if (!keyword.isEmpty() && !(keyword.equals(c.get("category")) || keyword.equals(c.get("subcategory"))
                        || keyword.equals(shop.get("district")) || keyword.equals(shop.get("circle"))
                        || c.get("title").contains(keyword) || shop.get("name").contains(keyword))) continue;
                c.put("address", shop.get("address"));
                c.put("poiname", shop.get("name"));
                c.put("gps_x", shop.get("y")); // the map reads gps_x as the latitude
                c.put("gps_y", shop.get("x"));
                c.put("coupon_sourcetype", "1");
                c.put("discount_desc", c.get("price") + "元[#####]" + c.get("old_price") + "元");
                rows.add(c);
            }
            return Reply.ok(null).page(HomeApi.order(rows, q), q);
        };
        b.pb("/near_coupon_by_category.do", near);
        b.pb("/near_coupon_by_input.do", near);
        b.pb("/get_coupon_num_by_category.do", q -> {
            Map<String, Map<String, Integer>> areas = new LinkedHashMap<>(), kinds = new LinkedHashMap<>();
            Map<String, Integer> districts = new LinkedHashMap<>(), categories = new LinkedHashMap<>();
            for (Map<String, String> c : s.where("coupons", "cityid", q.get("g_mapid"))) {
                Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
                districts.merge(shop.get("district"), 1, Integer::sum);
                areas.computeIfAbsent(shop.get("district"), k -> new LinkedHashMap<>()).merge(shop.get("circle"), 1, Integer::sum);
                categories.merge(c.get("category"), 1, Integer::sum);
                kinds.computeIfAbsent(c.get("category"), k -> new LinkedHashMap<>()).merge(c.get("subcategory"), 1, Integer::sum);
            }
            Reply r = Reply.ok(null);
            for (String d : districts.keySet()) r.list.add(counts("district", d, districts.get(d), "circle", areas.get(d)));
            for (String k : categories.keySet())
                r.extTwo.add(counts("category", k, categories.get(k), "subcategory", kinds.get(k)));
            return r;
        });
    }

    /** One row of counts: parent "name:n", children "a:n,b:n". */
    private static Map<String, String> counts(String parentKey, String name, int n, String childKey, Map<String, Integer> kids) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put(parentKey, name + ":" + n);
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Integer> e : kids.entrySet()) parts.add(e.getKey() + ":" + e.getValue());
        m.put(childKey, String.join(",", parts));
        return m;
    }
}
