/*
 * Backend replacement (test source root): gold and gifts (and the city's coupon count, after which the app
 * asks for the reward tips). A user's gold is users.gold; every change is a
 * gold_log row (+n earned, -n spent). The gold_rules rows say how gold is earned (reg_gold_remind's tips,
 * get_gold_rule); the gifts rows are what gold buys. exchange_gift takes the gift's gold (and its
 * delivery cost when posted), refuses when the user's gold is short or the gift is gone, and leaves a
 * gift message (kind "gift", type 5) that the message box and the award screens show, with its exchange
 * code's QR.
 */
package com.taldario.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GoldApi {
    private GoldApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        // The city's coupon count; the app asks for the reward tips (reg_gold_remind) once it has it.
        b.pb("/get_coupon_num.do", q -> Reply.ok(null).put("coupon_num", s.where("coupons", "cityid", q.get("g_mapid")).size()));
        b.pb("/reg_gold_remind.do", q -> {
            Reply r = Reply.ok(null).put("isshow", !s.rows("gold_rules").isEmpty());
            for (Map<String, String> rule : s.rows("gold_rules")) {
                if (rule.get("tipkey") != null) r.put(rule.get("tipkey"), rule.get("title") + "送" + rule.get("gold") + "丁币");
                if (rule.get("numkey") != null) r.put(rule.get("numkey"), "+" + rule.get("gold"));
            }
            return r;
        });
        b.pb("/get_gold_rule.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> rule : s.rows("gold_rules")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("ruleTitle", rule.get("title"));
                m.put("encourageCionNum", rule.get("gold"));
                m.put("encourageCionCate", "1");
                m.put("detailUrl", rule.get("url"));
                m.put("ruleLogo", b.base + rule.get("logo"));
                rows.add(m);
            }
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_incomeinfo.do", q -> log(s, q, true));
        b.pb("/get_expendinfo.do", q -> log(s, q, false));
        b.pb("/get_gift_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> g : s.rows("gifts")) rows.add(gift(b, g, null));
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_gold_gift_coupon.do", q -> {
            Map<String, String> user = s.find("users", "userid", q.get("userid"));
            Reply r = Reply.ok(null).put("img", "").put("url", "").put("title", "");
            List<Map<String, String>> gifts = new ArrayList<>(s.rows("gifts"));
            gifts.sort((x, y) -> Integer.compare(Params.num(y, "id", 0), Params.num(x, "id", 0)));
            for (Map<String, String> g : gifts) r.list.add(gift(b, g, user));
            return r;
        });
        b.pb("/get_gift_info.do", q -> {
            Map<String, String> g = s.find("gifts", "id", q.get("giftid"));
            if (g == null) return Reply.fail("没有此礼品信息");
            Map<String, String> user = s.find("users", "userid", q.get("userid"));
            String refusal = refusal(g, user, cost(g, "1"));
            return Reply.ok(null).put("couldgot", refusal == null ? "y" : "n").put("couldgotmsg", refusal == null ? "" : refusal)
                    .put("cost_gold", g.get("gold") + "丁币").put("giftcate", "1").put("receivetype", g.get("receivetype"))
                    .put("giftimage", b.base + g.get("image")).put("giftname", g.get("title")).put("giftmemo", g.getOrDefault("memo", ""))
                    .put("giftbrief", "剩余" + g.get("stock") + "件").put("deliverycost", g.get("deliverycost"))
                    .put("gold", user == null ? "0" : user.get("gold")).put("address", g.getOrDefault("address", ""))
                    .put("servicetime", g.getOrDefault("servicetime", ""));
        });
        b.pb("/get_delivery_address.do", q -> {
            Map<String, String> user = s.find("users", "userid", q.get("userid"));
            if (user == null) return Reply.fail("请先登录");
            Reply r = Reply.ok(null);
            for (String k : new String[] {"receive_name", "receive_mobile", "receive_address"}) r.put(k, user.getOrDefault(k, ""));
            return r;
        });
        b.pb("/exchange_gift.do", q -> exchange(s, s.find("gifts", "id", q.get("giftid")), q));
        b.pb("/show_exchange_message.do", q -> {
            Map<String, String> m = s.find("messages", "id", q.get("mesid"));
            if (m == null || !MessageApi.mine(m, q.get("userid"))) return Reply.fail("没有此消息");
            Map<String, String> g = s.find("gifts", "id", m.get("giftid"));
            if (m.get("userid") != null) m.put("read", "1");
            Reply r = Reply.ok(null).put("content", m.get("content")).put("cardnum", m.getOrDefault("cardnum", "0"));
            return g == null ? r : r.put("awardpic", b.base + g.get("image")).put("giftpic", b.base + g.get("image"));
        });
        // The QR of a gift message's exchange code, for the message's own user.
        b.json("/use_2dcode_exchange.do", q -> {
            Map<String, String> m = s.find("messages", "id", q.get("mesid"));
            if (m == null || m.get("userid") == null || !m.get("userid").equals(q.get("userid"))) return Reply.fail("没有此消息");
            Reply r = new Reply();
            r.image = LegacyApi.qr(m.getOrDefault("cardnum", "0"));
            return r;
        });
    }

    /** Exchanges the gift for the request's user and receivetype; the reply carries exchangemsg and msgid. */
    static Reply exchange(State s, Map<String, String> g, Map<String, String> q) {
        Map<String, String> user = s.find("users", "userid", q.get("userid"));
        String how = q.get("receivetype");
        if (g == null) return Reply.fail("没有此礼品信息").put("exchangemsg", "没有此礼品信息");
        if (user == null) return Reply.fail("请先登录").put("exchangemsg", "请先登录");
        if (!"3".equals(g.get("receivetype")) && !g.get("receivetype").equals(how))
            return Reply.fail("此礼品不支持该领取方式").put("exchangemsg", "此礼品不支持该领取方式");
        int cost = cost(g, how);
        String refusal = refusal(g, user, cost);
        if (refusal != null) return Reply.fail(refusal).put("exchangemsg", refusal);
        if ("2".equals(how) && "1".equals(q.get("is_default")))
            for (String k : new String[] {"receive_name", "receive_mobile", "receive_address"}) user.put(k, q.get(k));
        g.put("stock", String.valueOf(Params.num(g, "stock", 0) - 1));
        spend(s, user, cost, "兑换" + g.get("title"));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", s.newId());
        m.put("userid", user.get("userid"));
        m.put("kind", "gift");
        m.put("type", "5");
        m.put("title", g.get("title"));
        m.put("content", "1".equals(how) ? "请凭兑换码到" + g.get("address") + "领取" + g.get("title")
                : g.get("title") + "将快递至" + q.get("receive_address"));
        m.put("time", now());
        m.put("receivetype", how);
        m.put("giftid", g.get("id"));
        m.put("cardnum", "1".equals(how) ? m.get("id") : "0");
        s.rows("messages").add(m);
        return Reply.ok("兑换成功").put("exchangemsg", "兑换成功，已扣除" + cost + "丁币，领取通知已发至您的消息")
                .put("msgid", m.get("id"));
    }

    /** The gold a gift takes: its price, and its delivery cost when it is posted (receivetype 2). */
    static int cost(Map<String, String> g, String how) {
        return Params.num(g, "gold", 0) + ("2".equals(how) ? Params.num(g, "deliverycost", 0) : 0);
    }

    /** Why the user can't have the gift for that much gold, or null when they can. */
    static String refusal(Map<String, String> g, Map<String, String> user, int cost) {
        if (Params.num(g, "stock", 0) <= 0) return "对不起，此礼品已兑完";
        if (user != null && Params.num(user, "gold", 0) < cost) return "对不起，您的丁币不足" + cost + "个";
        return null;
    }

    /** Takes gold from the user (or gives it, for a negative amount) and logs it. */
    static void spend(State s, Map<String, String> user, int amount, String reason) {
        user.put("gold", String.valueOf(Params.num(user, "gold", 0) - amount));
        Map<String, String> l = new LinkedHashMap<>();
        l.put("userid", user.get("userid"));
        l.put("amount", String.valueOf(-amount));
        l.put("reason", reason);
        l.put("time", now());
        s.rows("gold_log").add(l);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A gift row as the gift lists read it. */
    private static Map<String, String> gift(Backend b, Map<String, String> g, Map<String, String> user) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("giftid", g.get("id"));
        m.put("giftname", g.get("title"));
        m.put("giftbrief", g.get("memo"));
        m.put("costgold", g.get("gold"));
        m.put("giftremainder", g.get("stock"));
        m.put("giftimg", b.base + g.get("image"));
        m.put("giftcate", "1");
        m.put("couldgot", refusal(g, user, cost(g, "1")) == null ? "y" : "n");
        m.put("start_time", g.getOrDefault("starttime", ""));
        return m;
    }

    /** The user's earnings (amount > 0) or spendings, newest first, paged; earnings are seen from then on. */
    private static Reply log(State s, Map<String, String> q, boolean income) {
        List<Map<String, String>> rows = new ArrayList<>();
        String pre = income ? "income" : "expend";
        for (Map<String, String> l : s.where("gold_log", "userid", q.get("userid"))) {
            int amount = Params.num(l, "amount", 0);
            if (amount == 0 || amount > 0 != income) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put(pre + "Info", l.get("reason"));
            m.put("coinNum", String.valueOf(Math.abs(amount)));
            m.put(pre + "Date", l.get("time"));
            m.put("coinCate", "1");
            rows.add(0, m);
            if (income) l.put("seen", "1");
        }
        return Reply.ok(null).page(rows, q);
    }
}
