/*
 * Runs user flows against the test backend and reads its rows back through server.state to check
 * what the app sent. The flows cover claiming free coupons up to the per-user limit and lottery
 * numbers that need a bound phone. They also cover verify codes with their QR images, the pocket
 * of saved coupons, followed brands and browsing history. The rest covers a coupon's shops and
 * map, information coupons' pictures and reviews, bank offers, and adding a coupon to the Alipay
 * wallet. Each test starts the backend first, and the private helpers at the end sign in, claim
 * through the store chooser, tap list rows, and open an information coupon with a location in
 * place.
 */
package com.taldario.android.privilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Claiming, using and keeping coupons; shops, reviews, followed brands and history. */
@RunWith(RobolectricTestRunner.class)
public class CouponUseTest {
    @Test
    public void aFreeCouponIsClaimedAfterSigningInAndRefusedPastItsLimit() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> user = user("claim_lin", "13800000016");
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1033"));
        // ChronoUnit.DAYS.between leaves out the end day, so one is added. If the last day is ten
        // days from today, the label must read 11天内可领取.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 12, 31)) + 1; // its last day counted
        assertEquals(days + "天内可领取", ((TextView) detail.findViewById(R.id.left_buy_txt)).getText().toString());
        // 看了该优惠的人还看了: only the flag-2 coupon (1027) splits off its old price; no row shows the marker
        List<String> page = AppDriver.texts(detail);
        assertTrue(page.toString(), page.containsAll(List.of("100元", "88元")) && page.stream().noneMatch(t -> t.contains("#####")));
        assertTrue(AppDriver.click(detail, "领取")); // not signed in: the login screen first
        signIn(AppDriver.follow(), "claim_lin");
        Activity confirm = AppDriver.follow();
        assertTrue(confirm instanceof MakSureMsg);
        // Goes through the store chooser before submitting, which is where the order's shop id
        // comes from.
        Activity claimed = claim(confirm);
        assertTrue(claimed instanceof SuccesOrderAct);
        assertTrue(AppDriver.texts(claimed).toString(), AppDriver.texts(claimed).contains("你已领取:杭州周末特惠(1张)"));
        // This user's first order is the claim just made; its shopid of 13 comes from the store
        // picked in claim().
        Map<String, String> order = server.state.where("orders", "userid", user.get("userid")).get(0);
        assertEquals("claim", order.get("ordertype"));
        assertEquals("13", order.get("shopid"));

        // one a user, counted by the backend: a coupon claimed without a shop, a second time
        DetailAct other = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1034"));
        // The user is already signed in from the claim above, so there is no login step. The first
        // submit reaches the success screen, and the second one does not, because the backend
        // refuses a second claim.
        for (int i = 0; i < 2; i++) {
            assertTrue(AppDriver.click(other, "领取"));
            Activity confirm2 = AppDriver.follow();
            assertTrue(AppDriver.click(confirm2, "提交订单"));
            assertEquals(i == 0, AppDriver.follow() instanceof SuccesOrderAct);
        }
        assertEquals("每人限领1张，您已领取1张", ShadowToast.getTextOfLatestToast());
        // There are two orders: the claim of 1033 and the one accepted claim of 1034. The refused
        // claim adds none.
        assertEquals(2, server.state.where("orders", "userid", user.get("userid")).size());
    }

    @Test
    public void aLotteryCouponGivesANumberOnceAPhoneIsBound() throws Exception {
        Backend server = AppDriver.server();
        // The user is created with an empty phone, so the first lottery attempt is turned away to
        // phone binding.
        Map<String, String> user = user("lottery_qin", "");
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1035"));
        assertTrue(AppDriver.click(detail, "抽奖"));
        signIn(AppDriver.follow(), "lottery_qin");
        Activity lottery = AppDriver.follow();
        assertTrue(lottery instanceof LotterySuccAct);
        // With no phone bound, the lottery screen passes straight on to the phone-binding screen.
        assertTrue(AppDriver.follow() instanceof com.taldario.android.privilege.activity.more.AddPhoneActivity);
        assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());

        user.put("phone", "13800000035"); // bound on the phone screen
        assertTrue(AppDriver.click(detail, "抽奖"));
        lottery = AppDriver.follow();
        // The backend keeps the number it drew in the lottery table, and the screen must show that
        // same number.
        String yard = server.state.where("lottery", "userid", user.get("userid")).get(0).get("yard");
        assertTrue(AppDriver.texts(lottery).toString(), AppDriver.texts(lottery).contains("抽奖号:" + yard));
    }

    /**
     * No sign-in step comes between the verify click and the code, and the backend records the
     * code it handed out in codes_shown.
     */
    @Test
    public void aVerifyCouponShowsItsCodeAndTheQrImageOfIt() throws Exception {
        Backend server = AppDriver.server();
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1036"));
        assertTrue(AppDriver.click(detail, "验证"));
        // The QR image appears only after queued work runs, so up to 40 settle rounds are allowed.
        for (int i = 0; i < 40 && ((ImageView) detail.findViewById(R.id.ewm)).getDrawable() == null; i++) AppDriver.settle();
        String code = server.state.where("codes_shown", "cid", "1036").get(0).get("code");
        // The shown code is grouped in fours with no space after the last group: 123456789 becomes
        // 1234 5678 9, and 160000000036 becomes 1600 0000 0036.
        assertEquals(code.replaceAll("(\\d{4})(?!$)", "$1 "), ((TextView) detail.findViewById(R.id.ewm_code_text)).getText().toString().trim());
        assertTrue(((ImageView) detail.findViewById(R.id.ewm)).isShown());
        // The decoded QR bitmap must be 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ewm)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aClaimedCouponsCodeScreenShowsTheCodeAndItsQrImage() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> user = user("code_tang", "13800000036");
        // Writes a paid claim order straight into backend state so the code screen has an order
        // that matches the ids in its qrcode extra.
        server.state.rows("orders").add(new LinkedHashMap<>(Map.of("id", "code-tang-1", "userid", user.get("userid"),
                "cid", "1033", "ordertype", "claim", "code", "160000000036", "paystatus", "1")));
        Activity screen = AppDriver.launch(CodeDetailNew.class, new Intent() // as the pocket starts it
                .putExtra("usertitleStr", "杭州周末特惠").putExtra("timer", "2026-12-31").putExtra("img", "")
                .putExtra("sid", "160000000036").putExtra("qrcode", "/use_2dcode_coupon_bin.do?couponid=1033&userid="
                        + user.get("userid") + "&order_coupon_id=code-tang-1"));
        ImageView qr = screen.findViewById(R.id.tow_code);
        for (int i = 0; i < 40 && qr.getDrawable() == null; i++) AppDriver.settle();
        assertTrue(AppDriver.texts(screen).containsAll(List.of("杭州周末特惠", "160000000036")));
        assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void thePocketListsTheUsersSavedCouponsAndRemovesOne() throws Exception {
        Backend server = AppDriver.server();
        // Signing up through the launch screen leaves the user signed in on the device, so DdUtil
        // returns that user's id.
        AppDriver.signUp(AppDriver.launch(LogoActivity.class, new Intent()), "pocket_wu", "pw-pocket");
        String uid = com.taldario.android.util.DdUtil.getUserId(RuntimeEnvironment.getApplication());
        // Gives the user two saved coupons, 1001 and 1003.
        for (String cid : new String[] {"1001", "1003"}) server.state.rows("pockets").add(Map.of("userid", uid, "cid", cid));
        PocketPutInAct pocket = AppDriver.launch(PocketPutInAct.class, new Intent());
        List<String> texts = AppDriver.texts(pocket);
        assertTrue(texts.toString(), texts.containsAll(List.of("小肥羊", "必胜客")));

        assertTrue(tapRow(pocket, "必胜客")); // a row opens its own coupon
        assertEquals("1003", shadowOf(pocket).getNextStartedActivity().getStringExtra("id"));
        pocket.findViewById(R.id.edit_but).performClick(); // 编辑
        // In edit mode the same tap marks the row instead of opening it, and the second click of
        // edit_but removes it.
        assertTrue(tapRow(pocket, "必胜客"));
        pocket.findViewById(R.id.edit_but).performClick(); // 删除
        AppDriver.settle();
        // After the removal only the 1001 row is left for this user on the backend.
        assertEquals("1001", server.state.where("pockets", "userid", uid).get(0).get("cid"));
        assertTrue(AppDriver.texts(pocket).toString(), !AppDriver.texts(pocket).contains("必胜客"));
    }

    @Test
    public void aFollowedBrandIsListedInBothFollowListsAndUnfollowed() throws Exception {
        Backend server = AppDriver.server();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20; // the v1 detail wants room for its pictures
        // 512L << 20 is 536870912 bytes, and the shadow ActivityManager reports it as available
        // memory to the detail.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        AppDriver.signUp(AppDriver.launch(LogoActivity.class, new Intent()), "focus_zhao", "pw-focus");
        String uid = com.taldario.android.util.DdUtil.getUserId(RuntimeEnvironment.getApplication());
        // Sets the stored current city to 21, matching the cityno passed to the detail.
        com.taldario.android.util.DdUtil.writePreferencesInt(RuntimeEnvironment.getApplication(), "currentcityid", 21);
        Activity detail = AppDriver.launch(PriviliegeDetailMain.class, new Intent().putExtra("id", "1001").putExtra("cityno", "21"));
        detail.findViewById(R.id.attentionstore).performClick();
        AppDriver.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following from coupon 1001's page stores brandid 1 for the user.
        assertEquals("1", server.state.where("focus", "userid", uid).get(0).get("brandid"));

        // The follow list in the more package is checked first; the list in this package is the
        // one used to unfollow.
        Activity mine = AppDriver.launch(com.taldario.android.privilege.activity.more.MyAttionActivity.class, new Intent());
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).containsAll(List.of("小肥羊", "[小肥羊]上海50元代金券")));
        mine = AppDriver.launch(MyAttionActivity.class, new Intent());
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).containsAll(List.of("小肥羊", "[小肥羊]上海超值套餐")));
        mine.findViewById(R.id.cancel).performClick();
        AppDriver.settle();
        assertTrue(ShadowToast.showedToast("取消关注成功"));
        // Unfollowing removes the user's row from the backend and the brand from the list on
        // screen.
        assertTrue(server.state.where("focus", "userid", uid).isEmpty());
        assertTrue(AppDriver.texts(mine).toString(), !AppDriver.texts(mine).contains("小肥羊"));
    }

    @Test
    public void aViewedCouponIsInTheBrowsingHistoryUntilItIsCleared() throws Exception {
        AppDriver.server();
        // Reaches the coupon through the home search and its result list, so the detail is opened
        // the way a user opens it.
        AppDriver.home().findViewById(R.id.home_search_rl).performClick();
        Activity search = AppDriver.follow();
        ((EditText) search.findViewById(R.id.edit_head_search)).setText("小肥羊");
        search.findViewById(R.id.but_head_search).performClick();
        assertTrue(tapRow(AppDriver.follow(), "上海50元代金券"));
        assertTrue(AppDriver.follow() instanceof DetailAct);
        Activity more = AppDriver.launch(com.taldario.android.privilege.activity.more.MoreActivity.class, new Intent());
        more.findViewById(R.id.near_watch).performClick();
        Activity watched = AppDriver.follow();
        assertTrue(watched instanceof UserWatchAct);
        assertTrue(AppDriver.texts(watched).toString(), AppDriver.texts(watched).contains("上海50元代金券"));

        watched.findViewById(R.id.delete).performClick();
        // The delete button opens a dialog, and its del view carries out the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.del).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(watched).toString(), !AppDriver.texts(watched).contains("上海50元代金券"));
        // With the only entry gone, the empty-list tip is shown.
        assertEquals(View.VISIBLE, watched.findViewById(R.id.tip_nodata).getVisibility());
    }

    @Test
    public void aCouponsShopsShowTheBrandTheirInformationAndTheMap() throws Exception {
        AppDriver.server();
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1001").putExtra("cityno", "21"));
        // other_poi_view leads from the coupon to the list of its shops.
        detail.findViewById(R.id.other_poi_view).performClick();
        Activity shops = AppDriver.follow();
        assertTrue(shops instanceof PrivilegeDesc);
        assertTrue(AppDriver.texts(shops).containsAll(List.of("小肥羊(人民广场店)", "10:00-22:00", "地铁1号线人民广场站2号口")));
        AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1003").putExtra("cityno", "21"))
                .findViewById(R.id.other_poi_view).performClick(); // a shop with no hours or traffic in the seed
        List<String> bare = AppDriver.texts(AppDriver.follow());
        // Missing fields are shown as 暂无数据 and never as the text null.
        assertTrue(bare.toString(), bare.contains("暂无数据") && !bare.contains("null"));
        // shops is still the list for coupon 1001, so these clicks go to that shop and not to the
        // bare one.
        assertTrue(AppDriver.click(shops, "商户简介"));
        assertTrue(AppDriver.texts(AppDriver.follow()).contains("内蒙古涮羊肉连锁火锅，锅底现熬"));
        assertTrue(AppDriver.click(shops, "查看地图"));
        Activity map = AppDriver.follow();
        assertTrue(map instanceof com.taldario.android.map.AmapMapActivity);
        assertEquals(31.2384, map.getIntent().getDoubleExtra("x", 0), 1e-6); // the shop's place, latitude first
        // Back on the first detail, the shop introduction opens the info page with its name, phone
        // and address.
        detail.findViewById(R.id.poi_introduce_view).performClick();
        Activity info = AppDriver.follow();
        assertTrue(info instanceof PoiInfoActivity);
        assertTrue(AppDriver.texts(info).containsAll(List.of("小肥羊", "021-60000001", "黄浦区 人民广场")));
    }

    @Test
    public void anInformationCouponsPictureOpensEnlargedAmongItsPictures() throws Exception {
        AppDriver.server();
        Activity news = news("n21");
        ViewGroup grid = news.findViewById(R.id.photos);
        // The information coupon n21 has two pictures in its grid.
        assertEquals(2, grid.getChildCount());
        // Tapping the second picture opens the viewer at index 1, which the label reports as page
        // 2 of 2.
        grid.getChildAt(1).performClick();
        Activity big = AppDriver.follow();
        assertTrue(big instanceof com.taldario.framework.image.BigImgActivity);
        assertTrue(AppDriver.texts(big).toString(), AppDriver.texts(big).contains("[ 2 ] 共2页"));
        assertEquals(1, ((android.support.v4.view.ViewPager) big.findViewById(R.id.poster_vp)).getCurrentItem());
    }

    @Test
    public void anInformationCouponsPageSumsUpItsReviewsAndLeadsToThem() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> u = user("news_gu", "");
        Map<String, String> review = new LinkedHashMap<>(); // as view_point_detail keeps one
        String[] fields = {"id", "news-gu-1", "cid", "n21", "is_info_coupon", "1", "userid", u.get("userid"), "username", "news_gu",
                "usertype_flag", "", "order_coupon_id", "", "poiname", "", "pid", "", "content", "首映场音效震撼", "servicescore", "4",
                "environmentscore", "4", "tastescore", "0", "overallscore", "4", "createtime", "2026-12-16 01:00"};
        // Fields are given as name and value pairs and copied in order into the map, so the array
        // must have an even length.
        for (int i = 0; i < fields.length; i += 2) review.put(fields[i], fields[i + 1]);
        server.state.rows("comments").add(review);
        Activity news = news("n21");
        assertEquals("首映场音效震撼", ((TextView) news.findViewById(R.id.comment_detail)).getText().toString());
        View summary = news.findViewById(R.id.comment_detail);
        while (!summary.hasOnClickListeners()) summary = (View) summary.getParent();
        summary.performClick(); // the summary as a whole
        Activity list = AppDriver.follow();
        assertTrue(list instanceof DianpingListAct);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("首映场音效震撼"));
    }

    @Test
    public void aReviewWithAPhotoIsListedWithTheCouponsReviews() throws Exception {
        Backend server = AppDriver.server();
        AppDriver.signUp(AppDriver.launch(LogoActivity.class, new Intent()), "review_he", "pw-review");
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1003"));
        detail.findViewById(R.id.dianping_new_u).performClick();
        Activity write = AppDriver.follow();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card to keep the photo on
        write.findViewById(R.id.img_addimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick(); // from the album
        // Choosing the album starts an activity for result, and its request intent is read back so
        // the result can be addressed to it.
        Intent album = shadowOf(write).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Returns a 40 by 40 bitmap in the data extra as the photo that was picked.
        shadowOf(write).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppDriver.settle();
        for (int id : new int[] {R.id.fuwupingfen, R.id.huanjingpingfen, R.id.zhiliangpingfen})
            ((RatingBar) write.findViewById(id)).setRating(5);
        ((EditText) write.findViewById(R.id.edit_txt)).setText("芝士拉丝，拍照好看");
        assertTrue(AppDriver.click(write, "发表点评"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // The photo is uploaded with the review, so the backend row's imgsrc must point under the
        // publish image path.
        Map<String, String> review = server.state.where("comments", "cid", "1003").get(0);
        assertTrue(review.get("imgsrc"), review.get("imgsrc").contains("/img/publish/"));
        detail.findViewById(R.id.dianping_list).performClick();
        Activity list = AppDriver.follow();
        assertTrue(list instanceof DianpingListAct);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("芝士拉丝，拍照好看"));
    }

    @Test
    public void aCouponsPageShowsItsBankOfferAndLeadsToAnotherCoupon() throws Exception {
        AppDriver.server();
        AppDriver.launch(LogoActivity.class, new Intent()); // the app's start makes its tables
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1005").putExtra("cityno", "21"));
        List<String> texts = AppDriver.texts(detail);
        // The page shows both the bank offer and a link to another coupon.
        assertTrue(texts.toString(), texts.containsAll(List.of("招行信用卡观影立减10元", "[万达影城]上海超值套餐")));
        assertTrue(AppDriver.click(detail, "[万达影城]上海超值套餐"));
        Activity next = AppDriver.follow();
        assertTrue(next instanceof DetailAct);
        // The linked coupon opens a new detail with its own id, 1006.
        assertEquals("1006", next.getIntent().getStringExtra("id"));
    }

    @Test
    public void aCouponGoesIntoTheAlipayWalletThroughTheServerOrAsAPassFile() throws Exception {
        Backend server = AppDriver.server();
        // Launching with an auth code and an app id signs the user in through Alipay, which the
        // first half of the test needs.
        AppDriver.launch(LogoActivity.class, new Intent().putExtra("auth_code", "wallet-16").putExtra("app_id", "app-1"));
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1001"));
        String uid = DdUtil.getUserId(detail);
        assertTrue(AppDriver.click(detail, "收藏"));
        assertTrue(AppDriver.clickInPopup("支付宝钱包")); // signed in with Alipay: the server puts it in
        assertEquals("添加到支付宝钱包成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.where("alipasses", "userid", uid).size());
        assertTrue(AppDriver.click(detail, "收藏"));
        assertTrue(AppDriver.clickInPopup("已放入支付宝钱包"));
        // A second add shows the coupon as already in the wallet, and the backend still holds one
        // pass.
        assertEquals(1, server.state.where("alipasses", "userid", uid).size());

        // Signs the Alipay user out so the next sign-up is a plain account.
        com.taldario.android.util.UserManager.getInstance().userQuit(detail);
        AppDriver.signUp(detail, "wallet_he", "pw-wallet"); // no Alipay account: the pass file goes to the wallet app
        DetailAct other = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1001"));
        assertTrue(AppDriver.click(other, "收藏"));
        assertTrue(AppDriver.clickInPopup("支付宝钱包"));
        // Without an Alipay account the app starts the wallet with an alipays URI whose path
        // parameter names the pass file.
        Intent wallet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alipays", wallet.getData().getScheme());
        Uri pass = Uri.parse(wallet.getData().getQueryParameter("path"));
        // The pass file is a zip whose first entry is pass.json, and its message is the code the
        // backend handed out for this user.
        try (ZipInputStream zip = new ZipInputStream(other.getContentResolver().openInputStream(pass))) {
            assertEquals("pass.json", zip.getNextEntry().getName());
            String code = server.state.where("codes_shown", "userid", DdUtil.getUserId(other)).get(0).get("code");
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("\"message\":\"" + code + "\""));
        }
    }

    /** Opens an information coupon's page as the app does, once its tables are made, on a device with a fix. */
    private static Activity news(String id) throws Exception {
        // Launching the start screen first makes the tables the information page reads.
        AppDriver.launch(LogoActivity.class, new Intent());
        MyLocation here = LocationHandler.staticLastKnowLocation;
        LocationHandler.staticLastKnowLocation = new MyLocation(31.24, 121.49, "上海");
        Activity news = AppDriver.launch(NewsActivity.class, new Intent().putExtra("couponId", id).putExtra("id", id));
        // Restores the earlier location after the launch so other tests see the value they had.
        LocationHandler.staticLastKnowLocation = here;
        return news;
    }

    /** Picks the shop on the store chooser and submits; returns the screen that follows. */
    private static Activity claim(Activity confirm) throws Exception {
        // so_checkorder opens the store chooser.
        confirm.findViewById(R.id.so_checkorder).performClick();
        Activity stores = AppDriver.follow();
        assertTrue(stores instanceof ChooseStoreActivity);
        assertTrue(AppDriver.click(stores, "小肥羊(文三路店)"));
        // The chooser's result is handed back to the confirm screen by hand, using its request
        // intent and the result code and data it set.
        shadowOf(confirm).receiveResult(stores.getIntent(),
                shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        AppDriver.settle();
        assertTrue(AppDriver.click(confirm, "提交订单"));
        return AppDriver.follow();
    }

    /** Taps the list row that shows the text, as a finger on the list would. */
    private static boolean tapRow(Activity a, String text) throws InterruptedException {
        // Lays the views out first so the list rows exist to be searched.
        AppDriver.layout(a);
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Climbs from each view with the text to the ancestor whose parent is an AdapterView, then
        // clicks it at its position as the list would. It returns false if no match sits inside a
        // list.
        for (View v : found)
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent())
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int at = list.getPositionForView(row);
                    list.performItemClick(row, at, list.getItemIdAtPosition(at));
                    AppDriver.settle();
                    return true;
                }
        return false;
    }

    private static Map<String, String> user(String name, String phone) throws Exception {
        // Each password is pw- plus the user name, which signIn relies on.
        return AppDriver.user(name, "pw-" + name, phone, "0");
    }

    /**
     * Expects the login screen and types the pw- password that user() gave the account.
     */
    private static void signIn(Activity login, String name) throws InterruptedException {
        assertTrue(login instanceof UserLoginActivity);
        ((EditText) login.findViewById(R.id.loginuseraccount)).setText(name);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pw-" + name);
        assertTrue(AppDriver.click(login, "登录"));
    }
}
