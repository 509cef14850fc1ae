/*
 * Backend replacement (test source root): users publishing coupons. An upload (multipart, upload_imgs, and
 * upload_comment_imgs for a review's photo) keeps
 * the picture in the pictures table and answers its URL on this server; publish_coupou adds a row for the
 * city to the posts table, under review; get_user_publish_coupon lists a user's posts, newest first, and
 * get_merchant_last_publish_phone the phone of the user's last post as a merchant.
 */
package com.taldario.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PublishApi {
    private PublishApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        Backend.Endpoint upload = q -> {
            String data = q.get("uploadfile");
            if (data == null || data.isEmpty()) return Reply.fail("没有收到图片");
            Map<String, String> pic = new LinkedHashMap<>();
            pic.put("path", "/img/publish/" + s.newId() + ".jpg");
            pic.put("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
            s.rows("pictures").add(pic);
            return Reply.ok(null).put("imgsrc", b.base + pic.get("path"));
        };
        b.pb("/upload_imgs.do", upload);
        b.pb("/upload_comment_imgs.do", upload); // a review's photo, kept the same way
        b.pb("/publish_coupou.do", q -> {
            String userid = text(q.get("userid"));
            if (!userid.isEmpty() && s.find("users", "userid", userid) == null) return Reply.fail("请先登录");
            if (s.find("cities", "id", q.get("city_no")) == null) return Reply.fail("城市不存在");
            if (text(q.get("dis_images")).isEmpty() && text(q.get("dis_desc")).isEmpty())
                return Reply.fail("请上传优惠信息图片或直接输入优惠信息内容");
            boolean merchant = "1".equals(q.get("publish_type"));
            if (merchant && text(q.get("concact_tel")).isEmpty()) return Reply.fail("请输入商家电话号码");
            Map<String, String> p = new LinkedHashMap<>();
            p.put("dis_id", s.newId());
            p.put("cityid", q.get("city_no"));
            p.put("userid", userid);
            p.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            p.put("dis_desc", text(q.get("dis_desc")));
            p.put("dis_images", text(q.get("dis_images")));
            p.put("publish_type", merchant ? "1" : "0");
            p.put("concact_tel", merchant ? text(q.get("concact_tel")) : "");
            p.put("poi_info", text(q.get("poi_info")));
            p.put("status", "0");
            s.rows("posts").add(p);
            return Reply.ok("您发布的信息已进入审核").put("dis_id", p.get("dis_id"));
        });
        b.pb("/get_user_publish_coupon.do", q -> {
            if (s.find("users", "userid", q.get("userid")) == null) return Reply.fail("请先登录");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> p : s.where("posts", "userid", q.get("userid"))) {
                Map<String, String> m = new LinkedHashMap<>(p);
                List<String> imgs = new ArrayList<>(); // each sent as "address|x|y"
                for (String img : p.get("dis_images").split(",")) if (!img.isEmpty()) imgs.add(img.split("[|]")[0]);
                m.put("dis_images", String.join(",", imgs));
                m.put("poi_address", p.get("poi_info").split(",")[0]);
                rows.add(m);
            }
            Collections.reverse(rows);
            return Reply.ok(null).page(rows, q);
        });
        b.pb("/get_merchant_last_publish_phone.do", q -> {
            String phone = "";
            for (Map<String, String> p : s.where("posts", "userid", q.get("userid")))
                if ("1".equals(p.get("publish_type"))) phone = p.get("concact_tel");
            return phone.isEmpty() ? Reply.fail("没有发布记录") : Reply.ok(null).put("last_phone", phone);
        });
    }

    private static String text(String v) {
        return v == null ? "" : v.trim();
    }
}
