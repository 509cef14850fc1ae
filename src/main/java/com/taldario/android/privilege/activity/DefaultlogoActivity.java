/*
 * Shows a launch logo inside a sliding drawer and finishes the activity when the drawer closes.
 * loadLogo picks a cached image or the default resource before the image is set. The logo then
 * fades in over 800 ms, and 1500 ms after the fade ends a Timer posts animateClose to the UI
 * thread. An upward fling on the logo closes the drawer early, through the GestureDetector that
 * onTouch feeds.
 */
package com.taldario.android.privilege.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.widget.MultiDirectionSlidingDrawer;

import java.util.Timer;
import java.util.TimerTask;

/** 启动页 **/
public class DefaultlogoActivity extends BaseActivity implements View.OnTouchListener,  
GestureDetector.OnGestureListener {
	boolean isReadIndex = false;// 是否需要读取首页
	MultiDirectionSlidingDrawer drawer;
	/**
	 * A value of 0 shows R.drawable.logo and a value of 1 shows logo_b.
	 */
	private int set_background_type = 0;// logo 图片显示类型 0： 默认背景logo 1
										// ：所保存的背景logo
	private Drawable logo_b = null;
	private boolean needDownloadLogoB = false;
	/**
	 * Filled in onCreate with the default display's metrics; the field is public and static.
	 */
	public static DisplayMetrics displaysMetrics;
	 private GestureDetector detector;
	 /**
	  * An upward movement of more than 5 pixels counts as a closing fling, and the velocity limit
	  * of 0 accepts any non-zero vertical speed.
	  */
	 int FLING_MIN_DISTANCE = 5  ;
	 int FLING_MIN_VELOCITY = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.logo_outer);
		displaysMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics); 
		// loadLogo must run before the image is set below, because it decides set_background_type
		// and logo_b.
		loadLogo();
		super.onCreate(savedInstanceState);
		if (set_background_type == 1) {
			aq.id(R.id.logoImg).image(logo_b);
		} else {
			aq.id(R.id.logoImg).image(R.drawable.logo);

		}
		
		View body = aq.id(R.id.logoImg).getView();
		if (null != body) {
			  body.setOnTouchListener(this);
			  body.setLongClickable(true);
			 }
			 detector = new GestureDetector(this); 
		drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		drawer.open();
		
		// Closing the drawer, whether by the timer or by a fling, finishes the activity.
		drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				finish();		
					
			}	
		});

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Timer runs its task on its own thread, so the drawer call is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						drawer.animateClose();
					}
				});
			}
		};

		Timer timer = new Timer();// 实例化Timer类
		AlphaAnimation ani = new AlphaAnimation(0.1f, 1.0f);
		ani.setDuration(800);

		ImageView image = (ImageView) findViewById(R.id.logoImg);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The drawer therefore starts closing about 2300 ms after the fade begins: 800 ms
				// of fade plus the 1500 ms delay.
				timer.schedule(task, 1500);// 1500ms后执行TimeTask的run方法
			}
		});
		image.setAnimation(ani);
		ani.start();

	}

	/**
	 * Starts from the default logo and switches to a cached one only after the first launch. On
	 * the first launch the is_first_coming flag is cleared and the default logo is kept. Later, a
	 * cached logo_recommend image is used while the stored logo_expire_time in milliseconds is
	 * still ahead of the current time, and after that the logo_b image is used when it is present.
	 */
	private void loadLogo() {
		set_background_type = 0;// logo显示默认资源
		logo_b = getLogoByKey("logo_recommend");// 加载本地缓存图片
		if (logo_b != null) {
			if (DdUtil.readPreferencesBoolean(mthis, "is_first_coming", true)) {
				// 首次启动，先不设背景logo
				DdUtil.writePreferencesBoolean(mthis, "is_first_coming", false);
				needDownloadLogoB = true;
			} else {
				long expireTime = DdUtil.readPreferencesLong(mthis,
						"logo_expire_time");
				if (expireTime > System.currentTimeMillis()) {// 还没有过期
					set_background_type = 1;
				} else {// 过期了
					// 看看有没有b图
					logo_b = getLogoByKey("logo_b");
					if (logo_b != null) {// 使用b图
						set_background_type = 1;
					}
				}
			}
		}
	}

	/**
	 * Reads the image file name stored in preferences under key and loads it from the launcher
	 * image cache when an SD card is present, or from the system dir otherwise. When no bitmap is
	 * decoded, it returns null and sets needDownloadLogoB.
	 */
	public Drawable getLogoByKey(String key) {
		Drawable logo = null;// 返回提取的logo
		Bitmap bitmap = null;
		String tempName = DdUtil.readPreferences(mthis, key, "");
		String path = "";
		if (DdUtil.hasSdCard()) {
			path = DdUtil.getSysDir(mthis) + "/taldario/cache/launcher/images/"
					+ DdUtil.readPreferences(mthis, key, "");// 获取本地存储logo路径
		} else {
			path = DdUtil.getSysDir(mthis)
					+ DdUtil.readPreferences(mthis, key, "");// 获取本地存储logo路径
		}
		bitmap = DdUtil.bmpFromLocal(path);// 利用本地文件存储路径提取生成图片
		if (bitmap != null) {
			logo = new BitmapDrawable(bitmap);
		} else {
			// 本地没有，标记需要下载
			if (bitmap == null || (tempName != null && !tempName.trim().equals(""))) {
				needDownloadLogoB = true;
			}

		}
		return logo;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the press and e2 is the current point, so a positive difference means the finger
		// moved up; the method returns false in both cases.
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			drawer.animateClose();
			return false;
		}
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the logo goes to the GestureDetector, which calls onFling above.
		return detector.onTouchEvent(event);
	}
 

}
