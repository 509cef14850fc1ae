/*
 * Adapts a city's coupon list into gallery views that show one picture per entry that has an img.
 * The constructor starts a background task that posts for the coupon JSON, or reuses today's
 * cached copy, parses it and publishes it into the inherited taldarioCouponList on the UI thread.
 * getView maps each gallery position to a list index through imgPosition. It then draws a bundled
 * resource with a reflection, or hands the img value to ImageSDDownloader. NetCallBack can later
 * replace the whole list with the downloader's file-name set, so every view method must allow for
 * a null, empty or swapped list.
 */
package com.taldario.android.privilege.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.framework.json.CommonBeanResult;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DelSdImage;
import com.taldario.android.util.INetCallBack;
import com.taldario.android.util.IdownloadAsyncCallBack;
import com.taldario.android.util.ImageSDDownloader;
import com.taldario.android.util.JsonHelper;
import com.taldario.android.util.NetUtil;
import com.taldario.android.util.SettingManager;

import java.io.File;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Passes itself to ImageSDDownloader as the INetCallBack, so NetCallBack may rebuild the list from
 * the downloader's file names.
 */
public class ImageSdAdpater extends IndexAdpater implements INetCallBack {
    AnimationDrawable anim;
    /**
     * 图片下载对象
     */
    ImageSDDownloader imageSDDownloader;
    String[] url;
    int count;
    String type;
    private LayoutInflater mInflater;
    SharedPreferences preferences;
    private BaseActivity mActivity;
    LayoutInflater layoutInflater;
    ImageAsyncTask imageAsyncTask;
    /**
     * Passed to every downloadAsync call together with the list index of the view being bound.
     */
    Map<Integer, Bitmap> bitmaps;
    /**
     * True when the image directory did not exist at construction, which makes doInBackground
     * prepend a bundled demo entry at index 0.
     */
    boolean isthiscityfirst;
    String path;
    /**
     * 是否结束
     */
    boolean isend;
    /**
     * 是否是第一次加载
     */
    boolean mFirst;
    /**
     * 删除sd非本地所需图片
     */
    DelSdImage ds;
    /**
     * Read once in the constructor; getView drops its last two characters and parses the rest as a
     * float, so any other shape throws NumberFormatException there.
     */
    String mem;
    /**
     * Set as soon as a POST in getJson returns without throwing, even with an empty body;
     * onPostExecute then clears both stored coupon id lists.
     */
    boolean couponIdsSent;
    List<Bitmap> indexbitmaps;
    Animation animation;
    public ImageSdAdpater(BaseActivity context, String path, String type) {
        super();
        mActivity = context;
        isend = false;
        this.path = path;
        isthiscityfirst = false;
        this.type = type;
        mFirst = true;
        ds = new DelSdImage(path);
        mem = DdUtil.getAvailMemory(mActivity);
        preferences = context.getSharedPreferences("taldario",
                Context.MODE_PRIVATE);
        int width = 0;
        int height = 0;
        // Picks the decode size passed to ImageSDDownloader from the stored screen style, which
        // defaults to 400: for example, 320 gives 276 by 290. An unlisted style keeps width 460
        // but leaves height at 0.
        int screenstyle = preferences.getInt("screenstyle", 400);
        if (screenstyle == 400) {
            width = 460;
            height = 575;
        } else if (screenstyle == 320) {
            width = 276;
            height = 290;
        } else if (screenstyle == 240) {
            width = 80;
            height = 80;
        } else {
            width = 460;
        }
        bitmaps = new HashMap<Integer, Bitmap>();
        indexbitmaps = new ArrayList<Bitmap>();
        // Checks the directory before ImageSDDownloader is built with the same path.
        File mDirectory = new File(path);
        if (!mDirectory.exists()) {
            isthiscityfirst = true;
        }
        imageSDDownloader = new ImageSDDownloader(path, width, height,
                mActivity, type, context, this);
        animation = AnimationUtils.loadAnimation(mActivity,
                R.anim.changealpha2);
        layoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences("taldario",
                Context.MODE_PRIVATE);
        mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The task starts inside the constructor, so taldarioCouponList stays null until
        // onPostExecute sets it, and getCount and getView must allow for that.
        imageAsyncTask = new ImageAsyncTask();
        imageAsyncTask.execute();
    }

    @Override
    public int getCount() {
        // Counts only entries that are non-null and have a non-null img, so it matches
        // imgPosition. Lists with zero or one entry skip the count entirely.
        int count = 0;
        if (taldarioCouponList != null && taldarioCouponList.getResultList() != null
                && taldarioCouponList.getResultList().size() > 1) {
            int length = taldarioCouponList.getResultList().size();
            for (int i = 0; i < length; i++) {
                if (taldarioCouponList.getResultList().get(i) != null) {
                    if (taldarioCouponList.getResultList().get(i).get("img") != null) {
                        count++;
                    }
                }
            }

        }
        Log.v("count", count + "");
        // Never returns 0, so the gallery always asks for at least one view: a list [x(img), null,
        // y(no img)] counts 1, and a null list also yields 1.
        return count == 0 ? 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The list index of the gallery position: the gallery shows only the entries that have an img. */
    public int imgPosition(int position) {
        int length = taldarioCouponList.getResultList().size();
        for (int i = 0; i < length; i++) {
            if (taldarioCouponList.getResultList().get(i) != null
                    && taldarioCouponList.getResultList().get(i).get("img") != null) {
                if (position == 0) {
                    return i;
                }
                position--;
            }
        }
        return -1;
    }

    @Override
    public boolean createReflectedImages(Bitmap originalImages, ImageView img) {
        boolean isok = false;
        // The gap we want between the reflection and the original image
        if (originalImages == null) {
            return true;
        }
        final int reflectionGap = 4;
        int width = 0;
        int height = 0;
        Matrix matrix;
        Bitmap reflectionImage = null;
        try {
            width = originalImages.getWidth();
            height = originalImages.getHeight();
            // This will not scale but will flip on the Y axis
            matrix = new Matrix();
            matrix.preScale(1, -1);
            // Create a Bitmap with the flip matrix applied to it.
            // We only want the bottom half of the image
            reflectionImage = Bitmap.createBitmap(originalImages, 0, height / 2,
                    width, height / 2, matrix, false);
            Log.v("height", height + "");
        } catch (OutOfMemoryError e) {
            return true;
        }
        Bitmap bitmapWithReflection;
        try {
            bitmapWithReflection = Bitmap.createBitmap(width, (height
                    + (height / 7)), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return isok;
        }

        try {

            Canvas canvas = new Canvas(bitmapWithReflection);
            // Draw in the original image

            canvas.drawBitmap(originalImages, 0, 0, null);
            Paint deafaultPaint = new Paint();
            canvas.drawRect(0, height, width, height + 1, deafaultPaint);
            // Draw in the reflection
            canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

            // Create a shader that is a linear gradient that covers the
            // reflection
            Paint paint = new Paint();
            // The gradient runs from alpha 0x70 at the original's bottom edge to 0 past the
            // bitmap's end; with DST_IN the pixels already drawn keep only that alpha, so the
            // reflection fades out downward.
            LinearGradient shader = new LinearGradient(0, originalImages.getHeight(),
                    0, bitmapWithReflection.getHeight() + reflectionGap,
                    0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
            // Set the paint to use this shader (linear gradient)
            paint.setShader(shader);
            // Set the Transfer mode to be porter duff and destination in
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the paint with our linear gradient
            canvas.drawRect(0, height, width,
                    bitmapWithReflection.getHeight() + reflectionGap, paint);
            img.setImageBitmap(bitmapWithReflection);
            isok = true;
        } catch (OutOfMemoryError e) {
            isok = true;
        }
        return isok;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("mem", mem);
        if (convertView == null) {
            // Inflation failures are swallowed, and a blank View is returned in their place.
            try {
                convertView = mInflater.inflate(R.layout.imageadpater, null);
            } catch (OutOfMemoryError e) {

            } catch (Exception e) {

            }
            if (convertView == null) {
                return new View(mActivity);
            }
            final ImageView imageviewbc = (ImageView) convertView
                    .findViewById(R.id.image_bc);
            final ImageView imageview = (ImageView) convertView
                    .findViewById(R.id.imageview1);
            final ImageView imageviewbc2 = (ImageView) convertView
                    .findViewById(R.id.image_bc2);
            final ImageView imageview2 = (ImageView) convertView
                    .findViewById(R.id.imageview2);
            int width = imageviewbc.getWidth();
            int height = imageviewbc.getHeight();
            // imgPosition turns the gallery position into a list index; -1 skips all binding, and
            // the view stays as inflated.
            if (taldarioCouponList != null && taldarioCouponList.getResultList().size() > 0) {
                    position = imgPosition(position);
                    if (position >= 0 && position <= taldarioCouponList.getResultList().size() - 1) {
                        if (DdUtil.isFirstLogin) {
                            DdUtil.isFirstLogin = false;
                        }
                        // Only imageview2 stays visible for an entry; the picture is drawn into it
                        // by either branch below.
                        imageview.setBackgroundDrawable(null);
                        imageview.setVisibility(View.GONE);
                        imageviewbc2.setVisibility(View.GONE);
                        imageview2.setVisibility(View.VISIBLE);
                        ImageView[] imageViews = new ImageView[2];
                        imageViews[0] = imageview;
                        imageViews[1] = imageviewbc2;

                        // Holds the list index of the view bound most recently.
                        count = position;
                        String url = taldarioCouponList.getResultList().get(
                                position).get("img").toString();
                        // The demo entry added in doInBackground has imgdata "list" and an Integer
                        // drawable id as img, so parseInt of its text gives the resource to
                        // decode. Entries from NetCallBack carry "-1" and take the download
                        // branch.
                        if (taldarioCouponList.getResultList().get(position).get("imgdata").toString() == null || taldarioCouponList.getResultList().get(position).get("imgdata").toString().equals("list")) {
                            try {
                                imageviewbc.setVisibility(View.GONE);
                                Matrix matrix = new Matrix();
                                // Copies the decoded resource through an identity matrix, draws
                                // its reflection into imageview2, then recycles both sources;
                                // createReflectedImages draws into its own new bitmap, which stays
                                // in use.
                                Bitmap b = BitmapFactory.decodeResource(
                                        mActivity.getResources(),

                                        Integer.parseInt(taldarioCouponList.getResultList().get(position).get("img").toString()));
                                Bitmap w = Bitmap.createBitmap(b, 0, 0,
                                        b.getWidth(), b.getHeight(), matrix, true);
                                createReflectedImages(w, imageview2);
                                mActivity.loadingEnd();
                                b.recycle();
                                w.recycle();

                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other entries ends the loading state at once and leaves imageview2
                            // to the downloader. The callback clears imageviewbc's background only
                            // when a usable, unrecycled bitmap arrives.
                            mActivity.loadingEnd();
                        imageSDDownloader.downloadAsync(url, imageview2, bitmaps,
                                position, true, new IdownloadAsyncCallBack() {

                                    @Override
                                    public void getCallBackImage(final Bitmap b, ImageView iv) {
                                        if (b != null && !b.isRecycled()) {

                                            imageviewbc.setBackgroundDrawable(null);
                                        }

                                    }
                                });
                        }
                        // When the available memory figure is below 70, imageviewbc gets the plain
                        // background.
                        if (Float.parseFloat(mem.substring(0,
                                mem.length() - 2)) < 70.0f) {
                            imageviewbc
                                    .setBackgroundDrawable(mActivity.getResources()
                                            .getDrawable(
                                                    R.drawable.idex_bc_2_nobuttom));
                        }
                    }
            } else {
                // Runs when the list is still null or empty; the loading state is ended only after
                // onPostExecute has set isend.
                if (isend) {
                    mActivity.loadingEnd();
                    if (taldarioCouponList != null && taldarioCouponList.getResultList() != null) {
                        if (position == taldarioCouponList.getResultList().size() - 1) {
                            DdUtil.showTip(mActivity, "没有更多数据");
                        }
                    }

                    imageview.setBackgroundDrawable(null);
                    imageview.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * 批量获取优惠券信息
     *
     * @return 返回json字符串
     * @throws ConnectException
     */
    private String getJson() throws ConnectException {
        String jsonObject;
        String url_str = mActivity.getResources().getString(R.string.discnt_index);
        StringBuffer url = new StringBuffer();
        url.append(url_str);
        url.append("?mapid=").append(SettingManager.getCityId(mActivity));
        String delcouponid = DdUtil.readPreferences(mActivity, "delcouponid");
        if (delcouponid.length() > 0) {
            delcouponid = delcouponid.substring(1);
        }
        String addcouponid = DdUtil.readPreferences(mActivity, "addcouponid");
        if (addcouponid.length() > 0) {
            addcouponid = addcouponid.substring(1);
        }
        url.append("&delcoupons=").append(delcouponid).append("&addcoupons=")
                .append(addcouponid);
        // The date string is compared with the stored now_date to decide whether the cache is from
        // today.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String nowdate = formatter.format(new Date());

        String string = preferences.getString("index_json", "");
        // The cached JSON is reused only if it was fetched on today's date (yyyy-MM-dd) and is
        // non-empty. Otherwise it is posted for again. A failed or empty response falls back to
        // the cache, which can itself be an empty string. now_date moves forward only when the
        // POST returns a non-empty body without throwing.
        if (DdUtil.readPreferences(mActivity, "now_date").equals(nowdate)
                && !string.equals("")) {
            jsonObject = preferences.getString("index_json", "");
        } else {
            try {
                jsonObject = NetUtil.getSourceByPOST(url.toString());
                // Marks the id lists as sent before the body is checked, so an empty response
                // still causes them to be cleared.
                couponIdsSent = true;
                if (jsonObject != null && !jsonObject.equals("")) {
                    DdUtil.writePreferences(mActivity, "now_date", nowdate);
                }
            } catch (Exception e) {
                jsonObject = preferences.getString("index_json", "");
            }
            if (jsonObject == null || jsonObject.equals("")) {
                jsonObject = preferences.getString("index_json", "");
            }
        }
        return jsonObject;
    }

    @Override
    public void NetCallBack() {
        if (imageSDDownloader.getmFileNameSet() != null
                && imageSDDownloader.getmFileNameSet().size() > 1) {
            taldarioCouponList = new CommonBeanResult<>();
            Iterator<?> iterator = imageSDDownloader.getmFileNameSet().iterator();
            // The loop is bounded by the set's size, and each pass takes the next name from the
            // same iterator.
            for (int i = 0; i < imageSDDownloader.getmFileNameSet().size(); i++) {
                HashMap<String, Object> e = new HashMap<String, Object>();
                String img = (String) iterator.next();
                e.put("img", img);
                e.put("imgdata", "-1");
                taldarioCouponList.getResultList().add(e);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * 数据载入任务
     *
     */
    private class ImageAsyncTask extends AsyncTask<Integer, Void, Integer> {
        // ddmap接口封装的json对象

        String jsonObject;
        /**
         * Filled only in the background and swapped into taldarioCouponList in onPostExecute, so
         * views never see a half-built list; fromCache records that the cached JSON had to be
         * parsed again.
         */
        CommonBeanResult<HashMap> loadedList;
        boolean fromCache;

        /**
         * 异步执行数据载入任务，先获取数据,之后构建列表元素数组对象
         */
        @Override
        protected Integer doInBackground(Integer... arg0) {
            try {
                jsonObject = getJson();
                // 解析json对象
                JsonHelper<CommonBeanResult<HashMap>> helper1 = new JsonHelper<CommonBeanResult<HashMap>>();
                loadedList = DdUtil.fromJson(jsonObject,
                        new TypeReference<CommonBeanResult<HashMap>>() {
                        });

                // A null, missing or empty parsed list falls back to parsing the cached JSON,
                // which may be the same string getJson already returned.
                if (loadedList == null || loadedList.getResultList() == null || loadedList.getResultList().size() <= 0) {
                    jsonObject = preferences.getString("index_json", "");
                    helper1 = new JsonHelper<CommonBeanResult<HashMap>>();

                    // 解析json对象
                    loadedList = DdUtil.fromJson(jsonObject,
                            new TypeReference<CommonBeanResult<HashMap>>() {
                            });
                    fromCache = true;
                }
                // If loadedList is still null here, the add throws, and the catch below
                // reports it as result 2.
                if (isthiscityfirst) {

                    // Inserted at index 0 only in the parsed list, so the JSON written to the
                    // cache never contains it.
                    HashMap<String, Object> e = new HashMap<String, Object>();
                    e.put("img", R.drawable.firstdemo);
                    e.put("imgdata", "list");
                    loadedList.getResultList().add(0, e);
                }
            } catch (ConnectException e) {
                return 2;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
            return 1;

        }

        /**
         * 完成数据载入,刷新ListView
         */
        @Override
        protected void onPostExecute(Integer result) {
            // isend is set before the list is assigned, so getView's empty branch can end the
            // loading state even when nothing was loaded.
            isend = true;
            taldarioCouponList = loadedList;
            if (fromCache) {
                ((TextView) mActivity.findViewById(R.id.text_but)).setText("首次登录获得1金币!累计金币可兑换等值礼品哦~");
            }
            // A non-empty list is stored back as today's cache, even when it came from the cache
            // itself, and then the views are refreshed.
            if (taldarioCouponList != null
                    && taldarioCouponList.getResultList() != null
                    && taldarioCouponList.getResultList().size() > 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("index_json", jsonObject);
                editor.commit();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                url = new String[taldarioCouponList.getResultList().size()];
                // 删除sd卡本地多余的优惠券图片
                String[] path = new String[taldarioCouponList.getResultList().size()];
                int length = taldarioCouponList.getResultList().size();
                // Collects the img value of every entry, the demo entry's resource id text
                // included, and hands the set of names to the background deletion in DelSdImage.
                for (int i = 0; i < length; i++) {
                    path[i] = taldarioCouponList.getResultList().get(i)
                            .get("img").toString();
                }
                ds.delPathByAsycn(path);
            } else {
                // For an empty result, result 2 means the fetch or parse threw, while 1 means the
                // server or cache held no coupons.
                mActivity.loadingEnd();
                if (result == 2) {
                    DdUtil.showTip(mActivity, "对不起,数据网络连接异常!");
                } else {
                    DdUtil.showTip(mActivity, "当前没有优惠券信息!");
                }

            }

            // Both id lists are cleared once a request carrying them has returned, so each
            // pending add or delete is sent with at most one completed request.
            if (couponIdsSent) {
                DdUtil.writePreferences(mActivity, "delcouponid", "");
                DdUtil.writePreferences(mActivity, "addcouponid", "");
            }

        }

    }

    @Override
    public void clearCache() {

    }
}
