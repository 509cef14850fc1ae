/*
 * Backend replacement (test source root): the app's own accounts. Registering (by e-mail name, or by
 * phone with a code from get_code) adds a row to the users table; signing in checks the name (user
 * name, e-mail or phone) and the password as the app sent them, and hands out a new dynamicid.
 */
package com.taldario.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class UserApi {
    private UserApi() {
    }

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        State s = b.state;
        b.pb("/get_code.do", q -> {
            String phone = trim(q.get("mobileNum"));
            if ("1".equals(q.get("type")) && s.find("users", "phone", phone) == null) // a forgotten password
                return Reply.fail("手机号" + phone + "未绑定任何账号");
            return sendCode(s, phone);
        });
        b.pb("/reg.do", q -> {
            boolean byPhone = "1".equals(q.get("regtype"));
            String name = trim(q.get("name"));
            String password = q.get("password");
            if (name.isEmpty()) return Reply.fail("用户名不能为空");
            if (password == null || password.isEmpty()) return Reply.fail("密码不能为空");
            if (taken(s, name)) return Reply.fail("用户名" + name + "已被注册");
            if (byPhone) {
                if (!takeCode(s, name, q.get("code"))) return Reply.fail("验证码错误");
            }
            Map<String, String> u = new LinkedHashMap<>();
            u.put("userid", s.newId());
            u.put("username", name);
            u.put("password", password);
            u.put("nickname", trim(q.get("nickname")).isEmpty() ? name : trim(q.get("nickname")));
            u.put("phone", byPhone ? name : "");
            u.put("email", byPhone ? "" : trim(q.get("email")));
            u.put("gold", "0");
            s.rows("users").add(u);
            return Reply.ok("注册成功").put("userid", u.get("userid")).put("username", name);
        });
        b.pb("/login.do", q -> {
            String name = trim(q.get("loginame"));
            Map<String, String> u = byName(s, name);
            if (u == null) return Reply.fail("用户" + name + "不存在");
            if (!u.get("password").equals(q.get("password"))) return Reply.fail("密码错误");
            u.put("dynamicid", Long.toHexString(RANDOM.nextLong()));
            Reply r = Reply.ok("登录成功");
            for (String k : new String[] {"userid", "username", "nickname", "phone", "email", "gold", "dynamicid", "userhead"})
                if (u.get(k) != null) r.put(k, u.get(k));
            return r.put("is_old_user", "0");
        });
    }

    /** Issues a new code for the phone, as an SMS would carry it. */
    static Reply sendCode(State s, String phone) {
        if (phone.isEmpty()) return Reply.fail("手机号不能为空");
        Map<String, String> c = s.find("codes", "phone", phone);
        if (c == null) {
            c = new LinkedHashMap<>();
            c.put("phone", phone);
            s.rows("codes").add(c);
        }
        c.put("code", String.valueOf(100000 + RANDOM.nextInt(900000)));
        return Reply.ok("验证码已发送至" + phone);
    }

    /** Whether the code is the one issued for the phone; a right code is used up. */
    static boolean takeCode(State s, String phone, String code) {
        Map<String, String> c = s.find("codes", "phone", phone);
        if (c == null || !c.get("code").equals(trim(code))) return false;
        s.rows("codes").remove(c);
        return true;
    }

    static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    static Map<String, String> byName(State s, String name) {
        if (name.isEmpty()) return null;
        for (String key : new String[] {"username", "email", "phone"}) {
            Map<String, String> u = s.find("users", key, name);
            if (u != null) return u;
        }
        return null;
    }

    private static boolean taken(State s, String name) {
        return byName(s, name) != null;
    }
}
