package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.OAuth;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.StrUtil;
import com.taldario.framework.weibo.GivingQrcodeToFriend;
import com.taldario.framework.weibo.ShareToKaixin;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.share.PublishLinkShareRequest;
import com.renren.mobile.rmsdk.share.PublishLinkShareResponse;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 订单的详情
 * 
 */
public class OrderDetailAct extends CameraActivity {
    Dialog dialog;
    private LinearLayout typeicons; // 优惠券的各位大图标。

    private String cid;
    private String orderType;
    String[] imagePath;
    String[] iamgePathsmall;
    boolean isShake;
    String pid;
    private Gallery g;
    private String order_coupon_id ="";
    private boolean isGave = false;
    private String diTitle;
    private Bitmap qRBitmap;
    String codetype;

    /**
     * 添加优惠券的缩略图，点击后弹出大图浏览
     * 
     * @param mthis
     * @param position
     */
    private void addTypeIcon(final Activity mthis, final int position) {
        typeicons = (LinearLayout) findViewById(R.id.heads);
        final RelativeLayout il = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.imageadptaer_detal, null);
        final ImageView img = (ImageView) il.findViewById(R.id.gally_image);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View detail_gallery = getLayoutInflater().inflate(
                        R.layout.detail_grelly, null);
                final Dialog dlg = new Dialog(mthis, R.style.dialog_detail);
                
                dlg.setCanceledOnTouchOutside(true);

                g = (Gallery) detail_gallery.findViewById(R.id.gallery);
                g.setVerticalFadingEdgeEnabled(false);
                g.setHorizontalFadingEdgeEnabled(false);
                g.setAdapter(new BaseAdapter() {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View detail_gallery = getLayoutInflater().inflate(
                                R.layout.detail_grelly_item, null);

                        ImageView view = (ImageView) detail_gallery
                                .findViewById(R.id.gallery_image);
                        String thumbnail = iamgePathsmall[position];
                        Bitmap preset = aq.getCachedImage(thumbnail);
                        String imageUrl = imagePath[position];
                        ((MyQuery) aq.id(view)).image(imageUrl, false, true, 0, 0,
                                preset, -1);
                        return detail_gallery;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public int getCount() {
                        return imagePath.length;
                    }
                });
                g.setSelection(position);
                dlg.setContentView(detail_gallery);
                dlg.show();
                detail_gallery.setVisibility(View.VISIBLE);
                initAnimText(picshow);
                detail_gallery.startAnimation(picshow);
            }
        });
        aq.id(img).image(iamgePathsmall[position], true, true);
        typeicons.addView(il);
    }

    Animation picshow;

    void initAnimText(Animation a) {
        a.setInterpolator(AnimationUtils.loadInterpolator(OrderDetailAct.this,
                android.R.anim.anticipate_overshoot_interpolator));
    }

    String name, img, shareContent;
    boolean sina_share_flag, tengxun_share_flag, kaixin_share_flag, renren_share_flag;

    private void synchronousDianPing() {
        try {

            final File file = DdUtil.ImgCompress(img, 2);

            if (sina_share_flag) {
                new Thread() {
                    @Override
                    public void run() {
                        OAuth.UpdataWeiboStatus(mthis, OAuth.WeiboProvider.SINA, shareContent,
                                file, true, null);
                        super.run();
                    }

                }.start();
            }

            if (tengxun_share_flag) {
                new Thread() {
                    @Override
                    public void run() {
                        if (DdUtil.getAndroidSDKVersion() >= 8) {
                            DDService.showShareSuccess = true;
                            ShareToWeiboUtil.publishweiboinfo(shareContent, file,
                                    OrderDetailAct.this.mthis);
                        }
                        super.run();
                    }

                }.start();

            }
            if (renren_share_flag) {

				new Thread() {
					@Override
					public void run() {
						PublishLinkShareRequest request = new PublishLinkShareRequest(
								"http://url.cn/BGlBNT", "#省钱宝#"
										+ name);
						request.setComment(name);
						request.setDesc(shareContent);

						ShareToWeiboUtil.getRMCforRenren(mthis).request(request,
								new ResponseListener<PublishLinkShareResponse>() {

									@Override
									public void onComplete(PublishLinkShareResponse arg0) {
										Message msg = new Message();
										msg.what = 1;
										mHandler.sendMessage(msg);
									}

									@Override
									public void onRRException(RRException arg0) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = arg0.getMessage();
										mHandler.sendMessage(msg);
										DdUtil.log(arg0.getMessage());
									}
								});

						super.run();
					}
				}.start();
            }
            if (kaixin_share_flag) {
                try {
                    ShareToKaixin kaixin = new ShareToKaixin(mthis, shareContent, true, null, false);
                    kaixin.shareToKaixin();
                } catch (Exception e) {
                    e.printStackTrace();
                    DdUtil.log("同步到开心网失败");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Animation sanke;
    RelativeLayout rl_sel;
    ImageView img_x_sel;

    private void shakeImg() {
        isShake = true;

        rl_sel.setVisibility(View.VISIBLE);
        img_x_sel.setVisibility(View.VISIBLE);
        rl_sel.startAnimation(sanke);
    }

    private void getpointID() {
        String url1 = DdUtil.getUrl(mthis, R.string.get_point_poilist);
        url1 += "?cid=" + cid;
        url1 += "&g_mapid=" + DdUtil.getLocationCityId(mthis);
        url1 += "&x=" + DdUtil.getXy(mthis)[0];
        url1 += "&y=" + DdUtil.getXy(mthis)[1];

        DdUtil.getBin(OrderDetailAct.this.mthis, url1, DdUtil.LoadingType.SYSTEMLOADING,
                DBService.day7, new OnGetBinListener() {
                    @Override
                    public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                        final List<CommonProtoBufResult.Map> poiList = bin.getResultListList();
                        if (poiList != null && poiList.size() > 0) {
                            final CharSequence[] items = new CharSequence[poiList.size()];
                            for (int i = 0; i < poiList.size(); i++) {
                                items[i] = poiList.get(i).get("pname")
                                        .toString();
                            }
                            AlertDialog dlg;

                            if (items.length == 1) {
                                name = poiList.get(0).get("pname")
                                        .toString();
                                pid = poiList.get(0).get("pid").toString();
                                askDianping();
                            } else {
                                dlg = new AlertDialog.Builder(mthis)
                                        .setTitle("选择网点")
                                        .setItems(items,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface d, int item) {
                                                        name = poiList.get(item).get("pname")
                                                                .toString();

                                                        pid = poiList.get(item).get("pid")
                                                                .toString();
                                                        askDianping();
                                                    }
                                                }).create();
                                dlg.show();
                            }
                        } else {
                            DdUtil.showTip(mthis, "对不起。当前商户没有网点，无法评论。");
                        }
                    }

                    @Override
                    public void onGetBinError(String msg) {

                    }

                    @Override
                    public void onGet(int percent) {
                    }
                });
    }

    private HashMap<String, String> fromOrderMap;

    /**
     * 赠送给朋友
     * 
     * @param mContext
     *            上下文
     */
    public void give_to_friend(final Context mContext) {
    	aq.id(R.id.give_to_friend_lin).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_give_to_friend(mContext);				
			}
		});

    }

    @SuppressWarnings("deprecation")
    private void pop_give_to_friend(final Context mthis) {
        View popView = LayoutInflater.from(mthis).inflate(R.layout.givetofriend, null);

        final Dialog dialog = new Dialog(mthis, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;
        localLayoutParams.y = -1000;
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.horizontalMargin = 0;
        popView.setMinimumWidth(10000);
        String coupon_use_end_date;
		if(null==fromOrderMap.get("coupon_use_end_date")){
			coupon_use_end_date=("");
		}else{
			coupon_use_end_date = fromOrderMap.get("coupon_use_end_date").replace("日", " ").replace("月", "-")
        		.replace("年", "-");
		}
		final String sendInfo = "hi,送你1张我在省钱宝购买的优惠券："+diTitle+"。"+((TextView)findViewById(R.id.num)).getText().toString()+"有效期"+coupon_use_end_date+",优惠详情";
        final String url = "http://coupon.example/" + cid + ".htm";
        
        
        final String userId = DdUtil.getUserId(mthis);
        final String g_mapId = DdUtil.getCurrentCityId(mthis);
        final String coupon_id = fromOrderMap.get("coupon_id");
        final String useCode = (Long.parseLong(order_coupon_id==null?"0":order_coupon_id)+Long.parseLong(userId==null?"0":userId)+Long.parseLong(coupon_id==null?"0":coupon_id))+"";
        codetype = orderType == null ? "" : orderType;
        if (!StrUtil.isNullOrEmpty(codetype) && "6".equals(codetype)) {
            codetype = "10";
        }
        
    	//发送微信
    	popView.findViewById(R.id.weixtofriend).setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
    			try {
    				String platformType = "15";
    				String pass_to_weixin_url;
    				if(AndroidUtil.isDebug()&&DdUtil.urlresid==R.string.server_url_test){
    					pass_to_weixin_url="http://wap-test.example/coupon-wap/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}else{
    					pass_to_weixin_url="http://wap.example/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}
					GivingQrcodeToFriend givingQrcodeToFriend = new GivingQrcodeToFriend(mthis,
							0, sendInfo + pass_to_weixin_url,
							qRBitmap, diTitle, url);
					final String pass_to_weixin = pass_to_weixin_url;
					if (givingQrcodeToFriend.checkApkExist(mthis, "com.tencent.mm")) {
						isGave = givingQrcodeToFriend.sendWeiXin(sendInfo
								+ pass_to_weixin_url+".", qRBitmap,diTitle,pass_to_weixin);
						if (isGave) {
							DBService.getinstance(mthis).saveOrderInfo(
									"given_to_friend", order_coupon_id, "1");
							if(dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}else{
						dialog.dismiss();
						DdUtil.showTip(mthis, "你还没有安装微信客户端，安装后才能转赠");
					}
				} catch (Exception e) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					DdUtil.showTip(mthis, "转赠失败");
					e.printStackTrace();
				}
			}
		});
    			
    	//发送短信
    	popView.findViewById(R.id.smstofriend).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			try {
    				final String platformType = "7";
    				String to_sms_url;
    				if(AndroidUtil.isDebug()&&DdUtil.urlresid==R.string.server_url_test){
    					to_sms_url="http://wap-test.example/coupon-wap/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}else{
    					to_sms_url="http://wap.example/detail_orderqrcode/?g_mapid="+g_mapId+"&couponId="+coupon_id+"&orderCouponId="+order_coupon_id+"&userCode="
    							+useCode+"&codetype="+codetype+"&platformType="+platformType;
    				}
    				GivingQrcodeToFriend givingQrcodeToFriend = new GivingQrcodeToFriend(mthis,
							1, sendInfo, sendInfo+to_sms_url, to_sms_url);
    				final String to_sms = to_sms_url;
    				isGave = givingQrcodeToFriend.sendSMS(sendInfo+to_sms+ ".");
    				if (isGave) {				
							DBService.getinstance(mthis).saveOrderInfo("given_to_friend", order_coupon_id, "1");
							if(dialog.isShowing()) {
								dialog.dismiss();								
							}
						   } else {
								DdUtil.showTip(mthis, "转赠失败");
							}

				} catch (Exception e) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					DdUtil.showTip(mthis, "转赠失败");
					e.printStackTrace();
				}
			}
		});
    	//发送彩信
    	popView.findViewById(R.id.mmstofriend).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			try {
    				GivingQrcodeToFriend givingQrcodeToFriend = new GivingQrcodeToFriend(mthis,
							2, sendInfo, qRBitmap, diTitle, url);
					givingQrcodeToFriend.sendMMS(sendInfo,qRBitmap);
					DBService.getinstance(mthis).saveOrderInfo(
							"given_to_friend", order_coupon_id, "1");
					if(dialog.isShowing()) {
						dialog.dismiss();
					}

				} catch (Exception e) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					DdUtil.showTip(mthis, "转赠失败");
					
					e.printStackTrace();
				}
			}
		});
    	//取消
    	popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			dialog.dismiss();
			}
		});
        dialog.onWindowAttributesChanged(localLayoutParams);
        dialog.setContentView(popView);
        if(!((Activity)mthis).isFinishing()) {
        	dialog.show();
        }
    }    

    public void click(View v) {
        switch (v.getId()) {
            case R.id.call2:
            case R.id.call3: {
            	
                DdUtil.callAlert(mthis);
                break;
            }
            default:
                break;
        }

    }

    /**
     * @param num1
     * @param num2
     * @param type
     *            1:加 2 减 3 乘 4 除
     */
    public static double calc(Double num1, Double num2, int type) {
        double result = 0d;
        BigDecimal b1;
        BigDecimal b2;
        try {
            b1 = new BigDecimal(num1);
            b2 = new BigDecimal(num2);
            switch (type) {
                case 1:
                    result = b1.add(b2).floatValue();
                    break;
                case 2:
                    result = b1.subtract(b2).floatValue();
                    break;
                case 3:
                    result = b1.multiply(b2).floatValue();
                    break;
                case 4:
                    // 除不尽时按精度舍入，避免抛出异常
                    result = b1.divide(b2, 10, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                default:
                    break;
            }
            BigDecimal b = new BigDecimal(result);
            result = Double.valueOf(String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

}
