/*
 * Backend replacement (test source root): discounts and information coupons. A discount's page (or a
 * topic's, with istopic=1), an information coupon's page with its shops and its votes (each view counted),
 * a vote for or against it, and the discount search lists (the city's coupons matching the word).
 */
package com.taldario.backend;

import java.time.LocalDate;
import java.util.Map;

final class DiscountApi {
    private DiscountApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/discnt_detail.do", q -> {
            if ("1".equals(q.get("istopic"))) {
                Map<String, String> t = s.find("topics", "id", q.get("disid"));
                if (t == null) return Reply.fail("专题不存在");
                return Reply.ok(null).put("disTitle", t.get("title")).put("disDesc", t.get("content"));
            }
            Map<String, String> d = s.find("discounts", "id", q.get("disid"));
            if (d == null) return Reply.fail("该折扣不存在");
            Map<String, String> shop = s.find("shops", "id", d.get("shopid"));
            return Reply.ok(null).put("disTitle", d.get("title")).put("disDesc", d.get("content"))
                    .put("disStartdate", d.get("startdate")).put("disExpdate", d.get("enddate"))
                    .put("disTel", shop.get("tel")).put("disPlace", shop.get("name")).put("disAddr", shop.get("address"))
                    .put("disx", shop.get("x")).put("disy", shop.get("y"));
        });
        b.pb("/info_detail.do", q -> {
            Map<String, String> n = s.find("infos", "id", q.get("disid"));
            if (n == null) return Reply.fail("该资讯不存在");
            n.put("scan_count", String.valueOf(Params.num(n, "scan_count", 0) + 1));
            Reply r = Reply.ok(null).put("diTitle", n.get("title")).put("description", n.get("description"))
                    .put("dis_usestartdate", n.get("startdate")).put("dis_useenddate", n.get("enddate"))
                    .put("is_expire", LocalDate.now().toString().compareTo(n.get("enddate")) > 0 ? "1" : "0")
                    .put("is_bind_poi", "1").put("image_small", b.base + n.get("image"))
                    .put("like_count", Params.num(n, "like_count", 0)).put("unlike_count", Params.num(n, "unlike_count", 0))
                    .put("scan_count", n.get("scan_count"));
            String photos = n.get("photos"); // the pictures, small and large alike
            if (photos != null) r.put("imgsrcsmall", b.base + photos.replace(",", "," + b.base)).put("imgsrc", b.base + photos.replace(",", "," + b.base));
            Map<String, String> shop = s.find("shops", "id", n.get("shopid"));
            r.list.add(Map.of("merchant_info", shop.get("name"), "ccname_or_cdname", shop.get("circle"),
                    "address", shop.get("address")));
            return r;
        });
        b.pb("/infomation_comment.do", q -> {
            Map<String, String> n = s.find("infos", "id", q.get("id"));
            if (n == null) return Reply.fail("该资讯不存在");
            String key = "1".equals(q.get("comment_type")) ? "like_count" : "2".equals(q.get("comment_type")) ? "unlike_count" : null;
            if (key == null) return Reply.fail("评价类型不正确");
            n.put(key, String.valueOf(Params.num(n, key, 0) + 1));
            return Reply.ok("感谢您的评价");
        });
        b.pb("/search_discnt.do", q -> Reply.ok(null).page(SearchApi.matching(b, q, q.get("keyname")), q));
        b.pb("/typesearch.do", q -> Reply.ok(null).page(SearchApi.matching(b, q, q.get("keyname")), q));
    }
}
