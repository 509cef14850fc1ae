/*
 * Backend replacement (test source root): the "more" and settings screens and the background push.
 * A device's push switch (devices table), feedback (suggestions), the apps recommended beside this one
 * (apps, legacy JSON for the about screen), the packages that the version check and those apps link to, and the
 * special offers pushed to a device (pushes: those after the device's last id, for its city and user).
 */
package com.taldario.backend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SettingsApi {
    private SettingsApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/update_push_status.do", q -> {
            String device = q.getOrDefault("deviceid", ""), push = q.get("needpush");
            if (device.isEmpty() || "null".equals(device)) return Reply.fail("设备未知");
            if (!"1".equals(push) && !"0".equals(push)) return Reply.fail("参数错误");
            Map<String, String> row = s.find("devices", "deviceid", device);
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("deviceid", device);
                s.rows("devices").add(row);
            }
            row.put("needpush", push);
            return Reply.ok("1".equals(push) ? "已开启推送" : "已关闭推送");
        });
        b.pb("/coupon_suggest_create.do", q -> {
            String content = q.getOrDefault("content", "").trim();
            if (content.isEmpty()) return Reply.fail("请输入内容");
            if (content.length() > 50) return Reply.fail("留言内容不要超过50个字");
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", s.newId());
            row.put("userid", q.get("userid"));
            row.put("content", content);
            row.put("contact", q.getOrDefault("contact", ""));
            s.rows("suggestions").add(row);
            return Reply.ok("感谢您的意见，我们会尽快处理");
        });
        b.pb("/get_recommended_app_list.do", q -> Reply.ok(null).page(apps(b, q.get("app")), q));
        b.json("/aboutus.do", q -> {
            Reply r = Reply.ok(null);
            r.list.addAll(apps(b, q.get("app")));
            return r.put("result", "1");
        });
        b.pb("/get_push_info_new.do", q -> {
            int max = Params.num(q, "maxid", 0);
            Reply r = Reply.ok(null);
            for (Map<String, String> p : s.rows("pushes")) {
                if (Params.num(p, "id", 0) <= max) continue;
                if (p.get("cityid") != null && !p.get("cityid").equals(q.get("g_mapid"))) continue;
                if (p.get("userid") != null && !p.get("userid").equals(q.get("user_id"))) continue;
                r.list.add(p);
            }
            return r;
        });
        b.raw("/app/", path -> {
            Map<String, String> app = s.find("app", "link", path);
            if (app == null) app = s.find("apps", "url", path);
            if (app == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("app.txt"));
                zip.write(app.toString().getBytes("UTF-8"));
            }
            return bytes.toByteArray();
        });
    }

    /** The recommended apps, other than the one asking, with their pictures and links on this server. */
    private static List<Map<String, String>> apps(Backend b, String asking) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : b.state.rows("apps")) {
            if (a.get("app").equals(asking)) continue;
            Map<String, String> m = State.out(a, b.base);
            if (m.get("url").startsWith("/")) m.put("url", b.base + m.get("url"));
            out.add(m);
        }
        return out;
    }
}
