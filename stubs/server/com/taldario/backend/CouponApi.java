/*
 * Backend replacement (test source root): a coupon's detail page, the shops near it (also as the shops a
 * comment can be written for), and what a scanned code ([PID:...]) stands for (a coupon, discount, activity page, brand,
 * or shop with its coupons and voucher). All read from the coupons and shops of the state;
 * a payment code's stale session is sent to sign in again. A coupon's remainingdays count its last day.
 */
package com.taldario.backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CouponApi {
    private CouponApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/view_coupon_detail.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("disid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            Map<String, String> o = State.out(c, b.base);
            Reply r = Reply.ok(null).put("diId", c.get("id")).put("diTitle", c.get("title"))
                    .put("diStartdate", c.get("startdate")).put("diExpdate", c.get("enddate") + " 23:59:59")
                    .put("diShowpic", o.get("image")).put("smallpic", o.get("image_small"))
                    .put("diAddr", shop.get("address")).put("diCity", c.get("cityid")).put("coupon_flag", c.getOrDefault("coupon_flag", "0"))
                    .put("diDianpingNum", DetailApi.comments(s, c.get("id")).size())
                    .put("dilike", DetailApi.likes(s, c.get("id")))
                    .put("custom_text", c.get("price") + "元[#####]" + c.get("old_price") + "元")
                    .put("voucher_original_price", c.get("old_price")).put("voucher_current_price", c.get("price"))
                    .put("dis_islimit", c.getOrDefault("dis_islimit", "0")).put("gold_num", c.getOrDefault("gold_num", "0"))
                    .put("dis_poi_limit_notes", c.getOrDefault("dis_poi_limit_notes", ""))
                    .put("max_used_gold", c.getOrDefault("max_used_gold", "0")).put("gold_rate", c.getOrDefault("gold_rate", "1"))
                    .put("remainingdays", daysLeft(c));
            r.list.add(poi(shop));
            return r;
        });
        b.pb("/near_poi_bin.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("couponid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            Reply r = Reply.ok(null).put("dianpingnum", DetailApi.comments(s, c.get("id")).size())
                    .put("like_flag", DetailApi.likes(s, c.get("id"), q.get("userid")) ? "1" : "0")
                    .put("can_add_to_alipass", DetailApi.passAdded(s, c.get("id"), q.get("userid")) ? "1" : "0");
            r.list.addAll(shops(s, c, q));
            return r;
        });
        b.pb("/get_point_poilist.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("cid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            Reply r = Reply.ok(null).put("merchant_describe", s.find("brands", "id", c.get("brandid")).getOrDefault("describe", ""));
            r.list.addAll(shops(s, c, q));
            Map<String, String> only = r.list.size() == 1 ? s.find("shops", "id", r.list.get(0).get("pid")) : null;
            if (only != null) r.put("openTime", only.getOrDefault("hours", "")).put("trafficInfo", only.getOrDefault("traffic", "")); // one shop: its details come along
            return r;
        });
        b.pb("/decodecoupon_recommend.do", q -> {
            // A payment code ("p^...") is for a signed-in user: one whose session has since been replaced (a
            // newer sign-in has another dynamicid) is asked to sign in again.
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (String.valueOf(q.get("pid")).startsWith("p^") && (u == null || !q.get("dynamicid").equals(u.get("dynamicid"))))
                return Reply.ok(null).put("type", "8").put("again_login_state", "0");
            Map<String, String> c = s.find("coupons", "id", q.get("pid"));
            if (c == null) return scanned(b, q);
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            return Reply.ok(null).put("type", "1").put("cid", c.get("id")).put("mapid", c.get("cityid"))
                    .put("poiname", shop.get("name"));
        });
    }

    /**
     * What a scanned pid other than a coupon's id names: a discount (type 2), an activity's web page (3), a brand
     * ("b" and its id: its coupons, 0) or a shop ("s" and its id: its coupons, paged, and its voucher if it has one,
     * 4); else nothing known (100).
     */
    private static Reply scanned(Backend b, Map<String, String> q) {
        State s = b.state;
        String pid = String.valueOf(q.get("pid"));
        Map<String, String> d = s.find("discounts", "id", pid), brand = pid.startsWith("b") ? s.find("brands", "id", pid.substring(1)) : null;
        Map<String, String> shop = pid.startsWith("s") ? s.find("shops", "id", pid.substring(1)) : null;
        if (d != null) return Reply.ok(null).put("type", "2").put("cid", pid).put("mapid", d.get("cityid"))
                .put("poiname", s.find("shops", "id", d.get("shopid")).get("name"));
        if (s.find("activities", "id", pid) != null) return Reply.ok(null).put("type", "3").put("wapurl", b.base + "/hot_activity.do?id=" + pid);
        if (brand != null) return Reply.ok(null).put("type", "0").put("brandid", brand.get("id")).put("poiname", brand.get("name"));
        if (shop == null) return Reply.ok(null).put("type", "100");
        Reply r = Reply.ok(null).put("type", "4").put("poiname", shop.get("name"));
        Map<String, String> v = s.find("vouchers", "shopid", shop.get("id"));
        if (v != null) {
            v = State.out(v, b.base);
            r.put("is_voucher", "true").put("voucher_title", v.get("title")).put("voucher_info", v.get("info"))
                    .put("voucher_img", v.get("image")).put("voucher_small_img", v.get("image_small")).put("voucher_sid", v.get("sid"))
                    .put("voucher_qrcode", "/use_2dcode_coupon_bin.do?voucherid=" + v.get("id"));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : s.where("coupons", "shopid", shop.get("id"))) {
            double was = Params.dbl(c, "old_price", 0), rate = was > 0 ? Math.round(Params.dbl(c, "price", 0) * 100 / was) / 10.0 : 0;
            rows.add(new LinkedHashMap<>(Map.of("type", "1", "ContentOne", c.get("title"), "ContentFour", c.get("id"),
                    "ContentThree", String.valueOf(s.where("orders", "cid", c.get("id")).size()),
                    "image_small", State.out(c, b.base).get("image_small"),
                    "discount_rate", rate > 0 ? String.valueOf(rate).replaceFirst("\\.0$", "") + "折" : "")));
        }
        return r.page(rows, q);
    }

    /** The coupon's brand's shops in its city, with the distance from the request's x,y when it has them. */
    static List<Map<String, String>> shops(State s, Map<String, String> c, Map<String, String> q) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> shop : s.where("shops", "brandid", c.get("brandid"))) {
            if (!shop.get("cityid").equals(c.get("cityid"))) continue;
            Map<String, String> p = poi(shop);
            double x = Params.coord(q, "x"), y = Params.coord(q, "y");
            if (!Double.isNaN(x) && !Double.isNaN(y))
                p.put("distance", String.valueOf(Math.round(State.distance(x, y,
                        Double.parseDouble(shop.get("x")), Double.parseDouble(shop.get("y"))))));
            out.add(p);
        }
        return out;
    }

    /** The whole days left to the coupon's end date, that day counted ("1": today only); "0" once it has passed. */
    static String daysLeft(Map<String, String> c) {
        return String.valueOf(Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(c.get("enddate"))) + 1));
    }

    private static Map<String, String> poi(Map<String, String> shop) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("pid", shop.get("id"));
        p.put("pname", shop.get("name"));
        p.put("address", shop.get("address"));
        p.put("tel", shop.get("tel"));
        p.put("x", shop.get("x"));
        p.put("y", shop.get("y"));
        return p;
    }
}
