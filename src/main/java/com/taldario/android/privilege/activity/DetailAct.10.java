package com.taldario.android.privilege.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.taldario.android.privilege.R;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.inte.IInti;
import com.taldario.framework.util.CustomDigitalClock;
import com.taldario.framework.util.MyQuery;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetailAct extends BaseActivity implements IInti {

	boolean daijin_flag=true;

	private String dis_limit_remainder;

	Button buy;
	
	long begin_timer;
	
	long end_timer;
	
	long current_timer;
	
	String is_join;

	/**
	 * Shared across instances. Holds 0, 1, 2 or 3 as set in initmiaosha.
	 */
	public static int isbegmiaosha=0;

	private SimpleDateFormat sdf; 
	
	private SimpleDateFormat sdfday;
	
	public static String begday="";
	
	public static String sec_begin_time="";
	
	CustomDigitalClock clock;
	
	public static TextView miaosha_txt1;

	public static TextView miaosha_txt2;
	
	public static TextView timer_textView;
	
	public static TextView miaosha_txt2_2;
	
	public static TextView miaosha_txt1_2;
	
	public static TextView timer_textView_2;
	
	public static Date sec_begin_timeDate;
	
	public static Date sec_end_timeDate;
	
	public static Date sec_cur_dateDate;
	
	public static int left_time=0;
	
  
  
  /**
   * Sets up the flash-sale views from the server map and picks one state from the begin, end and
   * current times. Returns true only when is_seckill is "1". Throws ParseException, and
   * Long.parseLong throws NumberFormatException on a non-numeric time.
   */
  boolean initmiaosha(CommonProtoBufResult.rs bin) throws ParseException
  {
	  boolean res=false;
	  
	  String is_seckill=bin.getInfoMap().get("is_seckill");
	  // Only the exact string "1" turns the flash-sale panels on; null or any other value hides
	  // both panels and returns false.
	  if(is_seckill!=null&&is_seckill.equals("1")){
		  
		  
		  daijin_flag=false;
		  
		  ((MyQuery) aq.id(R.id.miaosha_rel)).visible();
		  ((MyQuery) aq.id(R.id.miaosha_rel_2)).visible();
		  
		  String join_info=bin.getInfoMap().get("join_info");
		  is_join=bin.getInfoMap().get("is_join");
		  
		  long gl_begin_time=0;
		  if(bin.getInfoMap().get("sec_begin_time")!=null)
		  {
			  gl_begin_time=Long.parseLong(bin.getInfoMap().get("sec_begin_time"));
		  }
		  long gl_sec_end_time=0;
		  if(bin.getInfoMap().get("sec_end_time")!=null)
		  {
			  gl_sec_end_time=Long.parseLong(bin.getInfoMap().get("sec_end_time"));
		  }
		  
		  long gl_sec_cur_date=0;
		  if(bin.getInfoMap().get("sec_cur_date")!=null)
		  {
			  gl_sec_cur_date=Long.parseLong(bin.getInfoMap().get("sec_cur_date"));
		  }
		  
		  // Each epoch-millis value becomes "yyyy-MM-dd HH:mm:ss" in the default time zone, so
		  // milliseconds are dropped before parsing back. A missing key stays 0 and formats as the
		  // epoch.
		  sec_begin_time=String.format("%tF %<tT", gl_begin_time);
		  String sec_end_time=String.format("%tF %<tT", gl_sec_end_time);
		  String sec_cur_date=String.format("%tF %<tT", gl_sec_cur_date);
		  
		  Log.e("fuck-time", sec_begin_time+"\n"+sec_end_time+"\n"+sec_cur_date);
		  
		  sec_begin_timeDate=sdf.parse(sec_begin_time);
		  sec_end_timeDate=sdf.parse(sec_end_time);
		  sec_cur_dateDate=sdf.parse(sec_cur_date);
		  
		  end_timer=sec_end_timeDate.getTime();
		  // "%tF" is 10 characters plus a space, so index 11 onward is the "HH:mm:ss" time of day.
		  begday=sec_begin_time.substring(11, sec_begin_time.length());

		  current_timer=sec_cur_dateDate.getTime();
		  begin_timer=sec_begin_timeDate.getTime();
		  
		  // Reset first so a sale that has ended leaves 0. The branches set 1 for not started, 2
		  // for joined while running, and 3 for running.
		  isbegmiaosha=0;
		  // Begin is tested before end, so a future begin counts as not started whatever the end
		  // time is.
		  if(begin_timer>current_timer)//秒杀未开始
		  {
			  ((MyQuery) aq.id(R.id.buy)).visible();
		      ((MyQuery) aq.id(R.id.buy)).text("秒杀");
		      ((MyQuery) aq.id(R.id.buy_2)).text("秒杀");
		      ((MyQuery) aq.id(R.id.common_logo)).gone();
		      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
		      buy.setBackgroundResource(R.drawable.button_g);
		      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
		      
		      ((MyQuery) aq.id(R.id.buy)).enabled(false);
		      
		      begin_timer=sec_begin_timeDate.getTime();
		      // Date.compareTo gives only -1, 0 or 1, so left_time holds the sign of the day
		      // difference, not a count of days.
		      left_time=sdfday.parse(sec_begin_time).compareTo(sdfday.parse(sec_cur_date));
		      CustomDigitalClock clock=new CustomDigitalClock(mthis,begin_timer,current_timer,left_time);
			  clock.initClock(mthis);
			  isbegmiaosha=1;
			  
		  }
		  else if(end_timer>current_timer)//秒杀进行中
		  {
			  // Precedence while running: already joined, then sold out, then buyable.
			  // dis_limit_remainder is read from the field, not from bin, so it must be set before
			  // this call.
			  if(is_join!=null&&is_join.equals("1"))
			  {
				  ((MyQuery) aq.id(R.id.buy)).visible();
			      ((MyQuery) aq.id(R.id.buy)).text("已参与");
			      ((MyQuery) aq.id(R.id.buy_2)).text("已参与");
			      ((MyQuery) aq.id(R.id.common_logo)).gone();
			      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
			      
			      buy.setBackgroundResource(R.drawable.button_g);
			      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
			      
			      ((MyQuery) aq.id(R.id.buy)).enabled(false);
			      ((MyQuery) aq.id(R.id.buy_2)).enabled(false);
			      
			      // These static views must be assigned before this method runs. Being static,
			      // they hold the last instance's views.
			      miaosha_txt2_2.setVisibility(View.GONE);
			      miaosha_txt2.setVisibility(View.GONE);
			      
			      timer_textView.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.GONE);
			      
			      miaosha_txt1.setText(join_info);
			      miaosha_txt1_2.setText(join_info);
			      
			      isbegmiaosha=2;
			  }
			  else if(dis_limit_remainder!=null&&dis_limit_remainder.equals("0")){
				  ((MyQuery) aq.id(R.id.buy)).visible();
			      ((MyQuery) aq.id(R.id.buy)).text("抢光了");
			      ((MyQuery) aq.id(R.id.buy_2)).text("抢光了");
			      ((MyQuery) aq.id(R.id.common_logo)).gone();
			      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
			      
			      miaosha_txt2_2.setVisibility(View.VISIBLE);
			      miaosha_txt1_2.setVisibility(View.VISIBLE);
			      
			      miaosha_txt1.setText("秒杀火热进行中");
			      miaosha_txt1_2.setText("秒杀火热进行中");
			      miaosha_txt1.setTextColor(Color.RED);
			      miaosha_txt1_2.setTextColor(Color.RED);
			      
			      buy.setBackgroundResource(R.drawable.button_g);
			      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_g);
			      
			      ((MyQuery) aq.id(R.id.buy)).enabled(false);
			      ((MyQuery) aq.id(R.id.buy_2)).enabled(false);
			      
			      miaosha_txt2.setVisibility(View.GONE);
			      timer_textView.setVisibility(View.VISIBLE);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.VISIBLE);

			      isbegmiaosha=3;
			      
			      CustomDigitalClock clock=new CustomDigitalClock(mthis,end_timer,current_timer,left_time);
				  clock.initClock(mthis);
			  }
			  else{
		      // In the buyable branch, left_time compares the end day with the current day rather
		      // than the begin day.
		      left_time=sdfday.parse(sec_end_time).compareTo(sdfday.parse(sec_cur_date));
			  
			  ((MyQuery) aq.id(R.id.buy)).visible();
		      ((MyQuery) aq.id(R.id.buy)).text("秒杀");
		      ((MyQuery) aq.id(R.id.buy_2)).text("秒杀");
		      ((MyQuery) aq.id(R.id.common_logo)).gone();
		      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
		      
		      miaosha_txt1.setText("秒杀火热进行中");
		      miaosha_txt1_2.setText("秒杀火热进行中");
		      miaosha_txt1.setTextColor(Color.RED);
		      miaosha_txt1_2.setTextColor(Color.RED);
		      ((MyQuery) aq.id(R.id.jiage_num_2)).visible();

		      
		      buy.setBackgroundResource(R.drawable.button_r);
		      aq.id(R.id.buy_2).getButton().setBackgroundResource(R.drawable.button_r);
		      
		      miaosha_txt2.setVisibility(View.GONE);
		      timer_textView.setVisibility(View.VISIBLE);
		      
		      miaosha_txt2_2.setVisibility(View.GONE);
		      timer_textView_2.setVisibility(View.VISIBLE);
		      
		      isbegmiaosha=3;
		      
		      ((MyQuery) aq.id(R.id.buy)).enabled(true);
		      ((MyQuery) aq.id(R.id.buy_2)).enabled(true);
		      
		      CustomDigitalClock clock=new CustomDigitalClock(mthis,end_timer,current_timer,left_time);
			  clock.initClock(mthis);
			  
				  // This is the only path that sets daijin_flag back to true. Both buttons get the
				  // same handler.
				  daijin_flag=true;
				  buy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							daijin();
						}
					});

					aq.id(R.id.buy_2).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							daijin();
						}
					});

					
			  }
			  
		  }
		  else{
		      ((MyQuery) aq.id(R.id.buy)).visible();
		      ((MyQuery) aq.id(R.id.buy)).text("秒杀");
		      ((MyQuery) aq.id(R.id.buy_2)).text("秒杀");
		      ((MyQuery) aq.id(R.id.common_logo)).gone();
		      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
		      buy.setBackgroundResource(R.drawable.button_g);
		      // up is kept so the nested branches below can restyle buy_2 again.
		      Button up= aq.id(R.id.buy_2).getButton();
		      up.setBackgroundResource(R.drawable.button_g);
		      
		      miaosha_txt1.setText("秒杀已结束");
		      miaosha_txt1_2.setText("秒杀已结束");
		      // The end time is zeroed once the sale is over.
		      end_timer=0;
		      miaosha_txt2.setVisibility(View.GONE);
		      timer_textView.setVisibility(View.GONE);
		      
		      miaosha_txt2_2.setVisibility(View.GONE);
		      timer_textView_2.setVisibility(View.GONE);
		      
            if(is_join!=null&&is_join.equals("1"))
			  {
				  ((MyQuery) aq.id(R.id.buy)).visible();
			      ((MyQuery) aq.id(R.id.buy)).text("已参与");
			      ((MyQuery) aq.id(R.id.buy_2)).text("已参与");
			      ((MyQuery) aq.id(R.id.common_logo)).gone();
			      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
			      
			      buy.setBackgroundResource(R.drawable.button_g);
			      up.setBackgroundResource(R.drawable.button_g);
			      
			      ((MyQuery) aq.id(R.id.buy)).enabled(false);
			      ((MyQuery) aq.id(R.id.buy_2)).enabled(false);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      miaosha_txt2.setVisibility(View.GONE);
			      
			      timer_textView.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.GONE);
			      
			      miaosha_txt1.setText(join_info);
			      miaosha_txt1_2.setText(join_info);
			      
			      
			  }
              else if(dis_limit_remainder!=null&&dis_limit_remainder.equals("0")){
				  ((MyQuery) aq.id(R.id.buy)).visible();
			      ((MyQuery) aq.id(R.id.buy)).text("抢光了");
			      ((MyQuery) aq.id(R.id.buy_2)).text("抢光了");
			      ((MyQuery) aq.id(R.id.common_logo)).gone();
			      ((MyQuery) aq.id(R.id.diandan_rel)).visible();
			      
			      miaosha_txt2_2.setVisibility(View.VISIBLE);
			      miaosha_txt1_2.setVisibility(View.VISIBLE);
			     
			      miaosha_txt1.setTextColor(Color.RED);
			      miaosha_txt1_2.setTextColor(Color.RED);
			      
			     
			      buy.setBackgroundResource(R.drawable.button_g);
			      up.setBackgroundResource(R.drawable.button_g);
			      
			      ((MyQuery) aq.id(R.id.buy)).enabled(false);
			      ((MyQuery) aq.id(R.id.buy_2)).enabled(false);
			      
			      miaosha_txt2.setVisibility(View.GONE);
			      timer_textView.setVisibility(View.VISIBLE);
			      
			      miaosha_txt2_2.setVisibility(View.GONE);
			      timer_textView_2.setVisibility(View.VISIBLE);
			      
			  }
		  }
		  
		  // Runs in every flash-sale state, after isbegmiaosha and the timer fields are set.
		  miaosha();
		  res=true;

	  }else{
		  ((MyQuery) aq.id(R.id.miaosha_rel)).gone();
		  ((MyQuery) aq.id(R.id.miaosha_rel_2)).gone();
	  }
	  
	  return res;
	  
  }

}
