package com.taldario.android.privilege.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.Tools;
import com.taldario.framework.widget.CustomRatingBar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class OrderDetailAct extends CameraActivity {
	private HashMap<String, String> fromOrderMap;
	/**
	 * This field is static, so it is shared by all instances. Row building, suggestion and
	 * validation all read its size.
	 */
	public static List<CommonProtoBufResult.Map> resultlist;
	LinearLayout ll_orderlist;
	SeekBar seekbar_service, seekbar_round;
	ImageView sina_share, tengxun_share, renren_share,kaixin_share;
	
	String url, shareContent;
	private String diTitle;
	
	/**
	 * A phrase is picked at random from fiveStar for 5-star courses and from fourStar for 4-star
	 * ones.
	 */
	String[] fiveStar = new String[] {"超棒", "很好吃", "超赞",  "值得推荐" };
	String[] fourStar = new String[] {"还不错", "赞一个",  };
	Random rnd = new Random();
	EditText edit_txt;
	private TextView wordcount;
	private boolean isComentTextEdited = false;
	String[] iamgePathsmall;
	String[] imagePath;
	ImageView img_1;
	ImageView img_2;
	ImageView img_3;
	private ImageView img_addimg;
	ImageView img_x1;
	ImageView img_x2;
	ImageView img_x3;
	ImageView img_x_sel;
	private CommonProtoBufResult.Map infoMap;
	boolean isShake;
	Animation picshow;
	String pid;
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	RelativeLayout rl_sel;
	Animation sanke;
	Animation sanke2;
	StringBuffer starsBuffer;
	boolean isdianping = false;
	final StringBuffer sb = new StringBuffer();
/**
 * 点评
 */
	private void setdianpingView() {
		// The whole setup runs only once per instance. Later calls return at once, so listeners
		// and rows are never added twice.
		if(!isLoad){
			isLoad = true;
		((MyQuery)aq.id(R.id.hidden_lin)).gone();
		// Only the value "0" builds the editable form. A null or any other value takes the
		// read-only path, which loads the saved comment.
		if ("0".equals(infoMap.get("course_comment"))) {

			isdianping = true;
			starbarList = new LinkedList<CustomRatingBar>();
		((MyQuery)aq.id(R.id.dianping_add)).visible();
		((MyQuery)aq.id(R.id.dianping_title)).visible();
		
			// 点评是否有悬赏
			TextView dianping_money = (TextView) findViewById(R.id.dianping_money);
			final String dianpingMoney = DdUtil.getStrNotNull(infoMap.get("rewardmsg"));
			if ("".equals(dianpingMoney)) {
				dianping_money.setVisibility(View.GONE);
			} else {
				dianping_money.setVisibility(View.VISIBLE);
				dianping_money.setText(dianpingMoney);
			}
			uploadUrl = DdUtil.getUrl(mthis, R.string.upload_comment_imgs);
			// 添加图片按钮
			img_addimg = (ImageView) findViewById(R.id.img_addimg);
			img_addimg.setOnClickListener(delp);
			sanke = AnimationUtils.loadAnimation(mthis, R.anim.shake_re);
			sanke2 = AnimationUtils.loadAnimation(mthis, R.anim.shake_re2);
			// the two shake animations restart each other in turn
			sanke.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_sel.startAnimation(sanke2);
				}
			});
			sanke2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					
					
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
						
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					rl_sel.startAnimation(sanke);
				}
			});
			img_x1 = (ImageView) findViewById(R.id.img_x1);
			img_x2 = (ImageView) findViewById(R.id.img_x2);
			img_x3 = (ImageView) findViewById(R.id.img_x3);
			View.OnClickListener ol =new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The two shakes restart each other, so both are reset and the selected slot's
					// animation is cleared before the slot is hidden.
					sanke.reset();
					sanke2.reset();
					rl_sel.clearAnimation();
		        	
					if(v == img_x1){
						img_1.setVisibility(View.GONE);
					}else if(v == rl2){
						img_2.setVisibility(View.GONE);
					}else if(v == rl3){
						img_3.setVisibility(View.GONE);
					}
					rl_sel.setVisibility(View.GONE);
					img_x_sel.setVisibility(View.GONE);
					isShake = false;
					setImgAdd();
				}};
			img_x1.setOnClickListener(ol);
			img_x2.setOnClickListener(ol);;
			img_x3.setOnClickListener(ol);

			rl1 = (RelativeLayout) findViewById(R.id.rl1);
			rl2 = (RelativeLayout) findViewById(R.id.rl2);
			rl3 = (RelativeLayout) findViewById(R.id.rl3);
			img_1 = (ImageView) findViewById(R.id.img_1);
			img_2 = (ImageView) findViewById(R.id.img_2);
			img_3 = (ImageView) findViewById(R.id.img_3);
			// A long press selects this slot and its delete mark. The delete listener then hides
			// whichever slot is selected.
			img_1.setOnLongClickListener( new View.OnLongClickListener(){
	            @Override
	            public boolean onLongClick(View v) {
	            	rl_sel = rl1;
	            	img_x_sel = img_x1;
	            	shakeImg();
			        // Returning false leaves the long press unconsumed.
			        return false;
			}});
			img_2.setOnLongClickListener( new View.OnLongClickListener(){
	            @Override
	            public boolean onLongClick(View v) {
	            	rl_sel = rl2;
	            	img_x_sel = img_x2;
	            	shakeImg();
			        return false;
			}});
			img_3.setOnLongClickListener( new View.OnLongClickListener(){
	            @Override
	            public boolean onLongClick(View v) {
	            	rl_sel = rl3;
	            	img_x_sel = img_x3;
	            	shakeImg();
			        return false;
			}});
			seekbar_service = (SeekBar) findViewById(R.id.seekbar_service);
			seekbar_round = (SeekBar) findViewById(R.id.seekbar_round);

			final Animation sanke_zcx = AnimationUtils.loadAnimation(mthis, R.anim.shake);

			edit_txt = (EditText) findViewById(R.id.edit_txt);
			edit_txt.addTextChangedListener(watcher);
			edit_txt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch marks the comment as edited before a key is typed, and from then
					// on suggestions stop overwriting it. Returning false lets the field handle
					// the touch normally.
					isComentTextEdited = true;
					return false;
				}
			});
			wordcount = (TextView) findViewById(R.id.wordcount);
			sina_share = (ImageView) findViewById(R.id.sina_share);
			tengxun_share = (ImageView) findViewById(R.id.tengxun_share);
			renren_share = (ImageView) findViewById(R.id.renren_share);
			kaixin_share = (ImageView) findViewById(R.id.kaixin_share);
			initShareListerner();
			CheckAccessTokenFirst();
			ll_orderlist = (LinearLayout) findViewById(R.id.ll_orderlist);
			// sorts rating bars by star count, highest first
			Comparator<CustomRatingBar> mComparator = new Comparator<CustomRatingBar> (){

				@Override
				public int compare(CustomRatingBar lhs, CustomRatingBar rhs) {
					int ret =0;
					// Equal counts return 0. Collections.sort is stable, so tied bars keep the
					// order in which they were first rated.
					if(lhs.getstarNum() !=rhs.getstarNum()){
						if (lhs.getstarNum() > rhs.getstarNum()) { 
			                ret = -1; 
			            } else if (lhs.getstarNum() < rhs.getstarNum()) { 
			                ret = 1; 
			            } 
					}
					return ret;
				}};
			// fills in a suggested comment from the best rated courses until the user edits the text
			CustomRatingBar.OnDataChange mOnDataChange=new CustomRatingBar.OnDataChange(){

				@Override
				public void setDate(CustomRatingBar starBar) {
					int forlength = 3;
					// Each bar is stored once. The list size counts distinct rated courses, and
					// the submit checks rely on that count.
					if(!starbarList.contains(starBar)){
						starbarList.add(starBar);
					}
					int starbarListsize = starbarList.size();
					// A suggestion is written only while the text is untouched. With three or
					// fewer courses, every course must be rated first; with more, any three
					// ratings are enough. For example, with 5 courses the third rating fills the
					// text.
					if(!isComentTextEdited &&((resultlist.size()<=3 && resultlist.size() == starbarListsize)||starbarListsize >=3)){
						Collections.sort(starbarList,mComparator);
						CustomRatingBar star = starbarList.get(0);
						int maxStar = star.getstarNum();
						// Nothing is suggested unless the best rating is 4 or 5 stars.
						if(maxStar <=3){
							return;
						}
						StringBuffer textString = new StringBuffer();
						// At most three entries are used, and the loop stops at the first bar
						// rated below the best. Ratings 5, 5, 4 therefore give two phrases.
						forlength = starbarListsize>3?3:starbarListsize;
						for (int a = 0; a < forlength; a++) {
							star = starbarList.get(a);
							CommonProtoBufResult.Map map = (CommonProtoBufResult.Map) star.getTag();
							if(star.getstarNum() == maxStar){
								if(maxStar ==5){
									textString.append(map.get("course_name")+fiveStar[rnd.nextInt(fiveStar.length)]+";");
								}else if(maxStar ==4){
									textString.append(map.get("course_name")+fourStar[rnd.nextInt(fourStar.length)]+";");
								}
							}else{
								break;
							}
						}
						// This replaces any earlier suggestion with the new one.
						edit_txt.setText(textString);
					}
				}};
			if (resultlist != null && resultlist.size() > 0) {
				View convertView;
				CommonProtoBufResult.Map map;
				for (int a = 0; a < resultlist.size(); a++) {
					map = resultlist.get(a);
					convertView = getLayoutInflater().inflate(R.layout.used_order_comments_item, null);
					((TextView) convertView.findViewById(R.id.meal_name)).setText(map.get("course_name"));
					final ImageView leftPIC = (ImageView) convertView.findViewById(R.id.meal_img);
					Object imgpath = map.get("image_small");
					// A path is used only if it is non-null, non-empty and not the text "null".
					if (imgpath != null && ((String)imgpath).length() > 0 && !"null".equals(((String)imgpath)  )) {
						
						// The thumbnail is loaded only when the view has a background.
						if(leftPIC.getBackground()!= null){
								String smallimg;
			
								// A path that contains "http:" is used as given. Any other path is
								// appended to the fixed small-image prefix.
								if(((String)imgpath).indexOf("http:")>=0){
									smallimg = (String)imgpath;
								}else{
									smallimg = new StringBuilder("http://timg.example/city/images/small/").append( (String)imgpath).toString();
								}
							aq.id(leftPIC).imageCompress(smallimg, 2);
						}
					}
					CustomRatingBar star = (CustomRatingBar) convertView.findViewById(R.id.star);
					star.setOnDataChange(mOnDataChange);
					star.setTag(map);
					ll_orderlist.addView(convertView);
				}
			}
			/**
			 * 提交点评
			 */
			View submit = findViewById(R.id.submit);
			submit.setOnClickListener((new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// sb is a field reused across clicks, so it is cleared first. Each visible
					// slot with a tag adds ",tag", so the result starts with a comma, e.g. ",a,b".
					sb.delete(0, sb.length());
					if (rl1.getVisibility() == View.VISIBLE) {
						if(rl1.getTag() != null)
							sb.append( ","+ rl1.getTag());
					}
					if (rl2.getVisibility() == View.VISIBLE) {
						if(rl2.getTag() != null)
							sb.append(","+rl2.getTag());
					}
					if (rl3.getVisibility() == View.VISIBLE) {
						if(rl3.getTag() != null)
							sb.append(","+rl3.getTag());
					}
					// The checks run in order: service score, then environment score, then the
					// same rated-course count that the suggestion logic requires.
					if (seekbar_service.getProgress() <= 0) {
						seekbar_service.startAnimation(sanke_zcx);
						Toast.makeText(OrderDetailAct.this, "请先给服务评分", Toast.LENGTH_SHORT).show();
					} else if (seekbar_round.getProgress() <= 0) {
						seekbar_round.startAnimation(sanke_zcx);
						Toast.makeText(OrderDetailAct.this, "请先给环境评分", Toast.LENGTH_SHORT).show();
					} else if(resultlist.size() <=3 && starbarList.size()< resultlist.size()){
						String errorText="评分后才能提交";
						DdUtil.systemDialog(mthis, errorText);
						return;
					}else if(resultlist.size() >3 && starbarList.size()< 3){
						String errorText="至少为3项评分才能提交";
						DdUtil.systemDialog(mthis, errorText);
						return;
					}else {
						starsBuffer =new StringBuffer();
						for(int i =0;i<starbarList.size();i++){
							CustomRatingBar star = starbarList.get(i);
							int starNum = star.getstarNum(); 
							if(starNum>=0){
								CommonProtoBufResult.Map map = (CommonProtoBufResult.Map) star.getTag();
								starsBuffer.append((String)map.get("course_id")+"_"+starNum+",");
							}
						}
						// This drops the trailing comma, e.g. "12_5,13_4," becomes "12_5,13_4".
						if(starsBuffer.length()>0){
							starsBuffer.deleteCharAt(starsBuffer.length()-1);
						}
						
						// A literal "null" title is treated as empty.
						shareContent = new StringBuilder(diTitle != null && !"null".equals(diTitle)? diTitle :"" ).append(" ")
								.append(DdUtil.getStrNotNull(fromOrderMap.get("activity_url"))).append("\n ").append(edit_txt.getText().toString()).append(" \n #示例应用# ").toString();
						pid = DdUtil.getStrNotNull(infoMap.get("poi_id"));
						// An empty poi_id takes the getpointID path instead of calling askDianping
						// directly.
						if(pid.equals("")){
							getpointID();
						}else{
							askDianping();
						}
						
						
					}
				}
				
			}));
		} else {
			picshow = AnimationUtils.loadAnimation(this, R.anim.zoomout);
			View dianping_notify = findViewById(R.id.dianping_title);
			// The editable title and add area are hidden only when the title is currently shown.
			if(dianping_notify !=null &&  dianping_notify.getVisibility() == View.VISIBLE){
				dianping_notify.setVisibility(View.GONE);
				findViewById(R.id.dianping_add_id).setVisibility(View.GONE);
			}
			String url =new StringBuilder(String.valueOf(DdUtil.getUrl(mthis, R.string.view_course_commentlist))) 
				.append("?order_coupon_id=").append(fromOrderMap.get("order_coupon_id")).toString();
		
		DdUtil.getBin(mthis, url, DdUtil.LoadingType.NOLOADING, new OnGetBinListener() {
			
			@Override
			public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
				((MyQuery)aq.id(R.id.dianpinged_add)).visible();
				((MyQuery)aq.id(R.id.dianpinged_head)).visible();
				View dianpinged_add_id =findViewById(R.id.dianpinged_add_id);
				// This points ll_orderlist at the list inside the read-only block, so the rated
				// rows go there.
				ll_orderlist = (LinearLayout)dianpinged_add_id.findViewById(R.id.ll_orderlist);
				CommonProtoBufResult.Map map = bin.getInfoMap();
				List<CommonProtoBufResult.Map> list = bin.getResultListList();
				TextView dianpinged_score = (TextView)findViewById(R.id.dianpinged_score);
				dianpinged_score.setVisibility(View.VISIBLE);
				// Both scores must arrive as integer strings, because they are parsed directly.
				dianpinged_score.setText("服务:"+Tools.dealStar(Integer.parseInt(DdUtil.getStrNotNull(map.get("servicescore"))))+"星 | "
								+"环境:"+Tools.dealStar(Integer.parseInt(DdUtil.getStrNotNull(map.get("environmentscore"))))+"星"
								);
				
				String content =DdUtil.getStrNotNull(map.get("content"));
				if(!"".equals(content)){
					TextView contentView = (TextView)dianpinged_add_id.findViewById(R.id.dianping_text);
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(content);
				}
				for(int a=0;a<list.size();a++){
					CommonProtoBufResult.Map mapitem =  list.get(a);
							View convertView = getLayoutInflater().inflate(R.layout.used_order_commentsed_item, null);
					((TextView) convertView.findViewById(R.id.meal_name)).setText(mapitem.get("course_name"));
					CustomRatingBar star = (CustomRatingBar) convertView.findViewById(R.id.star);
					star.setstarNum(Integer.parseInt((String) mapitem.get("course_star_num")));
					ll_orderlist.addView(convertView);
				}
			String imgsrcsmall = map.get("imgsrcsmall");
			String imgsrc = map.get("imgsrc");
			if(imgsrcsmall !=null&&!imgsrcsmall.equals("")){
				// imgsrc and imgsrcsmall are comma-separated lists read side by side. One icon is
				// added per small path, using index i.
				imagePath = imgsrc.split(",");
				iamgePathsmall = imgsrcsmall.split(",");
				dianpinged_add_id.findViewById(R.id.image_g).setVisibility(View.VISIBLE);
	
				for(int i=0;i< iamgePathsmall.length;i++){
					addTypeIcon(mthis,i);
					}
			}else{
				findViewById(R.id.image_g).setVisibility(View.GONE);
			}
			}
			
			@Override
			public void onGetBinError(String erroMsg) {
				
			}

			@Override
			public void onGet(int totalByte) {
				
			}});
		}
	}
	}
List<CustomRatingBar> starbarList;
boolean isLoad = false;
}
