/*
 * Backend replacement (test source root): the home screen's discovery screens. A city's topics (each the
 * city's coupons of its category, grouped by sub-category), hot activities with their state from today's
 * date and their pages, editors' recommendations, "guess you like", the coupons near or like a scanned shop or coupon,
 * the coupons others also viewed, the hot search words, the "I want" wishes, the brands with coupons in
 * a city and a waterfall tile's coupons.
 */
package com.taldario.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DiscoveryApi {
    private DiscoveryApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/coupon_topics_bin.do", q -> topics(b, q.get("g_mapid"), null));
        b.pb("/get_topics_group.do", q -> topics(b, q.get("g_mapid"),
                "0".equals(q.get("topics_group_id")) ? null : q.get("topics_group_id")));
        b.pb("/get_topics_coupon_list.do", q -> {
            Map<String, String> t = s.find("topics", "id", q.get("topicsid"));
            if (t == null) return Reply.fail("专题不存在");
            Reply r = Reply.ok(null).put("is_label", "1").put("topicstitle", t.get("title"));
            List<Map<String, String>> rows = topicCoupons(b, t, q);
            for (Map<String, String> c : rows) {
                c.put("dis_place", c.get("poiname"));
                c.put("topic_recommend", c.get("recommend_title"));
                r.opt.computeIfAbsent(c.get("subcategory"), k -> new ArrayList<>()).add(c);
            }
            return r.put("totalRecords", rows.size()).put("nextPage", "-1");
        });
        b.pb("/coupon_topics_bin_old.do", q -> {
            Map<String, String> t = s.find("topics", "id", q.get("topicsid"));
            if (t == null) return Reply.fail("专题不存在");
            Reply r = Reply.ok(null).put("topicstitle", t.get("title"));
            for (Map<String, String> c : topicCoupons(b, t, q)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("type", "0");
                m.put("cid", c.get("id"));
                m.put("title", c.get("title"));
                m.put("content", c.get("content"));
                m.put("image", c.get("image_small"));
                r.list.add(m);
            }
            return r.put("totalRecords", r.list.size()).put("nextPage", "-1");
        });
        b.pb("/hot_activity_list.do", q -> {
            String today = LocalDate.now().toString();
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> a : s.where("activities", "cityid", q.get("g_mapid"))) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id", a.get("id"));
                m.put("title", a.get("title"));
                m.put("describe", a.get("content"));
                m.put("img", b.base + a.get("image"));
                m.put("detail_url", b.base + "/hot_activity.do?id=" + a.get("id"));
                m.put("is_sharing", "1");
                m.put("start_time", a.get("startdate"));
                m.put("ent_time", a.get("enddate"));
                m.put("activity_status", today.compareTo(a.get("startdate")) < 0 ? "1"
                        : today.compareTo(a.get("enddate")) <= 0 ? "2" : "3");
                rows.add(m);
            }
            return Reply.ok(null).page(rows, q);
        });
        b.json("/hot_activity.do", q -> { // an activity's web page: the list's detail_url, and what a scanned activity code opens
            Map<String, String> a = s.find("activities", "id", q.get("id"));
            Reply r = new Reply();
            r.html = "<html><body>" + (a == null ? "活动不存在" : "<h3>" + a.get("title") + "</h3><p>" + a.get("content") + "</p><p>"
                    + a.get("startdate") + " 至 " + a.get("enddate") + "</p>") + "</body></html>";
            return r;
        });
        b.pb("/commendation.do", q -> {
            Map<String, String> rec = s.find("recommends", "id", q.get("srid"));
            if (rec == null) return Reply.fail("推荐不存在");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : coupons(b, q, rec.get("cityid"))) {
                if (!rec.get("category").equals(c.get("category"))) continue;
                c.put("imgurl", c.get("image"));
                c.put("couponid", c.get("id"));
                c.put("dis_description", c.get("content"));
                c.put("dis_price", c.get("price"));
                c.put("original_price", c.get("old_price"));
                c.put("description", c.get("condition"));
                rows.add(c);
            }
            return Reply.ok(null).put("recommendtitle", rec.get("title")).put("shortwords", rec.get("shortwords"))
                    .page(rows, q);
        });
        b.pb("/cnxh_url_bin.do", q -> {
            // The coupons of the city like the ones the user keeps (same category) first, marked recommended.
            List<String> kept = Arrays.asList(q.getOrDefault("dis_ids", "").split(","));
            List<String> liked = new ArrayList<>();
            for (String id : kept) {
                Map<String, String> c = s.find("coupons", "id", id);
                if (c != null) liked.add(c.get("category"));
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : coupons(b, q, q.get("g_mapid"))) {
                if (kept.contains(c.get("id"))) continue;
                c.put("cid", c.get("id"));
                c.put("recommend_flag", liked.contains(c.get("category")) ? "1" : "0");
                c.put("imagesmall", c.get("image_small"));
                if (liked.contains(c.get("category"))) rows.add(0, c);
                else rows.add(c);
            }
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_recommend_near_coupon.do", q -> related(b, q, q.get("pid"), false));
        b.pb("/get_recommend_similar_coupon.do", q -> related(b, q, q.get("pid"), true));
        b.pb("/ersonality_recommended_coupon.do", q -> {
            List<String> seen = new ArrayList<>(Arrays.asList(q.getOrDefault("filterids", "").split(",")));
            seen.add(q.get("disid"));
            Reply r = related(b, q, q.get("disid"), true);
            r.list.removeIf(c -> seen.contains(c.get("id")));
            return r;
        });
        b.pb("/recommended_wordkey.do", q -> {
            // The city's most taken sub-categories, then its brands, as hot words.
            List<Map<String, String>> byUse = coupons(b, q, q.get("g_mapid"));
            byUse.sort(Comparator.comparingInt((Map<String, String> m) -> Params.num(m, "downloads", 0)).reversed());
            List<String> words = new ArrayList<>();
            for (Map<String, String> c : byUse) if (!words.contains(c.get("subcategory"))) words.add(c.get("subcategory"));
            int hot = words.size();
            for (Map<String, String> c : byUse) if (!words.contains(c.get("brandname"))) words.add(c.get("brandname"));
            Reply r = Reply.ok(null);
            for (int i = 0; i < words.size(); i++)
                r.list.add(Map.of("wordkey", words.get(i), "recommendType", i < hot ? "1" : "0"));
            return r;
        });
        b.pb("/iwant.do", q -> {
            String content = q.getOrDefault("content", "").trim(), phone = q.getOrDefault("phone", "").trim();
            if (content.isEmpty()) return Reply.fail("请输入要提交的内容");
            if (!phone.isEmpty() && !phone.matches("1\\d{10}")) return Reply.fail("请输入正确的手机号码");
            Map<String, String> wish = new LinkedHashMap<>();
            wish.put("id", s.newId());
            wish.put("cityid", q.get("g_mapid"));
            wish.put("content", content);
            wish.put("phone", phone);
            s.rows("wishes").add(wish);
            return Reply.ok("提交成功，我们会尽快为您寻找");
        });
        b.pb("/brand_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> brand : s.rows("brands")) {
                List<Map<String, String>> its = new ArrayList<>();
                for (Map<String, String> c : s.where("coupons", "brandid", brand.get("id")))
                    if (c.get("cityid").equals(q.get("g_mapid"))) its.add(c);
                if (its.isEmpty()) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id", brand.get("id"));
                m.put("sort_type", "-1");
                m.put("brandid", brand.get("id"));
                m.put("brandname", brand.get("name"));
                m.put("title", brand.get("name"));
                m.put("poiname", brand.get("name"));
                m.put("brandimg", b.base + brand.get("logo"));
                m.put("image_small", b.base + brand.get("logo"));
                m.put("geographic_info", brand.get("category"));
                m.put("coupon_num", String.valueOf(its.size()));
                rows.add(m);
            }
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_waterfall_flow_coupon_list.do", q -> {
            // A tile stands for a sub-category (waterfall_flow's tags), sent back as keyname.
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : coupons(b, q, q.get("g_mapid")))
                if (c.get("subcategory").equals(q.get("keyname"))) rows.add(c);
            return Reply.ok(null).page(HomeApi.order(rows, q), q);
        });
    }

    private static Reply topics(Backend b, String city, String group) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : b.state.where("topics", "cityid", city))
            if (group == null || group.equals(t.get("groupid"))) rows.add(State.out(t, b.base));
        return Reply.ok(null).page(rows, Params.of("pagesize=100"));
    }

    private static List<Map<String, String>> topicCoupons(Backend b, Map<String, String> t, Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : coupons(b, q, t.get("cityid")))
            if (c.get("category").equals(t.get("category"))) rows.add(c);
        return rows;
    }

    /**
     * The coupons near or like the one (or the shop) with the given id, in its city: near sorts by
     * distance from that shop; like keeps the same category.
     */
    private static Reply related(Backend b, Map<String, String> q, String id, boolean sameKind) {
        State s = b.state;
        Map<String, String> c = s.find("coupons", "id", id), info = s.find("infos", "id", id);
        Map<String, String> shop = s.find("shops", "id", c != null ? c.get("shopid") : info != null ? info.get("shopid") : id);
        if (shop == null) return Reply.fail("没有找到相关的优惠");
        Map<String, String> at = new LinkedHashMap<>(q);
        at.put("x", shop.get("x"));
        at.put("y", shop.get("y"));
        Reply r = Reply.ok(null);
        for (Map<String, String> m : coupons(b, at, shop.get("cityid")))
            if (!m.get("id").equals(id) && (!sameKind || m.get("category").equals(shop.get("category")))) r.list.add(m);
        return r;
    }

    /** The city's coupons as list cells (nearest to x,y first when given), with the keys the lists read. */
    static List<Map<String, String>> coupons(Backend b, Map<String, String> q, String city) {
        State s = b.state;
        Map<String, String> in = new LinkedHashMap<>(q);
        in.put("g_mapid", city);
        List<Map<String, String>> rows = HomeApi.nearest(b, in);
        for (Map<String, String> c : rows) {
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            c.put("sort_type", "1");
            c.put("coupon_sourcetype", "1");
            c.put("brandname", s.find("brands", "id", c.get("brandid")).get("name"));
            c.put("poiname", shop.get("name"));
            c.put("address", shop.get("address"));
            c.put("ccname_or_cdname", shop.get("circle"));
            c.put("tag", c.get("subcategory"));
            c.put("clicks", c.get("downloads"));
            c.put("poi_num", String.valueOf(s.where("shops", "brandid", c.get("brandid")).stream()
                    .filter(p -> p.get("cityid").equals(city)).count()));
            c.put("coupon_flag", c.getOrDefault("coupon_flag", "0")); // as view_coupon_detail gives it
            // The price with the struck-through old one where the cells split it (flags 1 and 2), else the price alone.
            boolean priced = "1".equals(c.get("coupon_flag")) || "2".equals(c.get("coupon_flag"));
            c.put("discount_desc", c.get("price") + "元" + (priced ? "[#####]" + c.get("old_price") + "元" : ""));
        }
        return rows;
    }
}
