/*
 * Checks the card and joined-activity screens reached from My Space. Each test seeds rows in the
 * backend replacement's tables, signs up through the app, and walks screens with AppDriver or
 * launches them directly. The helpers add list moves AppDriver lacks: tapRow fires an item click
 * on the AdapterView holding a text, scrolled gathers texts with each list row brought into view,
 * and row inserts a table row built from key/value pairs.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.taldario.android.privilege.activity.ClubCardActivity;
import com.taldario.android.privilege.activity.HotActiveActivity;
import com.taldario.android.privilege.activity.LocalClubCardAct;
import com.taldario.android.privilege.activity.MyActivities;
import com.taldario.android.privilege.activity.MyYardsAct;
import com.taldario.android.privilege.activity.PrintingActivity;
import com.taldario.android.privilege.activity.PrintingDetailAct;
import com.taldario.android.privilege.activity.PrivilegeDesc;
import com.taldario.android.privilege.activity.VipCardDetailAct;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import com.taldario.framework.activity.WebViewActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Member cards, stamp cards, lottery numbers and the activities a user joined, from My Space. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /** No location fix left for this JVM's later tests. */
    @After
    public void noFixLeft() throws Exception {
        // LocationHandler's static handler, fix and city id are set by locate in the first test
        // and would otherwise be inherited by later test classes.
        AppDriver.noFix();
    }

    @Test
    public void aMemberCardShowsItsNumberAndTheShopsThatTakeIt() throws Exception {
        Backend server = AppDriver.server();
        // locate seeds the network provider's last known location before home(), so this point is
        // the app's first fix.
        AppDriver.locate(121.4790, 31.2350); // by People's Square: the shops are listed for the city the lookup finds
        Activity home = AppDriver.home();
        // Signing up leaves a logged-in user whose id the membercards row below is keyed to.
        AppDriver.signUpByPhone(home, "13900002001", "pw-2001");
        // The row needs the user id the app stores after sign-up, so it can only be added now.
        row(server, "membercards", "id", server.state.newId(), "userid", DdUtil.getUserId(home), "merchantid", "1",
                "card_no", "880020012026");
        // The click starts My Space; follow launches it so its 会员卡 entry can be clicked.
        AppDriver.click(home, "我的");
        assertTrue(AppDriver.click(AppDriver.follow(), "会员卡"));
        Activity cards = AppDriver.follow();
        assertTrue(cards instanceof ClubCardActivity);
        // tapRow asserts that exactly one shown view bears the merchant name, then clicks that
        // view's list row.
        tapRow(cards, "小肥羊");
        Activity card = AppDriver.follow();
        assertTrue(card instanceof VipCardDetailAct);
        assertTrue(AppDriver.texts(card).toString(), AppDriver.texts(card).contains("880020012026"));
        ImageView qr = (ImageView) card.findViewById(R.id.img_qr); // the card's code as a picture
        // The picture may be set later from background work, so the test settles up to 40 times
        // until a drawable appears.
        for (int i = 0; i < 40 && qr.getDrawable() == null; i++) AppDriver.settle();
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertTrue(AppDriver.click(card, "适用门店"));
        Activity shops = AppDriver.follow();
        assertTrue(shops instanceof PrivilegeDesc);
        assertTrue(AppDriver.texts(shops).toString(), AppDriver.texts(shops).contains("小肥羊(人民广场店)"));
    }

    @Test
    public void aUserWithNoCardIsLedToTheCitysCardMerchantsAndTheirCoupons() throws Exception {
        AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "card_less_20", "pw-card-less");
        // Launched directly rather than from My Space; with no membercards row for this user the
        // screen shows its 提示 notice.
        Activity cards = AppDriver.launch(ClubCardActivity.class, new Intent());
        assertTrue(AppDriver.texts(cards).toString(), AppDriver.texts(cards).contains("提示"));
        // The label ends in a full-width ＞, which must match the screen exactly.
        assertTrue(AppDriver.click(cards, "看看有会员卡的商户＞"));
        Activity merchants = AppDriver.follow();
        assertTrue(merchants instanceof LocalClubCardAct);
        assertTrue(AppDriver.texts(merchants).toString(), AppDriver.texts(merchants).contains("持卡消费积分翻倍"));
        tapRow(merchants, "必胜客");
        Activity coupons = AppDriver.follow();
        assertTrue(coupons instanceof DiscntInfoList);
        // The coupon list can be taller than the 480×800 layout, so its texts are gathered by
        // scrolling each row into view.
        List<String> texts = scrolled(coupons);
        assertTrue(texts.toString(), texts.containsAll(List.of("上海50元代金券", "上海超值套餐")));
    }

    @Test
    public void aStampCardShowsItsStampsAndTheCouponsThatEarnThem() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "stamp_collector_20", "pw-stamps");
        // The stamp card links this user to activity f2; the detail screen's texts and grid size
        // asserted below come from this row and that activity.
        row(server, "flowercards", "id", "fc-20", "userid", DdUtil.getUserId(home), "actid", "f2", "flowers", "0,1,0");
        Activity stamps = AppDriver.launch(PrintingActivity.class, new Intent());
        assertTrue(AppDriver.texts(stamps).toString(), AppDriver.texts(stamps).contains("集花兑换: 集满5朵花送比萨一份"));
        tapRow(stamps, "必胜客");
        Activity card = AppDriver.follow();
        assertTrue(card instanceof PrintingDetailAct);
        List<String> texts = AppDriver.texts(card);
        assertTrue(texts.toString(), texts.containsAll(List.of("2", "1", "集满5朵花送比萨一份")));
        // The grid has 5 cells, as many as the goal text names.
        assertEquals(5, ((android.widget.GridView) card.findViewById(R.id.printing_gv)).getCount());
        // The click goes to the stamp list screen, which is still held and still has its views
        // after the detail screen opened.
        assertTrue(AppDriver.click(stamps, "所有可得集花的优惠券"));
        Activity coupons = AppDriver.follow();
        assertTrue(coupons instanceof DiscntInfoList);
        assertTrue(scrolled(coupons).toString(), scrolled(coupons).contains("上海超值套餐"));
    }

    @Test
    public void theLotteryNumberALotteryCouponGaveIsListedAndOpensItsPage() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUpByPhone(home, "13900002002", "pw-2002");
        Activity coupon = AppDriver.launch(com.taldario.android.privilege.activity.DetailAct.class,
                new Intent().putExtra("id", "1035"));
        // Drawing on the lottery coupon makes the backend store a number in its lottery table,
        // which the test reads to know what the list must show.
        assertTrue(AppDriver.click(coupon, "抽奖"));
        AppDriver.follow();
        String yard = server.state.where("lottery", "userid", DdUtil.getUserId(home)).get(0).get("yard");
        Activity yards = AppDriver.launch(MyYardsAct.class, new Intent());
        List<String> texts = AppDriver.texts(yards);
        // The labels use full-width colons, and each text must match the screen exactly.
        assertTrue(texts.toString(), texts.containsAll(List.of("万达影城", "杭州周末特惠", "抽奖号：" + yard, "开奖时间：2027-12-31")));
        tapRow(yards, "抽奖号：" + yard);
        Activity page = AppDriver.follow();
        assertTrue(page instanceof WebViewActivity);
        // The page gets a url extra carrying the coupon id and the lottery number.
        assertTrue(page.getIntent().getStringExtra("url").contains("couponId=1035&lotteryNum=" + yard));
    }

    @Test
    public void theActivitiesAUserJoinedAreListedAndLeadToTheCitysActivities() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "joiner_20", "pw-joiner");
        Activity none = AppDriver.launch(MyActivities.class, new Intent()); // none joined yet: the city's instead
        // With nothing joined, both the no-data notice and the interested-activities block are
        // shown.
        assertTrue(AppDriver.texts(none).toString(), AppDriver.texts(none).containsAll(List.of("上海周末狂欢", "截止日期：2027-01-31")));
        assertTrue(none.findViewById(R.id.no_data).isShown() && none.findViewById(R.id.interested_activities).isShown());
        // The join row is added only after the first launch, so the same screen is checked both
        // with and without a join.
        row(server, "activity_joins", "userid", DdUtil.getUserId(home), "activityid", "a21", "time", "2026-12-02 10:00:00");
        // A fresh launch fetches the list again and picks up the new row.
        Activity mine = AppDriver.launch(MyActivities.class, new Intent());
        List<String> texts = AppDriver.texts(mine);
        assertTrue(texts.toString(), texts.containsAll(List.of("上海周末狂欢", "截止日期：2027-01-31")));
        // Once the user has joined, the no-data notice is hidden.
        assertFalse(mine.findViewById(R.id.no_data).isShown());
        assertTrue(AppDriver.click(mine, "大家都感兴趣的活动>"));
        assertTrue(AppDriver.follow() instanceof HotActiveActivity);
    }

    /** Taps the list row that shows the text, as a user would. */
    /** The texts of the screen with its list scrolled to each row in turn, as a user reads a list taller than the screen. */
    private static List<String> scrolled(Activity a) {
        // Expects a ListView with id list1; a screen without one throws NullPointerException on
        // the next line.
        ListView list = a.findViewById(R.id.list1);
        List<String> out = new ArrayList<>();
        // getCount includes any headers and footers; setSelection brings each position into view
        // and texts relays out, so a row's texts may be gathered several times, which contains
        // checks tolerate.
        for (int at = 0; at < list.getCount(); at++) {
            list.setSelection(at);
            out.addAll(AppDriver.texts(a));
        }
        return out;
    }

    /**
     * Finds the text's view, climbs to the list row that holds it and performs the item click with
     * the row's position and id, as a touch on the row would.
     */
    private static void tapRow(Activity a, String text) throws Exception {
        AppDriver.layout(a);
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), text, found);
        // No match or more than one fails here, with the screen's texts in the message.
        assertEquals(text + " in " + AppDriver.texts(a), 1, found.size());
        View row = found.get(0);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
        AppDriver.settle();
    }

    /**
     * Unlike AppDriver's collect, this also descends into hidden groups but adds only TextViews
     * that are shown.
     */
    private static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
    }

    /**
     * kv alternates column and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static void row(Backend server, String table, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        server.state.rows(table).add(m);
    }
}
