/*
 * Lets the signed-in user set a new nickname. The button handler trims the input and rejects it
 * with a tip if it is empty, has the wrong length, or has characters other than Chinese, letters,
 * digits and underscore. A valid name is sent to the change-nickname endpoint through
 * DdUtil.getBin. On a success flag the name is stored in preferences, DDService.refreshMySpace is
 * set and the screen closes.
 */
package com.taldario.android.privilege.activity.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

/**
 *
 * 修改用户昵称
 *
 */
public class UserNickNameActivity extends BaseActivity {

    private  Button commit_but;
    private EditText nikname_et;
    /**
     * shake is played on the input when it is empty, and butanimation is played on the button at
     * every tap.
     */
    Animation shake, butanimation;//引入两个动画
    /**
     * Rebuilt on each non-empty tap from user_id and the Uri.encode'd nickname, so spaces or
     * Chinese text are percent-escaped in the query.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_nickname);
        DDService.setTitle(mthis, "修改昵称", null, null);

        shake = AnimationUtils.loadAnimation(mthis, R.anim.shake);
        butanimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);

        nikname_et=(EditText)findViewById(R.id.nickname_et);
        commit_but=(Button) findViewById(R.id.nickname_but);
        commit_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(butanimation);
                // Only the trimmed text counts, so input made only of spaces falls through to the
                // tip-and-shake branch at the end.
                if(nikname_et.getText() != null
                        && !"".equals(nikname_et.getText().toString().trim())
                        && nikname_et.getText().toString().trim().length() > 0) {
                    final String newnickname = nikname_et.getText().toString().trim();
                    // The URL is built and logged before the length and character checks, so
                    // rejected names are logged too.
                    url = DdUtil.getUrl(mthis, R.string.change_nickname)
                            + "?user_id=" + DdUtil.getUserId(mthis)
                            + "&nick_name=" + Uri.encode(newnickname);

                    DdUtil.log("url->" + url);
                    // Both checks return true for an invalid name, so each true branch shows its
                    // tip and no request is sent.
                    if (checkLength(newnickname)) {
                        DdUtil.showTip(mthis, "昵称必须是2-18位字符！");
                    } else if (checkValidate(newnickname)) {
                        DdUtil.showTip(mthis, "昵称仅限中文，字母，数字，下划线！");
                    } else {
                        try {
                            // Exceptions while starting the request are only printed, and
                            // onGetBinError and onGet are empty, so a failed request leaves the
                            // screen open with no message.
                            DdUtil.getBin(
                                    mthis,
                                    url,
                                    DdUtil.LoadingType.SYSTEMLOADING,
                                    new OnGetBinListener() {
                                        public void onGetFinish(
                                                CommonProtoBufResult.rs bin, byte[] buffer) {
                                            // Any server reason is shown whether or not the change
                                            // succeeded.
                                            if (bin.getInfoMap().get("reason") != null) {
                                                DdUtil.showTip(mthis, bin.getInfoMap()
                                                        .get("reason").toString());
                                            }
                                            // Only the string "1" under flag counts as success,
                                            // and only then is the local nickname preference
                                            // overwritten before the screen closes.
                                            if ("1".equals(bin.getInfoMap().get(
                                                    "flag"))) {// 修改成功
                                                DdUtil.writePreferences(mthis,"nickname", newnickname);
                                                DDService.refreshMySpace = true;
                                                mthis.finish();
                                            }
                                        }

                                        public void onGetBinError(String error) {
                                        }

                                        @Override
                                        public void onGet(int percent) {
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    DdUtil.showTip(mthis, "请输入新昵称后确定！");
                    nikname_et.startAnimation(shake);
                }
            }
        });
    }

    /**
     * Returns true when the nickname is out of range, comparing its byte count in the default
     * charset with its char count. Single-byte text must be 2 to 18 chars: "a" is rejected and
     * "abc" passes. Text with multi-byte chars is rejected only above 27 bytes or 18 chars: under
     * UTF-8, two Chinese chars make 6 bytes and pass, while ten make 30 bytes and fail. Null or
     * empty input returns false.
     */
    private boolean checkLength(String nickname) {
        boolean b = false;
        if(nickname != null && !"".equals(nickname)) {
            int len = nickname.getBytes().length;
            int tmp_len = nickname.length();
            if(len>tmp_len && (len>(9*3) || tmp_len>18)) {//包含中文字符
                b = true;
            } else if(len == tmp_len){
                if(len<2 || len>18) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Returns true when the name is invalid because it contains a listed punctuation mark or any
     * char outside CJK ideographs U+4E00 to U+9FA5, ASCII letters, digits and underscore. For
     * example "ab_1" passes and "ab-1" fails on the pattern. An exception leaves the result false.
     */
    private boolean checkValidate(String nickname) {
        boolean b = false;
        try {
            if (nickname.contains("!") || nickname.contains("！") ||
                    nickname.contains("@") || nickname.contains("#") ||
                    nickname.contains("￥") || nickname.contains("%") ||
                    nickname.contains("。") || nickname.contains(".") || nickname.contains("&") ||
                    !nickname.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+")) {
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }

}
