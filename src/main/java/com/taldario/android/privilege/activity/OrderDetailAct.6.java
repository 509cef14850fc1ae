package com.taldario.android.privilege.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.R;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.IshareLogin;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.weibo.KaixinGetToken;
import com.taldario.framework.weibo.ShareToKaixin;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import java.util.HashMap;

public class OrderDetailAct extends CameraActivity {

    private boolean yanzheng = true;

    /**
     * 订单的二维码
     */
    private Bitmap qRBitmap;
    /**
     * 券的id
     */
    private String cid;

    private HashMap<String, String> fromOrderMap;
    private CommonProtoBufResult.Map infoMap;

    /**
     * 商铺id
     */
    String pid;

    String url;

    boolean sina_share_flag;
    boolean tengxun_share_flag;
    boolean renren_share_flag;
    boolean kaixin_share_flag;

    Dialog dialog;
    EditText edit_txt;
    String txt = "";
    ImageView img_1, img_2, img_3;
    private ImageView img_addimg;
    RelativeLayout rl1, rl2, rl3;
    ImageView sina_share, tengxun_share, renren_share, kaixin_share;
    RelativeLayout lastrl;
    SeekBar seekbar_round;
    SeekBar seekbar_service;
    StringBuffer starsBuffer;
    /**
     * 上传后取得的图片路径
     */
    final StringBuffer sb = new StringBuffer();
    boolean isLoad = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * 生成二维码图片
     */
    void createTowCode(String type, String order_coupon_id) {
        // Concatenating null would put the literal text "null" into the query, so a missing id is
        // sent as an empty parameter instead.
        if (order_coupon_id == null) {
            order_coupon_id = "";
        }

        // A non-numeric or null type throws NumberFormatException here. Types 1, 2, 4 and 6 are
        // remapped to the server's code types; any other value is sent unchanged. For example, "2"
        // becomes codetype=5, while "3" stays codetype=3.
        int ty = Integer.parseInt(type);
        if (ty == 1) {
            ty = 4;
        } else if (ty == 2) {
            ty = 5;
        } else if (ty == 4) {
            ty = 9;
        } else if (ty == 6) {
            ty = 10;
        }

        String urlcode = DdUtil.getUrl(mthis, R.string.use_2dcode_coupon_bin)
                + "?couponid=" + cid // 券ID
                + "&codetype=" + ty // 二维码类型
                + "&order_coupon_id=" + order_coupon_id
                + "&deviceid=" + AndroidUtil.getPrimaryKey(mthis);
        // The userid parameter is added only when a user is logged in. Anonymous requests carry
        // only the device id.
        if (DdUtil.isUserLogin(mthis)) {
            urlcode += "&userid=" + DdUtil.getUserId(mthis);
        }

        aq.id(R.id.tow_code).imageaq(urlcode, R.drawable.none, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                // On a network error the code image is replaced by the placeholder view. The
                // bitmap is still stored and the default handling still runs after this.
                if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                    aq.id(R.id.no_tow_code_image).visible();
                    aq.id(R.id.tow_code).gone();
                    aq.id(R.id.use_tow).gone();
                    aq.id(R.id.use_tow).gone();
                    aq.id(R.id.reviews_line_up).gone();
                }

                qRBitmap = bm;
                super.callback(url, iv, bm, status);
            }
        });
        // This flag is cleared right after the request is issued. It does not wait for the
        // callback.
        yanzheng = false;
    }

    /**
     * Sends the review. Before calling, fromOrderMap, infoMap, edit_txt, both seek bars and
     * starsBuffer must all be set, otherwise a NullPointerException is thrown. The two scores are
     * the raw SeekBar progress values, and imgsrc is the shared buffer of uploaded image paths.
     */
    private void askDianping() {
        StringBuffer imgsrc = sb;// 上传后取得的图片路径
        String url = DdUtil.getUrl(mthis, R.string.course_comment_create) + "?pid=" + pid + "&cid="
                + fromOrderMap.get("coupon_id") + "&userid=" + DdUtil.getUserId(mthis) + "&order_coupon_id="
                + infoMap.get("order_coupon_id") + "&content=" + edit_txt.getText().toString() + "&servicescore="
                + seekbar_service.getProgress() + "&environmentscore=" + seekbar_round.getProgress()
                + "&course_list=" + starsBuffer.toString() + "&imgsrc=" + imgsrc.toString();
        DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, -1.0, new OnGetBinListener() {
            @Override
            public void onGetFinish(CommonProtoBufResult.rs resultMessage, byte[] content) {
                resultMessage.getResultListList();
                CommonProtoBufResult.Map info = resultMessage.getInfoMap();
                // A flag of "1" means the review was accepted. The success text only mentions
                // pending sharing when at least one of the four share flags is on.
                if ("1".equals(info.get("flag"))) {
                    setResult(Activity.RESULT_OK);
                    String msg = "";
                    if (!renren_share_flag && !sina_share_flag && !tengxun_share_flag && !kaixin_share_flag) {
                        msg = "你的评论是我们前进的动力！";
                    } else {
                        msg = "你的评论是我们前进的动力！\r\n" + "请稍等，你的分享正在去第三方平台的路上，稍后我们会通知您结果~";
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("评论成功").setMessage(msg);
                    b.setPositiveButton("我知道啦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the dismiss button resets isLoad and reloads the order.
                            // synchronousDianPing below runs as soon as the dialog is shown, not
                            // after it is closed.
                            isLoad = false;
                            initOrderUrl(false);
                        }
                    }).create();
                    b.show();

                    // 点评
                    synchronousDianPing();

                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(mthis).setTitle("评论失败").setMessage("非常抱歉，你的评论评论没有成功！");
                    b.setPositiveButton("下次再说吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton("再试一次", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A retry resubmits whatever the fields hold at that moment, including
                            // any edits made since.
                            askDianping();
                        }
                    }).create();
                    b.show();
                }
            }

            @Override
            public void onGetBinError(String error) {

            }

            @Override
            public void onGet(int progress) {

            }

        });
    }

    /**
     * Puts the picked bitmap into the first hidden slot, checking rl1, then rl2, then rl3. lastrl
     * records that slot so submitFinishCallback can tag it or hide it again. When all three slots
     * are visible, nothing is placed and lastrl keeps its old value.
     */
    @Override
    public void selPicCallback() {
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        // Restores the saved text after returning from the picker.
        edit_txt.setText(txt);
        if (rl1.getVisibility() == View.GONE) {
            rl1.setVisibility(View.VISIBLE);
            img_1.setVisibility(View.VISIBLE);
            img_1.setImageBitmap(bmp);
            lastrl = rl1;
        } else if (rl2.getVisibility() == View.GONE) {
            rl2.setVisibility(View.VISIBLE);
            img_2.setVisibility(View.VISIBLE);
            img_2.setImageBitmap(bmp);
            lastrl = rl2;
        } else if (rl3.getVisibility() == View.GONE) {
            rl3.setVisibility(View.VISIBLE);
            img_3.setVisibility(View.VISIBLE);
            img_3.setImageBitmap(bmp);
            lastrl = rl3;
        }
        // The delete control is shown while any slot is visible.
        if (rl1.getVisibility() == View.VISIBLE || rl2.getVisibility() == View.VISIBLE
                || rl3.getVisibility() == View.VISIBLE) {
            findViewById(R.id.txt_del).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txt_del).setVisibility(View.GONE);
        }
        setImgAdd();

    }

    @Override
    public void submitFinishCallback(CommonProtoBufResult.rs pbrs) {
        try {
            // On success the server's image path is kept as the slot's tag. On failure, or when
            // pbrs is null, the slot is hidden again so the next picked picture can reuse it.
            if (pbrs != null && "1".equals(pbrs.getInfoMap().get("flag"))) {
                lastrl.setTag(pbrs.getInfoMap().get("imgsrc"));
                DdUtil.showTip(mthis, pbrs.getInfoMap().get("reason"));
            } else {
                DdUtil.systemDialog(mthis, "上传失败!");
                lastrl.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The add button is hidden only when all three slots are full. INVISIBLE keeps its layout
     * space, so the row does not shift.
     */
    private void setImgAdd() {
        if (rl1.getVisibility() == View.VISIBLE && rl2.getVisibility() == View.VISIBLE
                && rl3.getVisibility() == View.VISIBLE) {
            img_addimg.setVisibility(View.INVISIBLE);
        } else {
            img_addimg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Request code 1 with result code 0 is treated as a return from the Renren login. The icon
        // is updated only if the view has already been bound.
        if (requestCode == 1 && responseCode == 0) {
            if (ShareToWeiboUtil.renrenIsLoginv2(mthis)
                    && DdUtil.readPreferencesBoolean(mthis, "dpa_share_renren", false)) {
                renren_share_flag = true;
                if (renren_share != null) {
                    renren_share.setImageResource(R.drawable.renren_login);
                }
            } else {
                renren_share_flag = false;
                if (renren_share != null) {
                    renren_share.setImageResource(R.drawable.renren_nologin);
                }
            }
            // The result is forwarded so the Renren client can finish its own handling.
            ShareToWeiboUtil.getRMCforRenren(mthis).onActivityResult(requestCode, responseCode, data);
        } else if (requestCode == 100 && responseCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Sharing to a platform is enabled only when it is logged in and its stored dpa_share_*
     * preference is true. This method sets icons without null checks, so the share views must be
     * bound first.
     */
    void CheckAccessToken() {
        getSharedPreferences("taldario", 0);
        if (ShareToWeiboUtil.isSinaLogin(mthis)
                && DdUtil.readPreferencesBoolean(mthis, "dpa_share_sina", false)) {
            sina_share_flag = true;
            sina_share.setImageResource(R.drawable.xinlang_login);
        } else {
            sina_share_flag = false;
            sina_share.setImageResource(R.drawable.xinlang_nologin);
        }
        // Tencent sharing is always off on SDK versions below 8.
        if (DdUtil.getAndroidSDKVersion() >= 8) {
            if (ShareToWeiboUtil.isTencentLogin(mthis)
                    && DdUtil.readPreferencesBoolean(mthis, "dpa_share_tencent", false)) {
                tengxun_share_flag = true;
                tengxun_share.setImageResource(R.drawable.tengxun_login);
            } else {
                tengxun_share_flag = false;
                tengxun_share.setImageResource(R.drawable.tengxun_nologin);
            }
        } else {
            tengxun_share_flag = false;
            tengxun_share.setImageResource(R.drawable.tengxun_nologin);
        }

        if (ShareToWeiboUtil.renrenIsLoginv2(mthis)
                && DdUtil.readPreferencesBoolean(mthis, "dpa_share_renren", false)) {
            renren_share_flag = true;
            renren_share.setImageResource(R.drawable.renren_login);
        } else {
            renren_share_flag = false;
            renren_share.setImageResource(R.drawable.renren_nologin);
        }

        // Kaixin counts as logged in when a non-empty access token is stored.
        if (!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token", ""))
                && DdUtil.readPreferencesBoolean(mthis, "dpa_share_kaixin", false)) {
            kaixin_share_flag = true;
            kaixin_share.setImageResource(R.drawable.kaixin_login);
        } else {
            kaixin_share_flag = false;
            kaixin_share.setImageResource(R.drawable.kaixin_nologin);
        }

    }

    /**
     * Unlike CheckAccessToken, this ignores the stored dpa_share_* preferences and enables every
     * platform that is logged in.
     */
    void CheckAccessTokenFirst() {
        if (ShareToWeiboUtil.isSinaLogin(mthis)) {
            sina_share_flag = true;
            sina_share.setImageResource(R.drawable.xinlang_login);
        } else {
            sina_share_flag = false;
            sina_share.setImageResource(R.drawable.xinlang_nologin);
        }
        if (DdUtil.getAndroidSDKVersion() >= 8) {
            if (ShareToWeiboUtil.isTencentLogin(mthis)) {
                tengxun_share_flag = true;
                tengxun_share.setImageResource(R.drawable.tengxun_login);
            } else {
                tengxun_share_flag = false;
                tengxun_share.setImageResource(R.drawable.tengxun_nologin);
            }
        } else {
            tengxun_share_flag = false;
            tengxun_share.setImageResource(R.drawable.tengxun_nologin);
        }
        if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
            renren_share_flag = true;
            renren_share.setImageResource(R.drawable.renren_login);
        } else {
            renren_share_flag = false;
            renren_share.setImageResource(R.drawable.renren_nologin);
        }

        if (!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token", ""))) {
            kaixin_share_flag = true;
            kaixin_share.setImageResource(R.drawable.kaixin_login);
        } else {
            kaixin_share_flag = false;
            kaixin_share.setImageResource(R.drawable.kaixin_nologin);
        }
    }

    /**
     * The listeners share one pattern. When a platform is logged in, a tap toggles its flag, its
     * stored preference and its icon together, so all three stay in step. When it is not logged
     * in, a tap starts the login, and on completion the preference is written as true before
     * CheckAccessToken refreshes the state.
     */
    void initShareListerner() {
        sina_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ShareToWeiboUtil.isSinaLogin(mthis)) {
                    ShareToWeiboUtil.sinaLogin(mthis, new IshareLogin() {
                        @Override
                        public void loginend() {
                            DdUtil.writePreferences(mthis, "dpa_share_sina", true);
                            CheckAccessToken();
                        }

                    });
                } else {
                    if (sina_share_flag == true) {
                        sina_share_flag = false;
                        DdUtil.writePreferences(mthis, "dpa_share_sina", false);
                        sina_share.setImageResource(R.drawable.xinlang_nologin);
                    } else {
                        sina_share_flag = true;
                        DdUtil.writePreferences(mthis, "dpa_share_sina", true);
                        sina_share.setImageResource(R.drawable.xinlang_login);
                    }
                }
            }

        });

        tengxun_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below SDK 8 the tap only shows a tip; the flag and the preference stay
                // unchanged.
                if (DdUtil.getAndroidSDKVersion() >= 8) {
                    if (!ShareToWeiboUtil.isTencentLogin(mthis)) {
                        ShareToWeiboUtil.tencentLogin(mthis, new IshareLogin() {

                            @Override
                            public void loginend() {
                                DdUtil.writePreferences(mthis, "dpa_share_tencent", true);
                                CheckAccessToken();
                            }

                        });
                    } else {
                        if (tengxun_share_flag == true) {
                            tengxun_share_flag = false;
                            DdUtil.writePreferences(mthis, "dpa_share_tencent", false);
                            tengxun_share.setImageResource(R.drawable.tengxun_nologin);
                        } else {
                            tengxun_share_flag = true;
                            DdUtil.writePreferences(mthis, "dpa_share_tencent", true);
                            tengxun_share.setImageResource(R.drawable.tengxun_login);
                        }
                    }
                } else {
                    DdUtil.showTip(mthis, "抱歉，您的手机系统版本过低，腾讯微博分享功能开启失败。");
                }

            }

        });

        renren_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
                    ShareToWeiboUtil.renrenLoginv2(mthis, new IshareLogin() {
                        @Override
                        public void loginend() {
                            DdUtil.writePreferences(mthis, "dpa_share_renren", true);
                            CheckAccessToken();
                        }

                    }, null);
                } else {
                    if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
                        if (renren_share_flag == true) {
                            renren_share_flag = false;
                            DdUtil.writePreferences(mthis, "dpa_share_renren", false);
                            renren_share.setImageResource(R.drawable.renren_nologin);

                        } else {
                            renren_share_flag = true;
                            DdUtil.writePreferences(mthis, "dpa_share_renren", true);
                            renren_share.setImageResource(R.drawable.renren_login);

                        }
                    } else {
                        if (ShareToWeiboUtil.renrenIsLoginv2(mthis)) {
                            ShareToWeiboUtil.rerenLogoutv2(mthis);
                            ShareToWeiboUtil.renrenLoginv2(mthis, new IshareLogin() {
                                @Override
                                public void loginend() {
                                    CheckAccessToken();
                                }
                            }, null);
                        }

                    }
                }
            }

        });
        kaixin_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a stored token, a tap starts Kaixin authorization instead of toggling.
                if (!"".equals(DdUtil.readPreferences(mthis, "kaixin_access_token", ""))) {

                    if (kaixin_share_flag == true) {
                        kaixin_share_flag = false;
                        DdUtil.writePreferences(mthis, "dpa_share_kaixin", false);
                        kaixin_share.setImageResource(R.drawable.kaixin_nologin);
                    } else {
                        kaixin_share_flag = true;
                        DdUtil.writePreferences(mthis, "dpa_share_kaixin", true);
                        kaixin_share.setImageResource(R.drawable.kaixin_login);
                    }
                } else {
                    ShareToKaixin mKaixin = new ShareToKaixin(mthis, "", false, new KaixinGetToken() {
                        @Override
                        public void getTokenSucc(String access_token, String refresh_token) {
                            // Both tokens are stored before sharing is enabled, so a later tap on
                            // this button toggles instead of authorizing again.
                            DdUtil.writePreferences(mthis, "kaixin_access_token", access_token);
                            DdUtil.writePreferences(mthis, "kaixin_refresh_token", refresh_token);
                            kaixin_share_flag = true;
                            DdUtil.writePreferences(mthis, "dpa_share_kaixin", true);
                            kaixin_share.setImageResource(R.drawable.kaixin_login);
                        }

                        @Override
                        public void getTokenFail() {
                            DdUtil.showTip(mthis, "授权失败");
                            // A failed authorization turns Kaixin sharing off and stores that
                            // choice.
                            kaixin_share_flag = false;
                            DdUtil.writePreferences(mthis, "dpa_share_kaixin", false);
                            kaixin_share.setImageResource(R.drawable.kaixin_nologin);
                        }
                    }, false);
                    mKaixin.shareToKaixin();
                }
            }

        });
    }

}
