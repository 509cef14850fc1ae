/*
 * Backend replacement (test source root): a dish coupon's menu. The courses table holds each coupon's dishes
 * (cid) under their course types; dishes with is_exchange "1" are the exchange dishes a cart may add once its
 * other dishes reach the coupon's exchange_limit. menu_buy_ticket_select answers the course types and the
 * dishes (of one type when asked), get_exchange_course the exchange dishes, prepare_buy_ticket_select a set
 * meal's dishes, sharing_corse the text a user shares about the dishes chosen.
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DishApi {
    private DishApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/menu_buy_ticket_select.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("disid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            List<Map<String, String>> dishes = new ArrayList<>();
            Reply r = Reply.ok(null);
            for (Map<String, String> m : dishes(s, c.get("id"), false)) {
                if (r.extTwo.isEmpty() || !r.extTwo.get(r.extTwo.size() - 1).get("course_type_id").equals(m.get("course_type_id"))) {
                    Map<String, String> type = new LinkedHashMap<>();
                    type.put("course_type_id", m.get("course_type_id"));
                    type.put("course_type_name", m.get("course_type_name"));
                    r.extTwo.add(type);
                }
                if (q.get("course_type_id") == null || q.get("course_type_id").equals(m.get("course_type_id")))
                    dishes.add(State.out(m, b.base));
            }
            boolean exchange = !dishes(s, c.get("id"), true).isEmpty();
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            r.put("merchant_name", shop.get("name")).put("is_show_image", "0")
                    .put("current_course_type", dishes.isEmpty() ? "" : dishes.get(0).get("course_type_id"))
                    .put("exchange_limit_num", c.getOrDefault("exchange_limit", "0"))
                    .put("isExchangebuy", exchange ? "1" : "0")
                    .put("floatingtitle", exchange ? "满" + c.getOrDefault("exchange_limit", "0") + "元可换购特价菜" : "");
            return r.page(dishes, q);
        });
        b.pb("/get_exchange_course.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> m : dishes(s, q.get("disid"), true)) r.list.add(State.out(m, b.base));
            return r;
        });
        b.pb("/prepare_buy_ticket_select.do", q -> {
            Reply r = Reply.ok(null);
            for (Map<String, String> m : dishes(s, q.get("disid"), false)) r.list.add(State.out(m, b.base));
            return r;
        });
        b.pb("/sharing_corse.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("cid"));
            StringBuilder names = new StringBuilder();
            for (String id : q.getOrDefault("course_ids", "").split(",")) {
                Map<String, String> m = OrderApi.course(s, id.trim());
                if (m != null && c != null && c.get("id").equals(m.get("cid")))
                    names.append(names.length() == 0 ? "" : "、").append(m.get("course_name"));
            }
            if (names.length() == 0) return Reply.fail("请先选择菜品");
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            return Reply.ok(null).put("content", "我在" + shop.get("name") + "点了" + names + "，用" + c.get("title") + "更优惠！");
        });
    }

    /** The coupon's dishes (or its exchange dishes) in menu order. */
    static List<Map<String, String>> dishes(State s, String cid, boolean exchange) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : s.where("courses", "cid", cid))
            if (exchange == "1".equals(m.get("is_exchange"))) out.add(m);
        return out;
    }
}
