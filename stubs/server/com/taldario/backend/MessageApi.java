/*
 * Backend replacement (test source root): the message box. The messages table holds rows for one user
 * (userid) or, without a userid, for everyone; kind "gift" rows are the gift notices, the others
 * ("system", "personal") the system list. A page served to a user marks its rows read for that user;
 * del_message removes the user's rows and hides everyone's rows from that user only. The older message
 * screen reads the gift list as legacy JSON on the same path (see Backend.handle), paged with pageinfo.
 */
package com.taldario.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageApi {
    private MessageApi() {
    }

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_message_list.do", q -> list(s, q, false));
        b.pb("/get_gift_message_list.do", q -> list(s, q, true));
        b.json("/get_gift_message_list.do", q -> list(s, q, true).put("howtoget", b.base + "/my_exchange_explain.do"));
        b.pb("/del_message.do", q -> {
            int n = delete(s, q.get("mesid"), q.get("userid"));
            return n == 0 ? Reply.fail("没有可删除的消息") : Reply.ok("已删除" + n + "条消息");
        });
    }

    /** Deletes the user's messages of the comma-separated ids (hides everyone's from them); how many went. */
    static int delete(State s, String ids, String uid) {
        int n = 0;
        for (String id : String.valueOf(ids).split(",")) {
            Map<String, String> m = s.find("messages", "id", id.trim());
            if (m == null || !mine(m, uid) || hidden(m, "deletedby", uid)) continue;
            if (m.get("userid") == null) m.put("deletedby", m.getOrDefault("deletedby", "|") + uid + "|");
            else s.rows("messages").remove(m);
            n++;
        }
        return n;
    }

    /** Whether the row is addressed to the user (or to everyone) and not deleted by them. */
    static boolean mine(Map<String, String> m, String uid) {
        return (m.get("userid") == null || m.get("userid").equals(uid)) && !hidden(m, "deletedby", uid);
    }

    static boolean read(Map<String, String> m, String uid) {
        return "1".equals(m.get("read")) || hidden(m, "readby", uid);
    }

    private static boolean hidden(Map<String, String> m, String key, String uid) {
        return m.getOrDefault(key, "").contains("|" + uid + "|");
    }

    /** The user's messages of one list, newest first, paged; the page's rows are read from now on. */
    private static Reply list(State s, Map<String, String> q, boolean gifts) {
        String uid = q.get("userid");
        if (uid == null || "-1".equals(uid)) return Reply.fail("请先登录");
        List<Map<String, String>> rows = new ArrayList<>();
        int unread = 0;
        for (Map<String, String> m : s.rows("messages")) {
            if (!mine(m, uid) || gifts != "gift".equals(m.get("kind"))) continue;
            rows.add(m);
            if (!read(m, uid)) unread++;
        }
        rows.sort((x, y) -> String.valueOf(y.get("time")).compareTo(String.valueOf(x.get("time"))));
        Reply r = Reply.ok(null).put("unreadcount", unread).pageinfo(rows, q);
        for (int i = 0; i < r.list.size(); i++) {
            Map<String, String> m = r.list.get(i), out = new LinkedHashMap<>();
            for (String k : new String[] {"id", "type", "title", "content", "time"}) out.put(k, m.get(k));
            out.put("readed", read(m, uid) ? "y" : "n");
            if (gifts) {
                out.put("type", m.getOrDefault("type", "5"));
                out.put("hasgot", m.getOrDefault("hasgot", "n"));
                out.put("hasexpired", m.getOrDefault("hasexpired", "n"));
                out.put("receivetype", m.getOrDefault("receivetype", "1"));
                out.put("msgdate", m.getOrDefault("msgdate", m.get("time")));
            }
            if (m.get("userid") == null) m.put("readby", m.getOrDefault("readby", "|") + uid + "|");
            else m.put("read", "1");
            r.list.set(i, out);
        }
        return r;
    }
}
