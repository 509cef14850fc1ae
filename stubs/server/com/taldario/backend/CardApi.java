/*
 * Backend replacement (test source root): My Space's cards and lists. Member cards (the user's cards, one a
 * merchant, in "membercards"; the merchants that give cards, "cardmerchants"; a card's detail, its shops and
 * the merchant's coupons), stamp cards (the user's cards in "flowercards", stamps "0" red and "1" gold; the
 * merchants' "flower_activities" and the coupons that earn stamps), the user's lottery numbers ("lottery") and
 * the activities the user joined ("activity_joins"). A row a list has shown is marked seen.
 */
package com.taldario.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class CardApi {
    private CardApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_user_membercare_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> card : seen(s.where("membercards", "userid", q.get("userid")))) {
                Map<String, String> m = s.find("cardmerchants", "brandid", card.get("merchantid"));
                rows.add(ClaimApi.row("merchantid", card.get("merchantid"), "card_id", card.get("id"),
                        "merchant_name", brand(s, card.get("merchantid")), "img", b.base + m.get("card_face")));
            }
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_membercard_info.do", q -> {
            Map<String, String> card = null, m = s.find("cardmerchants", "brandid", q.get("merchantid"));
            for (Map<String, String> c : s.where("membercards", "userid", q.get("userid")))
                if (c.get("merchantid").equals(q.get("merchantid"))) card = c;
            if (card == null || m == null) return Reply.fail("您还没有这家商户的会员卡");
            return Reply.ok(null).put("merchantid", m.get("brandid")).put("merchant_name", brand(s, m.get("brandid")))
                    .put("card_face", b.base + m.get("card_face")).put("card_level", m.get("card_level"))
                    .put("card_no", card.get("card_no"));
        });
        b.pb("/get_membercard_poi.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> p : CouponApi.shops(s, ClaimApi.row("brandid", q.get("merchant_id"), "cityid",
                    q.get("g_mapid")), q)) {
                p.put("poi_name", p.get("pname"));
                p.put("poi_address", p.get("address"));
                r.list.add(p);
            }
            return r;
        });
        b.pb("/get_local_membercare_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> m : s.rows("cardmerchants"))
                if (!CouponApi.shops(s, ClaimApi.row("brandid", m.get("brandid"), "cityid", q.get("g_mapid")), q).isEmpty())
                    rows.add(ClaimApi.row("merchantid", m.get("brandid"), "merchant_name", brand(s, m.get("brandid")),
                            "privilege_desc", m.get("privilege_desc"), "img", b.base + m.get("card_face")));
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_merchant_coupon_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : DiscoveryApi.coupons(b, q, q.get("g_mapid")))
                if (c.get("brandid").equals(q.get("merchantid"))) rows.add(c);
            return coupons(rows, q);
        });
        b.pb("/get_flower_coupon_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : DiscoveryApi.coupons(b, q, q.get("g_mapid")))
                if (s.find("flower_activities", "brandid", c.get("brandid")) != null) rows.add(c);
            return coupons(rows, q);
        });
        b.pb("/get_flower_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> card : seen(s.where("flowercards", "userid", q.get("userid")))) {
                Map<String, String> act = s.find("flower_activities", "id", card.get("actid"));
                rows.add(ClaimApi.row("flocard_id", card.get("id"), "merchant_name", brand(s, act.get("brandid")),
                        "activity_title", act.get("activity_title"), "img", b.base + "/img/flower.png",
                        "flowernumber", String.valueOf(count(card, "0")), "goldflowernumber", String.valueOf(count(card, "1"))));
            }
            boolean here = false;
            for (Map<String, String> c : s.where("coupons", "cityid", q.get("g_mapid")))
                here |= s.find("flower_activities", "brandid", c.get("brandid")) != null;
            return Reply.ok(null).page(rows, q).put("local_has_act", here ? "1" : "0").put("has_coupon_flower", here ? "1" : "0")
                    .put("msg", here ? "所有可得集花的优惠券" : "本地热门集花活动推荐");
        });
        b.pb("/get_merchant_flower_info.do", q -> {
            Map<String, String> card = s.find("flowercards", "id", q.get("flocardid"));
            if (card == null || !card.get("userid").equals(q.get("userid"))) return Reply.fail("没有这张集花卡");
            Map<String, String> act = s.find("flower_activities", "id", card.get("actid"));
            Reply r = Reply.ok(null).put("activity_title", act.get("activity_title"))
                    .put("activity_url", b.base + "/flower_activity.do?id=" + act.get("id") + "&userid=" + card.get("userid"))
                    .put("is_effective_coupon", LocalDate.now().toString().compareTo(act.get("enddate")) <= 0)
                    .put("common_flower", count(card, "0")).put("gold_flower", count(card, "1"));
            for (String k : new String[] {"large_common_flower", "small_common_flower", "large_gold_flower", "small_gold_flower"})
                r.put(k, b.base + "/img/" + k + ".png");
            for (String f : card.get("flowers").split(",")) if (!f.isEmpty()) r.list.add(ClaimApi.row("flower_flag", f));
            return r;
        });
        b.pb("/get_lottery_yards_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> l : seen(s.where("lottery", "userid", q.get("user_id")))) {
                Map<String, String> c = s.find("coupons", "id", l.get("cid"));
                rows.add(ClaimApi.row("coupon_id", c.get("id"), "lottery_yards", l.get("yard"), "coupon_title", c.get("title"),
                        "coupon_image", b.base + c.get("image_small"), "lottery_time", c.get("enddate"),
                        "lottery_status", LocalDate.now().toString().compareTo(c.get("enddate")) <= 0 ? "0" : "1"));
            }
            Collections.reverse(rows);
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/my_hot_activity_list.do", q -> {
            String today = LocalDate.now().toString();
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> j : seen(s.where("activity_joins", "userid", q.get("user_id")))) {
                Map<String, String> a = s.find("activities", "id", j.get("activityid"));
                if (a == null || !a.get("cityid").equals(q.get("g_mapid"))) continue;
                rows.add(ClaimApi.row("id", a.get("id"), "title", a.get("title"), "describe", a.get("content"),
                        "img", b.base + a.get("image"), "detail_url", b.base + "/hot_activity.do?id=" + a.get("id"),
                        "is_sharing", "1", "start_time", a.get("startdate"), "ent_time", a.get("enddate"),
                        "activity_status", today.compareTo(a.get("startdate")) < 0 ? "1"
                                : today.compareTo(a.get("enddate")) <= 0 ? "2" : "3"));
            }
            return Reply.ok(null).page(rows, q).put("is_act", s.where("activities", "cityid", q.get("g_mapid")).isEmpty() ? "0" : "1");
        });
    }

    /** A coupon list the card screens open: one coupon goes straight to it (dis_id), more to the list. */
    private static Reply coupons(List<Map<String, String>> rows, Map<String, String> q) {
        Reply r = Reply.ok(null).page(rows, q).put("coupon_list", rows.size());
        return rows.size() == 1 ? r.put("dis_id", rows.get(0).get("id")) : r;
    }

    private static List<Map<String, String>> seen(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) row.put("seen", "1");
        return rows;
    }

    private static String brand(State s, String id) {
        Map<String, String> brand = s.find("brands", "id", id);
        return brand == null ? "" : brand.get("name");
    }

    private static int count(Map<String, String> card, String flag) {
        int n = 0;
        for (String f : card.get("flowers").split(",")) if (f.equals(flag)) n++;
        return n;
    }
}
