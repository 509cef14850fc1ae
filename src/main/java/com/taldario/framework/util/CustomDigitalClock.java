/*
 * Second-by-second countdown that writes its remaining time into DetailAct's static text views.
 * The constructor stores the end time and a caller-supplied "now" in milliseconds; the code never
 * reads the system wall clock for this. initClock calls setFormat, which calls onAttachedToWindow.
 * That method builds the Handler and the ticker Runnable and runs the first tick at once. Each
 * tick adds 1000 ms to the stored now, formats the remaining seconds with dealTime and reposts
 * itself on the next whole uptime second. When nothing is left it calls the static aferMother
 * callback and drops the ticker.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;

import com.taldario.android.privilege.activity.DetailAct;

import java.util.Calendar;

public class CustomDigitalClock {
        
        public static abstract interface AferMother{
        	public void mother();
        }
        /**
         * Static, so every instance shares it and the last assignment wins; it is called when the
         * remaining time reaches zero or below.
         */
        public static AferMother aferMother;

        public interface ClockListener {
            void timeEnd();

            void remainFiveMinutes();
        }

        public Handler mHandler;

        Calendar mCalendar;
        private String mFormat;
        private FormatChangeObserver mFormatChangeObserver;
        private Runnable mTicker;
        static  Activity  mthisa;
        private ClockListener mClockListener;

        public Long currentTimeMillis = 0L;
        public long stimer;
        public long distanceTime;
        int left_time;

		private static final String m12 = "h:mm aa";
        // 24小时格式
        private static final String m24 = "k:mm";

        /**
         * time is the end moment and currentTime the starting clock, both in milliseconds;
         * left_time1 later picks the 明天 or 今日 label in dealTime.
         */
        public CustomDigitalClock(Activity activity,long time,Long currentTime,int left_time1) {
         	mthisa = activity;
         	stimer = time;
         	currentTimeMillis = currentTime;
         	left_time=left_time1;
        }
        
        
        public void initClock(Context context) {
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }

            mFormatChangeObserver = new FormatChangeObserver();
            setFormat();
        }
        
        public void onAttachedToWindow() {
        	if (mHandler == null) {
				mHandler = new Handler();
			}
            if (mTicker == null) {
                mTicker = new Runnable() {
                    public void run() {
                    	synchronized (currentTimeMillis) {
                            currentTimeMillis += 1000;
						}
                        long currentTime = currentTimeMillis;
                        distanceTime = stimer - currentTime;
                        // Integer division truncates to whole seconds. Example: 65,500 ms left
                        // gives 65. Anything under 1000 ms gives 0, which ends the countdown.
                        distanceTime = distanceTime/1000;
                       
                        // Zero and negative remaining time are handled alike: notify, then stop.
                        // No repost is made, so ticking ends here.
                        if (distanceTime == 0) {
                        	if(aferMother!=null){
                        		aferMother.mother();
                        	}
                        	// Clearing mTicker lets a later onAttachedToWindow build and start a
                        	// new ticker.
                        	onDetachedFromWindow();
                        	
						}else if (distanceTime<0) {
							 if(aferMother!=null){
		                        	aferMother.mother();
		                     }
		                     onDetachedFromWindow();
		                     
						} else {
							// The second view mirrors the first, so both always show the same
							// text.
							DetailAct.timer_textView.setText(dealTime(distanceTime));
							DetailAct.timer_textView_2.setText(DetailAct.timer_textView.getText());
                        	sartHandler();
                        }
                        
                    }
                };
                
                // The first tick runs at once on the calling thread, so the first value shown is
                // already one second past the supplied current time.
                if(mTicker!=null)mTicker.run();
            }
        }
        public void sartHandler(){
        	long now = SystemClock.uptimeMillis();
            // Aligns the next tick to the next whole second of uptime. Example: now=12,345 ms
            // gives next=13,000. The counted time still advances exactly 1000 ms per tick, however
            // late the tick runs.
            long next = now + (1000 - now % 1000);
            mHandler.postAtTime(mTicker, next);
        }

        /**
         * 开始处理时间显示格式
         * 
         * @param distance 剩余秒数
         * @return
         */
        public Spanned dealTime(long distance) {
            // 这里省略毫秒数.
            StringBuffer returnString = new StringBuffer();
            // 天数
            long day = distance / (24 * 60 * 60);
            // 小时
            long hour = (distance % (24 * 60 * 60)) / (60 * 60);
            // 分钟
            long min = ((distance % (24 * 60 * 60)) % (60 * 60)) / 60;
            // 秒
            long sec = ((distance % (24 * 60 * 60)) % (60 * 60)) % 60;
            // Example: distance 90,061 s splits into day 1, hour 1, min 1, sec 1, and the result
            // is "1天01:01:01".
            String hours = timeStrFormat(String.valueOf(hour));
            String mins = timeStrFormat(String.valueOf(min));
            String sces = timeStrFormat(String.valueOf(sec));
            // When isbegmiaosha is 1, the countdown views are hidden while 30 minutes or more
            // remain and shown below that. Example: 29:59 left makes them visible.
            if (DetailAct.isbegmiaosha == 1 && DetailAct.miaosha_txt2!=null) {
                if(day>0 || hour>0 || min>=30){
                    DetailAct.miaosha_txt2.setVisibility(View.GONE);
                    DetailAct.timer_textView.setVisibility(View.GONE);
                    DetailAct.miaosha_txt2_2.setVisibility(View.GONE);
                    DetailAct.timer_textView_2.setVisibility(View.GONE);
                }else{
                    DetailAct.miaosha_txt2.setVisibility(View.VISIBLE);
                    DetailAct.timer_textView.setVisibility(View.VISIBLE);
                    DetailAct.miaosha_txt2_2.setVisibility(View.VISIBLE);
                    DetailAct.timer_textView_2.setVisibility(View.VISIBLE);
                }
            }
            // State 3 shows both timers but hides their label views.
            if(DetailAct.isbegmiaosha==3){
                DetailAct.miaosha_txt2.setVisibility(View.GONE);
                DetailAct.timer_textView.setVisibility(View.VISIBLE);
                DetailAct.miaosha_txt2_2.setVisibility(View.GONE);
                DetailAct.timer_textView_2.setVisibility(View.VISIBLE);
            }
            // left_time 1 with under a day left gives the 明天 label, and 0 gives 今日; any other
            // value keeps the sec_begin_time label.
            if (DetailAct.isbegmiaosha == 1) {
                DetailAct.begt = DetailAct.sec_begin_time + "开秒";
                if (left_time == 1 && day < 1) {
                    DetailAct.begt = "明天" + DetailAct.begday + "开秒";
                } else if (left_time == 0) {
                    DetailAct.begt = "今日" + DetailAct.begday + "开秒";
                }
                DetailAct.miaosha_txt1.setText(DetailAct.begt);
                DetailAct.miaosha_txt1_2.setText(DetailAct.begt);
            }

            // State 2 hides all four countdown views, while the time string is still built and
            // returned.
            if(DetailAct.isbegmiaosha==2){
                DetailAct.miaosha_txt2.setVisibility(View.GONE);
                DetailAct.timer_textView.setVisibility(View.GONE);
                DetailAct.miaosha_txt2_2.setVisibility(View.GONE);
                DetailAct.timer_textView_2.setVisibility(View.GONE);
            }
            if (day > 0) {
                returnString.append(day+"天"+hours+":"+ mins+":" +sces);
            } else{        	
                returnString.append(hours+":"+ mins+":" +sces);
            }
            Spanned str = Html.fromHtml(returnString.toString());
            return str;
        }
        

        /**
         * 专门格式化时间长度的数字
         * 
         * @param timeStr
         * @return
         */
        private static String timeStrFormat(String timeStr) {
            // Pads only single-digit values: "7" becomes "07", and "12" or "123" are returned
            // unchanged.
            switch (timeStr.length()) {
            case 1:    //时间长度只要是1位数
                timeStr = '0' + timeStr;
                break;
            }
            return timeStr;
        }

		/**
		 * 停止计时
		 */
		protected void onDetachedFromWindow() {
            mTicker = null;
        }
	    /**
	     * 设置时间
	     * @param endTime
	     */
	    public void setEndTime(long endTime){
	    	stimer = endTime;
	    }

		private class FormatChangeObserver extends ContentObserver {
			public FormatChangeObserver() {
				super(new Handler());
			}

			@Override
			public void onChange(boolean selfChange) {
				setFormat();
			}
		}

		/** 获取相对应的格式 */
		private boolean get24HourMode() {
			// Reads the user's 12- or 24-hour setting through the static activity stored by the
			// constructor.
			return DateFormat.is24HourFormat(mthisa);
		}

		/** 设置当前展示格式 */
		private void setFormat() {
			// Besides choosing the format, this starts the ticker. Because onAttachedToWindow
			// builds a ticker only when mTicker is null, a second call while one is running does
			// not start another.
			if (get24HourMode()) {
				mFormat = m24;
			} else {
				mFormat = m12;
			}
			onAttachedToWindow()
			;
		}

		/**
		 * 设置时间显示监听器
		 * 
		 * @param clockListener
		 */
		public void setClockListener(ClockListener clockListener) {
			mClockListener = clockListener;
		}

}
