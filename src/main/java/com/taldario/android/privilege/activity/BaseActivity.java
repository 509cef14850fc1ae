/*
 * Base activity that the app's screens extend, sharing navigation, tracking and helper behaviour.
 * Each outgoing intent is tagged under CLASS_NAME with this screen's name, and onCreate reads that
 * tag back into pre_className, falling back to a one-shot value left in DDService.pre_className.
 * The activity joins DdUtil's activity set on create, leaves it on destroy, and marks itself as
 * DDApplication's current activity on resume. changebut wires a five-button bottom tab bar:
 * intiMenu highlights the selected tab, and the other buttons open their screens brought to front.
 * It also offers on-demand location start, a per-id dialog cache and a shared click animation,
 * with many empty hooks for subclasses.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.publish.PublishActivity;
import com.taldario.android.privilege.activity.publish.PublishCoupouGuideAct;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.INetCallBack;
import com.taldario.android.util.IloadingEnd;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

/**
 * 基本的类，做工具的引用。 初始化动画什么的
 *
 */
public class BaseActivity extends FinalActivity implements IloadingEnd, INetCallBack,
        ImageDownloader.IdownloadAsyncCallBack {
    /**
     * Final self-reference passed as the Context or Activity argument to helpers, including from
     * inside the anonymous listeners below.
     */
    public final BaseActivity mthis=this;
    /**
     * 这里是菜单中展开时，裡面的图标呈现的工具类。
     */
    protected ImageView img_home, img_more_but, img_near_but,
            img_catorge_but, img_but_pick;
    protected RelativeLayout butIndex, moreBut, nearBut, catorgeBut, butpickBut;
    /**
     * Intent extra key under which addClassNameToIntent stores the launching screen's name and
     * onCreate reads it back.
     */
    public static String CLASS_NAME = "class_name";
    public String baseUrl, bin;
    //是从哪个結果列表过来的，作为跳转时候的条件。
    public String pre_className;
    public MyQuery aq;
    protected Animation mClickAnimal;
    private View mAnimalView;

    /**
     * Looked up in onCreate only if the layout holding R.id.loading_pb is already set by then, so
     * a subclass must call setContentView before super.onCreate.
     */
    public ImageView loading_pbview;


    /**
     * Loading animation loaded together with loading_pbview and set to repeat indefinitely.
     */
    public Animation animLoading;
    public final String ISTAB = "isTab";

    /**
     * Created lazily by needLoactioninit, or by onDestroy when location was requested.
     */
    public LocationHandler handler = null;
    /**
     * Set by needLoactioninit; onDestroy reads it to decide whether to reset the handler's
     * locating flag.
     */
    private boolean needLoactioninit = false;

    /**
     * When non-null, used instead of DdUtil.getClassName(this) as this screen's name in intent
     * tags, tab hand-off and back-key indexing.
     */
    public String classNameReal;

    public String packNames = "";

    /**
     * Cleared by a subclass to skip tagging for exactly one launch; startActivity and
     * startActivityForResult set it back to true after each launch.
     */
    public boolean needaddClassNameToIntent = true;
    public boolean needcache = false;
    /**
     * Set by changebut; when true, onResume refreshes DDApplication and the tip badges.
     */
    protected boolean istabAct = false;


    /**
     * Set to true before each tab-bar navigation and read by finish.
     */
    protected boolean needAnim = true;

    /**
     * True when the activity was started with a data URI; makes the back key restart the app.
     */
    boolean isfromact = false;

    public boolean needNetChangeListener = false;

    boolean getmessagecount = false;

    void kindup(){

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created here only if a subclass has not already assigned it before calling
        // super.onCreate.
        if (aq == null) {
            aq = new MyQuery(this);
        }
        // Subclass hook that runs before FinalActivity's own onCreate.
        getIntentData();
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            isfromact = true;
        }
        // The static fallback is consumed and cleared, so it applies to only the next screen
        // created without the extra.
        pre_className = getIntent().getStringExtra(CLASS_NAME);
        if (pre_className == null) {
            pre_className = "";
            if (DDService.pre_className != null) {
                pre_className = DDService.pre_className;
                DDService.pre_className = null;
            }
        }
        ClassIndex.getIndex(pre_className);
        if (Preferences.PRIMARYKEY == null
                || "null".equals(Preferences.PRIMARYKEY)) {
            AndroidUtil.getPrimaryKey(mthis);
        }
        DdUtil.addActivity(this);
        // Launched as a tab ("tab" extra above 0): this screen stores its own name statically so
        // the next screen created without a CLASS_NAME extra picks it up as its launcher.
        if (getIntent().getIntExtra("tab", 0) > 0) {
            if (classNameReal == null) {
                DDService.pre_className = DdUtil.getClassName(this);
            } else {
                DDService.pre_className = classNameReal;
            }
        }
        DdUtil.writeLastOpen(mthis);
        // Checked only while loading_pbview is null, so a view assigned by a subclass is kept.
        if (loading_pbview == null
                && findViewById(R.id.loading_pb) != null) {
            loading_pbview = (ImageView) findViewById(R.id.loading_pb);
            //初始懿动画
            animLoading = AnimationUtils.loadAnimation(mthis,
                    R.anim.loading_anim);
            animLoading.setRepeatCount(Animation.INFINITE);
        }

    }

    @Override
    protected void onPause() {
        hideMyMenu();
        super.onPause();

    }

    @Override
    protected void onResume() {
        DDApplication.getInstance().actnow = mthis;
        // A currenttab of 0 means changebut was never called, so the tab bar is not refreshed.
        if (currenttab != 0) {
            changeAnimBut();
        }
        if (istabAct) {
            DDApplication.getInstance().updatepg();
            setTipNum();
        }
        super.onResume();
    }


    protected void onActivityResultDD(int requestCode, int resultCode,
                                      Intent data) {
    }

    public void resultLocationName(String LcationName) {

    }

    @Override
    protected void onDestroy() {
        // Failures here are caught and printed so super.onDestroy always runs.
        try {
            if (isNeedLoactioninit()) {
                if (handler == null) {
                    handler = LocationHandler.instance(this);
                }
                // Clearing the flag lets the next needLoactioninit call start a new location
                // request.
                handler.islocation = false;
            }
            if (DdUtil.actset != null) {
                if (DdUtil.actset.contains(this)) {
                    DdUtil.actset.remove(this);
                    DdUtil.log("DdUtil.actset.remove(this);-------------------------------------------------");
                    DdUtil.log("DdUtil.actset.size()" + DdUtil.actset.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that no child view handled, after closing the menu.
        hideMyMenu();
        return true;
    }

    /**
     * Tags the intent with this screen's name (classNameReal if set, else DdUtil.getClassName) and
     * adds FLAG_ACTIVITY_NO_USER_ACTION; a null intent is ignored and any exception is printed.
     */
    public void addClassNameToIntent(Intent intent) {
        try {
            if (intent != null) {
                String ln = null;
                if (classNameReal == null) {
                    ln = DdUtil.getClassName(this);
                } else {
                    ln = classNameReal;
                }

                intent.putExtra(CLASS_NAME,
                        ln);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // On back, the app restarts only if it was not entered through a logo screen, this
                // is not a logo screen or ChangeCityActivty, and the activity was opened from a
                // data URI.
                if ((!DDService.isfromlogo && !(this instanceof DefaultlogoActivity) && !(this instanceof LogoActivity))) {
                    if (this instanceof ChangeCityActivty) {

                    } else if (isfromact) {

                        DDService.restartApp(mthis);
                    }

                }
                String ln = null;
                if (classNameReal == null) {
                    ln = DdUtil.getClassName(this);
                } else {
                    ln = classNameReal;
                }
                // The screen name is indexed on every back press; the event still goes to the
                // superclass below, so normal back handling follows.
                ClassIndex.getIndex(ln);

            }

            break;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showAnim() {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Tags the intent unless a subclass cleared the flag for this one launch.
        if (needaddClassNameToIntent) {
            addClassNameToIntent(intent);
        }
        needaddClassNameToIntent = true;
        super.startActivityForResult(intent, requestCode);
        showAnim();
    }

    public void startActivity(Intent intent) {
        if (needaddClassNameToIntent) {
            addClassNameToIntent(intent);
        }
        needaddClassNameToIntent = true;
        super.startActivity(intent);
        showAnim();

    }

    /**
     * Requests location for this screen: the handler is fetched and bound to this activity once,
     * and doLocation runs only when the handler is not already locating.
     */
    protected void needLoactioninit() {
        needLoactioninit = true;
        if (handler == null) {
            handler = LocationHandler.instance(this);
            handler.setActivity(mthis);
        }
        if (!handler.islocation) {
            handler.doLocation();
        }

    }


    public void onLocationChanged(Location location) {

    }


    /**
     * 切换导航的方法
     *
     * @param num
     */
    public void changebut(int num) {
        // Marks this as a tab screen and records num as the selected tab, numbered 1 home, 2
        // category, 3 nearby, 4 more, 5 mine (see intiMenu).
        istabAct = true;
        isShowMine = true;
        currenttab = num;
        butIndex = (RelativeLayout) findViewById(R.id.home);
        img_home = (ImageView) findViewById(R.id.img_home);
        nearBut = (RelativeLayout) findViewById(R.id.near_but);
        img_near_but = (ImageView) findViewById(R.id.img_near_but);
        catorgeBut = (RelativeLayout) findViewById(R.id.catorge_but);
        img_catorge_but = (ImageView) findViewById(R.id.img_catorge_but);
        butpickBut = (RelativeLayout) findViewById(R.id.but_pick);
        img_but_pick = (ImageView) findViewById(R.id.img_but_pick);
        moreBut = (RelativeLayout) findViewById(R.id.more_but);
        img_more_but = (ImageView) findViewById(R.id.img_more_but);

        hideMyMenu();
        intiMenu(num);
        // Listener for the already selected tab: clicking it only re-applies the highlight for
        // currenttab.
        OnClickListener hidemenuol = new OnClickListener() {

            @Override
            public void onClick(View v) {
                intiMenu(currenttab);
            }
        };
        // Home is the selected tab only on a screen other than DiscntInfoList; on DiscntInfoList,
        // home still opens MainActivity even when num is 1.
        if(num==1){
            if(!(this instanceof DiscntInfoList)){
                butIndex.setOnClickListener(hidemenuol);
            }else{
                // Opens MainActivity with request code 100 unless this already is MainActivity,
                // sets result 100 for this screen's caller, and resets KindAct.tjmap to an empty
                // map.
                butIndex.setOnClickListener(v -> {
                    if (!(BaseActivity.this instanceof MainActivity)) {
                        Intent intent = new Intent(BaseActivity.this,
                                MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("isactive", true);
                        needAnim = true;
                        startActivityForResult(intent, 100);
                        changeAnimBut();
                        setResult(100);
                        DdUtil.isLoadIndex = false;
                        hideMyMenu();
                        KindAct.tjmap = new HashMap<String, String>();
                    }
                });
            }

        }else{
            // Same home navigation as the lambda above, for every num other than 1.
            butIndex.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!(BaseActivity.this instanceof MainActivity)) {
                        Intent intent = new Intent(BaseActivity.this,
                                MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("isactive", true);
                        needAnim = true;
                        startActivityForResult(intent, 100);
                        changeAnimBut();
                        setResult(100);
                        DdUtil.isLoadIndex = false;
                        hideMyMenu();
                        KindAct.tjmap = new HashMap<String, String>();
                    }
                }
            });
        }

        if (num != 3) {
            nearBut.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Skipped when this screen already is NearListAct; otherwise it opens the
                    // nearby list brought to front.
                    if (!(BaseActivity.this instanceof NearListAct)) {
                        Intent intent = new Intent(BaseActivity.this,
                                NearListAct.class);
                        intent.putExtra("isactive", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, 100);
                        needAnim = true;
                        changeAnimBut();
                        hideMyMenu();
                        KindAct.tjmap = new HashMap<String, String>();
                    }

                }
            });
        } else {
            nearBut.setOnClickListener(hidemenuol);
        }

        if (num != 2) {
            catorgeBut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No class check: BrandTabActivity is opened even from a screen of that class,
                    // after requesting the message count.
                    changeAnimBut();
                    DDService.getMessageNumber(mthis, null);
                    Intent intent = new Intent(BaseActivity.this,
                            BrandTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("isactive", true);
                    needAnim = true;
                    startActivityForResult(intent, 100);
                    setResult(100);
                    DdUtil.isLoadIndex = false;
                    hideMyMenu();
                }
            });
        } else {
            catorgeBut.setOnClickListener(hidemenuol);
        }

        if (num != 5) {
            butpickBut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets currenttab to 5 before opening MySpaceActivity, unless this already is
                    // that screen.
                    if (!(BaseActivity.this instanceof MySpaceActivity)) {
                        currenttab = 5;
                        Intent intent = new Intent(BaseActivity.this,
                                MySpaceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("isactive", true);
                        needAnim = true;
                        startActivityForResult(intent, 100);
                        setResult(100);
                        DdUtil.isLoadIndex = false;
                    }
                }
            });
        } else {

            butpickBut.setOnClickListener(hidemenuol);
        }

        if (num != 4) {
            moreBut.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Publishing opens only while DDApplication.sumStep is 0; otherwise a
                    // "publishing, please wait" tip is shown.
                    if (DDApplication.getInstance().sumStep == 0) {
                        currenttab = 4;
                        DDService.getMessageNumber(mthis, null);
                        Intent intent = new Intent();
                        // The preference "first_publish" defaults to true, so the guide screen
                        // opens until it is stored as false, after which PublishActivity opens.
                        if (!DdUtil.readPreferencesBoolean(mthis, "first_publish", true)) {
                            intent.setClass(BaseActivity.this, PublishActivity.class);
                        } else {
                            intent.setClass(BaseActivity.this, PublishCoupouGuideAct.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("isactive", true);
                        needAnim = true;
                        startActivityForResult(intent, 100);
                        changeAnimBut();
                        KindAct.tjmap = new HashMap<String, String>();
                    } else {
                        DdUtil.showTip(mthis, "正在发优惠中,请稍候...");
                    }
                }
            });
        } else {
            moreBut.setOnClickListener(hidemenuol);
        }

    }


    /**
     * 界面当中的menu栏的动画，做一个selected的效果
     */
    void changeAnimBut() {
    }

    /**
     * 初始化导航动画之前导航按钮的样式，就是点击一个导航按钮，另外其他导航按钮要恢复成原来样子
     */
    protected void intiMenu(int currenttab) {
        // The helper may still be null if this runs before onCreate.
        if (aq == null) {
            aq = new MyQuery(mthis);
        }
        // Every icon is first given its plain drawable so that only the selected tab keeps its _ch
        // drawable; a currenttab outside 1 to 5 leaves all of them plain.
        aq.id(img_home).image(
                R.drawable.tab_home);
        aq.id(img_near_but).image(
                R.drawable.tab_nearby);
        aq.id(img_catorge_but)
                .image(R.drawable.tab_classification);
        aq.id(img_but_pick).image(
                R.drawable.tab_mine);
        aq.id(img_more_but).image(
                R.drawable.tab_more);
        switch (currenttab) {
            case 1:

                aq
                        .id(img_home)
                        .image(R.drawable.tab_home_ch);
                break;
            case 2:
                aq
                        .id(img_catorge_but)
                        .image(R.drawable.tab_classification_ch);
                break;
            case 3:
                aq
                        .id(img_near_but)
                        .image(R.drawable.tab_nearby_ch);
                break;
            case 4:
                aq
                        .id(img_more_but)
                        .image(R.drawable.tab_more_ch);
                break;
            case 5:
                aq
                        .id(img_but_pick)
                        .image(R.drawable.tab_mine_ch);
                break;
        }
    }

    /**
     * 0 until changebut sets it; tab numbers run from 1 to 5.
     */
    public int currenttab = 0;
    View buttom;
    protected boolean isShowMine;// 当前是否显示主菜单

    public void hideMyMenu() {

    }

    public void setTipNum() {
        // Only tab screens show badges; the total from DDService.getTipSum goes to every tab
        // button.
        if(istabAct){
            DdUtil.addNumBybut(mthis,
                    DDService.getTipSum(mthis), DdUtil.Shownum.ALL);
        }
    }

    /** Shows the badge iv while n messages are unread, and hides it otherwise. */
    public void setnum(int n, ImageView iv) {
        iv.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
    }

    public void clearIndexPics() {

    }

    @Override
    public void loadingEnd() {
    }

    public void finishMe() {
        finish();

    }


    @Override
    public void finish() {
        super.finish();
        if (!needAnim && !this.getClass().getSimpleName()
                .equals("ChangeCityActivty")
                && !this.getClass().getSimpleName().equals("MySpaceActivity")) {
        }

    }

    @Override
    public void NetCallBack() {

    }

    @Override
    public boolean createReflectedImages(Bitmap originalImages, ImageView imageView) {
        if (imageView != null) {
            // Sets the bitmap unchanged on the view when one is given; the return is always false.
            imageView.setImageBitmap(originalImages);
        }
        return false;
    }

    @Override
    public void loadingEnd(Bitmap resizedBitmap) {

    }

    @Override
    public void getCallBackImage(Bitmap bitmap, ImageView imageView) {

    }

    protected void getIntentData() {

    }

    public boolean isNeedLoactioninit() {
        return needLoactioninit;
    }

    // 下面是新的dialog的写法。
    private static class ManagedDialog {
        Dialog mDialog;
        Bundle mArgs;
    }

    private SparseArray<ManagedDialog> mManagedDialogs;

    /**
     * Simple version of {@link Activity#showDialog(int)} that will create our
     * managed dialog if needed and call {@link #onPrepareDialog(int, Dialog)}
     * before it is shown.
     *
     * @see Activity#showDialog(int)
     */
    public final boolean showDialog_dd(int id, Bundle args) {
        // The cache is created on first use.
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }

        ManagedDialog md = mManagedDialogs.get(id);

        // A dialog is built once per id and reused; if onCreateDialog returns null, nothing is
        // cached and false is returned, so the next call tries again.
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = createDialog(id, null, args);
            if (md.mDialog == null) {
                return false;
            }
            mManagedDialogs.put(id, md);
        }

        // The newest arguments replace the old ones and onPrepareDialog runs before every show;
        // for example, two calls with id 3 create one dialog and prepare it twice.
        md.mArgs = args;
        onPrepareDialog(id, md.mDialog, args);

        md.mDialog.show();
        return true;
    }

    /**
     * Create the dialog.
     *
     * @param dialogId
     * @param state
     * @param args
     * @return
     */
    private Dialog createDialog(Integer dialogId, Bundle state, Bundle args) {
        // The state argument is not used; a null from onCreateDialog is passed on to the caller.
        final Dialog dialog = onCreateDialog(dialogId, args);
        if (dialog == null) {
            return null;
        }
        return dialog;
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Returns null here, so showDialog_dd returns false unless a subclass builds the dialog.
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    }

    protected void playAnimal(final View v) {
        // The click animation and its listener are created once and shared by every later call;
        // the listener hands on the view of the latest call.
        mAnimalView = v;
        if (mClickAnimal == null) {
            mClickAnimal = AnimationUtils.loadAnimation(mthis,
                    R.anim.changealpha_but);
            mClickAnimal.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimaltionEnd(mAnimalView);

                }
            });
        }
        v.startAnimation(mClickAnimal);
    }

    /**
     * Hook that receives the view from the latest playAnimal call when the click animation ends.
     */
    protected void onAnimaltionEnd(View view) {
    }

}
