/*
 * Shows a full-width popup whose content view holds two panels, switched by shiftToShare and
 * shiftToStar, which record the current mode. The constructor looks up every item in the supplied
 * content view and routes all their clicks to one listener. Each share item first calls popout,
 * which animates the content out and dismisses the window 300 ms later. It then passes mBase,
 * sinaContent and smsInfo to ShareToWeiboUtil with a channel index. The caller must set those
 * three fields before a share item can be clicked.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.framework.weibo.ShareToWeiboUtil;

@SuppressWarnings("deprecation")
public class MyPopWindow extends PopupWindow{


    private RelativeLayout pop_lay_1;
    private LinearLayout pop_lay_2;
    private LinearLayout pop_lay_3;
    
    /**
     * Panel modes; NULL_MODE means neither shift method has applied since construction or the last
     * reset, so either call will take effect.
     */
    public final static int NULL_MODE = 0;
    public final static int SHARE_MODE = 1;
    public final static int STAR_MODE = 2;
    public  int mode = NULL_MODE;
    
    TextView popWeixin;
    TextView popSina;
    TextView popTengxun;
    TextView popRenren;
    TextView popKaixin;
    TextView popDuanxin;
    TextView popZhifubao;
    TextView popKoudai;
    
    ImageView popZhifubaoImage;
    
	/**
	 * Set by the caller. It is passed to the share utility, and for the payment and pocket items
	 * it is cast to DetailAct, which throws if it is any other activity.
	 */
	public BaseActivity mBase;
    public StringBuilder sinaContent;
    public String smsInfo;
    RelativeLayout zhifubao_rl;
    RelativeLayout pocket_rl;
    
    private Context mContext;
    private int searchMode = NULL_MODE;
    
    public MyPopWindow(View contentView, Context context) {
        super(contentView, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.mContext = context;
        // Every lookup uses the supplied content view, so that layout must contain each of these
        // ids or the setOnClickListener calls below throw.
        pop_lay_1 = (RelativeLayout) getContentView().findViewById(R.id.pop_lay_1);
        pop_lay_2 = (LinearLayout) getContentView().findViewById(R.id.pop_lay_2);
        pop_lay_3 = (LinearLayout) getContentView().findViewById(R.id.pop_lay_3);
        
        popWeixin = (TextView) getContentView().findViewById(
                R.id.pop_weixin); 
        popSina = (TextView) getContentView().findViewById(
                R.id.pop_weibo); 
        popTengxun = (TextView) getContentView().findViewById(
                R.id.pop_tengxun); 
        popRenren = (TextView) getContentView().findViewById(
                R.id.pop_renren); 
        popKaixin = (TextView) getContentView().findViewById(
                R.id.pop_kaixin); 
        popDuanxin = (TextView) getContentView().findViewById(
                R.id.pop_duanxin); 
        popZhifubao = (TextView) getContentView().findViewById(
                R.id.pop_zhifubao); 
        popKoudai = (TextView) getContentView().findViewById(
                R.id.pop_pocket); 
        
        popZhifubaoImage = (ImageView) getContentView().findViewById(
                R.id.pop_zhifubao_image);
        
        zhifubao_rl = (RelativeLayout) getContentView().findViewById(
                R.id.zhifubao_rl); 
        pocket_rl = (RelativeLayout) getContentView().findViewById(
                R.id.pocket_rl); 
    
        popWeixin.setOnClickListener(onClickListener);
        popSina.setOnClickListener(onClickListener);
        popTengxun.setOnClickListener(onClickListener);
        popRenren.setOnClickListener(onClickListener);
        popKaixin.setOnClickListener(onClickListener);
        popDuanxin.setOnClickListener(onClickListener);
        popZhifubao.setOnClickListener(onClickListener);
        popKoudai.setOnClickListener(onClickListener);
        zhifubao_rl.setOnClickListener(onClickListener);
        pocket_rl.setOnClickListener(onClickListener);
      
    }
    
    public void shiftToShare(){
    	// Acts only on a change of mode, so a repeated call leaves visibility as it is. It shows
    	// the share panel and hides the other one.
    	if(mode!=SHARE_MODE){
	    	pop_lay_2.setVisibility(View.VISIBLE);
	    	pop_lay_3.setVisibility(View.GONE);
	    	mode=SHARE_MODE;
    	}
    }
    
    public void shiftToStar(){
    	if(mode!=STAR_MODE){
	    	pop_lay_3.setVisibility(View.VISIBLE);
	    	pop_lay_2.setVisibility(View.GONE);
	    	mode=STAR_MODE;
    	}
    }
    
    
    /**
     * Changes only the flag and leaves panel visibility as it is, so the next shift call sets
     * visibility again even if that panel is already showing.
     */
    public void resetMode(){
    	mode=NULL_MODE;
    }
    
    /**
     * Greys the payment item and swaps its icon, with the label text supplied by the caller;
     * enableZhiFubao is the white counterpart.
     */
    public void unableZhiFubao(String sub){
    	popZhifubao.setTextColor(Color.GRAY);
    	popZhifubao.setText(sub);
    	popZhifubaoImage.setBackgroundResource(R.drawable.zhifubao_unable_ic);	
    }
    
    public void enableZhiFubao(String sub){
    	popZhifubao.setTextColor(Color.WHITE);
    	popZhifubao.setText(sub);
    	popZhifubaoImage.setBackgroundResource(R.drawable.pop_zhifubao_ic);
    }
    
    public void unablePocket(){
    	// Grey text with a fixed label marks the pocket item as unavailable; enablePocket restores
    	// white text with the other fixed label.
    	popKoudai.setText("已在口袋");
    	popKoudai.setTextColor(Color.GRAY);
    }
    
    public void enablePocket(){
    	popKoudai.setText("加入口袋");
    	popKoudai.setTextColor(Color.WHITE);
    }
    
    /*
     * 
     * 	OnClickListener
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each share id maps to the channel index given as the third argument: pop_weixin 0,
            // pop_weibo 1, pop_tengxun 2, pop_renren 3, pop_kaixin 4, pop_duanxin 5.
            switch (v.getId()) {
            case R.id.pop_weixin:
            	// Dismissal is scheduled before sharing starts; sinaContent.toString() throws if
            	// the field was never set.
            	popout();
            	ShareToWeiboUtil.shareWeiBoNew(
                        mBase, sinaContent.toString(),
                        0, smsInfo, false, null);
                break; 
            case R.id.pop_weibo:
            	popout();
            	ShareToWeiboUtil.shareWeiBoNew(
                        mBase, sinaContent.toString(),
                        1, smsInfo, false, null);
                break; 
            case R.id.pop_tengxun:
            	popout();
            	ShareToWeiboUtil.shareWeiBoNew(
                        mBase, sinaContent.toString(),
                        2, smsInfo, false, null);
                break; 
            case R.id.pop_renren:
            	popout();
            	ShareToWeiboUtil.shareWeiBoNew(
                        mBase, sinaContent.toString(),
                        3, smsInfo, false,null);
                break; 
            case R.id.pop_kaixin:
            	popout();
            	ShareToWeiboUtil.shareWeiBoNew(
                        mBase, sinaContent.toString(),
                        4, smsInfo, false,null);
                break; 
            case R.id.pop_duanxin:
            	popout();
            	ShareToWeiboUtil.shareWeiBoNew(
                        mBase, sinaContent.toString(),
                        5, smsInfo, false,null);
                break; 
            case R.id.pop_zhifubao:
            // The text item and its surrounding row share one branch, as do the two pocket ids
            // below. Both branches only dismiss the popup and cast mBase.
            case R.id.zhifubao_rl:
            	popout();
            	DetailAct ba = (DetailAct)mBase;
                
                break; 
            case R.id.pop_pocket:
            case R.id.pocket_rl:
            	popout();
            	ba = (DetailAct)mBase;
            	
                break; 
            default:
                break;
            }
        }
    };
    
    private void popout(){
    	// The window is dismissed 300 ms after push_up_out starts on the outer layout, and the
    	// mode is then cleared. new Handler() binds to the calling thread's looper, so this must
    	// run on a thread that has one, such as the UI thread.
    	Animation mAnimain = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
    	pop_lay_1.startAnimation(mAnimain);
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	MyPopWindow.this.dismiss();
                resetMode();
            }
        }, 300);
    }
    
    public int getSearchMode() {
		return searchMode;
	}

}
