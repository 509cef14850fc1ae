/*
 * Backend replacement (test source root): what a user does on a coupon's detail page. Likes (once per
 * user, counted on the coupon), the coupon pocket (favourites kept per user), comments with their scores
 * (stored under the coupon, listed newest first, summed up as average scores), and reviews written from an
 * order (with a score per dish), read back by the order. Changes need a signed-in user: a userid that the
 * users table knows. Alipay wallet passes, a coupon's (platform 0) or an order's (platform 1): put in through
 * the server for a user signed in with Alipay, once each; or answered as a .alipass file (a zip of pass.json)
 * holding the code the user shows, that the app hands to the wallet app.
 */
package com.taldario.backend;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.codehaus.jackson.map.ObjectMapper;

final class DetailApi {
    private DetailApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/update_discnt_like.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (u == null) return Reply.fail("请先登录");
            Map<String, String> c = s.find("coupons", "id", q.get("disid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            if (likes(s, c.get("id"), u.get("userid"))) return Reply.fail("您已经喜欢过此优惠券");
            s.rows("likes").add(row("cid", c.get("id"), "userid", u.get("userid")));
            return Reply.ok("喜欢成功").put("dilike", likes(s, c.get("id")));
        });
        b.pb("/add_del_couponpocket.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("user_id"));
            if (u == null) return Reply.fail("请先登录");
            String uid = u.get("userid");
            List<String> mine = new ArrayList<>();
            for (Map<String, String> p : s.where("pockets", "userid", uid)) mine.add(p.get("cid"));
            boolean added = false;
            for (String cid : split(q.get("add_cids")))
                if (s.find("coupons", "id", cid) != null && !mine.contains(cid)) {
                    s.rows("pockets").add(row("userid", uid, "cid", cid));
                    mine.add(cid);
                    added = true;
                }
            for (String cid : split(q.get("del_cids"))) {
                s.rows("pockets").removeIf(p -> p.get("userid").equals(uid) && p.get("cid").equals(cid));
                mine.remove(cid);
            }
            boolean alipay = added && !trim(q.get("aliuserid")).isEmpty() && "1".equals(q.get("switch_state"));
            return Reply.ok(null).put("cid_list", String.join(",", mine)).put("add_alipass_success", alipay ? "1" : "0");
        });
        b.pb("/addPassToAliServer.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (u == null) return Reply.fail("请先登录");
            if (trim(q.get("aliuserid")).isEmpty()) return Reply.fail("请先登录支付宝");
            Map<String, String> o = passOrder(s, q);
            Map<String, String> c = s.find("coupons", "id", o == null ? q.get("id") : o.get("cid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            String orderid = o == null ? "" : o.get("id");
            for (Map<String, String> p : s.where("alipasses", "userid", u.get("userid")))
                if (p.get("cid").equals(c.get("id")) && p.get("orderid").equals(orderid)) return Reply.fail("已在支付宝钱包中");
            s.rows("alipasses").add(row("userid", u.get("userid"), "cid", c.get("id"), "orderid", orderid,
                    "aliuserid", q.get("aliuserid")));
            if (o != null) o.put("pass_id", o.get("id"));
            return Reply.ok(null);
        });
        b.json("/getalipassbyid.do", q -> {
            Map<String, String> o = passOrder(s, q);
            Map<String, String> c = s.find("coupons", "id", o == null ? q.get("id") : o.get("cid"));
            if (c == null) throw new IllegalArgumentException("no coupon " + q.get("id")); // answered 500: no file
            Map<String, Object> pass = new LinkedHashMap<>();
            pass.put("fileInfo", Map.of("formatVersion", "2", "serialNumber", q.get("platform") + "_" + q.get("id")));
            pass.put("evoucherInfo", Map.of("title", c.get("title"), "startDate", c.get("startdate"),
                    "endDate", c.get("enddate"), "einfo", Map.of("content", c.get("content"))));
            pass.put("operation", Map.of("format", "qrcode", "message",
                    ClaimApi.codeOf(s, trim(q.get("userid")), c.get("id"), o == null ? null : o.get("id"))));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("pass.json"));
                z.write(new ObjectMapper().writeValueAsBytes(pass));
            }
            Reply r = new Reply();
            r.file = zip.toByteArray();
            return r;
        });
        b.pb("/view_point_detail.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("cid"));
            if (c == null) return Reply.fail("该优惠券不存在");
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (u == null) return Reply.fail("请先登录");
            boolean info = "1".equals(q.get("is_info_coupon"));
            String content = trim(q.get("content"));
            String imgs = trim(q.get("imgsrc"));
            if (content.isEmpty() && imgs.isEmpty()) return Reply.fail("您还没有填写评论内容或上传图片哦");
            Map<String, String> shop = s.find("shops", "id", q.get("pid"));
            if (!info && (shop == null || !shop.get("brandid").equals(c.get("brandid")))) return Reply.fail("请选择网点");
            int ser = Params.num(q, "servicescore", 0), env = Params.num(q, "environmentscore", 0);
            int taste = Params.num(q, "tastescore", 0);
            if (!info && (ser <= 0 || env <= 0)) return Reply.fail("请先给服务和环境评分");
            int overall = taste > 0 ? (ser + env + taste) / 3 : (ser + env) / 2;
            String nick = trim(u.get("nickname")).isEmpty() ? u.get("username") : u.get("nickname");
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            List<String> photos = new ArrayList<>(); // each as the list shows it: url$who$when
            for (String url : split(imgs)) photos.add(url + "$" + nick + "$" + time);
            s.rows("comments").add(row("id", s.newId(), "cid", c.get("id"), "is_info_coupon", info ? "1" : "0",
                    "userid", u.get("userid"), "username", nick, "usertype_flag", trim(q.get("usertype")),
                    "order_coupon_id", trim(q.get("order_coupon_id")),
                    "poiname", shop == null ? "" : shop.get("name"), "pid", shop == null ? "" : shop.get("id"),
                    "content", content, "servicescore", String.valueOf(ser), "environmentscore", String.valueOf(env),
                    "tastescore", String.valueOf(taste), "overallscore", String.valueOf(overall),
                    "createtime", time, "imgsrc", imgs.isEmpty() ? null : String.join(",", photos),
                    "imgsrcsmall", imgs.isEmpty() ? null : imgs));
            return Reply.ok("点评成功");
        });
        b.pb("/view_coupon_commentlist.do", q -> {
            String info = "1".equals(q.get("is_info_coupon")) ? "1" : "0";
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> m : comments(s, q.get("cid")))
                if (info.equals(m.get("is_info_coupon"))) rows.add(0, m); // newest first
            return Reply.ok(null).page(rows, q);
        });
        // A coupon's reviews summed up: the average scores, the newest review's text, and all their photos.
        b.pb("/overall_new.do", q -> {
            String info = "1".equals(q.get("is_info_coupon")) ? "1" : "0";
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> m : comments(s, q.get("disid"))) if (info.equals(m.get("is_info_coupon"))) rows.add(m);
            Reply r = Reply.ok(null).put("content", rows.isEmpty() ? "暂无点评" : rows.get(rows.size() - 1).get("content"));
            for (String k : new String[] {"overall", "servicescore", "environmentscore", "tastescore"})
                r.put(k + "_avg", rows.stream().mapToInt(m -> Params.num(m, k.endsWith("score") ? k : k + "score", 0)).average().orElse(0));
            List<String> small = new ArrayList<>(), large = new ArrayList<>();
            for (Map<String, String> m : rows)
                if (m.get("imgsrc") != null) {
                    small.add(m.get("imgsrcsmall"));
                    large.add(m.get("imgsrc"));
                }
            return r.put("imgsrcsmall", String.join(",", small)).put("imgsrc", String.join(",", large));
        });
        // Reviews written from an order: a dish coupon's review with a score per dish, read back by its order.
        b.pb("/course_comment_create.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (u == null) return Reply.fail("请先登录");
            Map<String, String> o = s.find("orders", "id", q.get("order_coupon_id"));
            if (o == null || !o.get("userid").equals(u.get("userid"))) return Reply.fail("该订单不存在");
            if (comments(s, o.get("cid")).stream().anyMatch(m -> o.get("id").equals(m.get("order_coupon_id"))))
                return Reply.fail("您已点评过该订单");
            String nick = trim(u.get("nickname")).isEmpty() ? u.get("username") : u.get("nickname");
            String imgs = trim(q.get("imgsrc"));
            Map<String, String> shop = s.find("shops", "id", q.get("pid"));
            s.rows("comments").add(row("id", s.newId(), "cid", o.get("cid"), "is_info_coupon", "0",
                    "order_coupon_id", o.get("id"), "userid", u.get("userid"), "username", nick,
                    "pid", trim(q.get("pid")), "poiname", shop == null ? "" : shop.get("name"), "content", trim(q.get("content")),
                    "servicescore", String.valueOf(Params.num(q, "servicescore", 0)),
                    "environmentscore", String.valueOf(Params.num(q, "environmentscore", 0)),
                    "tastescore", String.valueOf(Params.num(q, "tastescore", 0)), "overallscore", "0",
                    "course_list", String.join(",", split(trim(q.get("course_list")) + "," + trim(q.get("exchange_course_list")))),
                    "createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                    "imgsrc", imgs.isEmpty() ? null : imgs, "imgsrcsmall", imgs.isEmpty() ? null : imgs));
            return Reply.ok("点评成功");
        });
        b.pb("/view_course_commentlist.do", q -> {
            for (Map<String, String> m : s.where("comments", "order_coupon_id", trim(q.get("order_coupon_id"))))
                if (!m.get("order_coupon_id").isEmpty()) {
                    Reply r = Reply.ok(null);
                    r.info.putAll(m);
                    for (String[] dish : ratedDishes(s, m.get("course_list")))
                        r.list.add(row("course_name", dish[0], "course_star_num", dish[1]));
                    return r;
                }
            return Reply.fail("您还没有点评");
        });
        b.pb("/my_coupon_commentlist.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> m : s.where("comments", "order_coupon_id", trim(q.get("order_coupon_id"))))
                if (!m.get("order_coupon_id").isEmpty()) { // newest first, each rated dish as name_stars
                    Map<String, String> r = new LinkedHashMap<>(m);
                    List<String> named = new ArrayList<>();
                    for (String[] dish : ratedDishes(s, m.get("course_list"))) named.add(dish[0] + "_" + dish[1]);
                    r.put("course_list", named.isEmpty() ? null : String.join(",", named));
                    rows.add(0, r);
                }
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/overall.do", q -> {
            List<Map<String, String>> rows = comments(s, q.get("disid"));
            Reply r = Reply.ok(null);
            if (rows.isEmpty()) return r;
            String[][] keys = {{"servicescore", "servicescore_avg"}, {"environmentscore", "environmentscore_avg"},
                    {"tastescore", "tastescore_avg"}, {"overallscore", "overall_avg"}};
            for (String[] k : keys) {
                int sum = 0, n = 0;
                for (Map<String, String> m : rows) {
                    int v = Integer.parseInt(m.get(k[0]));
                    if (v > 0) {
                        sum += v;
                        n++;
                    }
                }
                r.put(k[1], n == 0 ? "" : String.valueOf(sum / n)); // a score of 0 was not given
            }
            return r;
        });
    }

    /** The comments written for a coupon, oldest first. */
    static List<Map<String, String>> comments(State s, String cid) {
        return s.where("comments", "cid", cid);
    }

    /** How many users like the coupon, and whether the given one does. */
    static int likes(State s, String cid) {
        return s.where("likes", "cid", cid).size();
    }

    static boolean likes(State s, String cid, String userid) {
        for (Map<String, String> l : s.where("likes", "cid", cid)) if (l.get("userid").equals(userid)) return true;
        return false;
    }

    /** A review's rated dishes ("course_id_stars,..."), each as its name and stars. */
    private static List<String[]> ratedDishes(State s, String courseList) {
        List<String[]> out = new ArrayList<>();
        for (String dish : split(courseList)) {
            Map<String, String> c = s.find("courses", "course_id", dish.split("_")[0]);
            if (c != null) out.add(new String[] {c.get("course_name"), dish.split("_")[1]});
        }
        return out;
    }

    /** The signed-in user's order that a platform 1 pass request names, else null. */
    private static Map<String, String> passOrder(State s, Map<String, String> q) {
        Map<String, String> o = "1".equals(q.get("platform")) ? s.find("orders", "id", q.get("id")) : null;
        return o != null && o.get("userid").equals(q.get("userid")) ? o : null;
    }

    static boolean passAdded(State s, String cid, String userid) {
        return s.where("alipasses", "userid", String.valueOf(userid)).stream().anyMatch(p -> p.get("cid").equals(cid));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static List<String> split(String v) {
        List<String> out = new ArrayList<>();
        for (String p : trim(v).split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }
}
