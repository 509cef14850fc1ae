/*
 * Backend replacement (test source root): the legacy JSON endpoints of the older (v1) screens, read as
 * whole URLs or through DDService.getServiceUrl. Answers are {"infoMap":{...},"resultList":[...]}: status
 * as infoMap "result" (the text those screens show), paging as pageinfo. It serves the v1 settings
 * (getdata: menu, hot words, brands, cities), the nearby list, the coupon lists reached from the v1
 * categories (protobuf, as DiscntInfoList reads them), a coupon's v1 detail, its shops, its reviews and
 * ratings, the code picture a user shows to use a coupon (or texts to a phone), the city's topics as scrolling messages, the user's points
 * and message counts, and feedback. All computed from the state.
 */
package com.taldario.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

final class LegacyApi {
    private LegacyApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.json("/getdata.do", q -> settings(b, q));
        b.json("/search_near_coupon.do", q -> {
            int scope = Params.num(q, "scope", -1);
            String key = q.getOrDefault("keyword", "").trim();
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> c : HomeApi.nearest(b, q)) {
                if (scope > 0 && c.get("distance") != null && Long.parseLong(c.get("distance")) > scope) continue;
                Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
                if (!key.isEmpty() && !(key.equals(c.get("category")) || key.equals(c.get("subcategory"))
                        || c.get("title").contains(key) || shop.get("name").contains(key))) continue;
                Map<String, String> m = new LinkedHashMap<>();
                for (String k : new String[] {"id", "title", "distance", "image_small", "downloads"}) m.put(k, c.get(k));
                m.put("address", shop.get("address"));
                m.put("brand", c.get("brandid"));
                m.put("sortType", "1");
                m.put("couponNums", "0");
                rows.add(m);
            }
            return new Reply().pageinfo(HomeApi.order(rows, q), q);
        });
        // The v1 category lists open in DiscntInfoList, which reads them as protobuf lists.
        b.pb("/typesearch1.do", q -> CategoryApi.list(b, words(s, q)));
        b.pb("/typesearch2_1.do", q -> CategoryApi.list(b, words(s, q)));
        b.pb("/nearly.do", q -> CategoryApi.list(b, words(s, q)));
        b.pb("/search_coupon_by_brand.do", q -> {
            Map<String, String> p = new LinkedHashMap<>(q);
            p.put("brandid", q.getOrDefault("brand", ""));
            return CategoryApi.list(b, p);
        });
        b.json("/detail.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("id"));
            Reply r = new Reply().put("attentionType", "1");
            if (c != null) r.rows.add(detail(b, c, q.get("userid")));
            return r;
        });
        b.json("/get_discnt_poi.do", q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("id"));
            Reply r = new Reply();
            if (c != null) r.list.addAll(CouponApi.shops(s, c, q));
            return r;
        });
        b.json("/commenturl.do", q -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> m : DetailApi.comments(s, q.get("cid"))) {
                if (!"0".equals(m.get("is_info_coupon"))) continue;
                Map<String, String> p = new LinkedHashMap<>();
                p.put("username", m.get("username"));
                p.put("ptime", m.get("createtime"));
                p.put("poiname", m.get("poiname"));
                p.put("pcomment", m.get("content"));
                rows.add(0, p); // newest first
            }
            return new Reply().pageinfo(rows, q);
        });
        b.json("/markCreate.do", q -> {
            if (s.find("coupons", "id", q.get("cid")) == null) return result("该优惠券不存在");
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (u == null) return result("请先登录后再评分");
            s.rows("marks").removeIf(m -> m.get("cid").equals(q.get("cid")) && m.get("userid").equals(u.get("userid")));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("cid", q.get("cid"));
            m.put("userid", u.get("userid"));
            for (String k : new String[] {"ser", "env", "qua"}) m.put(k, String.valueOf(Params.dbl(q, k, 3)));
            s.rows("marks").add(m);
            return result("评分成功，感谢您的参与");
        });
        // The code a user shows at the shop: the coupon's check code and, once signed in, the user.
        Backend.Endpoint code = q -> {
            Map<String, String> c = s.find("coupons", "id", q.get("couponid"));
            if (c == null) return result("该优惠券不存在");
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            Reply r = new Reply();
            r.image = qr(checkcode(c) + (u == null ? "" : "-" + u.get("userid")));
            return r;
        };
        b.json("/detail_coupon.do", code);
        b.json("/use_2dcode_coupon.do", code);
        b.json("/use_coupon_record.do", q -> {
            if (s.find("coupons", "id", q.get("couponid")) == null) return result("该优惠券不存在");
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : new String[] {"couponid", "userid", "deviceid", "x", "y"}) m.put(k, q.getOrDefault(k, ""));
            s.rows("coupon_uses").add(m);
            return result("1");
        });
        b.json("/smsurl.do", q -> { // the coupon's code texted to the phone, for a coupon that may be sent so
            Map<String, String> c = s.find("coupons", "id", q.get("dis_id"));
            if (c == null) return result("该优惠券不存在");
            if (!"1".equals(c.get("di_sm"))) return result("该优惠券不能短信下载");
            String phone = q.getOrDefault("mobileno", "");
            if (!phone.matches("1\\d{10}")) return result("手机号码不正确");
            s.rows("sms").add(new LinkedHashMap<>(Map.of("mobileno", phone, "cid", c.get("id"), "code", checkcode(c))));
            return result("短信发送成功");
        });
        b.json("/couponmessage.do", q -> {
            Reply r = new Reply();
            for (Map<String, String> t : s.where("topics", "cityid", q.get("g_mapid"))) { // each opens its topic
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("dbid", r.rows.size() + 1);
                m.put("bdtitle", t.get("title"));
                m.put("datacontent", "5," + t.get("id"));
                m.put("isexpired", 0);
                r.rows.add(m);
            }
            return r;
        });
        b.json("/getuser.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            return u == null ? result("-1").put("reason", "用户不存在") : result(u.get("gold") + "金币");
        });
        b.json("/user_message_count.do", q -> {
            int gift = 0, system = 0;
            for (Map<String, String> m : s.rows("messages")) {
                if (!MessageApi.mine(m, q.get("userid")) || MessageApi.read(m, q.get("userid"))) continue;
                if ("gift".equals(m.get("kind"))) gift++;
                else system++;
            }
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            String gold = u == null ? "0" : u.getOrDefault("gold", "0");
            return new Reply().put("sys_message_num", system).put("gift_message_num", gift)
                    .put("message_num", system + gift).put("total_gold", gold).put("wealth_num", gold);
        });
        b.json("/giveusmessage.do", q -> {
            String content = q.getOrDefault("content", "").trim();
            if (content.isEmpty()) return result("请输入内容");
            Map<String, String> m = new LinkedHashMap<>();
            m.put("content", content);
            m.put("contact", q.getOrDefault("contact", "").trim());
            s.rows("feedback").add(m);
            return result("提交成功，感谢您的意见");
        });
    }

    /** A legacy answer whose infoMap "result" is the given status or text. */
    static Reply result(String result) {
        return new Reply().put("result", result);
    }

    /** The v1 list parameters in the form CategoryApi.list reads: word as keyname, a place or a category as center. */
    private static Map<String, String> words(State s, Map<String, String> q) {
        Map<String, String> p = new LinkedHashMap<>(q);
        if (q.get("word") != null) p.put("keyname", q.get("word"));
        if (q.get("keyname") == null && q.get("word") == null) p.remove("keyname");
        String center = q.get("center");
        if (center != null && s.find("shops", "district", center) == null && s.find("shops", "circle", center) == null) {
            p.remove("center");
            p.put("categoryname", center);
        }
        return p;
    }

    /** getdata: the v1 settings of the city asked (mapid), the cities, and whether a newer app is out. */
    private static Reply settings(Backend b, Map<String, String> q) {
        State s = b.state;
        String city = q.get("mapid");
        List<Object> menu = new ArrayList<>(), brands = new ArrayList<>(), kinds = new ArrayList<>(), cityCode = new ArrayList<>();
        Set<String> hot = new LinkedHashSet<>();
        Map<String, Object> categories = new LinkedHashMap<>(), citydata = new LinkedHashMap<>();
        kinds.add("全部分类,");
        for (Map<String, String> cat : s.rows("categories")) {
            List<String> subs = new ArrayList<>();
            for (String sub : cat.get("sub_category").split("\\|")) {
                subs.add(sub + "," + sub);
                hot.add(sub);
            }
            menu.add(Map.of("type", "2", "name", cat.get("name") + "," + cat.get("name"), "img", b.base + cat.get("img"),
                    "subCategory", subs));
            categories.put(cat.get("name"), Map.of("subCategory", subs));
            kinds.add(cat.get("name") + "," + cat.get("name"));
        }
        menu.add(Map.of("type", "3", "name", "区域,区域"));
        menu.add(Map.of("type", "4", "name", "商圈,商圈"));
        for (Map<String, String> brand : s.rows("brands"))
            brands.add(Map.of("brandid", brand.get("id"), "brandname", brand.get("name"), "brandimg", b.base + brand.get("logo")));
        for (Map<String, String> c : s.rows("cities")) {
            List<String> districts = new ArrayList<>(), areas = new ArrayList<>();
            for (Map<String, String> d : s.where("districts", "cityid", c.get("id"))) {
                districts.add(d.get("name") + "," + d.get("name"));
                for (String circle : d.get("circles").split("\\|")) areas.add(circle + "," + circle);
            }
            citydata.put(c.get("id"), Map.of("mapid", c.get("id"), "name", c.get("cityname"), "pinyin", c.get("pinyin"),
                    "district", districts, "area", areas));
            cityCode.add(Integer.valueOf(c.get("id")));
        }
        Map<String, String> app = s.rows("app").get(0);
        // The v1 screens send the version's digits without dots (DdUtil.getAppversion: "30" for 3.0).
        Reply r = new Reply().put("rsapp", CityApi.newer(app.get("version").replace(".", ""), q.get("appversion")) ? "1" : "0")
                .put("rsapp_version", app.get("version")).put("rsapp_tip", app.get("tip")).put("rsapp_link", b.base + app.get("link"))
                .put("searchitem_1", "全部分类").put("login_tip", "登录后可同步您的口袋");
        r.infoObjects.put("menu", menu);
        r.infoObjects.put("brandList", brands);
        r.infoObjects.put("hotkeyword", new ArrayList<>(hot));
        r.infoObjects.put("searchitem_2", kinds);
        r.infoObjects.put("couponCategory", categories);
        r.infoObjects.put("citydata", citydata);
        r.infoObjects.put("cityCode", cityCode);
        if (s.find("cities", "id", city) == null) r.put("result", "-1").put("reason", "城市不存在");
        return r;
    }

    /** The v1 detail of a coupon: its info under discntInfo, the code notes, and how many shops take it. */
    private static Map<String, Object> detail(Backend b, Map<String, String> c, String userid) {
        State s = b.state;
        Map<String, String> shop = s.find("shops", "id", c.get("shopid"));
        Map<String, String> o = State.out(c, b.base);
        boolean followed = false;
        for (Map<String, String> f : s.where("focus", "brandid", c.get("brandid")))
            followed |= f.get("userid").equals(userid);
        int comments = 0;
        for (Map<String, String> m : DetailApi.comments(s, c.get("id"))) if ("0".equals(m.get("is_info_coupon"))) comments++;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("diId", c.get("id"));
        info.put("diTitle", c.get("title"));
        info.put("diStartdate", c.get("startdate").replace('-', '/'));
        info.put("diExpdate", c.get("enddate").replace('-', '/'));
        info.put("remainingdays", CouponApi.daysLeft(c));
        info.put("diDesc", c.get("content") + "，" + c.get("condition"));
        info.put("diPoiDesc", shop.get("name") + "，" + shop.get("address"));
        info.put("tel", shop.get("tel"));
        info.put("diShow", "1");
        info.put("diSm", c.getOrDefault("di_sm", "0"));
        info.put("displayType", "1");
        info.put("checkcode", checkcode(c));
        info.put("diShowpic", o.get("image"));
        info.put("smallpic", o.get("image_small"));
        info.put("diDianpingNum", String.valueOf(comments));
        info.put("brandid", c.get("brandid"));
        info.put("attentionstatus", followed ? "2" : "0");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("discntInfo", info);
        row.put("qrcode", "y");
        row.put("qrcode_memo", "将此页展示给店员即可使用");
        row.put("memoMap", Map.of("1", "请将二维码交由店员扫描使用", "2", "请登录后使用二维码，还有好礼相送",
                "3", "将此页展示给店员即可使用"));
        row.put("poinums", CouponApi.shops(s, c, Map.of()).size());
        return row;
    }

    /** The code printed on a coupon, made from its id. */
    static String checkcode(Map<String, String> c) {
        return "DD" + c.get("id");
    }

    /** A QR code picture (PNG) of the text. */
    static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
