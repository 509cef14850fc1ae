/*
 * Backend replacement (test source root): buying and the user's orders. get_user_gold answers the user's
 * gold and what an order may use of it; create_vouchers_order / create_scheduled_order / create_course_order
 * check the price the app computed and the gold it spends against the coupon (refusing with price_changed or
 * goldlimit_changed), take the gold and add a row to the orders table, unpaid while money is due;
 * update_order_paystatus marks it paid once a payment screen reports it so; get_orderinfo_xml hands the
 * UnionPay plug-in its order. The order lists, an order's detail, deleting an order and the wallet pass
 * record (add_success_by_client) read and change the same rows; apply_for_refund puts a paid, unused order
 * with money paid into refunding (paystatus "2"), which lists it in the refund tab. trade.do is a plain
 * stand-in for the payment service's web page (billing is not rebuilt): it only says the order is unpaid.
 */
package com.taldario.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class OrderApi {
    private static final Random RANDOM = new Random();
    /** Gold a share earns, once a day for each channel. */
    private static final int SHARE_GOLD = 2;

    private OrderApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_user_gold.do", q -> {
            Map<String, String> u = user(s, q);
            if (u == null) return Reply.fail("请先登录").put("again_login_state", "0");
            if (q.get("type") != null) return shareGold(s, u, q.get("type"));
            Reply r = Reply.ok(null).put("gold", u.get("gold")).put("silver", "0").put("copper", "0")
                    .put("wealthStatus", "你有" + u.get("gold") + "金币");
            Map<String, String> c = s.find("coupons", "id", q.get("disid"));
            if (c == null) return r;
            r.put("goldlimit", c.getOrDefault("max_used_gold", "0"))
                    .put("pay_remind", "下单后请在30分钟内完成支付");
            if (c.get("userlimit") != null) {
                int left = Math.max(0, Integer.parseInt(c.get("userlimit")) - bought(s, u, c));
                r.put("user_buy", left).put("limit_msg", "每人限购" + c.get("userlimit") + "张，您还可购买" + left + "张");
            }
            if (q.get("course_ids") != null) {
                r.put("member_desc", c.get("title"));
                for (String id : q.get("course_ids").split(",")) addCourse(s, r.list, id);
                for (String id : q.getOrDefault("exchange_course_ids", "").split(",")) addCourse(s, r.extTwo, id);
            }
            return r;
        });
        b.pb("/create_vouchers_order.do", q -> create(b, q, "vouchers"));
        b.pb("/create_scheduled_order.do", q -> create(b, q, "scheduled"));
        b.pb("/create_course_order.do", q -> create(b, q, "course"));
        b.pb("/get_orderinfo_xml.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("orderSn"));
            if (o == null || !"0".equals(o.get("paystatus"))) return Reply.fail("订单不存在或已支付");
            return Reply.ok(null).put("order_info", "<upomp><merchantOrderId>" + o.get("id")
                    + "</merchantOrderId><merchantOrderAmt>" + Math.round(Double.parseDouble(o.get("total")) * 100)
                    + "</merchantOrderAmt><merchantOrderTime>" + o.get("time").replaceAll("\\D", "")
                    + "</merchantOrderTime></upomp>");
        });
        b.json("/trade.do", q -> {
            Reply r = Reply.ok(null);
            r.html = "<html><body>网页支付未开通，订单" + q.get("orderSn") + "未支付</body></html>";
            return r;
        });
        b.pb("/update_order_paystatus.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("orderSn"));
            if (o == null || user(s, q) == null || !o.get("userid").equals(q.get("user_id"))) return Reply.fail("订单不存在");
            if (!"0".equals(o.get("paystatus"))) return Reply.fail("订单已支付");
            o.put("paystatus", "1");
            return Reply.ok("支付成功");
        });
        b.pb("/add_success_by_client.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("serialno"));
            if (o == null) return Reply.fail("订单不存在");
            o.put("pass_id", o.get("id"));
            return Reply.ok("已放入支付宝钱包");
        });
        b.pb("/coupon_activity_receive_record.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("biz_mark_id"));
            if (o == null || !o.get("userid").equals(q.get("user_id"))) return Reply.fail("订单不存在");
            o.put("activity_received", "1");
            return Reply.ok(null);
        });
        b.pb("/my_order_list.do", q -> {
            Map<String, String> u = user(s, q);
            if (u == null) return Reply.fail("请先登录");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> o : s.where("orders", "userid", u.get("userid")))
                if (tab(s, o).equals(q.get("pay_type") + "/" + q.get("order_type"))) rows.add(0, listRow(b, o));
            Reply r = Reply.ok(null).page(rows, q);
            if ("0".equals(q.get("pay_type")) && !rows.isEmpty()) r.put("unpay_attention", "您有" + rows.size() + "个订单等待付款");
            return r;
        });
        b.pb("/delete_my_order.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("orderid"));
            if (o == null || user(s, q) == null || !o.get("userid").equals(q.get("userid"))) return Reply.fail("订单不存在");
            String tab = tab(s, o);
            if (tab.equals("1/0") || "2".equals(o.get("paystatus"))) return Reply.fail("未使用或退款中的订单不能删除");
            s.rows("orders").remove(o);
            if (tab.startsWith("0/")) gold(s, s.find("users", "userid", o.get("userid")),
                    Integer.parseInt(o.get("gold")), "取消订单退还");
            return Reply.ok("删除成功");
        });
        b.pb("/apply_for_refund.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("order_id"));
            if (o == null || user(s, q) == null || !o.get("userid").equals(q.get("userid"))) return Reply.fail("订单不存在");
            if (!tab(s, o).equals("1/0") || Double.parseDouble(o.get("total")) <= 0) return Reply.fail("该订单不能退款");
            if (q.getOrDefault("refund_reason", "").trim().isEmpty()) return Reply.fail("请选择退款理由");
            o.put("paystatus", "2");
            for (String k : new String[] {"refund_name", "refund_phone", "refund_reason"}) o.put(k, q.get(k));
            o.put("refund_time", now());
            return Reply.ok("退款申请已提交");
        });
        b.pb("/my_order_detail.do", q -> {
            Map<String, String> o = s.find("orders", "id", q.get("orderid"));
            if (o == null) o = s.find("orders", "id", q.get("order_coupon_id"));
            if (o == null || user(s, q) == null || !o.get("userid").equals(q.get("userid"))) return Reply.fail("订单不存在");
            Map<String, String> c = s.find("coupons", "id", o.get("cid"));
            Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
            Map<String, String> row = listRow(b, o);
            Reply r = Reply.ok(null).put("orderno", o.get("id")).put("amount", o.get("total"))
                    .put("createtime", o.get("time")).put("pay_state", row.get("pay_type"))
                    .put("use_state", row.get("use_state")).put("isexpire", row.get("isexpire"))
                    .put("diTitle", c.get("title")).put("diDesc", c.get("content")).put("diPlace", shop.get("address"))
                    .put("diShowpic", State.out(c, b.base).get("image")).put("usedgold", o.get("gold"))
                    .put("discnt_price", o.get("price")).put("saving_price", row.get("saving_price"))
                    .put("brand_name", shop.get("name")).put("randomcode", o.get("code"))
                    .put("checkcode", o.get("code")).put("gold_rate", c.getOrDefault("gold_rate", "1"))
                    .put("poi_id", shop.get("id")).put("docId", shop.get("id"))
                    .put("can_use_poi_id", shop.get("id")).put("can_use_poi_name", shop.get("name"))
                    .put("can_use_poi_address", shop.get("address")).put("can_use_poi_tel", shop.get("tel"))
                    .put("coupon_use_start_date", c.get("startdate")).put("coupon_use_end_date", c.get("enddate"))
                    .put("dis_city", c.get("cityid")).put("is_alipay", "0").put("is_takeout", "0")
                    .put("is_food", "美食".equals(c.get("category")) ? "1" : "0")
                    .put("refound_button_show", row.get("use_state").equals("0") && "1".equals(o.get("paystatus")) ? "1" : "0");
            if (o.get("pass_id") != null) r.put("pass_id", o.get("pass_id"));
            r.put("order_comment", s.find("comments", "order_coupon_id", o.get("id")) != null ? "1" : "0");
            if (row.get("refund_status") != null) r.put("refound_state", row.get("refund_status"));
            for (String[] kv : courses(o.get("courses"))) {
                Map<String, String> m = course(s, kv[0]);
                if (m != null) (("1".equals(m.get("is_exchange"))) ? r.extTwo : r.list).add(withNum(m, kv[1]));
            }
            return r;
        });
    }

    /** The user the request names, when its dynamic password (if sent) is the one the user signed in with. */
    static Map<String, String> user(State s, Map<String, String> q) {
        Map<String, String> u = s.find("users", "userid", q.containsKey("user_id") ? q.get("user_id") : q.get("userid"));
        String pwd = q.containsKey("dynamic_pwd") ? q.get("dynamic_pwd") : q.get("dynamicid");
        return u == null || (pwd != null && u.get("dynamicid") != null && !pwd.equals(u.get("dynamicid"))) ? null : u;
    }

    private static Reply shareGold(State s, Map<String, String> u, String type) {
        String reason = "分享奖励:" + type, today = now().substring(0, 10);
        for (Map<String, String> g : s.where("gold_log", "userid", u.get("userid")))
            if (reason.equals(g.get("reason")) && g.get("time").startsWith(today)) return Reply.fail("今天已领取过分享奖励");
        gold(s, u, SHARE_GOLD, reason);
        return Reply.ok("分享成功，获得" + SHARE_GOLD + "金币").put("gold", u.get("gold"));
    }

    /** Adds n (or takes -n) gold from the user and logs it. */
    static void gold(State s, Map<String, String> u, int n, String reason) {
        if (u == null || n == 0) return;
        u.put("gold", String.valueOf(Integer.parseInt(u.getOrDefault("gold", "0")) + n));
        Map<String, String> g = new LinkedHashMap<>();
        g.put("userid", u.get("userid"));
        g.put("amount", (n > 0 ? "+" : "") + n);
        g.put("reason", reason);
        g.put("time", now());
        s.rows("gold_log").add(g);
    }

    /** How many of the coupon the user holds in orders that are not refunded. */
    private static int bought(State s, Map<String, String> u, Map<String, String> c) {
        int n = 0;
        for (Map<String, String> o : s.where("orders", "userid", u.get("userid")))
            if (o.get("cid").equals(c.get("id")) && !"3".equals(o.get("paystatus"))) n += Integer.parseInt(o.get("count"));
        return n;
    }

    private static Reply create(Backend b, Map<String, String> q, String type) {
        State s = b.state;
        Map<String, String> u = user(s, q);
        if (u == null) return Reply.fail("请重新登录").put("again_login_state", "0");
        Map<String, String> c = s.find("coupons", "id", q.get("disid"));
        if (c == null) return Reply.fail("该优惠券不存在");
        int count = type.equals("vouchers") ? Params.num(q, "ticket_number", 1) : 1;
        int gold = Params.num(q, "deliver_gold", 0), limit = Integer.parseInt(c.getOrDefault("max_used_gold", "0"));
        double rate = Double.parseDouble(c.getOrDefault("gold_rate", "1")), unit = 0;
        String courses;
        if (type.equals("vouchers")) {
            unit = Double.parseDouble(c.get("price"));
            courses = "";
        } else {
            courses = type.equals("scheduled") ? q.getOrDefault("course_ids", "").replace(",", "|1,") + "|1"
                    : q.getOrDefault("course_id_num", "") + (q.get("exchange_course_id_num") == null ? "" : "," + q.get("exchange_course_id_num"));
            for (String[] kv : courses(courses)) {
                Map<String, String> m = course(s, kv[0]);
                if (m == null || !c.get("id").equals(m.get("cid"))) return Reply.fail("菜品已下架，请重新选择").put("price_changed", "1");
                unit += Double.parseDouble(m.get("preferential_price")) * Integer.parseInt(kv[1]);
            }
        }
        if (count < 1) return Reply.fail("请选择购买数量");
        if (c.get("userlimit") != null && bought(s, u, c) + count > Integer.parseInt(c.get("userlimit")))
            return Reply.fail("每人限购" + c.get("userlimit") + "张");
        if (gold > limit) return Reply.fail("本单最多可抵扣" + limit + "金币，请重新下单").put("goldlimit_changed", "1").put("goldlimit", limit);
        if (gold > Integer.parseInt(u.getOrDefault("gold", "0"))) return Reply.fail("金币不足");
        double total = Math.round((unit * count - gold * rate) * 100) / 100.0;
        if (Math.abs(total - Params.dbl(q, "actually_amount", -1)) > 0.005)
            return Reply.fail("价格已变动，现价" + fmt(unit) + "元，请重新下单").put("price_changed", "1").put("goldlimit", limit);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("id", s.newId());
        o.put("userid", u.get("userid"));
        o.put("cid", c.get("id"));
        o.put("shopid", c.get("shopid"));
        o.put("ordertype", type);
        o.put("coupon_flag", c.getOrDefault("coupon_flag", "2"));
        o.put("count", String.valueOf(count));
        o.put("price", fmt(unit));
        o.put("total", fmt(total));
        o.put("gold", String.valueOf(gold));
        o.put("paystatus", total > 0 ? "0" : "1");
        o.put("code", String.valueOf(1000_0000_0000L + (long) (RANDOM.nextDouble() * 9000_0000_0000L)));
        o.put("time", now());
        o.put("courses", courses);
        s.rows("orders").add(o);
        gold(s, u, -gold, "购买" + c.get("title"));
        String pay = b.base + "/update_order_paystatus.do";
        return Reply.ok(total > 0 ? "订单已生成，请支付" : "购买成功").put("ordernumber", o.get("id"))
                .put("actually_amount", o.get("total")).put("needalipay", total > 0 ? "1" : "0")
                .put("callbackurl", pay).put("notifyurl", pay);
    }

    /** Which tab of My orders lists the order: pay_type "/" order_type as the app asks for them. */
    private static String tab(State s, Map<String, String> o) {
        String pay = o.get("paystatus");
        if ("0".equals(pay)) return "0/0";
        if (o.get("usetime") != null) return "1/1";
        Map<String, String> c = s.find("coupons", "id", o.get("cid"));
        boolean expired = c != null && c.get("enddate").compareTo(now()) < 0;
        return "1".equals(pay) && !expired ? "1/0" : "1/2";
    }

    private static Map<String, String> listRow(Backend b, Map<String, String> o) {
        Map<String, String> c = State.out(b.state.find("coupons", "id", o.get("cid")), b.base);
        Map<String, String> brand = b.state.find("brands", "id", c.get("brandid"));
        String tab = tab(b.state, o), flag = o.get("coupon_flag");
        if (flag == null) flag = "claim".equals(o.get("ordertype")) ? "6" : "course".equals(o.get("ordertype")) ? "4"
                : "scheduled".equals(o.get("ordertype")) ? "1" : "2";
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[] {"order_id", "order_coupon_id", "ordersn"}) m.put(k, o.get("id"));
        m.put("coupon_id", o.get("cid"));
        m.put("coupon_flag", flag);
        m.put("img", c.get("image_small"));
        m.put("pay_type", "0".equals(o.get("paystatus")) ? "0" : "1");
        m.put("use_state", tab.equals("1/1") ? "1" : "0");
        m.put("is_limited", "0");
        m.put("brand_name", brand == null ? "" : brand.get("name"));
        m.put("coupon_title", c.get("title"));
        m.put("city_no", c.get("cityid"));
        m.put("ariginal_price", c.get("old_price"));
        m.put("discnt_price", o.get("price"));
        m.put("amount", o.get("total"));
        m.put("saving_price", fmt(Double.parseDouble(c.get("old_price")) * Integer.parseInt(o.get("count"))
                - Double.parseDouble(o.get("total"))));
        m.put("ordernum", o.get("count"));
        m.put("usegold", o.get("gold"));
        m.put("gold_rate", c.getOrDefault("gold_rate", "1"));
        m.put("timedesc", c.get("enddate"));
        m.put("createDate", o.get("time").substring(0, 10));
        m.put("use_time", o.get("usetime"));
        m.put("isexpire", tab.equals("1/2") && "1".equals(o.get("paystatus")) ? "1" : "0");
        m.put("refund_status", "2".equals(o.get("paystatus")) ? "2" : "3".equals(o.get("paystatus")) ? "1" : null);
        StringBuilder ids = new StringBuilder();
        for (String[] kv : courses(o.get("courses"))) ids.append(ids.length() == 0 ? "" : ",").append(kv[0]);
        if (ids.length() > 0) m.put("courseids", ids.toString());
        return m;
    }

    /** "id|num,id|num" (or "id:num") as pairs. */
    static List<String[]> courses(String v) {
        List<String[]> out = new ArrayList<>();
        if (v != null) for (String p : v.split(",")) {
            String[] kv = p.trim().split("[|:]");
            if (!kv[0].isEmpty()) out.add(new String[] {kv[0], kv.length > 1 ? kv[1] : "1"});
        }
        return out;
    }

    static Map<String, String> course(State s, String id) {
        return s.find("courses", "course_id", id);
    }

    private static void addCourse(State s, List<Map<String, String>> to, String id) {
        Map<String, String> m = course(s, id.trim());
        if (m != null) to.add(m);
    }

    private static Map<String, String> withNum(Map<String, String> m, String num) {
        Map<String, String> out = new LinkedHashMap<>(m);
        out.put("course_num", num);
        if ("1".equals(m.get("is_exchange"))) out.put("course_exchange_id", m.get("course_id"));
        return out;
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
