/*
 * Exercises the older v1 screens under Robolectric against the Backend from AppDriver.server:
 * account, feedback and city picking; the v1 coupon detail with reviews, use code, SMS and rating;
 * and the tabbed v1 main screen with its nearby, category, pocket and index tabs. Results are
 * checked both on screen and in the server's tables through server.state.find. The static helpers
 * prepare what these screens need in a test process: a system context that answers the SDK sandbox
 * query, ample available memory for the image loaders, and the v1 settings load run on a worker
 * thread. dialogText and text read results back.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.privilege.activity.DDService;
import android.widget.ListView;
import android.widget.RatingBar;
import com.taldario.android.privilege.activity.FirstChangeCityActivty;
import com.taldario.android.privilege.activity.MyFavActivity;
import com.taldario.android.privilege.activity.Priviliege3DMainActivity;
import com.taldario.android.privilege.activity.PriviliegeNearbyMain;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.framework.entity.CommonProtoBufResult;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.taldario.android.privilege.activity.PriviliegeDetailMain;
import com.taldario.android.privilege.activity.PriviliegePointMain;
import com.taldario.android.privilege.activity.UsePrivilege2DcodeActivity;
import com.taldario.android.privilege.activity.UsePrivilegeActivity;
import com.taldario.android.privilege.activity.code.CodeDetail;
import com.taldario.android.privilege.activity.code.CodePoiList;
import com.taldario.android.privilege.activity.code.CodePoiList2;
import com.taldario.android.privilege.activity.MyOpinionActivity;
import com.taldario.android.privilege.activity.PriviliegeMoreActivity;
import com.taldario.android.privilege.activity.PriviliegeUserCenter;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The older (v1) screens against the legacy JSON endpoints. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    /**
     * Signs in from the more screen, checks name and coin balance on the user center and its coin
     * page, refuses empty feedback before storing a filled one, and switches city through the v1
     * picker, both standalone and when opened from the main screen.
     */
    @Test
    public void theV1AccountScreensSignInShowPointsTakeFeedbackAndSwitchCity() throws Exception {
        Backend server = AppDriver.server();
        // The fourth argument is the balance that the user center later shows as 120金币.
        Map<String, String> user = AppDriver.user("zhou_v1", "pw-2323", null, "120");
        PriviliegeMoreActivity more = AppDriver.launch(PriviliegeMoreActivity.class, new Intent());
        assertEquals("未登录", text(more, R.id.tv_my_username));
        // Signed out, rl_mydd opens the sign-in screen; on the user center the same id opens the
        // coin page.
        more.findViewById(R.id.rl_mydd).performClick();
        Activity login = AppDriver.follow();
        ((EditText) login.findViewById(R.id.loginuseraccount)).setText("zhou_v1");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pw-2323");
        login.findViewById(R.id.login_new).performClick();
        AppDriver.settle();
        Activity center = AppDriver.follow();
        assertTrue(center instanceof PriviliegeUserCenter);
        assertEquals("zhou_v1", text(center, R.id.tv_my_username));
        assertEquals("120金币", text(center, R.id.tv_purse_show));
        center.findViewById(R.id.rl_mydd).performClick();
        Activity mydd = AppDriver.follow();
        assertEquals("120金币", text(mydd, R.id.tv_userCF));

        more.findViewById(R.id.rl_mysay).performClick();
        MyOpinionActivity opinion = (MyOpinionActivity) AppDriver.follow();
        opinion.findViewById(R.id.suggestion_btn).performClick(); // nothing written: refused on the spot
        AppDriver.settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) opinion.findViewById(R.id.suggestion)).setText("希望增加更多杭州的优惠");
        ((EditText) opinion.findViewById(R.id.communication_text)).setText("zhou@example.com");
        opinion.findViewById(R.id.suggestion_btn).performClick();
        AppDriver.settle();
        assertEquals("提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        // The feedback row is found by its contact field and must carry the typed content.
        assertEquals("希望增加更多杭州的优惠", server.state.find("feedback", "contact", "zhou@example.com").get("content"));

        // The v1 city picker lists the cities of the v1 settings; the user, located in Beijing, picks Hangzhou.
        Context app = RuntimeEnvironment.getApplication();
        // The located city id is written before the picker opens; the dialog below names the
        // located city, not the picked one.
        DdUtil.writePreferencesInt(app, "localcityid", 11);
        // loadV1Settings casts its activity to BaseActivity, so the more screen passed here must
        // be one.
        loadV1Settings(more);
        FirstChangeCityActivty picker = AppDriver.launch(FirstChangeCityActivty.class, new Intent());
        // click's result is asserted, with the picker's texts as the failure message.
        assertTrue(AppDriver.texts(picker).toString(), AppDriver.click(picker, "杭州"));
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前定位到的城市是北京，是否需要切换？", dialogText());
        // Confirming must store the picked city's id and name in preferences and finish the
        // picker.
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(31, DdUtil.readPreferencesInt(app, "currentcityid", 0));
        assertEquals("杭州", DdUtil.readPreferences(app, "currentcityname", ""));
        assertTrue(picker.isFinishing()); // the settings of the chosen city came back

        // Opened from the main screen, the picker hands the chosen city back with code 10.
        FirstChangeCityActivty fromMain = AppDriver.launch(FirstChangeCityActivty.class, new Intent().putExtra("frommain", "true"));
        assertTrue(AppDriver.click(fromMain, "杭州"));
        android.app.AlertDialog again = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Comparing identity proves a new dialog opened rather than the earlier one being read
        // again.
        assertTrue(again != ask);
        again.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The main screen receives result code 10 with the city name in the cityname extra.
        assertEquals(10, shadowOf(fromMain).getResultCode());
        assertEquals("杭州", shadowOf(fromMain).getResultIntent().getStringExtra("cityname"));
    }

    /**
     * The v1 detail shows a coupon's brand, title, shop count and reviews; using it records a use
     * and draws a QR code, texts the code, and takes a service rating, while the code and scan
     * screens open by coupon id.
     */
    @Test
    public void theV1CouponDetailShowsReviewsTheUseCodeTakesARatingAndTextsTheCode() throws Exception {
        Backend server = AppDriver.server();
        // One review of coupon 1002 goes straight into the comments table, so the review count and
        // the review list each show one row.
        server.state.rows("comments").add(new LinkedHashMap<>(Map.of("id", server.state.newId(), "cid", "1002",
                "is_info_coupon", "0", "username", "老饕", "poiname", "小肥羊(人民广场店)", "content", "锅底很香，服务也快",
                "createtime", "2026-12-01 19:30")));

        // Set before the detail launches, so its image loaders already see the spare memory.
        roomyMemory();
        Intent open = new Intent().putExtra("id", "1002").putExtra("cityno", "21");
        PriviliegeDetailMain detail = AppDriver.launch(PriviliegeDetailMain.class, open);
        assertEquals("小肥羊", text(detail, R.id.g_head_top_tv));
        assertEquals("上海超值套餐", text(detail, R.id.priContent));
        assertEquals("(1家)", text(detail, R.id.LocationNum));
        detail.findViewById(R.id.pointNum).performClick();
        PriviliegePointMain reviews = (PriviliegePointMain) AppDriver.follow();
        // The count 1 is the single review added above.
        assertEquals("点评 [共1封]", text(reviews, R.id.commentNum));
        ListView list = reviews.findViewById(R.id.privilegePointList);
        // A null view with position 0 still runs the list's item listener for the first row, the
        // added review.
        list.performItemClick(null, 0, 0);
        assertEquals("锅底很香，服务也快", text(AppDriver.follow(), R.id.pointContent));

        AppDriver.signUp(detail, "lin_v1", "pw-9090");
        // The server-assigned userid is read back to match the use and rating rows below.
        String uid = server.state.find("users", "username", "lin_v1").get("userid");
        detail.findViewById(R.id.usenow).performClick();
        Activity use = AppDriver.follow();
        assertTrue(use instanceof UsePrivilegeActivity);
        AppDriver.settle();
        // The drawable is cast to BitmapDrawable, so the code picture must have been set as a
        // bitmap.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) use.findViewById(R.id.image2code)).getDrawable()).getBitmap()); // the QR code picture
        assertEquals(uid, server.state.find("coupon_uses", "couponid", "1002").get("userid"));
        use.findViewById(R.id.downloadBtn).performClick(); // the code texted to a phone
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) ask.findViewById(R.id.phonetext)).setText("13800001002");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("免费短信下载优惠券成功", dialogText());
        // The texted code is DD followed by the coupon id: DD1002 for coupon 1002.
        assertEquals("DD1002", server.state.find("sms", "mobileno", "13800001002").get("code"));
        use.findViewById(R.id.pointBtn).performClick();
        Activity rate = AppDriver.follow();
        ((RatingBar) rate.findViewById(R.id.fuwupingfen)).setRating(5);
        rate.findViewById(R.id.grade_btn).performClick();
        AppDriver.settle();
        // Five stars of service rating are stored as the string 5.0 in the user's marks row.
        assertEquals("5.0", server.state.find("marks", "userid", uid).get("ser"));
        assertTrue(AppDriver.texts(rate).toString(), dialogText().contains("评分成功"));

        // The 2D code screen and the code detail are opened directly, reading the coupon from the
        // did and id extras.
        Activity code = AppDriver.launch(UsePrivilege2DcodeActivity.class, new Intent().putExtra("did", "1002")
                .putExtra("head_title", "小肥羊").putExtra("priTitle", "上海超值套餐"));
        AppDriver.settle();
        assertNotNull(((ImageView) code.findViewById(R.id.img2dcod)).getDrawable());
        Activity byCode = AppDriver.launch(CodeDetail.class, new Intent().putExtra("id", "1002").putExtra("poiname", "小肥羊"));
        assertEquals("上海超值套餐", text(byCode, R.id.priTitle));

        // The scan result lists hand their rows in as JSON; a row opens the coupon's v1 detail.
        Activity scanned = AppDriver.launch(CodePoiList.class, new Intent().putExtra("tit", "扫描结果").putExtra("formType", "code")
                .putExtra("json", "{\"resultList\":[{\"id\":1002,\"title\":\"[小肥羊]上海超值套餐\",\"remainingdays\":30,\"sortType\":\"1\"}]}"));
        ((ListView) scanned.findViewById(R.id.list1)).performItemClick(null, 0, 0);
        // Only the started intent's id extra is checked here; for CodePoiList2 the target class is
        // checked too.
        assertEquals("1002", shadowOf(scanned).getNextStartedActivity().getStringExtra("id"));
        Activity scanned2 = AppDriver.launch(CodePoiList2.class, new Intent().putExtra("tit", "扫描结果")
                .putExtra("json", "{\"infoMap\":{\"poiname\":\"小肥羊\"},\"resultList\":[{\"type\":\"1\",\"ContentOne\":\"上海超值套餐\",\"ContentThree\":\"30\",\"ContentFour\":\"1002\"}]}"));
        assertTrue(AppDriver.texts(scanned2).contains("剩余:30天"));
        ((ListView) scanned2.findViewById(R.id.list1)).performItemClick(null, 0, 0);
        Intent next = shadowOf(scanned2).getNextStartedActivity();
        assertEquals(PriviliegeDetailMain.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("id"));
    }

    /**
     * The tabbed v1 main screen lists the whole city before a fix and nearby shops after a
     * distance filter, leads through categories to a hot-pot list, keeps a coupon in the pocket
     * and returns to the index.
     */
    @Test
    public void theV1MainScreenShowsNearbyCouponsCategoriesAndThePocket() throws Exception {
        AppDriver.server();
        Context app = RuntimeEnvironment.getApplication();
        Field handler = LocationHandler.class.getDeclaredField("handler"); // a fresh process: no fix yet
        handler.setAccessible(true);
        // A static field is set with a null receiver; both last-location statics are cleared as
        // well, so no fix from an earlier test is present.
        handler.set(null, null);
        LocationHandler.lastLocation = LocationHandler.staticLastKnowLocation = null;
        // Current and located city are both 21, with the name 上海, so the screens open on that
        // city.
        DdUtil.writePreferencesInt(app, "currentcityid", 21);
        DdUtil.writePreferences(app, "currentcityname", "上海");
        DdUtil.writePreferencesInt(app, "localcityid", 21);
        Location here = new Location(LocationManager.NETWORK_PROVIDER); // by People's Square
        here.setLongitude(121.4790);
        here.setLatitude(31.2350);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix out as the network provider's last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // Both setups precede the launch, which starts the group's first tab.
        systemContext();
        roomyMemory();
        Priviliege3DMainActivity main = AppDriver.launch(Priviliege3DMainActivity.class, new Intent());
        // Right after launch, the group's current child activity is the nearby tab.
        PriviliegeNearbyMain nearby = (PriviliegeNearbyMain) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(8, nearby.list.size()); // asked before the first fix: the whole city
        nearby.findViewById(R.id.filterArea).performClick(); // within 1000 m of the fix
        // clickOnItem picks by position in the area dialog's list.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.settle();
        List<String> shops = new ArrayList<>();
        for (Object row : nearby.list) shops.add(String.valueOf(((Map<?, ?>) row).get("poiname")));
        // Only the two 小肥羊 rows lie within range of the fix; the shop names are read from each
        // row's poiname.
        assertEquals(Arrays.asList("小肥羊", "小肥羊"), shops);
        // The categories and index tabs below are opened only after the v1 settings have loaded.
        loadV1Settings(nearby);

        main.findViewById(R.id.catorge_but).performClick();
        AppDriver.settle();
        Activity categories = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(AppDriver.texts(categories).toString(), AppDriver.texts(categories).contains("美食"));
        ((ListView) categories.findViewById(R.id.listview)).performItemClick(null, 1, 0); // under the hot words
        Activity kinds = AppDriver.follow();
        assertTrue(AppDriver.click(kinds, "火锅"));
        Activity hotpot = AppDriver.follow();
        List<String> titles = new ArrayList<>();
        // The list holds CommonProtoBufResult.Map rows, and their titles are compared in display
        // order.
        for (Object row : ((DiscntInfoList) hotpot).list) titles.add(((CommonProtoBufResult.Map) row).get("title"));
        assertEquals(Arrays.asList("[小肥羊]上海超值套餐", "[小肥羊]上海50元代金券"), titles); // most taken first

        ((ListView) nearby.findViewById(R.id.categorybody)).performItemClick(null, 0, 0);
        // The first nearby row's detail is put into the pocket, so the pocket tab must then list
        // 小肥羊.
        Activity detail = AppDriver.follow();
        detail.findViewById(R.id.inpocket).performClick();
        main.findViewById(R.id.but_pick).performClick();
        AppDriver.settle();
        Activity pocket = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(pocket instanceof MyFavActivity);
        assertTrue(AppDriver.texts(pocket).toString(), AppDriver.texts(pocket).contains("小肥羊"));

        // menu_logo returns to the index tab, whose header names the current city.
        main.findViewById(R.id.menu_logo).performClick();
        AppDriver.settle();
        Activity index = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(AppDriver.texts(index).toString(), AppDriver.texts(index).contains("乐享折扣  • 上海"));
        assertTrue(AppDriver.texts(index).toString(), AppDriver.texts(index).contains("上海美食专题")); // scrolling message
    }

    /**
     * The group starts its tabs through LocalActivityManager, which asks the activity thread's system context
     * for the SDK sandbox's package name; Robolectric sets no system context and answers no such question.
     */
    static void systemContext() throws Exception {
        // A package context for android stands in as the system context.
        Context system = RuntimeEnvironment.getApplication().createPackageContext("android", 0);
        // The activity thread's package manager binder is wrapped so that only one call is
        // answered differently.
        Object pm = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "getPackageManager");
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        // The proxy answers getSdkSandboxPackageName itself and forwards every other call to the
        // real binder.
        Object answering = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm}, (p, m, args) ->
                "getSdkSandboxPackageName".equals(m.getName()) ? "com.android.sdksandbox" : m.invoke(pm, args));
        // ApplicationPackageManager has no public constructor, so it is built reflectively around
        // the proxy, set as the context's package manager, and the context then becomes the
        // activity thread's system context.
        Constructor<?> c = Class.forName("android.app.ApplicationPackageManager")
                .getDeclaredConstructor(system.getClass(), ipm);
        c.setAccessible(true);
        ReflectionHelpers.setField(system, "mPackageManager", c.newInstance(system, answering));
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", system);
    }

    /** A phone with memory to spare: the image loaders show pictures only above 10 MB available. */
    static void roomyMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 MB in bytes, far above the 10 MB the loaders need.
        mi.availMem = 512L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(mi);
    }

    static String dialogText() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog shown yet the result is the empty string, so a contains check on it fails
        // instead of throwing.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** The v1 settings load (DDService.upDate), which the v1 start ran off the main thread. */
    static void loadV1Settings(Activity a) throws Exception {
        // The handler is obtained on the test thread, before the worker starts.
        LocationHandler handler = LocationHandler.instance(a);
        // The cast requires that the activity be a BaseActivity.
        Thread t = new Thread(() -> DDService.upDate((com.taldario.android.privilege.activity.BaseActivity) a, handler));
        t.start();
        // join blocks until the load has ended; AppDriver.settle then runs on the test thread.
        t.join();
        AppDriver.settle();
    }

    static String text(Activity a, int id) {
        // The view must exist and be a TextView, or the cast or the call throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
