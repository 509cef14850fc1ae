/*
 * Backend replacement (test source root): the city list, a city's configuration, the city at a
 * located point, the app version check and the message counters.
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CityApi {
    /** The version of the city list and city configuration data that this server holds. */
    static final String DATA_VERSION = "1.0.1";
    /** How far from its centre (the x, y of its cities row) a located point still lies in a city, in metres. */
    static final double CITY_REACH = 100000;

    private CityApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_city_list.do", q -> cityList(s, q.get("dataversion")));
        b.pb("/get_city_configdata.do", q -> cityConfig(b, q.get("g_mapid"), q.get("dataversion")));
        b.json("/getcitybyxy.do", q -> { // plain text "<cityno>,<cityname>" of the nearest city in reach, else "null,..."
            Map<String, String> city = null;
            double least = CITY_REACH;
            for (Map<String, String> c : s.rows("cities")) {
                double d = State.distance(Params.dbl(q, "x", 0), Params.dbl(q, "y", 0), Params.dbl(c, "x", 0), Params.dbl(c, "y", 0));
                if (d < least) {
                    least = d;
                    city = c;
                }
            }
            Reply r = new Reply();
            r.html = city == null ? "null,定位失败" : city.get("id") + "," + city.get("cityname");
            return r;
        });
        b.pb("/check_appversion.do", q -> {
            Map<String, String> app = s.rows("app").get(0);
            Reply r = Reply.ok(null);
            if (newer(app.get("version"), q.get("appversion"))) {
                r.put("hasUpdate", "y").put("rsapp_link", b.base + app.get("link")).put("rsapp_tip", app.get("tip"));
                r.put("update_explain", app.get("explain"));
            }
            return r;
        });
        b.pb("/get_message_num.do", q -> {
            int gift = 0, system = 0, personal = 0;
            for (Map<String, String> m : s.rows("messages")) {
                if (!MessageApi.mine(m, q.get("userid")) || MessageApi.read(m, q.get("userid"))) continue;
                if ("gift".equals(m.get("kind"))) gift++;
                else if ("system".equals(m.get("kind"))) system++;
                else personal++;
            }
            Map<String, String> user = s.find("users", "userid", q.get("userid"));
            Reply r = Reply.ok(null).put("gold", user == null ? "0" : user.getOrDefault("gold", "0")).put("gift_mess_num", gift).put("system_mess_num", system)
                    .put("personal_mess_num", personal).put("iscanreceive", "0")
                    .put("is_new_message", gift + system + personal > 0).put("is_new_message_have", system + personal > 0)
                    .put("is_new_notice_have", gift > 0);
            return mySpace(s, r, q.get("userid"));
        });
    }

    /** My Space's counts and flags from the user's orders, cards, lottery numbers, activities and gold log. */
    static Reply mySpace(State s, Reply r, String uid) {
        boolean unpaid = false, refunding = false;
        double saved = 0;
        for (Map<String, String> o : s.where("orders", "userid", uid)) {
            unpaid |= "0".equals(o.get("paystatus"));
            refunding |= "2".equals(o.get("paystatus"));
            Map<String, String> c = s.find("coupons", "id", o.get("cid"));
            if ("1".equals(o.get("paystatus")) && c != null)
                saved += (Params.dbl(c, "old_price", 0) - Params.dbl(o, "price", 0)) * Params.num(o, "count", 1);
        }
        int income = 0;
        for (Map<String, String> l : s.where("gold_log", "userid", uid))
            if (Params.num(l, "amount", 0) > 0 && !"1".equals(l.get("seen"))) income++;
        if (unpaid || refunding) r.put("pay_status", unpaid ? "0" : "13");
        r.put("is_new_order", unpaid).put("is_new_gold", income > 0)
                .put("save_monery", String.format("%.0f", saved))
                .put("collect_flower_card_num", s.where("flowercards", "userid", uid).size())
                .put("member_card_num", s.where("membercards", "userid", uid).size())
                .put("flower_new", unseen(s, "flowercards", uid)).put("card_new", unseen(s, "membercards", uid));
        return r.put("is_new_lottery", unseen(s, "lottery", uid) > 0 ? "1" : "0")
                .put("is_new_act", unseen(s, "activity_joins", uid) > 0 ? "1" : "0");
    }

    /** How many of the user's rows in the table no list has shown them yet (a listed row gets seen "1"). */
    static int unseen(State s, String table, String uid) {
        int n = 0;
        for (Map<String, String> row : s.where(table, "userid", uid)) if (!"1".equals(row.get("seen"))) n++;
        return n;
    }

    /** The city list as the picker reads it: one OptMap per city, keyed by its id. */
    static Reply cityList(State s, String clientVersion) {
        if (DATA_VERSION.equals(clientVersion)) return Reply.ok(null).put("has_new", "n");
        Reply r = Reply.ok(null).put("data_version", DATA_VERSION);
        for (Map<String, String> c : s.rows("cities")) {
            List<Map<String, String>> v = new ArrayList<>();
            v.add(c);
            r.opt.put(c.get("id"), v);
        }
        return r;
    }

    /** A city's configuration: districts with their circles, categories, hot words. */
    static Reply cityConfig(Backend b, String mapid, String clientVersion) {
        State s = b.state;
        if ("-1".equals(mapid) || "0".equals(mapid) || mapid == null) mapid = "21";
        if (s.find("cities", "id", mapid) == null) return Reply.fail("城市不存在");
        if (DATA_VERSION.equals(clientVersion)) return Reply.ok(null).put("has_new", "n");
        Reply r = Reply.ok(null).put("data_version", DATA_VERSION).put("expire_time", "2099-12-31 23:59:59")
                .put("a_img_default", "").put("a_img_recommend", "").put("isopenorder", "true")
                .put("isvoucherscreening", "true").put("iscoursescreening", "true");
        List<String> hotAreas = new ArrayList<>(), hotWords = new ArrayList<>();
        List<Map<String, String>> all = new ArrayList<>();
        r.opt.put("全部区域", all);
        for (Map<String, String> d : s.where("districts", "cityid", mapid)) {
            List<Map<String, String>> circles = new ArrayList<>();
            for (String c : d.get("circles").split("\\|")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("showName", c);
                m.put("keyName", c);
                m.put("centerType", "circle");
                circles.add(m);
                hotAreas.add(c);
            }
            Map<String, String> whole = new LinkedHashMap<>();
            whole.put("showName", d.get("name"));
            whole.put("keyName", d.get("name"));
            whole.put("centerType", "district");
            all.add(whole);
            r.opt.put(d.get("name"), circles);
        }
        for (Map<String, String> c : s.rows("categories")) {
            r.list.add(State.out(c, b.base));
            Map<String, String> t = new LinkedHashMap<>();
            t.put("title", c.get("name"));
            t.put("sub_category", c.get("sub_category"));
            r.extThr.add(t);
            hotWords.add(c.get("name"));
        }
        for (Map<String, String> brand : s.rows("brands")) {
            Map<String, String> w = new LinkedHashMap<>();
            w.put("title", brand.get("name"));
            w.put("name", brand.get("name"));
            w.put("type", "brand");
            r.extTwo.add(w);
        }
        return r.put("hotarea", String.join("|", hotAreas)).put("hotkeyword", String.join("|", hotWords));
    }

    /** Whether version a is later than b, comparing dotted numbers. */
    static boolean newer(String a, String b) {
        if (b == null || b.isEmpty()) return false;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Params.num(Map.of("v", x[i]), "v", 0) : 0;
            int q = i < y.length ? Params.num(Map.of("v", y[i]), "v", 0) : 0;
            if (p != q) return p > q;
        }
        return false;
    }
}
