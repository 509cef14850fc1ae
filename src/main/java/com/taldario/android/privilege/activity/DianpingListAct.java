/*
 * Shows one coupon's list of user comments, with star scores, course ratings, photos and merchant
 * replies, plus a button that opens the publishing screen. onCreate reads the intent extras,
 * builds the request url and adapter, and then runs the base onCreate. OnGetBin turns each entry
 * of the inherited result rs_2 into a map and appends it to the inherited list. DianpingAdapter
 * draws each map through setNormalInfo, setUserType, setDianpingContent and setDianpingImages. A
 * thumbnail tap carries the tag map built in setDianpingImages to MyCommentImagesClick, which
 * opens the gallery dialog in showBigImages.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.android.widget.PageListActivity;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;
import com.taldario.framework.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片与点评列表页面
 */
public class DianpingListAct extends PageListActivity {

	/**
	 * Static, so other screens can set it and this class still sees it. onActivityResult reads it
	 * and clears it. When it is true on return, this list restarts itself.
	 */
	public static boolean isadd = false;
	public static boolean _isadd = false;
	/**
	 * Static, so the count survives the restart done in onActivityResult. It is seeded from
	 * totalRecords only while it is still 0, then raised by one for each added comment.
	 */
	static int num = 0;
	private LayoutInflater mInflater;
	private ViewHolder viewHolder;
	String diTitle = "";
	private boolean isOpened = false;
	private String name_date = "";
	private String ser_env_toast = "";
	private MyCommentImagesClick myCommentImagesClick;
	private SharedPreferences preferences;
	Animation picshow;
    private static final String IMAGE_CACHE_PATH="/mapsite/cache/coupon/images/";//缓存目录
	private static final int MAX_LENGTH = 30;
	String cityno, img, imgurl, id, poiid, checkcode;
	private String coupon_type;
	LayoutInflater factory;
	public static final String IS_INFO_COUPON = "is_info_coupon";
	private String is_info_coupon = "0";
	private SpannableStringBuilder spannableString;
	private AbsoluteSizeSpan ass;
	DensityUtil densityUtil;
	/**
	 * Runs on return from any started screen, whatever the request code. Only the isadd flag
	 * decides whether the list is rebuilt. Any exception, such as a missing or non-numeric
	 * totalRecords, is printed and the return is otherwise ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (isadd) {
				if (num == 0){
					// Example: totalRecords "12" gives num 12, and the next line makes it 13. A
					// later add finds num at 13, so it skips this seeding and goes to 14.
					num = Integer.parseInt(rs_2.getInfoMap().get("totalRecords"));
				}	
				num = num + 1;
				isadd = false;
				// A fresh instance is started with the same core extras so that onCreate rebuilds
				// the url and loads the list from the start. finish() then drops this instance, so
				// Back does not return to the old list.
				Intent it = new Intent(mthis, DianpingListAct.class);
				it.putExtra("id", id);
				it.putExtra("pid", poiid);
				it.putExtra("checkcode", checkcode);
				it.putExtra("diTitle", diTitle);
				it.putExtra("cityno", cityno);
				it.putExtra("img", img);
				it.putExtra("imgurl", imgurl);
				it.putExtra(IS_INFO_COUPON, is_info_coupon);
				startActivity(it);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * url, adapter and listView are inherited fields, and all three are assigned before
	 * super.onCreate runs. Code that moves these assignments after that call changes what the base
	 * class starts with.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		densityUtil = new DensityUtil(mthis);
		Intent it = getIntent();
		// A missing or empty extra becomes "0", and that value is sent as is_info_coupon in the
		// request url.
		is_info_coupon = it.getStringExtra(IS_INFO_COUPON);
		if(TextUtils.isEmpty(is_info_coupon)){
			is_info_coupon = "0";
		}
		id = it.getStringExtra("id");
		poiid = it.getStringExtra("pid");
		checkcode = it.getStringExtra("checkcode");
		diTitle = it.getStringExtra("diTitle");
		if (diTitle == null || diTitle.length() == 0) {
			diTitle = "照片与点评";
		}
		img = it.getStringExtra("img");
		imgurl = it.getStringExtra("imgurl");
		coupon_type = it.getStringExtra("coupon_type");
		factory = this.getLayoutInflater();
		setContentView(R.layout.privilege_point);
		listView = (ListView) this.findViewById(R.id.privilegePointList);
		// 点评列表
		if (id == null && getIntent().getData()!=null && getIntent().getData() .getQueryParameter("cid")!=null ) {
			id = getIntent().getData() .getQueryParameter("cid");
		}
		
		// 来自于"我的优惠券"页面时使用订单点评列表
		if("1".equals(getIntent().getStringExtra("isfromorder"))){
			// The order mode is keyed by order_coupon_id and coupon_type, and the normal mode by
			// cid and is_info_coupon. A missing extra is joined into the url as the text "null".
			url = DdUtil.getUrl(mthis, R.string.my_coupon_commentlist)+"?order_coupon_id="+getIntent().getStringExtra("order_coupon_id")+"&coupon_type="+getIntent().getStringExtra("coupon_type");
		}else {
			url = DdUtil.getUrl(mthis, R.string.view_coupon_commentlist) + "?cid=" + id + "&is_info_coupon=" + is_info_coupon;
		}
		adapter = new DianpingAdapter();
		super.onCreate(savedInstanceState);
		// Stays 1 when coupon_type is missing or not a number. Integer.valueOf throws for null or
		// non-digit text, and the catch keeps the default.
		int coupon_type_int = 1;
		try {
			coupon_type_int = Integer.valueOf(coupon_type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The publish button appears only when the coupon type is not 4, the screen is not in
		// order mode, and isnobtn is false. Example: coupon_type "4" gives a plain title whatever
		// the other extras say.
		if(coupon_type_int != 4 && !"1".equals(getIntent().getStringExtra("isfromorder"))){
            if(!getIntent().getBooleanExtra("isnobtn", false)){
                String tit = diTitle;
                // Info coupons get this fixed title in place of diTitle.
                if("1".equals(getIntent().getStringExtra("is_info_coupon"))){
                    tit = "照片和点评";
                }
                DDService
                        .setTitle(mthis, tit, "发布", new DianpingBtnClick());
            }else{
                DDService.setTitle(mthis, diTitle);
            }
		}else{
			DDService.setTitle(mthis, diTitle);
		}
		mInflater = getLayoutInflater();
		myCommentImagesClick = new MyCommentImagesClick();
		// The second argument makes the size 18 in dip rather than pixels.
		ass = new AbsoluteSizeSpan(18, true);
		spannableString = new SpannableStringBuilder();
		// Loaded once here. showBigImages reuses the same Animation object each time a gallery
		// opens.
		picshow = AnimationUtils.loadAnimation(this, R.anim.zoomout);
	}

	/*
	 * 发布按钮进入发表点评页面
	 */
	private class DianpingBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The request code is 100. onActivityResult does not check it and reacts only to the
			// isadd flag. isNews is added only for info coupons.
			Intent it = new Intent(mthis, DianpingPrivilegeActivity.class);
			it.putExtra("diTitle", diTitle);
			it.putExtra("cid", id);
			it.putExtra("img", img);
			it.putExtra("cityno", cityno);
			it.putExtra("url", "http://coupon.mapsite.example/" + id + "_" + checkcode + ".htm");
			it.putExtra("coupon_flag", coupon_type);
			if("1".equals(getIntent().getStringExtra("is_info_coupon"))){
				it.putExtra("isNews", true);
			}
			mthis.startActivityForResult(it, 100);
		}
	}

	/**
	 * Called once for each newly inflated row. The caller stores the holder as the row's tag, so
	 * recycled rows skip these lookups.
	 */
	private void findAllViews(ViewHolder viewHolder, View convertView) {
		viewHolder.nameAndDate = (TextView) convertView
				.findViewById(R.id.nameAndDate);
		viewHolder.merchant_reply = (TextView) convertView
		.findViewById(R.id.merchant_reply);
		viewHolder.pointName = (TextView) convertView
				.findViewById(R.id.pointName);
		viewHolder.ser_env_toast = (TextView) convertView
		.findViewById(R.id.ser_env_toast);
		viewHolder.contentView = (TextView) convertView
				.findViewById(R.id.pointContent);
		viewHolder.pointContent = convertView
				.findViewById(R.id.pointContentArea);
		viewHolder.contentView = (TextView) convertView
				.findViewById(R.id.pointContent);
		viewHolder.pointcontent_more = (ImageView) convertView
				.findViewById(R.id.pointontent_more);
		viewHolder.divider_line = (ImageView) convertView
				.findViewById(R.id.divider_line);
		viewHolder.food_images = (ImageView) convertView
				.findViewById(R.id.food_images);
		viewHolder.food_images_2 = (ImageView) convertView
				.findViewById(R.id.food_images_2);
		viewHolder.food_images_3 = (ImageView) convertView
				.findViewById(R.id.food_images_3);
		viewHolder.food_images_4 = (ImageView) convertView
				.findViewById(R.id.food_images_4);
		viewHolder.food_images_5 = (ImageView) convertView
				.findViewById(R.id.food_images_5);

		viewHolder.user_type = (ImageView) convertView
				.findViewById(R.id.user_type);

		viewHolder.is_essence = (ImageView) convertView
				.findViewById(R.id.essence);

		viewHolder.image_content = (LinearLayout) convertView
				.findViewById(R.id.image_content);
		
		viewHolder.xingxing_linear = convertView
		.findViewById(R.id.xingxing_linear);
		
		viewHolder.impress_ll = convertView
		.findViewById(R.id.impress_ll);
	}

	/**
	 * 设置基本信息，包括用户名，点评主题
	 * 
	 * @param hs
	 * @param convertView
	 */
	private void setNormalInfo(ViewHolder viewHolder,
			HashMap<String, String> hs, View convertView) {

		String username = hs.get("username");
		
		if(!"1".equals(getIntent().getStringExtra("isfromorder")))
		if (username.length() > 10){
			if(username.contains("*") == false){
				username = username.substring(0,8)+"...";
			}
		}
		String mComment_gold_num = "";
		// The gold count text is added only when that extra is present and not empty.
		if(getIntent().getStringExtra("comment_gold_num")!=null && !"".equals(getIntent().getStringExtra("comment_gold_num"))){
			mComment_gold_num = "发表点评 "+getIntent().getStringExtra("comment_gold_num");
		}
		// In order mode the name/date line is set only here. In other modes it is set by
		// setDianpingImages or by the adapter's empty-content branch.
		if("1".equals(getIntent().getStringExtra("isfromorder"))){
			name_date = String.valueOf(hs.get("createtime")) +"  "+"发表点评"+mComment_gold_num;
			viewHolder.nameAndDate.setText(name_date);
		}
		
		String name = hs.get("poiname");
		int slipFlag = 0;
		// Keeps the text from index 1 up to the last ']', which drops the first character and
		// everything after the last bracket. Example: "[Cafe]x" shows "Cafe".
		if (name.contains("]")){
			slipFlag = name.lastIndexOf("]");
			viewHolder.pointName.setText(name.substring(1, slipFlag));
		}else{
			viewHolder.pointName.setText(name);	
		}
		
		//商家信息标签的显示
		if(!"1".equals(getIntent().getStringExtra("is_info_coupon"))){
			// The static Preferences.is_food flag chooses three scores (service, environment,
			// taste) or two. Each score must parse as an integer, or parseInt throws out of
			// getView.
			if(Preferences.is_food.equals("1")){
				//餐饮类，显示三个评分
				ser_env_toast = "服务 "+Tools.dealStar(Integer.parseInt(hs.get("servicescore")))+"星"+" | 环境 "+Tools.dealStar(Integer.parseInt(hs.get("environmentscore")))+"星"+" | 口味 "+Tools.dealStar(Integer.parseInt(hs.get("tastescore")))+"星";
			}else{
				//非餐饮类，显示两个评分
				ser_env_toast = "服务 "+Tools.dealStar(Integer.parseInt(hs.get("servicescore")))+"星"+" | 环境 "+Tools.dealStar(Integer.parseInt(hs.get("environmentscore")))+"星";
			}
			viewHolder.ser_env_toast.setText(ser_env_toast);
			Integer oag = Integer.parseInt((hs.get("overallscore")).toString());
			ImageView start_1 = (ImageView) convertView.findViewById(R.id.star_1);
			ImageView start_2 = (ImageView) convertView.findViewById(R.id.star_2);
			ImageView start_3 = (ImageView) convertView.findViewById(R.id.star_3);
			ImageView start_4 = (ImageView) convertView.findViewById(R.id.star_4);
			ImageView start_5 = (ImageView) convertView.findViewById(R.id.star_5);
			
			// All five stars are reset to empty first because rows are recycled. A result outside
			// 0 to 5 therefore leaves every star empty, not the previous row's stars.
			start_1.setImageResource(R.drawable.star_s);
			start_2.setImageResource(R.drawable.star_s);
			start_3.setImageResource(R.drawable.star_s);
			start_4.setImageResource(R.drawable.star_s);
			start_5.setImageResource(R.drawable.star_s);
			
			//根据总评分设置星级图标
			switch (Integer.valueOf(Tools.dealStar(oag))) {
				case 1 :
					start_1.setImageResource(R.drawable.star_ch_s);
					start_2.setImageResource(R.drawable.star_s);
					start_3.setImageResource(R.drawable.star_s);
					start_4.setImageResource(R.drawable.star_s);
					start_5.setImageResource(R.drawable.star_s);
					break;
				case 2 :		
					start_1.setImageResource(R.drawable.star_ch_s);
					start_2.setImageResource(R.drawable.star_ch_s);
					start_3.setImageResource(R.drawable.star_s);
					start_4.setImageResource(R.drawable.star_s);
					start_5.setImageResource(R.drawable.star_s);
					break;
				case 3 :
					start_1.setImageResource(R.drawable.star_ch_s);
					start_2.setImageResource(R.drawable.star_ch_s);
					start_3.setImageResource(R.drawable.star_ch_s);
					start_4.setImageResource(R.drawable.star_s);
					start_5.setImageResource(R.drawable.star_s);
					break;
				case 4 :
					start_1.setImageResource(R.drawable.star_ch_s);
					start_2.setImageResource(R.drawable.star_ch_s);
					start_3.setImageResource(R.drawable.star_ch_s);
					start_4.setImageResource(R.drawable.star_ch_s);
					start_5.setImageResource(R.drawable.star_s);
					break;
				case 5 :
					start_1.setImageResource(R.drawable.star_ch_s);
					start_2.setImageResource(R.drawable.star_ch_s);
					start_3.setImageResource(R.drawable.star_ch_s);
					start_4.setImageResource(R.drawable.star_ch_s);
					start_5.setImageResource(R.drawable.star_ch_s);
					break;
				case 0 :
					start_1.setImageResource(R.drawable.star_ch_s);
					start_2.setImageResource(R.drawable.star_s);
					start_3.setImageResource(R.drawable.star_s);
					start_4.setImageResource(R.drawable.star_s);
					start_5.setImageResource(R.drawable.star_s);
					
					break;
			}
		}else{
			
			// Info coupons show no score labels and no stars.
			viewHolder.impress_ll.setVisibility(View.GONE);
			viewHolder.xingxing_linear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * "0" clears the icon, and "1" and "2" pick the two drawables. Any other value, or null,
	 * leaves whatever background the recycled row last had.
	 */
	private void setUserType(ViewHolder viewHolder, HashMap<String, String> hs) {
		String user_type_str = hs.get("usertype_flag");
		if("0".equals(user_type_str)){
			viewHolder.user_type.setBackgroundDrawable(null);
		}else if("1".equals(user_type_str)){
			viewHolder.user_type.setBackgroundResource(R.drawable.phone_ico);
		}else if("2".equals(user_type_str)){
			viewHolder.user_type.setBackgroundResource(R.drawable.more_10);
		}
	}

	/**
	 * 设置点评内容，并隐藏“更多”按钮
	 * 
	 * @param hs
	 */
	private void setDianpingContent(ViewHolder viewHolder,
			HashMap<String, String> hs) {
		// The full text is always shown. The more arrow is hidden and its listener removed, so a
		// recycled row cannot keep a toggle from another comment.
		String orgContent = hs.get("content");
			viewHolder.pointcontent_more.setVisibility(View.GONE);
			viewHolder.pointcontent_more.setOnClickListener(null);
			viewHolder.contentView.setText(orgContent);
	}

	private void setDianpingImages(ViewHolder viewHolder,
			HashMap<String, String> hs) {
		ImageView[] imagev = new ImageView[5];
		viewHolder.food_images.setVisibility(View.GONE);
		viewHolder.food_images_2.setVisibility(View.GONE);
		viewHolder.food_images_3.setVisibility(View.GONE);
		viewHolder.food_images_4.setVisibility(View.GONE);
		viewHolder.food_images_5.setVisibility(View.GONE);
		imagev[0] = viewHolder.food_images;
		imagev[1] = viewHolder.food_images_2;
		imagev[2] = viewHolder.food_images_3;
		imagev[3] = viewHolder.food_images_4;
		imagev[4] = viewHolder.food_images_5;

		// new_imgsrc is preferred and imgsrc is the fallback. Each comma-separated entry has the
		// form url$name$date, which is split on '$' below.
		String image_url = hs.get("new_imgsrc"); // 大图地址:1$名字$日期
		if (image_url == null) {
			image_url = hs.get("imgsrc");
		}
		String image_url_small = hs.get("imgsrcsmall");

		// 确定图片数量，最多5张
		String[] image_urls = null;
		int length = 0;
		if (image_url != null) {
			if (image_url.contains(",")) {
				image_urls = image_url.split(",");
			} else {
				image_urls = new String[] { image_url };
			}
			// At most five slots are filled. Example: 7 entries show 5 thumbnails, but every tag
			// still carries all 7 urls for the gallery.
			if (image_url.split(",").length > 5) {
				length = 5;
			} else {
				length = image_url.split(",").length;
			}
		}
		
		String s = hs.get("username");
		for (int i = 0; i < length; i++) {
			ImageView food_images_index = imagev[i];
			// This map becomes the view's tag. It holds the full url array, the slot index, and
			// "name/date", and MyCommentImagesClick reads them back.
			HashMap hss = new HashMap();

			hss.put("imageUrls", image_urls);

			// An empty url string still gives a length of 1, because "".split(",") returns one
			// empty element. This branch therefore hides the first slot.
			if (image_url.equals("")) {
				food_images_index.setTag("");
				food_images_index.setVisibility(View.GONE);
				 String nad = hs.get("username")+"/"+hs.get("createtime");
				 if(!"1".equals(getIntent().getStringExtra("isfromorder")))
				 viewHolder.nameAndDate.setText(nad);
			} else {
				food_images_index.setVisibility(View.VISIBLE);
				hss.put("index", i);
				String this_url_small = image_url_small;
				// Small urls are matched to large ones by index. When the small list has no comma,
				// its one value is used for every slot.
				if (image_url_small.contains(",")) {
					this_url_small = image_url_small.split(",")[i];
				}
				String this_url = image_url;
				if (image_url.contains(",")) {
					this_url = image_url.split(",")[i];
				}
				// Each entry needs at least three '$' parts. With fewer, indexes 1 and 2 throw out
				// of getView.
				String[] image_url_name_date = this_url.split("\\$");

				String s1 = image_url_name_date[0];
				String name_picname = image_url_name_date[1];
				String name_time_data = image_url_name_date[2];
				String n = name_picname + "/" + name_time_data;
				String nad = hs.get("username")+"/"+hs.get("createtime");
				 if(!"1".equals(getIntent().getStringExtra("isfromorder")))
				 viewHolder.nameAndDate.setText(nad);
				hss.put("name", n);

				food_images_index.setTag(hss);

				
				aq
						.id(food_images_index)
						.image(this_url_small);
				food_images_index.setOnClickListener(myCommentImagesClick);
			}
		}
	}

	/**
	 * Opens a dialog whose gallery has one page per url, including urls past the five thumbnails.
	 * Every page shows the same caption, namea, from the tapped image, and the gallery starts at
	 * the tapped index.
	 */
	private void showBigImages(HashMap hs, final String[] imageUrls,final String namea,
			int index) {
			 View detail_gallery = factory.inflate(R.layout.detail_grelly, null);
			final Dialog dlg= new Dialog(mthis, R.style.dialog_detail);
				dlg.setCanceledOnTouchOutside(true);
				Gallery g = (Gallery) detail_gallery.findViewById(R.id.gallery);
				g.setTag(hs);
				g.setAdapter(new BaseAdapter() {
					public int getCount() {
						return imageUrls.length;
					}

					public Object getItem(int position) {
						return null;
					}

					public long getItemId(int position) {
						return 0;
					}

					public View getView(int position, View convertView,
							ViewGroup parent) {
						View detail_gallery = factory.inflate(R.layout.detail_grelly_item, null);
						ImageView imageView = (ImageView) detail_gallery
								.findViewById(R.id.gallery_image);
						// Only the text before the first '$' is used as the image address. The
						// name and date parts are ignored here.
						String thumbnail = imageUrls[position].split("\\$")[0];
						aq.getCachedImage(thumbnail);
						TextView stextView = (TextView) detail_gallery
								.findViewById(R.id.show_user);
						stextView.setText((namea));
						String imageUrl = imageUrls[position].split("\\$")[0];
						aq
								.id(imageView)
								.image(imageUrl);
						return detail_gallery;
						
					}

				});

				g.setSelection(index);
			dlg.setContentView(detail_gallery);
			dlg.show();	
			//动画
			detail_gallery.setVisibility(View.VISIBLE);
			initAnimText(picshow);
			detail_gallery.startAnimation(picshow);
	}
	 /**
	  * Changes the shared picshow animation itself, so every later use also gets this
	  * interpolator.
	  */
	 void  initAnimText(Animation animation){
	    	animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
	    }
	/**
	 * Marks the child at position as active and every other child as dim. A position outside the
	 * child range leaves all of them dim. Every child must be an ImageView, or the cast throws.
	 */
	private void setIndicator(LinearLayout imageIndicators, int position) {
		int count = imageIndicators.getChildCount();
		ImageView currImage;
		for (int i = 0; i < count; i++) {
			currImage = (ImageView) imageIndicators.getChildAt(i);
			if (i != position) {
				currImage.setImageResource(R.drawable.dim);
			} else {
				currImage.setImageResource(R.drawable.active);
			}

		}
	}

	private Dialog mDialog;

	/**
	 * Builds and shows a dialog with one indicator per url, the first one active, and keeps it in
	 * mDialog.
	 */
	private View generateDialog(String[] imageUrls) {
		mDialog = new Dialog(mthis, R.style.dialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.comment_switch_images, null);
		generateIndicator(dialogView, imageUrls);
		mDialog.setContentView(dialogView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		return dialogView;
	}

	private void generateIndicator(View dialogView, String[] imageUrls) {
		LinearLayout comment_ll = (LinearLayout) dialogView
				.findViewById(R.id.comment_indicator);
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView singleIndicator = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			singleIndicator.setLayoutParams(params);
			// The margins set after setLayoutParams still apply, because the view holds this same
			// params object.
			params.setMargins(10, 5, 10, 5);
			params.gravity = Gravity.CENTER;
			singleIndicator.setClickable(true);
			if (i == 0) {
				singleIndicator.setImageResource(R.drawable.active);
			} else {
				singleIndicator.setImageResource(R.drawable.dim);
			}
			comment_ll.addView(singleIndicator);
		}
	}

	/**
	 * Holds the views of one list row. It is stored as the row's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	private class ViewHolder {
		TextView nameAndDate;
		TextView merchant_reply;
		TextView pointName;
		TextView ser_env_toast;
		TextView contentView;
		ImageView pointcontent_more;
		View pointContent;
		ImageView divider_line;
		ImageView food_images;
		ImageView food_images_2;
		ImageView food_images_3;
		ImageView food_images_4;
		ImageView food_images_5;
		ImageView is_essence;
		LinearLayout image_content;
		ImageView user_type;
		View xingxing_linear;
		View impress_ll;
		
	}

	/**
	 * 评论内容获取更多内容的点击动作处理
	 */
	private class PointContentMoreClick implements
			android.view.View.OnClickListener {

		HashMap<String, String> hs;
		ImageView arrowImage;
		TextView contentView;
		String orgContent;
		String tempContent;

		public PointContentMoreClick(HashMap<String, String> hs,
				ImageView arrowImage, TextView contentView, String orgContent,
				String tempContent) {

			this.hs = hs;
			this.arrowImage = arrowImage;
			this.contentView = contentView;
			this.orgContent = orgContent;
			this.tempContent = tempContent;
		}

		/**
		 * The toggle state lives in the row map under "clicked", not in the view, so it survives
		 * row recycling. OnGetBin starts it at "false", so the first tap shows the full text with
		 * an up arrow.
		 */
		public void onClick(View v) {

			boolean b = "false".equals(hs.get("clicked"));
			if (b) {
				arrowImage.setImageResource(R.drawable.arrow_up);
				contentView.setText(orgContent);

				hs.put("clicked", "true");
			} else {
				arrowImage.setImageResource(R.drawable.arrow_down);
				contentView.setText(tempContent);
				hs.put("clicked", "false");
			}
		}
	}

	private class MyCommentImagesClick implements View.OnClickListener {
		private String[] imageUrls;

		/**
		 * A tag that is not such a map, like the empty string set on hidden slots, makes the cast
		 * throw. The exception is caught and only printed.
		 */
		public void onClick(View v) {
			try {
				HashMap hss = (HashMap) v.getTag();
			
				imageUrls = (String[]) hss.get("imageUrls");
				String name=hss.get("name").toString();
				int index = Integer.parseInt(hss.get("index").toString());
				showBigImages(hss, imageUrls,name, index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private class DianpingAdapter extends BaseAdapter {
		/**
		 * Labels for scores 1 to 5, read at index score - 1.
		 */
		String[] fiveStar = {"差","一般","不错","好","非常好"};
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> hs = (HashMap<String, String>) list
					.get(position);
			boolean has_merchant_reply = false;
			ViewHolder viewHolder;
			// Only a new row is inflated and given a holder. A recycled row takes its holder back
			// from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.privilege_point_item_new, null);
				viewHolder = new ViewHolder();
				findAllViews(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// 点菜评价列表
			LinearLayout diandan_commont = (LinearLayout) convertView.findViewById(R.id.diandan_commont_add);
			// The container is cleared before course rows are added, so a recycled row shows only
			// this comment's courses.
			if(hs.get("course_list")!=null && hs.get("course_list").split(",").length>0){
				diandan_commont.removeAllViews();
				convertView.findViewById(R.id.diandan_commont).setVisibility(View.VISIBLE);
				String[] course_list_str = hs.get("course_list").split(",");
				for (int i = 0; i < course_list_str.length; i++) {
					View  v = mInflater.inflate(
							R.layout.privilege_point_diandan, null);
					TextView menum = (TextView) v.findViewById(R.id.menu_name);
		       		TextView menu_name_point = (TextView) v.findViewById(R.id.menu_name_point);
		       		// Each course entry has the form name_score. Example: "Noodles_4" shows
		       		// "Noodles" with fiveStar[3], "好". A score outside 1 to 5 throws out of
		       		// getView.
		       		menum.setText(fiveStar[Integer.parseInt(course_list_str[i].split("_")[1])-1]);
		       		menu_name_point.setText(course_list_str[i].split("_")[0]);
		       		diandan_commont.addView(v);
				}
			}else{
				diandan_commont.removeAllViews();
				convertView.findViewById(R.id.diandan_commont).setVisibility(View.GONE);
			}

			
			// 基本信息展示，用户名，店家名称和最右边日期
			setNormalInfo(viewHolder, hs, convertView);
			
			// 用户类型图标
			setUserType(viewHolder, hs);

			 // The flag must be set on every row, because a recycled row would otherwise keep the
			 // last row's mark.
			 if("1".equals(hs.get("isgoldcomment"))){
			 viewHolder.is_essence.setVisibility(View.VISIBLE);
			 }else{
			 viewHolder.is_essence.setVisibility(View.GONE);
			 }

			//首先查看服务器返回是否有商户的回复
			String merchant_reply_str = hs.get("poi_reply");
			// Only a non-empty poi_reply counts as a merchant reply.
			if(merchant_reply_str != null && merchant_reply_str.equals("") == false) {
				has_merchant_reply = true;
			}
			
			// 先隐藏全部图片
			viewHolder.food_images.setVisibility(View.GONE);
			viewHolder.food_images_2.setVisibility(View.GONE);
			viewHolder.food_images_3.setVisibility(View.GONE);
			viewHolder.food_images_4.setVisibility(View.GONE);
			viewHolder.food_images_5.setVisibility(View.GONE);

			//对点评内容进行处理。
			if(hs.get("fromserver") != null && "1".equals(hs.get("fromserver"))) {				
				setDianpingImages(viewHolder, hs); // 5个图片的处理
				viewHolder.pointContent.setVisibility(View.VISIBLE);
				viewHolder.divider_line.setVisibility(View.GONE);
				viewHolder.merchant_reply.setVisibility(View.GONE);
				viewHolder.pointcontent_more.setVisibility(View.GONE);
				if(has_merchant_reply) {
					viewHolder.contentView.setText(merchant_reply_str);
				} else {
					viewHolder.contentView.setText(hs.get("content"));
				}				
				viewHolder.contentView.setTextColor(0xff888888);			
			} else if ((hs.get("imgsrcsmall") != null && !"".equals(hs.get("imgsrcsmall"))) ||
					(hs.get("content") != null && !"".equals(hs.get("content").trim()))) {
				viewHolder.pointContent.setVisibility(View.VISIBLE);
				viewHolder.divider_line.setVisibility(View.GONE);
				if(has_merchant_reply) {
					viewHolder.merchant_reply.setVisibility(View.VISIBLE);
					//动态调整高度
					viewHolder.image_content.setMinimumHeight((int) (72 * getResources().getDisplayMetrics().density + 0.5f));
					viewHolder.merchant_reply.setText(merchant_reply_str);
				} else {
					viewHolder.image_content.setMinimumHeight(0);
					viewHolder.merchant_reply.setVisibility(View.GONE);
				}
				viewHolder.contentView.setTextColor(0xff000000);
				setDianpingContent(viewHolder, hs);
				setDianpingImages(viewHolder, hs); // 5个图片的处理
			}else{
				// With no content and no thumbnails, the content area is hidden, and the name line
				// shows "username/createtime".
				convertView.findViewById(R.id.pointContentArea).setVisibility(View.GONE);
				viewHolder.pointContent.setVisibility(View.GONE);
				viewHolder.divider_line.setVisibility(View.GONE);				
				String nad = hs.get("username")+"/"+hs.get("createtime");
				viewHolder.nameAndDate.setText(nad);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Appends the current result to the inherited list, then calls super.OnGetBin last, after
	 * every new map is in place.
	 */
	@Override
	public void OnGetBin() {
		if (rs_2.getResultListList() != null && rs_2.getResultListCount() != 0) {
			if (rs_2.getResultListCount() > 0) {
				Map<String, String> map;
				List<CommonProtoBufResult.Map> list1 = rs_2.getResultListList();
				int i = 0;
				for (CommonProtoBufResult.Map cb : list1) {
					 map = DdUtil.getMapFromBinObject(cb);
					// The title is set from the first entry's poiname only while diTitle is empty.
					// Later entries then skip this block.
					if (diTitle == null || diTitle.length() == 0) {

						if (map.get("poiname") != null) {
							diTitle = map.get("poiname").toString();
						} else {
							diTitle = "照片与点评";
						}
						TextView topTitle = (TextView) mthis
								.findViewById(R.id.g_head_top_tv);
						topTitle.setText(diTitle);
					}
					String orgContent = cb.get("content");
					if (orgContent != null && !"".equals(orgContent.trim())
							&& orgContent.length() > 30) {
						// Text longer than 30 characters gets a cut form for
						// PointContentMoreClick. Example: 45 characters give the first 30 plus
						// "...".
						String tempContent = orgContent.substring(0, 30) + "...";
						map.put("tempContent", tempContent);
					} else if (orgContent != null && !"".equals(orgContent.trim()) && orgContent.length() <=30) {
					}
					
					String course_list = cb.get("course_list");
					map.put("course_list", course_list);
					// Every new map starts collapsed, which PointContentMoreClick reads on its
					// first tap.
					map.put("clicked", "false");
					list.add(map);
					i++;
				}
			}
		} else {
			// An empty or missing result list sets this fixed title.
			TextView topTitle = (TextView) mthis
					.findViewById(R.id.g_head_top_tv);
			topTitle.setText("照片和点评");
		}
		super.OnGetBin();
	}
}
