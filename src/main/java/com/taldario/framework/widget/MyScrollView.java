/*
 * Lays out entries from the static Images list as a two-column waterfall inside a ScrollView, one
 * page of PAGE_SIZE entries at a time. The first changed layout pass, or reload, records the
 * columns and calls loadMoreImages, which copies the next slice of Images.list into a
 * LoadImageTask. On the UI thread that task inflates one item per entry, puts it in whichever
 * column is currently shorter, and starts an ImageLoader request. Lifting a finger starts a static
 * Handler that polls scrollY every 5 ms until it stops changing, and then loads the next page if
 * the bottom is reached and no page is pending.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.PrinterestAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 监听ScrollView的滚动情况，当滚动到了ScrollView底部时，会继续加载图片。
 * <p>
 * 布局文件中，LinearLayout分为左右两个列，用于按顺序排列每张图片
 */
public class MyScrollView extends ScrollView implements View.OnTouchListener {

    /**
     * 记录上次触发ScrollView滚动的Y坐标值
     */
    public static int lastScrollY = -1;

    /**
     * 界面可见区域的高度
     */
    public static int scrollViewHeight = 0;

    /**
     * 每页要加载的图片数量
     */
    public static final int PAGE_SIZE = 10;

    /**
     * 当前已加载到第几页
     */
    private int page;

    /**
     * 每一列的宽度
     */
    private int columnWidth;

    /**
     * 记录第一列的高度
     */
    private int firstColumnHeight;

    /**
     * 记录第二列的高度
     */
    private int secondColumnHeight;

    private int thirdColumnHeight;

    /**
     * 是否已加载过一次layout，这里onLayout中的初始化只需加载一次
     */
    private boolean loadOnce;

    /**
     * 图片管理类，用于异步下载图片
     */
    protected ImageLoader imageLoader2;


    /**
     * 存放有所异步下载图片的集合
     */
    public static Set<LoadImageTask> taskCollection;

    /**
     * ScrollView直接子布局的LinearLayout，作为容器，容纳所有需要展示的图片
     */
    public static View scrollLayout;

    /**
     * 第一列的LinearLayout布局
     */
    private LinearLayout firstColumn;

    /**
     * 第二列的LinearLayout布局
     */
    private LinearLayout secondColumn;

    private LinearLayout thirdColumn;

    /**
     * Holds every item ImageView in the order it was added; checkVisibility reads the border and
     * URL tags that addImage sets on each one, and reload and release empty both lists.
     */
    private List<ImageView> imageViewList;
    private List<View> viewList;
    /**
     * load_pause uses this handler to post imageLoadRunable, which resumes the ImageLoader after a
     * delay.
     */
    private Handler imageLoadHandler;
    private Runnable imageLoadRunable;


    /**
     * MyScrollView的构造函数。
     *
     * @param context
     * @param attrs
     */
    @SuppressWarnings("deprecation")
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageViewList = new ArrayList<ImageView>();
        viewList = new ArrayList<View>();
        imageLoader2 = ImageLoader.getInstance();
        imageLoadHandler = new Handler();
        imageLoadRunable = new Runnable() {
            public void run() {
                load_resume();
            }
        };
        // taskCollection is static, so building a new instance discards the pending set of any
        // earlier one; the scroll handler loads nothing while this set is non-empty.
        taskCollection = new HashSet<MyScrollView.LoadImageTask>();
        setOnTouchListener(this);
        // Uses the same placeholder drawable while loading, for an empty URI and on failure;
        // images are cached in memory and on disc and decoded as ALPHA_8.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pbl_big_log) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.pbl_big_log) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.pbl_big_log) //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory() //设置下载的图片是否缓存在内存中
                .cacheOnDisc() //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ALPHA_8)//
                .build(); //构建完成
    }

    DisplayImageOptions options;

    /**
     * When false, load_pause leaves the ImageLoader paused until load_resume is called directly.
     */
    boolean canResume = true;

    public void setCanResume(boolean can) {
        canResume = can;
    }

    /******
     * 用于控制ImageLoader的异步加载
     * ****/
    public void load_pause(int interv) {
        imageLoader2.pause();
        // Removing any pending resume first makes repeated calls restart the delay instead of
        // stacking, so two calls 100 ms apart with interv 300 resume 300 ms after the second call.
        imageLoadHandler.removeCallbacks(imageLoadRunable);
        if (canResume)
            imageLoadHandler.postDelayed(imageLoadRunable, interv);
    }

    public void load_resume() {
        imageLoader2.resume();
    }

    public PrinterestAct.PrintestClickListenr clickListener;

    public void setClickListener(PrinterestAct.PrintestClickListenr clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 进行一些关键性的初始化操作，获取MyScrollView的高度，以及得到第一列的宽度值。并在这里开始加载第一页的图片。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Column width is only known after layout, so it is read here. loadOnce keeps later layout
        // passes from adding the first page again.
        if (changed && !loadOnce && Images.list != null) {
            scrollViewHeight = getHeight();
            scrollLayout = getChildAt(0);
            firstColumn = (LinearLayout) findViewById(R.id.first_column);
            secondColumn = (LinearLayout) findViewById(R.id.second_column);
            columnWidth = firstColumn.getWidth();
            loadOnce = true;
            loadMoreImages();
        }
    }

    /**
     * Clears both columns, the height counters, the page index and the tracked views, then loads
     * page 0 again from the current Images.list. Setting loadOnce keeps the next onLayout from
     * adding a second copy.
     */
    public void reload() {
        // 1.界面可见区域的高度
        scrollViewHeight = getHeight();
        scrollLayout = getChildAt(0);
        firstColumn = (LinearLayout) findViewById(R.id.first_column);
        secondColumn = (LinearLayout) findViewById(R.id.second_column);
        firstColumn.removeAllViews();
        secondColumn.removeAllViews();
        firstColumnHeight = 0;
        secondColumnHeight = 0;
        page = 0;
        imageViewList.clear();
        viewList.clear();
        columnWidth = firstColumn.getWidth();
        loadOnce = true;
        loadMoreImages();
    }

    /**
     * Performs the same reset without loading. loadOnce becomes false so the next changed layout
     * starts over, and Images.list is emptied, so loadMoreImages does nothing until the list is
     * filled again.
     */
    public void release() {
        // 1.界面可见区域的高度
        scrollViewHeight = getHeight();
        scrollLayout = getChildAt(0);
        firstColumn = (LinearLayout) findViewById(R.id.first_column);
        secondColumn = (LinearLayout) findViewById(R.id.second_column);
        firstColumn.removeAllViews();
        secondColumn.removeAllViews();
        firstColumnHeight = 0;
        secondColumnHeight = 0;
        page = 0;
        imageViewList.clear();
        viewList.clear();
        columnWidth = firstColumn.getWidth();
        loadOnce = false;
        Images.clearList();
    }

    /**
     * 监听用户的触屏事件，如果用户手指离开屏幕则开始进行滚动监听。
     */
    public boolean onTouch(View v, MotionEvent event) {
        // On release, this view is sent to the static handler after 5 ms to begin polling.
        // Returning false lets ScrollView still handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Message msg = new Message();
            msg.obj = this;
            handler.sendMessageDelayed(msg, 5);
        }
        return false;
    }

    /**
     * 开始加载下一页的图片，每一页由一个异步任务添加到列中。
     */
    public void loadMoreImages() {
        // Example: with page 2 and 25 entries, startIndex is 20 and endIndex 30 is clamped to 25,
        // giving five entries. Once startIndex reaches the list size, nothing is scheduled and
        // page stays the same.
        if (Images.list != null && Images.list.size() > 0) {
            int startIndex = page * PAGE_SIZE;
            int endIndex = page * PAGE_SIZE + PAGE_SIZE;
            if (startIndex < Images.list.size()) {
                if (endIndex > Images.list.size()) {
                    endIndex = Images.list.size();
                }
                ArrayList<HashMap<String, String>> more = new ArrayList<HashMap<String, String>>();
                for (int i = startIndex; i < endIndex; i++) {
                    more.add(Images.list.get(i));
                }
                LoadImageTask task = new LoadImageTask();
                task.setMapList(more);
                // The task is registered before it runs and removes itself in onPostExecute, which
                // holds back further scroll-triggered loads until this page is attached.
                taskCollection.add(task);

                // execute runs doInBackground off the UI thread and then onPostExecute on it,
                // where the copied slice is laid out.
                task.execute(Images.list.get(0).get("image_small"),
                        Images.list.get(0).get("title"), Images.list.get(0)
                                .get("avg_money"), Images.list.get(0)
                                .get("ccname_or_cdname"));

                // Advances only when a slice was actually scheduled.
                page++;
            }
        }
    }

    /**
     * Compares each image's border_top and border_bottom, which are offsets built up by
     * findColumnToAdd, against the visible window from scrollY to scrollY plus scrollViewHeight.
     * For example, at scrollY 1000 with height 800, an image spanning 1700 to 2100 overlaps and is
     * loaded from its stored URL; images outside the window show the placeholder drawable.
     */
    public void checkVisibility() {
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            int borderTop = (Integer) imageView.getTag(R.string.border_top);
            int borderBottom = (Integer) imageView
                    .getTag(R.string.border_bottom);
            if (borderBottom > getScrollY()
                    && borderTop < getScrollY() + scrollViewHeight) {
                String imageUrl = (String) imageView
                        .getTag(R.string.image_url);
                imageLoader2.displayImage(imageUrl, imageView, options);
            } else {
                imageView.setImageResource(R.drawable.pbl_big_log);
            }
        }
    }

    private boolean hasSDCard() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * 把一页条目添加到左右两列中的任务。
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Filled in by doInBackground from the execute arguments.
         */
        String title;
        String avg_money;
        String ccname_or_cdname;

        /**
         * Per-page vertical containers. addImage fills them, and onPostExecute appends each one
         * once to its column, so every column gets one nested container per page.
         */
        LinearLayout firstLL, secondLL;

        /**
         * 下载图片的URL地址
         */
        private String mImageUrl;

        private String itemIndex;

        /**
         * 图片下载完成后用于显示图片的控件
         */
        private ImageView mImageView;

        /**
         * The page's slice of Images.list; it must be set before execute because onPostExecute
         * iterates it.
         */
        ArrayList<HashMap<String, String>> mapList;

        HashMap<String, String> map;

        public LoadImageTask() {
            firstLL = new LinearLayout(getContext());
            firstLL.setOrientation(LinearLayout.VERTICAL);
            secondLL = new LinearLayout(getContext());
            secondLL.setOrientation(LinearLayout.VERTICAL);
        }

        public void setMapList(ArrayList<HashMap<String, String>> mapList) {
            this.mapList = mapList;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }

        public LoadImageTask(ImageView imageView) {
            mImageView = imageView;
        }

        /**
         * 只记录传入的参数，不在后台下载图片。
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // Only records the arguments, which must number at least four, and returns null, so
            // onPostExecute always receives a null bitmap.
            mImageUrl = params[0];
            itemIndex = params[1];
            title = params[1];
            avg_money = params[2];
            ccname_or_cdname = params[3];
            return null;
        }

        /**
         * 把本页的每个条目依次添加到第一列或第二列中。
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Pauses the ImageLoader while the page's items are inflated and queued, and schedules
            // a resume 300 ms later if canResume allows it. The second call restarts that delay
            // after the containers are attached.
            load_pause(300);
            // Example: a screen_width of 720 gives 350; it is passed as both width and height, and
            // addImage uses only the height for its text estimate.
            int s_width = (PrinterestAct.screen_width - 20) / 2;
            for (HashMap<String, String> map_temp : mapList) {
                addImage(bitmap, s_width, s_width, mImageUrl, map_temp);
            }
            firstColumn.addView(firstLL);
            secondColumn.addView(secondLL);
            load_pause(300);

            // Emptying the set again lets the scroll handler request the next page.
            taskCollection.remove(this);
            Log.d("test", "add Image success");

        }

        /**
         * 向ImageView控件添加一张图片，顺序添加到第一列或第二列。
         *
         * @param bitmap     待添加的图片
         * @param imageWidth 图片的宽度
         * @param imageHeiht 图片的高度
         */
        private void addImage(Bitmap bitmap, int imageWidth, int imageHeiht,
                              String mImageUrl, final HashMap<String, String> map) {
            // Half the screen minus 8 density-scaled units. Because the assumed pixel size is
            // square, the display height equals the width: a 720 screen at density 2 gives 344 by
            // 344.
            int width = (int) (PrinterestAct.screen_width / 2 - 8 * PrinterestAct.density);
            int imagePexlWidth = 568;
            int imagePexlHeight = 568;
            int imageDisplayHeight = width * imagePexlHeight / imagePexlWidth;

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageDisplayHeight);
            rl.topMargin = 8;

            // A title like "[Name]rest" gives tName "Name" and discribe "rest", which assumes the
            // bracket begins at index 0. Without ']' both take the whole title, and an entry with
            // no title throws here.
            String temp = map.get("title");
            int discribeIndex = temp.indexOf(']');
            String tName = null;
            String discribe = null;
            if (discribeIndex == -1) {
                tName = temp;
                discribe = temp;
            } else {
                tName = temp.substring(1, discribeIndex);
                discribe = temp.substring(discribeIndex + 1);
            }
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.pinterset_layout_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.image_mode_image);
            image.setLayoutParams(rl);

            TextView intro_tv = (TextView) view.findViewById(R.id.intro_tv);
            intro_tv.setText(tName);
            TextView discrib_tv = (TextView) view.findViewById(R.id.discrib_tv);
            discrib_tv.setText(discribe);

            // A poi_num of "1" shows the address; any other non-empty value shows a store count;
            // an empty value leaves the TextView as inflated.
            String num = map.get("poi_num");
            TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
            // A missing or empty avg_money hides the price view entirely.
            if (TextUtils.isEmpty(map.get("avg_money"))) {
                price_tv.setVisibility(View.GONE);
            } else {
                price_tv.setText(map.get("avg_money") + " | ");
            }

            TextView address_tv = (TextView) view.findViewById(R.id.address_tv);
            String address = map.get("ccname_or_cdname");


            if (!TextUtils.isEmpty(num) && num.equalsIgnoreCase("1")) {
                address_tv.setText(address);
            } else if (!TextUtils.isEmpty(num)) {
                address_tv.setText("可用门店" + num + "家");
            }

            // 按描述文字的行数估算条目高度
            float deiWidth = discrib_tv.getPaint().measureText(discribe);
            float addiHeight = imageHeiht - 10 * PrinterestAct.density;
            Log.d("test", "tv width :" + deiWidth + "; single Width :" + addiHeight);
            int line = (int) (deiWidth / addiHeight) + 1;
            int addiPixelHeight = imageHeiht + 10 * line;

            // Also stores the border_top and border_bottom tags on the image.
            LinearLayout addColumn = findColumnToAdd(image, addiPixelHeight);

            // The chosen column only decides which page container receives the item; the
            // containers are attached to the columns afterwards in onPostExecute.
            if (addColumn == firstColumn) {
                firstLL.addView(view);
            } else {
                secondLL.addView(view);
            }
            imageViewList.add(image);
            viewList.add(view);

            // An empty URL shows the placeholder. A value containing "http:" or "https:" is used
            // as is, and anything else is appended to a fixed base path. The resulting string is
            // stored as image_url for checkVisibility.
            String url = map.get("image_small");
            if (TextUtils.isEmpty(url)) {
                image.setImageResource(R.drawable.pbl_big_log);
            } else if (url.indexOf("http:") >= 0 || url.indexOf("https:") >= 0) {
                imageLoader2.displayImage(url, image, options);
            } else {
                url = "http://timg.cityimages.example/city/images/small/" + url;
                imageLoader2.displayImage(url, image, options);
            }
            image.setTag(R.string.image_url, url);
            // Passes the entry's map to clickListener, which must have been set through
            // setClickListener before any click.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(map);
                }
            });
        }

        /**
         * Ties go to the first column. Example: with heights of 380 and 370, an item of 380 goes
         * to the second column with top 370 and bottom 750.
         */
        private LinearLayout findColumnToAdd(ImageView image, int iHeight) {
            LinearLayout result = null;
            if (firstColumnHeight <= secondColumnHeight) {
                image.setTag(R.string.border_top, firstColumnHeight);
                firstColumnHeight += iHeight;
                image.setTag(R.string.border_bottom, firstColumnHeight);
                result = firstColumn;
            } else {
                image.setTag(R.string.border_top, secondColumnHeight);
                secondColumnHeight += iHeight;
                image.setTag(R.string.border_bottom, secondColumnHeight);
                result = secondColumn;
            }
            return result;
        }

        /**
         * Streams the response for the URL into the file named by getImagePath, with a 5 s connect
         * timeout and a 15 s read timeout. Exceptions are printed and not rethrown, and the
         * finally block closes whatever was opened.
         */
        private void downloadImage(String imageUrl) {
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(15 * 1000);
                con.setDoInput(true);
                con.setDoOutput(true);

                bis = new BufferedInputStream(con.getInputStream());
                File imageFile = new File(getImagePath(imageUrl));
                FileOutputStream fos = new FileOutputStream(imageFile);
                bos = new BufferedOutputStream(fos);
                byte[] b = new byte[1024];
                int length;
                while ((length = bis.read(b)) != -1) {
                    bos.write(b, 0, length);
                    bos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Takes the text after the last '/' as the file name inside a PhotoWallFalls directory on
         * external storage, creating that directory if it is missing; for example, "a/b/c.jpg"
         * gives ".../PhotoWallFalls/c.jpg".
         */
        private String getImagePath(String imageUrl) {
            int lastSlashIndex = imageUrl.lastIndexOf("/");
            String imageName = imageUrl.substring(lastSlashIndex + 1);
            String imageDir = Environment.getExternalStorageDirectory()
                    .getPath() + "/PhotoWallFalls/";
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String imagePath = imageDir + imageName;
            return imagePath;
        }
    }

    /**
     * 监听滚动Y值变化，通过延时5毫秒发送消息给Handler，检查是否已经滚动到底了。
     */
    private static Handler handler = new Handler() {
        // Polls the scroll position. An unchanged scrollY since the previous message means
        // scrolling has stopped; otherwise the new value is stored and the check repeats after 5
        // ms.
        @Override
        public void handleMessage(Message msg) {
            MyScrollView scrollView = (MyScrollView) msg.obj;
            int scrollY = scrollView.getScrollY();
            // 如果当前的滚动位置和之前的滚动位置相同，表示已停止滚动
            if (scrollY == lastScrollY) {
                // Example: with a height of 800, scrollY of 2200 and a child 3000 high, 800 + 2200
                // reaches the bottom, so a page loads if none is pending.
                if (scrollViewHeight + scrollY >= scrollView.getChildAt(0).getHeight()
                        && taskCollection.isEmpty()) {
                    scrollView.loadMoreImages();
                }
            } else {
                lastScrollY = scrollY;
                Message message = new Message();
                message.obj = scrollView;
                handler.sendMessageDelayed(message, 5);
            }
        }
    };

    /**
     * 滚动监听的接口，实现其中的回调函数，在activity中可以实现监听滚动坐标的变化;
     */
    PrinterestAct.MyScrollViewListener myScrollViewListener;

    //设置滚动坐标监听
    public void setScrollChangedListener(PrinterestAct.MyScrollViewListener myScrollViewListener) {
        this.myScrollViewListener = myScrollViewListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // scrollLayout is only republished after the first page has been loaded.
        if (loadOnce) {
            scrollLayout = getChildAt(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared static only if it still refers to this view's child, leaving a value
        // set by another instance untouched.
        if (scrollLayout == getChildAt(0)) {
            scrollLayout = null;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Forwards every scroll change, so a listener must be set through setScrollChangedListener
        // before the view can scroll.
        myScrollViewListener.onScrollChanged(x, y, oldx, oldy);
    }

    /**
     * 保存要展示的条目数据
     */
    public static class Images {
        /**
         * A static store shared by every instance. setList clears it and then adds the given map
         * references, and loadMoreImages reads it by page index, so changing it between pages
         * changes what later pages contain.
         */
        static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        public static void setList(ArrayList<HashMap<String, String>> argulist) {
            clearList();
            for (HashMap<String, String> map : argulist) {
                addToList(map);
            }
        }

        public static void addToList(HashMap<String, String> map) {
            Images.list.add(map);
        }

        public static void clearList() {
            Images.list.clear();
        }

        /**
         * Returns the live list, not a copy.
         */
        public static ArrayList<HashMap<String, String>> getList() {
            return list;
        }
    }
}
