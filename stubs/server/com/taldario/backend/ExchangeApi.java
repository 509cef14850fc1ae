/*
 * Backend replacement (test source root): the older exchange screens and message box, in the legacy JSON
 * form ({"infoMap":{...},"resultList":[...]}, paging in infoMap.pageinfo as numbers). They work on the same
 * users, gifts, gold_log and messages rows as GoldApi and MessageApi: my_exchange_submit exchanges a gift
 * as exchange_gift does (picked up, or posted to the user's saved address when it can only be posted).
 * my_exchange_explain is the help page their WebView opens: a plain HTML page of the gifts and what the
 * given count of gold can have. (user_message_count is LegacyApi's.)
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ExchangeApi {
    private ExchangeApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.json("/my_exchange_list.do", q -> {
            Map<String, String> user = s.find("users", "userid", q.get("userid"));
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> g : s.rows("gifts")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("giftid", g.get("id"));
                m.put("giftname", g.get("title"));
                m.put("giftimg", b.base + g.get("image"));
                m.put("costgold", g.get("gold"));
                m.put("couldgot", user != null && GoldApi.refusal(g, user, GoldApi.cost(g, "1")) == null ? "y" : "n");
                rows.add(m);
            }
            return json(Map.of("howtoget", b.base + "/my_exchange_explain.do"), rows, q);
        });
        b.json("/my_exchange_submit.do", q -> {
            Map<String, String> g = s.find("gifts", "id", q.get("giftid"));
            Map<String, String> user = s.find("users", "userid", q.get("userid"));
            q.put("receivetype", g != null && "2".equals(g.get("receivetype")) ? "2" : "1");
            if (user != null) q.put("receive_address", user.getOrDefault("receive_address", ""));
            Reply r = GoldApi.exchange(s, g, q);
            boolean ok = "1".equals(r.info.get("flag"));
            return json(Map.of("result", ok ? "1" : "-1", "reason", r.info.get("reason")), List.of(), null);
        });
        b.json("/my_exchange_detail.do", q -> {
            Map<String, String> g = s.find("gifts", "id", q.get("giftid"));
            if (g == null) return json(Map.of("reason", "没有此礼品信息"), List.of(), null);
            return json(Map.of("giftInfo", Map.of("giftname", g.get("title"), "giftmemo", g.getOrDefault("memo", ""),
                    "giftimage", b.base + g.get("image"))), List.of(), null);
        });
        b.json("/my_purse_record.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> l : s.where("gold_log", "userid", q.get("userid"))) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("costvalue", (l.get("amount").startsWith("-") ? "" : "+") + l.get("amount") + "金币");
                m.put("costreason", l.get("reason"));
                m.put("poiname", l.getOrDefault("poiname", ""));
                m.put("time", l.get("time"));
                m.put("isnew", "1".equals(l.get("seen")) ? "n" : "y");
                rows.add(0, m);
            }
            return json(Map.of(), rows, q);
        });
        b.json("/my_message_list.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> m : s.rows("messages")) {
                String uid = q.get("userid");
                if (!MessageApi.mine(m, uid) || "gift".equals(m.get("kind"))) continue;
                Map<String, String> out = new LinkedHashMap<>();
                for (String k : new String[] {"id", "type", "title", "content", "time"}) out.put(k, m.getOrDefault(k, ""));
                out.put("isnotice", "y");
                out.put("readed", MessageApi.read(m, uid) ? "y" : "n");
                rows.add(0, out);
            }
            return json(Map.of(), rows, q);
        });
        b.json("/my_message_detail.do", q -> {
            Map<String, String> m = s.find("messages", "id", q.get("mesid"));
            Map<String, String> g = m == null ? null : s.find("gifts", "id", m.get("giftid"));
            if (g == null || !MessageApi.mine(m, q.get("userid"))) return json(Map.of("reason", "没有此消息"), List.of(), null);
            if (m.get("userid") != null) m.put("read", "1");
            return json(Map.of("giftInfo", Map.of("name", g.get("title"), "memo", m.get("content"),
                    "giftpic", b.base + g.get("image"), "gotime", m.get("time"))), List.of(), null);
        });
        b.json("/my_exchange_explain.do", q -> {
            int count = Params.num(q, "count", 0);
            StringBuilder h = new StringBuilder("<html><body><h3>兑换帮助</h3><p>您现在有" + count + "丁币，可兑换：</p><ul>");
            for (Map<String, String> g : s.rows("gifts"))
                h.append("<li>").append(g.get("title")).append("：").append(g.get("gold")).append("丁币")
                        .append(Params.num(g, "gold", 0) <= count ? "（可兑换）" : "").append("</li>");
            Reply r = new Reply();
            r.html = h.append("</ul></body></html>").toString();
            return r;
        });
        b.json("/delmessage.do", q -> json(Map.of("result",
                MessageApi.delete(s, q.get("mesid"), q.get("userid")) > 0 ? "1" : "0"), List.of(), null));
    }

    /** A legacy JSON answer: the info (values may nest) and the rows, paged with pageinfo when q is given. */
    private static Reply json(Map<String, ?> info, List<Map<String, String>> rows, Map<String, String> q) {
        Reply r = new Reply();
        r.infoObjects.putAll(info);
        if (q == null) r.list.addAll(rows);
        else r.pageinfo(rows, q);
        return r;
    }
}
