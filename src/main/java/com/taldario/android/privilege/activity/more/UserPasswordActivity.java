/*
 * Changes the user's password, or resets it after a phone verification, depending on the resetPws
 * intent extra. onCreate reads the extras and picks the identity, title and visible fields for the
 * mode. The button handler then checks the input and calls the update or reset endpoint through
 * DdUtil.getBin. On success the screen closes. When isneedtip is set, it first logs in again with
 * the new password and then either opens MySpaceActivity or hands control to a pending
 * DdUtil.iLoginCallBack.
 */
package com.taldario.android.privilege.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.IUserLoginCallBack;
import com.taldario.framework.listener.OnGetBinListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 *
 * 修改密码
 *
 */
public class UserPasswordActivity extends BaseActivity {

    String userid;
    String username;
    EditText edit1, edit2, edit3;
    Button pwdBut;
    Animation shake, butanimation;// 引入两个动画
    /**
     * When true, a successful change is followed by an automatic login with username and the new
     * password. Reset mode always sets it.
     */
    private boolean isneedtip;
    /**
     * Selects reset by phone and random_code instead of a change by user id and old password, and
     * hides the old-password field.
     */
    boolean resetPws = false;
    String phone = "";
    String random_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password);

        isneedtip = getIntent().getBooleanExtra("isneedtip", false);
        resetPws = getIntent().getBooleanExtra("resetPws", false);
        // In change mode, the tip view, userid and username come from the intent only when
        // isneedtip is set. Otherwise userid is the stored id and username stays null, since no
        // login follows. Reset mode uses the phone number as the login name.
        if(!resetPws) {
            if (isneedtip) {
                findViewById(R.id.tip).setVisibility(View.VISIBLE);
                userid = getIntent().getStringExtra("userid");
                username = getIntent().getStringExtra("username");
            } else {
                userid = DdUtil.getUserId(mthis);
            }
        } else {
            phone = getIntent().getStringExtra("phone");
            isneedtip = true;
            username = phone;//重置密码的username即手机号码
        }

        edit1 = (EditText) findViewById(R.id.pwd_et1);
        edit2 = (EditText) findViewById(R.id.pwd_et2);
        edit3 = (EditText) findViewById(R.id.pwd_et3);
        pwdBut = (Button) findViewById(R.id.pwd_but);

        shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
        butanimation = AnimationUtils.loadAnimation(mthis,R.anim.changealpha_but);

        if(resetPws) {
            findViewById(R.id.pwd_tv1).setVisibility(View.GONE);
            findViewById(R.id.pwd_tv2).setVisibility(View.GONE);
            findViewById(R.id.pwd_tv3).setVisibility(View.GONE);
            findViewById(R.id.pwd_et1).setVisibility(View.GONE);
            DDService.setTitle(mthis, "重置密码", null, null);
            pwdBut.setText("确认");
            // The margins are set in pixels on the button's existing params object.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pwdBut.getLayoutParams();
            lp.leftMargin = 50;
            lp.rightMargin = 50;
            edit2.setHint("输入新密码");
            edit3.setHint("重复新密码");
            phone = getIntent().getStringExtra("phone");
            random_code = getIntent().getStringExtra("random_code");
        } else {
            DDService.setTitle(mthis, "修改密码", null, null);
        }

        pwdBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(butanimation);
                // The new password is taken, trimmed, from the repeat field edit3. edit2 is used
                // only in the checks below.
                final String oldPwd = edit1.getText().toString().trim();
                final String newPwd = edit3.getText().toString().trim();
                final String pwd_tmp = edit2.getText().toString();
                // Checks stop at the first failure, in this order: old password present (change
                // mode only), repeat field non-empty, no multi-byte chars in edit2, both new
                // fields equal after trimming, new differs from the untrimmed old one (change mode
                // only), and length 6 to 12.
                if(!resetPws && (edit1.getText().toString() == null || "".equals(edit1.getText().toString().trim()))) {
                    DdUtil.showTip(mthis, "原始密码不能为空");
                    edit1.startAnimation(shake);
                } else if (edit2.getText().toString() == null
                        || "".equals(edit3.getText().toString().trim())) {
                    DdUtil.showTip(mthis, "密码不能为空");
                } else if(pwd_tmp.getBytes().length != pwd_tmp.length()) {
                    Toast.makeText(getApplicationContext(),"密码中不能包含中文！",Toast.LENGTH_LONG).show();
                    edit2.startAnimation(shake);
                }else if (!edit3.getText().toString().trim().equals(
                        edit2.getText().toString().trim())) {
                    DdUtil.showTip(mthis, "新密码再次输入有误请重新输入！");
                    edit3.startAnimation(shake);
                } else if (!resetPws && edit1.getText().toString().equals(
                        edit3.getText().toString().trim())) {
                    DdUtil.showTip(mthis, "新密码不能与原密码相同请重新输入！");
                    edit3.startAnimation(shake);
                } else if (edit2.getText().toString().trim().length() <= 5
                        || edit2.getText().toString().trim().length() > 12) {
                    DdUtil.showTip(mthis, "密码必须是6-12个字符！");
                    edit2.startAnimation(shake);
                } else {
                    String url;
                    // Password values and random_code go through encodeParam, while phone and
                    // userid are appended as they are.
                    if(resetPws) {
                        url = DdUtil.getUrl(mthis, R.string.reset_user_password)
                                + "?phone=" + phone
                                + "&random_code=" + encodeParam(random_code)
                                + "&newpassword=" + encodeParam(newPwd);
                    } else {
                        url = DdUtil.getUrl(mthis, R.string.update_user_password)
                                + "?userid=" + userid
                                + "&oldpassword=" + encodeParam(oldPwd)
                                + "&newpassword=" + encodeParam(newPwd);
                    }
                    DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,
                            new OnGetBinListener() {
                                public void onGetFinish(CommonProtoBufResult.rs result,
                                                        byte[] buffer) {
                                    // Only the string "1" under flag counts as success. Any other
                                    // result shows the server reason if one is present.
                                    if ("1".equals(result.getInfoMap().get("flag"))) {
                                        if (isneedtip) {
                                            // The login uses the same trimmed newPwd that was
                                            // sent, so the account is signed in with the password
                                            // just stored.
                                            UserManager.getInstance().userLogin(mthis, username, newPwd.toString(),
                                                    new IUserLoginCallBack() {
                                                        @Override
                                                        public void OnLogin(int uid, String name) {
                                                            DDService.refreshMySpace = true;
                                                            // With no pending callback, only reset mode opens
                                                            // MySpaceActivity, with FLAG_ACTIVITY_CLEAR_TOP
                                                            // removing activities above it in the task.
                                                            // Otherwise every UserLoginActivity found by simple
                                                            // class name in DdUtil.actset is finished, and the
                                                            // callback runs once and is then cleared so it is
                                                            // not reused.
                                                            if(null == DdUtil.iLoginCallBack) {
                                                                if(resetPws) {
                                                                    Intent to_myspace = new Intent(mthis,MySpaceActivity.class);
                                                                    to_myspace.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(to_myspace);
                                                                }
                                                            } else {//成功登录后的动作交给用户继续处理
                                                                //关闭登录页面
                                                                ArrayList<Activity> act = DdUtil.actset;
                                                                try {
                                                                    for(int i = 0; i < act.size();i++){
                                                                        if(act.get(i).getClass().getSimpleName().equals("UserLoginActivity")) {
                                                                            act.get(i).finish();
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                DdUtil.iLoginCallBack.OnLogin();
                                                                DdUtil.iLoginCallBack = null;
                                                            }
                                                            // This finish runs only inside OnLogin, so after a
                                                            // successful change the screen stays open until the
                                                            // login reports back.
                                                            mthis.finish();
                                                        }
                                                    });
                                       } else {
                                            mthis.finish();
                                       }
                                    } else {
                                        if (result.getInfoMap().get("reason") != null)
                                            DdUtil.showTip(mthis, result.getInfoMap()
                                                    .get("reason"));
                                    }

                                }

                                // Network errors and progress are ignored, so a failed request
                                // leaves the form as it was with no message.
                                public void onGetBinError(String error) {
                                }

                                @Override
                                public void onGet(int percent) {
                                }
                            });
                }
            }
        });
    }

    /**
     * Encodes a query value as UTF-8 form data, for example "a b&c" becomes "a+b%26c". Null gives
     * an empty string, and if the charset is unsupported the raw value is returned.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
