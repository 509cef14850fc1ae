/*
 * Backend replacement (test source root): merchant self-service. A merchants row (merchantid, userid,
 * merchantname, contact*, cityno, logopicdir, isfirstrelease ...) belongs to one user; its shops are pois rows
 * (poi_id, merchant_id, city_no, poi_name, poi_address, poi_tel, traffic_desc, start/end hour and minute),
 * its photos merchant_pics rows (picid, merchantid, imagename). onekeypublishcoupou puts a returning
 * merchant's coupon under review (once while one waits) and answers the whole merchant record; uploads keep
 * the picture in the pictures table, served under /img/. Coupon reports and shop error reports are kept.
 */
package com.taldario.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MerchantApi {
    private static final String[] POI_FIELDS = {"poi_name", "poi_address", "poi_tel", "traffic_desc", "start_hour",
        "start_min", "end_hour", "end_min"};

    private MerchantApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/onekeypublishcoupou.do", q -> {
            Map<String, String> m = s.find("merchants", "userid", q.get("user_id"));
            if (m == null) return Reply.fail("您还没有商家资料");
            if ("0".equals(m.get("isfirstrelease")) && pending(s, m) == null) {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("dis_id", s.newId());
                p.put("cityid", m.get("cityno"));
                p.put("userid", m.get("userid"));
                p.put("create_time", now());
                p.put("dis_desc", text(m.get("description")).isEmpty() ? m.get("merchantname") : m.get("description"));
                p.put("dis_images", text(m.get("logopicdir")).isEmpty() ? "" : b.base + m.get("logopicdir"));
                p.put("publish_type", "1");
                p.put("concact_tel", text(m.get("contactphone")));
                List<Map<String, String>> pois = s.where("pois", "merchant_id", m.get("merchantid"));
                p.put("poi_info", pois.isEmpty() ? text(m.get("address")) : pois.get(0).get("poi_address"));
                p.put("status", "0");
                s.rows("posts").add(p);
            }
            Reply r = Reply.ok(pending(s, m) == null ? null : "您的优惠已进入审核");
            r.info.putAll(State.out(m, b.base));
            if (!"1".equals(q.get("is_all"))) return r;
            for (Map<String, String> poi : s.where("pois", "merchant_id", m.get("merchantid"))) {
                Map<String, String> row = new LinkedHashMap<>();
                poi.forEach((k, v) -> row.put(k.replace("_", ""), v)); // poi_name as poiname ...
                r.list.add(row);
            }
            for (Map<String, String> pic : s.where("merchant_pics", "merchantid", m.get("merchantid")))
                r.extTwo.add(State.out(pic, b.base));
            return r;
        });
        b.pb("/edit_mbmerchant.do", q -> {
            Map<String, String> m = s.find("merchants", "merchantid", q.get("merchant_id"));
            if (m == null) return Reply.fail("商家不存在");
            String name = text(q.get("merchant_name")), contact = text(q.get("contact_name"));
            String phone = text(q.get("contact_phone"));
            if (name.isEmpty() && (contact.isEmpty() || phone.isEmpty())) return Reply.fail("输入不能为空");
            if (!name.isEmpty()) m.put("merchantname", name);
            if (!contact.isEmpty()) {
                m.put("contactname", contact);
                m.put("contactphone", phone);
                m.put("contactsex", "1".equals(q.get("contact_sex")) ? "1" : "0");
            }
            return Reply.ok(name.isEmpty() ? "联系人已修改" : "商家名称已修改");
        });
        b.pb("/update_merchant_imgs.do", q -> {
            Map<String, String> m = s.find("merchants", "merchantid", q.get("merchant_id"));
            if (m == null) return Reply.fail("商家不存在");
            boolean logo = "2".equals(q.get("img_type"));
            String name = logo ? keep(s, q, "logo/clip") : keep(s, q, "merchant/compress", "merchant/original");
            if (name == null) return Reply.fail("没有收到图片");
            if (logo) {
                m.put("logopicdir", "/img/logo/clip/" + name);
            } else {
                Map<String, String> pic = new LinkedHashMap<>();
                pic.put("picid", s.newId());
                pic.put("merchantid", m.get("merchantid"));
                pic.put("imagename", name); // shown from the compress/ folder, enlarged from original/
                s.rows("merchant_pics").add(pic);
            }
            return Reply.ok("上传成功").put("imgsrc", name);
        });
        b.pb("/get_mbmerchant_pics.do", q -> {
            if (s.find("merchants", "merchantid", q.get("merchant_id")) == null) return Reply.fail("商家不存在");
            Reply r = Reply.ok(null);
            for (Map<String, String> pic : s.where("merchant_pics", "merchantid", q.get("merchant_id")))
                r.list.add(State.out(pic, b.base));
            return r;
        });
        b.pb("/del_mbmerchant_pics.do", q -> {
            List<String> ids = Arrays.asList(text(q.get("pic_ids")).split(","));
            boolean gone = s.rows("merchant_pics").removeIf(p -> p.get("merchantid").equals(q.get("merchant_id"))
                    && ids.contains(p.get("picid")));
            return gone ? Reply.ok("删除成功") : Reply.fail("没有可删除的照片");
        });
        b.pb("/get_all_poi_list.do", q -> {
            if (s.find("merchants", "merchantid", q.get("merchant_id")) == null) return Reply.fail("商家不存在");
            Reply r = Reply.ok(null);
            r.list.addAll(s.where("pois", "merchant_id", q.get("merchant_id")));
            return r;
        });
        b.pb("/add_poi_info.do", q -> {
            Map<String, String> m = s.find("merchants", "merchantid", q.get("merchant_id"));
            if (m == null) return Reply.fail("商家不存在");
            if (text(q.get("poi_name")).isEmpty()) return Reply.fail("请填写门店名");
            Map<String, String> poi = new LinkedHashMap<>();
            poi.put("poi_id", s.newId());
            poi.put("merchant_id", m.get("merchantid"));
            poi.put("city_no", text(q.get("g_mapid")).isEmpty() ? m.get("cityno") : q.get("g_mapid"));
            for (String k : POI_FIELDS) poi.put(k, text(q.get(k)));
            poi.put("isvalid", "1");
            poi.put("createtime", now());
            s.rows("pois").add(poi);
            return Reply.ok("门店已添加").put("poi_id", poi.get("poi_id"));
        });
        b.pb("/edit_poi_info.do", q -> {
            Map<String, String> poi = owned(s, q);
            if (poi == null) return Reply.fail("没有这家门店");
            if (text(q.get("poi_name")).isEmpty()) return Reply.fail("请填写门店名");
            for (String k : POI_FIELDS) if (q.containsKey(k)) poi.put(k, text(q.get(k)));
            return Reply.ok("门店信息已修改");
        });
        b.pb("/delete_poi_info.do", q -> {
            Map<String, String> poi = owned(s, q);
            if (poi == null) return Reply.fail("没有这家门店");
            s.rows("pois").remove(poi);
            return Reply.ok("门店已删除");
        });
        b.pb("/imageuploadv2.do", q -> {
            String name = keep(s, q, text(q.get("dir")).isEmpty() ? "upload" : q.get("dir"));
            return name == null ? Reply.fail("没有收到图片") : Reply.ok(null).put("imgsrc", name);
        });
        b.json("/coupon_report_create.do", q -> {
            Reply r = new Reply();
            if (text(q.get("content")).isEmpty()) return r.put("result", "请输入反馈内容");
            Map<String, String> report = new LinkedHashMap<>();
            for (String k : new String[] {"userid", "deviceid", "content", "imgpath"}) report.put(k, text(q.get(k)));
            report.put("time", now());
            s.rows("coupon_reports").add(report);
            return r.put("result", "提交成功，感谢您的反馈");
        });
        b.pb("/error_feedback.do", q -> {
            if (!Arrays.asList("1", "2", "3", "4").contains(q.get("errorType"))) return Reply.fail("请选择报错类型");
            if (s.find("shops", "id", q.get("poiId")) == null) return Reply.fail("门店不存在");
            Map<String, String> report = new LinkedHashMap<>();
            for (String k : new String[] {"errorType", "merchantId", "poiId", "feedbackUser", "userType"})
                report.put(k, text(q.get(k)));
            report.put("time", now());
            s.rows("error_feedbacks").add(report);
            return Reply.ok("报错信息已提交");
        });
    }

    /** The merchant's coupon waiting for review, or null. */
    private static Map<String, String> pending(State s, Map<String, String> m) {
        for (Map<String, String> p : s.where("posts", "userid", m.get("userid")))
            if ("1".equals(p.get("publish_type")) && "0".equals(p.get("status"))) return p;
        return null;
    }

    /** The shop of the request's poi_id when it belongs to a merchant of the request's user_id. */
    private static Map<String, String> owned(State s, Map<String, String> q) {
        Map<String, String> poi = s.find("pois", "poi_id", q.get("poi_id"));
        Map<String, String> m = poi == null ? null : s.find("merchants", "merchantid", poi.get("merchant_id"));
        return m != null && m.get("userid").equals(q.get("user_id")) ? poi : null;
    }

    /** Keeps the uploaded file (part uploadfile) under /img/dir/ of each dir and answers its file name, or null without one. */
    private static String keep(State s, Map<String, String> q, String... dirs) {
        String data = q.get("uploadfile");
        if (data == null || data.isEmpty()) return null;
        String name = s.newId() + ".jpg";
        for (String dir : dirs) {
            Map<String, String> pic = new LinkedHashMap<>();
            pic.put("path", "/img/" + dir + "/" + name);
            pic.put("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
            s.rows("pictures").add(pic);
        }
        return name;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String text(String v) {
        return v == null ? "" : v.trim();
    }
}
