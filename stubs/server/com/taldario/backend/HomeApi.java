/*
 * Backend replacement (test source root): the home screen's lists: banners, entrances, the guessed
 * favourites, the discount index and the waterfall tiles, all for the city asked (g_mapid).
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_slideshow_list.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> m : s.where("slides", "cityid", q.get("g_mapid"))) r.list.add(State.out(m, b.base));
            return r;
        });
        b.pb("/get_home_unified_entrance.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> m : s.where("slides", "cityid", q.get("g_mapid"))) r.list.add(State.out(m, b.base));
            for (Map<String, String> m : s.where("entrances", "cityid", q.get("g_mapid")))
                ("hot".equals(m.get("row")) ? r.extThr : r.extTwo).add(State.out(m, b.base));
            return r;
        });
        b.pb("/guess_favorite_coupon_in_home.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> c : nearest(b, q)) {
                if (r.list.size() == 10) break;
                r.list.add(c);
            }
            return r;
        });
        b.pb("/discnt_index.do", q -> {
            List<String> removed = Arrays.asList(q.getOrDefault("delcoupons", "").split(","));
            List<String> added = Arrays.asList(q.getOrDefault("addcoupons", "").split(","));
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : s.where("coupons", "cityid", q.get("g_mapid"))) {
                if (removed.contains(c.get("id"))) continue;
                Map<String, String> m = State.out(c, b.base);
                m.put("imgdata", "1," + c.get("id"));
                m.put("img", m.get("image"));
                m.put("recommend_flag", added.contains(c.get("id")) ? "1" : "0");
                if (added.contains(c.get("id"))) rows.add(0, m);
                else rows.add(m);
            }
            Map<String, String> paging = new LinkedHashMap<>(q);
            // startindex is a record offset (LoveImageAct steps it by the page size)
            paging.put("topage", String.valueOf(Params.num(q, "startindex", 0) / Params.num(q, "pagesize", 10) + 1));
            return Reply.ok(null).page(rows, paging);
        });
        b.pb("/waterfall_flow.do", q -> {
            Map<String, Map<String, String>> tiles = new LinkedHashMap<>();
            for (Map<String, String> c : s.where("coupons", "cityid", q.get("g_mapid"))) {
                Map<String, String> t = tiles.get(c.get("subcategory"));
                if (t == null) {
                    t = new LinkedHashMap<>();
                    t.put("cwf_id", String.valueOf(tiles.size() + 1));
                    t.put("title", c.get("subcategory"));
                    t.put("tags", c.get("subcategory"));
                    t.put("img", b.base + "/img/flow" + (tiles.size() + 1) + ".png");
                    t.put("img_width", "64");
                    t.put("img_height", "64");
                    t.put("coupon_num", "0");
                    tiles.put(c.get("subcategory"), t);
                }
                t.put("coupon_num", String.valueOf(Integer.parseInt(t.get("coupon_num")) + 1));
            }
            return Reply.ok(null).page(new ArrayList<>(tiles.values()), q);
        });
    }

    /**
     * Sorts the rows as a list's order parameter asks: hot (downloads), new (start date), averagespend (price,
     * descending with ordertype=desc); any other order keeps them as they are, nearest first.
     */
    static List<Map<String, String>> order(List<Map<String, String>> rows, Map<String, String> q) {
        String order = q.getOrDefault("order", "");
        if ("hot".equals(order))
            rows.sort(Comparator.comparingInt((Map<String, String> m) -> Params.num(m, "downloads", 0)).reversed());
        else if ("new".equals(order))
            rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("startdate")).reversed());
        else if ("averagespend".equals(order)) {
            Comparator<Map<String, String>> byPrice = Comparator.comparingDouble(m -> Double.parseDouble(m.get("price")));
            rows.sort("desc".equals(q.get("ordertype")) ? byPrice.reversed() : byPrice);
        }
        return rows;
    }

    /** The city's coupons with their shop's place, nearest to (x, y) first when a position is given. */
    static List<Map<String, String>> nearest(Backend b, Map<String, String> q) {
        State s = b.state;
        double x = Params.coord(q, "x"), y = Params.coord(q, "y");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : s.where("coupons", "cityid", q.get("g_mapid"))) {
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            Map<String, String> m = State.out(c, b.base);
            m.put("geographic_info", shop.get("district") + " " + shop.get("circle"));
            m.put("search_condition", "keyname=" + c.get("subcategory"));
            if (!Double.isNaN(x) && !Double.isNaN(y)) {
                double d = State.distance(x, y, Double.parseDouble(shop.get("x")), Double.parseDouble(shop.get("y")));
                m.put("distance", String.valueOf(Math.round(d)));
            }
            rows.add(m);
        }
        if (!Double.isNaN(x) && !Double.isNaN(y))
            rows.sort(Comparator.comparingLong(m -> Long.parseLong(m.get("distance"))));
        return rows;
    }
}
