/*
 * Backend replacement (test source root): claiming and using a coupon. A free claim adds a "claim" row to the
 * orders table (refused past the coupon's per-user limit "userlimit", counted per shop from the user's own
 * claims); the shops a claim can be made at, with what the user has left there; the code a user shows to use
 * a coupon (the claim's code, else one kept per user and coupon) and its QR image (or a member card's number's,
 * codetype 8, or a shop's voucher's); lottery numbers; the offers a coupon's page shows (its bank activities, and the other coupons
 * it leads to).
 */
package com.taldario.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ClaimApi {
    private static final Random RANDOM = new Random();

    private ClaimApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/create_claim_order.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("user_id"));
            if (u == null || !String.valueOf(u.get("dynamicid")).equals(q.get("dynamic_pwd")))
                return Reply.fail("请重新登录").put("again_login_state", "0");
            Map<String, String> c = s.find("coupons", "id", q.get("disid"));
            if (c == null || !"6".equals(c.get("coupon_flag"))) return Reply.fail("该优惠券不能免费领取");
            int count = Params.num(q, "ticket_number", 0);
            if (count < 1) return Reply.fail("请选择领取张数");
            String shopid = "";
            if ("3".equals(c.get("dis_islimit"))) {
                Map<String, String> shop = s.find("shops", "id", q.get("poi_id"));
                if (shop == null || !shops(s, c).contains(shop)) return Reply.fail("请选择使用门店");
                shopid = shop.get("id");
            }
            int limit = Params.num(c, "userlimit", -1), had = claimed(s, u.get("userid"), c.get("id"), shopid);
            if (limit >= 0 && had + count > limit)
                return Reply.fail("每人限领" + limit + "张，您已领取" + had + "张");
            Map<String, String> o = row("id", s.newId(), "userid", u.get("userid"), "cid", c.get("id"), "shopid", shopid,
                    "ordertype", "claim", "count", String.valueOf(count), "price", "0", "total", "0", "gold", "0",
                    "paystatus", "1", "code", code(), "time", now());
            s.rows("orders").add(o);
            return Reply.ok("领取成功").put("ordernumber", o.get("id"));
        });
        b.pb("/get_limit_poi_list.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("cid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            int limit = Params.num(c, "userlimit", -1);
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> shop : shops(s, c)) {
                int had = claimed(s, q.get("user_id"), c.get("id"), shop.get("id"));
                Map<String, String> p = row("pid", shop.get("id"), "pname", shop.get("name"), "address",
                        shop.get("address"), "cdname", shop.get("district"), "tel", shop.get("tel"), "x", shop.get("x"),
                        "y", shop.get("y"), "user_buy_num", String.valueOf(had),
                        "user_limit_num", limit < 0 ? "" : String.valueOf(limit),
                        "user_can_buynum", String.valueOf(limit < 0 ? 99 : limit - had));
                double x = Params.coord(q, "x"), y = Params.coord(q, "y");
                if (!Double.isNaN(x) && !Double.isNaN(y))
                    p.put("distance", String.valueOf(Math.round(State.distance(x, y,
                            Double.parseDouble(shop.get("x")), Double.parseDouble(shop.get("y"))))));
                rows.add(p);
            }
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/use_as_qrcode_info.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("couponid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            return Reply.ok(null).put("randomcode", codeOf(s, q.get("userid"), c.get("id"), q.get("order_coupon_id")));
        });
        b.json("/use_2dcode_coupon_bin.do", q -> {
            Map<String, String> voucher = s.find("vouchers", "id", q.get("voucherid")); // a scanned shop's voucher: its number's
            if (voucher != null) {
                Reply r = new Reply();
                r.image = LegacyApi.qr(voucher.get("sid"));
                return r;
            }
            Map<String, String> card = s.find("membercards", "id", q.get("cardid"));
            if ("8".equals(q.get("codetype")) && card != null && card.get("userid").equals(q.get("userid"))) {
                Reply r = new Reply();
                r.image = LegacyApi.qr(card.get("card_no"));
                return r;
            }
            Map<String, String> c = s.find("coupons", "id", q.get("couponid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            Reply r = new Reply();
            r.image = LegacyApi.qr(codeOf(s, q.get("userid"), c.get("id"), q.get("order_coupon_id")));
            return r;
        });
        // Offers shown on a coupon's page: bank and wallet activities for it, and other coupons it leads to.
        b.pb("/get_activity_coupon_info.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> a : s.where("coupon_activities", "cid", q.get("cid"))) r.list.add(State.out(a, b.base));
            return r;
        });
        b.pb("/get_coupon_drainage_list.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> d : s.where("drainage", "cid", q.get("dis_id"))) {
                Map<String, String> c = s.find("coupons", "id", d.get("wap_url"));
                if (c != null) r.list.add(row("title", c.get("title"), "redirect_type", "1", "wap_url", c.get("id"),
                        "drainage_location", d.get("drainage_location"), "logo_image", ""));
            }
            return r;
        });
        b.pb("/get_lottery_yards.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("user_id"));
            if (u == null || !String.valueOf(u.get("dynamicid")).equals(q.get("dynamic_pwd")))
                return Reply.fail("请重新登录").put("again_login_state", "0");
            if (String.valueOf(u.get("phone")).trim().isEmpty()) return Reply.fail("请先绑定手机").put("phone_bind", "0");
            Map<String, String> c = s.find("coupons", "id", q.get("dis_id"));
            if (c == null || !"7".equals(c.get("coupon_flag"))) return Reply.fail("该优惠券不是抽奖券");
            Map<String, String> l = null;
            for (Map<String, String> r : s.where("lottery", "cid", c.get("id")))
                if (r.get("userid").equals(u.get("userid"))) l = r;
            if (l == null) {
                l = row("id", s.newId(), "userid", u.get("userid"), "cid", c.get("id"),
                        "yard", String.format("%06d", s.where("lottery", "cid", c.get("id")).size() + 1), "time", now());
                s.rows("lottery").add(l);
            }
            return Reply.ok(null).put("lottery_yards", l.get("yard")).put("coupon_title", c.get("title"));
        });
    }

    /** The coupon's brand's shops in its city. */
    static List<Map<String, String>> shops(State s, Map<String, String> c) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> shop : s.where("shops", "brandid", c.get("brandid")))
            if (shop.get("cityid").equals(c.get("cityid"))) out.add(shop);
        return out;
    }

    /** How many of the coupon the user has claimed (at the shop, when the coupon is claimed per shop). */
    private static int claimed(State s, String userid, String cid, String shopid) {
        int n = 0;
        for (Map<String, String> o : s.where("orders", "userid", userid))
            if ("claim".equals(o.get("ordertype")) && cid.equals(o.get("cid")) && shopid.equals(o.get("shopid")))
                n += Integer.parseInt(o.get("count"));
        return n;
    }

    /** The code the user shows for the coupon: the given order's, else their latest order's, else one kept for them. */
    static String codeOf(State s, String userid, String cid, String orderid) {
        Map<String, String> mine = null;
        for (Map<String, String> o : s.where("orders", "userid", userid))
            if (cid.equals(o.get("cid")) && (orderid == null || orderid.isEmpty() || orderid.equals(o.get("id")))) mine = o;
        if (mine != null) return mine.get("code");
        for (Map<String, String> k : s.where("codes_shown", "cid", cid))
            if (k.get("userid").equals(userid)) return k.get("code");
        Map<String, String> k = row("userid", userid, "cid", cid, "code", code());
        s.rows("codes_shown").add(k);
        return k.get("code");
    }

    private static String code() {
        return String.format("%012d", (long) (RANDOM.nextDouble() * 1e12));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
