/*
 * Backend replacement (test source root): shops and followed brands. A shop's base information (its
 * address, phone, district, and the hours and traffic notes the seed gives it); following and unfollowing a
 * brand (the focus table, one row a user and brand), and the user's followed brands with their coupons in
 * the city, as the legacy JSON list and as the protobuf groups. The legacy follow answers are read as
 * text that says 成功 on success.
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi {
    private ShopApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_poi_base_info.do", q -> {
            Map<String, String> shop = s.find("shops", "id", q.get("poiid"));
            if (shop == null) return Reply.fail("该门店不存在");
            Map<String, String> brand = s.find("brands", "id", shop.get("brandid"));
            Reply r = Reply.ok(null).put("merchant_describe", brand.getOrDefault("describe", ""))
                    .put("openTime", shop.getOrDefault("hours", "")).put("trafficInfo", shop.getOrDefault("traffic", ""))
                    .put("characte", "").put("atmosphere", "");
            String[][] rows = {{"地址", shop.get("address")}, {"电话", shop.get("tel")},
                    {"商圈", shop.get("district") + " " + shop.get("circle")}, {"营业时间", shop.get("hours")},
                    {"交通信息", shop.get("traffic")}};
            for (String[] row : rows) if (row[1] != null) r.list.add(ClaimApi.row("title", row[0], "content", row[1]));
            return r;
        });
        b.json("/addfocus.do", q -> {
            if (s.find("users", "userid", q.get("userid")) == null) return LegacyApi.result("请先登录");
            if (s.find("brands", "id", q.get("attentionId")) == null) return LegacyApi.result("该商户不存在");
            if (followed(s, q.get("userid"), q.get("attentionId")) != null) return LegacyApi.result("您已关注该商户");
            s.rows("focus").add(ClaimApi.row("userid", q.get("userid"), "brandid", q.get("attentionId"),
                    "type", q.getOrDefault("attentionType", "1")));
            return LegacyApi.result("关注成功");
        });
        b.json("/cancelfocus.do", q -> LegacyApi.result(unfollow(s, q) ? "取消关注成功" : "您未关注该商户"));
        b.pb("/cancelfocus_bin.do", q -> unfollow(s, q) ? Reply.ok("取消关注成功") : Reply.fail("您未关注该商户"));
        b.json("/getmyattionlist.do", q -> {
            Reply r = new Reply();
            for (Map<String, String> f : s.where("focus", "userid", q.get("userid"))) {
                Map<String, String> brand = s.find("brands", "id", f.get("brandid"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("brandid", brand.get("id"));
                row.put("brandname", brand.get("name"));
                row.put("attentionType", f.get("type"));
                row.put("couponlist", coupons(s, brand, q.get("g_mapid"), f.get("type")));
                r.rows.add(row);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("nextPage", -1);
            page.put("totalRecords", r.rows.size());
            r.infoObjects.put("pageinfo", page);
            return r;
        });
        b.pb("/getmyattionlist_bin.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> f : s.where("focus", "userid", q.get("userid"))) {
                Map<String, String> brand = s.find("brands", "id", f.get("brandid"));
                List<Map<String, String>> list = coupons(s, brand, q.get("g_mapid"), f.get("type"));
                if (list.isEmpty()) list.add(ClaimApi.row("brandid", brand.get("id"), "attentiontype", f.get("type"), "coupontitle", ""));
                r.opt.put(brand.get("name"), list);
            }
            return r.put("totalRecords", r.opt.size()).put("nextPage", "-1");
        });
    }

    /** The brand's coupons in the city, as the followed-brand lists show them. */
    private static List<Map<String, String>> coupons(State s, Map<String, String> brand, String city, String type) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : s.where("coupons", "brandid", brand.get("id")))
            if (c.get("cityid").equals(city))
                out.add(ClaimApi.row("couponid", c.get("id"), "coupontitle", c.get("title"), "type", "1",
                        "brandid", brand.get("id"), "attentiontype", type));
        return out;
    }

    private static Map<String, String> followed(State s, String userid, String brandid) {
        for (Map<String, String> f : s.where("focus", "userid", userid)) if (f.get("brandid").equals(brandid)) return f;
        return null;
    }

    private static boolean unfollow(State s, Map<String, String> q) {
        Map<String, String> f = followed(s, q.get("userid"), q.get("brandid"));
        return f != null && s.rows("focus").remove(f);
    }
}
