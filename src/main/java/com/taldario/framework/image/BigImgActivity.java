/*
 * A full-screen image pager built from a comma-separated URL list passed in the "urls" intent
 * extra. dealIntent fills posterImageList and imgSum, and picks the starting index cnum. It must
 * run before initViewPager, which builds one TouchImageView per URL, each showing a placeholder.
 * Each image is handed to aq with its URL when its page is selected, and the counter text is
 * updated at the same time. onDestroy clears ImageLoader's memory cache.
 */
package com.taldario.framework.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.widget.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class BigImgActivity extends BaseActivity {

    /**
     * Page position indexes this array and viewPagerImages alike.
     */
    private String[] posterImageList;

    public static final String POSTER_TITLE_TAG = "poster_title_tag";
    public static final String POSTER_ID_TAG = "poster_id_tag";
    public static final String POSTER_VALID_TIME_TAG = "poster_valid_time_tag";

    @ViewInject(id = R.id.head_top)
    View headTopView;
    /**
     * Both this and headTopView are injected from R.id.head_top, so they refer to the same view.
     */
    @ViewInject(id = R.id.head_top)
    View headerTitleView;

    @ViewInject(id = R.id.poster_vp)
    ExtendedViewPager mViewPager;
    @ViewInject(id = R.id.poster_pages_tv)
    TextView poster_pages_tv;

    private TouchImageAdapter mAdapter;

    private ArrayList<TouchImageView> viewPagerImages;

    /**
     * cnum is the zero-based starting page; imgSum is the page count and stays 0 when there is no
     * "urls" extra.
     */
    private int cnum;
    private int imgSum;

    String url; //当前显示图片的url
    private void dealIntent() {
        Intent intent = mthis.getIntent();
        if (intent != null) {
           String urls = getIntent().getStringExtra("urls");  //图片的url用","分割的字符串
            if(urls!=null){
                // A leading comma is dropped so split does not produce an empty first URL; e.g.
                // ",a,b" becomes ["a","b"].
                if (urls.startsWith(",")) {
                    urls = urls.substring(1);
                }
                posterImageList = urls.split(",");
                if (posterImageList == null || posterImageList.length == 0) {
                    DdUtil.showTip(mthis, "无图片数据");
                    finish();
                }
                imgSum = posterImageList.length;
            }

            // A "url" extra takes precedence over "cnum". cnum becomes the index of its first
            // exact match, e.g. urls "a,b,c" with url "b" gives 1. With no match cnum stays 0, and
            // "cnum" is not read in either case.
            url = getIntent().getStringExtra("url"); //当前显示图片的url
            if(url!=null){
                for(int i=0;i<posterImageList.length;i++){
                    if(url.equals(posterImageList[i])){
                        cnum  = i;
                        return;
                    }
                }
                return;
            }

            // Only reached without a "url" extra; defaults to the first page.
            cnum = getIntent().getIntExtra("cnum", 0); //默认显示的图片数据


        }
    }

    private int posterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist by the time the base class's
        // onCreate runs.
        setContentView(R.layout.poster_activity_layout);
        super.onCreate(savedInstanceState);
        dealIntent();
        initView();
        initViewPager();
        // initViewPager has already shown the image and counter for cnum; this moves the pager to
        // that page.
        mViewPager.setCurrentItem(cnum);
    }

    private void initView() {

        headTopView.setVisibility(View.GONE);

    }


    @Override
    protected void onDestroy() {
        // ImageLoader is a shared singleton, so this clears its memory cache for the whole app,
        // not just this screen.
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    private void initViewPager() {

        viewPagerImages = new ArrayList<TouchImageView>();

        // Every page starts with the no_img_detail placeholder. Only the starting page and pages
        // the user selects are ever handed their URL.
        for (int i = 0; i < imgSum; i++) {
            TouchImageView mViewPagerImageView = new TouchImageView(mthis);
            mViewPagerImageView.setImageResource(R.drawable.no_img_detail);
            ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mViewPagerImageView.setLayoutParams(viewPagerImageViewParams);
            // FIT_XY stretches the image to the page's full size without keeping its aspect ratio.
            mViewPagerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewPagerImages.add(mViewPagerImageView);
        }

        headerTitleView.setVisibility(View.GONE);
        mAdapter = new TouchImageAdapter();
        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean needSet = false;
            int setIndex = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {

                TouchImageView imageView = viewPagerImages.get(position);
                // The same index picks the page's view and its URL, since both lists were built
                // from posterImageList.
                aq.id(imageView).image(posterImageList[position], R.drawable.no_img_detail, true);

                setBottomTagText(position);
                setIndex = position;
            }

        });

        // The starting page's image and counter are set directly here rather than through the
        // page-change listener.
        TouchImageView imageView = viewPagerImages.get(cnum);
        aq.id(imageView).image(posterImageList[cnum], R.drawable.no_img_detail);
        setBottomTagText(cnum);

    }

    private void setBottomTagText(int position) {
        // Position is zero-based, so position 2 of 5 images shows "[ 3 ] 共5页".
        String title = String.format("[ %d ] 共%d页", (position + 1), imgSum);
        poster_pages_tv.setText(title);
    }

    private int getCorrectPos(int pos) {
        // 获取正确的viewPager页面
        int p = 0;
        if (pos == 0) { // 镜像中间的位置应为最后一页
            p = imgSum - 1;
        }
        else if (pos == viewPagerImages.size() - 1) { // 镜像后, 最后的位置应为中间一页
            p = 0;
        }
        else {
            p = pos - 1; // 其他为原位置-1
        }
        return p;
    }

    /**
     * Hands out the prebuilt views by position instead of creating new ones. A page that is
     * destroyed and later re-created gets the same view back, with whatever image it already held.
     */
    class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgSum;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView newImageView = viewPagerImages.get(position);
            container.addView(newImageView);
            return newImageView;
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, so identity comparison is enough.
            return view == object;
        }
    }

    public void finishSelf(){
        mthis.finish();
    }
}
