/*
 * Backend replacement (test source root): the signed-in user's account, beside UserApi. The nickname (a
 * taken or empty one refused) and the head picture; the password changed with the old one, or reset
 * with a code sent to the account's phone (get_code with type 1, then verify_verification_code's
 * random_code); a phone bound with a code from get_code (add_phone) or get_auth_code (check_auth_code).
 * Alipay sign-in stands in for Alipay's own service: the token (verify_alipay_login) or auth code
 * (check_login) that the Alipay app hands over names the Alipay account; its first sign-in makes an
 * account of platform type 5, and binding_phone joins such an account to an own one (name and password).
 */
package com.taldario.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class AccountApi {
    private AccountApi() {
    }

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        State s = b.state;
        b.pb("/change_nickname.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("user_id"));
            String name = UserApi.trim(q.get("nick_name"));
            if (u == null) return Reply.fail("请先登录");
            if (name.isEmpty()) return Reply.fail("昵称不能为空");
            for (Map<String, String> o : s.rows("users"))
                if (o != u && (name.equals(o.get("nickname")) || name.equals(o.get("username"))))
                    return Reply.fail("昵称" + name + "已被使用");
            u.put("nickname", name);
            return Reply.ok("昵称修改成功");
        });
        b.pb("/upload_user_head.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            String data = q.get("uploadfile");
            if (u == null) return Reply.fail("请先登录");
            if (data == null || data.isEmpty()) return Reply.fail("没有收到图片");
            Map<String, String> pic = new LinkedHashMap<>();
            pic.put("path", "/img/head/" + s.newId() + ".jpg");
            pic.put("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.ISO_8859_1)));
            s.rows("pictures").add(pic);
            u.put("userhead", b.base + pic.get("path"));
            return Reply.ok("头像修改成功").put("userhead", u.get("userhead"));
        });
        b.pb("/update_user_password.do", q -> {
            Map<String, String> u = s.find("users", "userid", q.get("userid"));
            if (u == null) return Reply.fail("请先登录");
            if (!u.get("password").equals(q.get("oldpassword"))) return Reply.fail("原密码错误");
            return setPassword(u, q.get("newpassword"));
        });
        b.pb("/verify_verification_code.do", q -> {
            String phone = UserApi.trim(q.get("phone"));
            if (!UserApi.takeCode(s, phone, q.get("code"))) return Reply.fail("验证码错误");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("phone", phone);
            r.put("random_code", Long.toHexString(RANDOM.nextLong()));
            s.rows("resets").add(r);
            return Reply.ok("验证成功").put("random_code", r.get("random_code"));
        });
        b.pb("/reset_user_password.do", q -> {
            Map<String, String> r = null;
            for (Map<String, String> o : s.where("resets", "phone", UserApi.trim(q.get("phone"))))
                if (o.get("random_code").equals(q.get("random_code"))) r = o;
            Map<String, String> u = r == null ? null : s.find("users", "phone", r.get("phone"));
            if (u == null) return Reply.fail("验证已失效，请重新获取验证码");
            Reply done = setPassword(u, q.get("newpassword"));
            if ("1".equals(done.info.get("flag"))) s.rows("resets").remove(r);
            return done;
        });
        b.pb("/get_auth_code.do", q -> {
            String phone = UserApi.trim(q.get("phone"));
            if (s.find("users", "userid", q.get("userid")) == null) return Reply.fail("请先登录");
            if (s.find("users", "phone", phone) != null) return Reply.fail("手机号" + phone + "已被绑定");
            return UserApi.sendCode(s, phone);
        });
        b.pb("/add_phone.do", q -> bindPhone(s, q));
        b.pb("/check_auth_code.do", q -> bindPhone(s, q));
        b.pb("/verify_alipay_login.do", q -> {
            if (UserApi.trim(q.get("sign")).isEmpty()) return Reply.fail("签名错误");
            return alipay(s, UserApi.trim(q.get("token")));
        });
        b.pb("/check_login.do", q -> alipay(s, UserApi.trim(q.get("auth_code"))));
        b.pb("/binding_phone.do", q -> {
            Map<String, String> u = UserApi.byName(s, UserApi.trim(q.get("loginname")));
            Map<String, String> t = s.find("thirdparty", "userid", q.get("thirduserid"));
            if (u == null || !u.get("password").equals(q.get("password"))) return Reply.fail("用户名或密码错误");
            if (t == null) return Reply.fail("没有可绑定的第三方账号");
            t.put("userid", u.get("userid"));
            u.put("dynamicid", Long.toHexString(RANDOM.nextLong()));
            Reply r = Reply.ok("绑定成功");
            for (String k : new String[] {"userid", "username", "nickname", "phone", "password", "dynamicid"})
                r.put(k, u.get(k));
            return r;
        });
    }

    private static Reply setPassword(Map<String, String> u, String password) {
        if (password == null || password.trim().isEmpty()) return Reply.fail("新密码不能为空");
        u.put("password", password);
        return Reply.ok("密码修改成功");
    }

    /** add_phone and check_auth_code: the code sent to the phone binds it to the user. */
    private static Reply bindPhone(State s, Map<String, String> q) {
        Map<String, String> u = s.find("users", "userid", q.get("userid"));
        String phone = UserApi.trim(q.get("phone"));
        if (u == null) return Reply.fail("请先登录");
        Map<String, String> other = s.find("users", "phone", phone);
        if (other != null && other != u) return Reply.fail("手机号" + phone + "已被绑定");
        if (!UserApi.takeCode(s, phone, q.get("code"))) return Reply.fail("验证码错误");
        u.put("phone", phone);
        return Reply.ok("手机绑定成功");
    }

    /** Signs in the Alipay account named by id: its joined account, made on its first sign-in. */
    private static Reply alipay(State s, String id) {
        if (id.isEmpty()) return Reply.fail("支付宝授权失败");
        Map<String, String> t = s.find("thirdparty", "thirduserid", "alipay:" + id);
        if (t == null) {
            Map<String, String> u = new LinkedHashMap<>();
            u.put("userid", s.newId());
            u.put("username", "alipay_" + u.get("userid"));
            u.put("password", "");
            u.put("nickname", "支付宝用户" + u.get("userid"));
            u.put("phone", "");
            u.put("email", "");
            u.put("gold", "0");
            s.rows("users").add(u);
            t = new LinkedHashMap<>();
            t.put("thirduserid", "alipay:" + id);
            t.put("userid", u.get("userid"));
            s.rows("thirdparty").add(t);
        }
        Map<String, String> u = s.find("users", "userid", t.get("userid"));
        u.put("dynamicid", Long.toHexString(RANDOM.nextLong()));
        return Reply.ok("登录成功").put("dduserid", u.get("userid")).put("thirduserid", u.get("userid"))
                .put("loginname", u.get("username")).put("nickname", u.get("nickname")).put("email", u.get("email"))
                .put("ddphone", u.get("phone")).put("thirdpartytype", "5").put("dynamicid", u.get("dynamicid"))
                .put("platformid", id).put("access_token", Long.toHexString(RANDOM.nextLong()));
    }
}
