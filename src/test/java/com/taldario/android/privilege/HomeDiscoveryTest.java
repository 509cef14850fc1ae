/*
 * Drives the home screen's entrances and the discovery screens behind them under Robolectric,
 * against the Backend that AppDriver.server starts, which every test calls first. Each test checks
 * that a screen shows the current city's rows and leaves out another city's or another category's,
 * and that picking a row opens the expected next screen. Navigation goes through tap, which waits
 * out the home screen's entrance lock, and pick, which finds a shown text and clicks the nearest
 * clickable ancestor or list item. assertOpened then checks the opened screen's class and, when
 * asked, its "id" extra.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.privilege.activity.AlbumActivity;
import com.taldario.android.privilege.activity.AlbumActivityOld;
import com.taldario.android.privilege.activity.AlbumListActivity;
import com.taldario.android.privilege.activity.BrandActivity;
import com.taldario.android.privilege.activity.BusinessCircleActivity;
import com.taldario.android.privilege.activity.CnxhActivity;
import com.taldario.android.privilege.activity.CommendationActivity;
import com.taldario.android.privilege.activity.CommonPoiListActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.HotActiveActivity;
import com.taldario.android.privilege.activity.HotBuyList;
import com.taldario.android.privilege.activity.LoveImageAct;
import com.taldario.android.privilege.activity.MoreBrandActivity;
import com.taldario.android.privilege.activity.NewsActivity;
import com.taldario.android.privilege.activity.PrinterestAct;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.android.privilege.activity.code.CodeExpiredAct;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.privilege.activity.search.SearchSubmitActivity;
import com.taldario.backend.Backend;
import com.taldario.framework.widget.PLA_AdapterView;
import com.taldario.framework.widget.PullToRefreshGridView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's entrances and discovery screens of 上海, each reached by a tap on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeDiscoveryTest {
    /**
     * setClass changes the passed intent itself and returns it, so the caller's extras go along
     * and the intent ends up aimed at the screen, with the home activity as its package context.
     */
    private static Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        return AppDriver.launch(screen, extras.setClass(AppDriver.home(), screen));
    }

    /** Taps the home screen's entrance that shows the word; MainActivity locks its entrances for a second after. */
    private static Activity tap(Activity home, String word) throws Exception {
        Activity next = pick(home, word);
        // Advances the main looper's clock by one second, so that the next tap on the same home
        // activity falls outside the lock; the loop in
        // theOtherEntrancesAndTheBannerOpenTheCitysRows taps one home activity five times in a row
        // and relies on this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next;
    }

    /** Taps the row or tile that shows the text: its list's item click, else the view's own. */
    private static Activity pick(Activity a, String text) throws Exception {
        AppDriver.layout(a);
        List<View> views = new ArrayList<>();
        // Collects every matching view in depth-first order of the view tree; only the first match
        // is clicked.
        find(a.getWindow().getDecorView(), text, views);
        // The failure message lists the screen's texts, so a missing or misspelled word shows what
        // was on screen instead.
        assertFalse(text + " in " + AppDriver.texts(a), views.isEmpty());
        // Climbs from the matched text toward the window root and stops at the first view that
        // either has its own click listener or sits directly in an AdapterView, so a listener
        // nearer the text wins over the list row around it; the climb ends where the parent is no
        // longer a View.
        for (View row = views.get(0); row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return AppDriver.follow();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                // getPositionForView maps the row back to its adapter position, which need not
                // equal its child index once the list has scrolled; the adapter's item id goes
                // along as the click's id.
                int at = list.getPositionForView(row);
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                return AppDriver.follow();
            }
        }
        View tile = views.get(0); // a waterfall tile: its column list's item click, by the tile's row
        while (!(tile.getParent() instanceof PLA_AdapterView)) tile = (View) tile.getParent();
        // Reached only when the climb above found neither a listener nor an AdapterView parent.
        PLA_AdapterView<?> feed = (PLA_AdapterView<?>) tile.getParent();
        // The tile's position is found by comparing each adapter item's "title" entry with the
        // text, so every item must be a Map; each matching position is clicked, with the tile
        // passed as the view and the position reused as the id.
        for (int at = 0; at < feed.getAdapter().getCount(); at++)
            if (text.equals(((Map<?, ?>) feed.getAdapter().getItem(at)).get("title"))) feed.performItemClick(tile, at, at);
        // If no title matches, no click happens here and follow is still asked for the next
        // screen.
        return AppDriver.follow();
    }

    /**
     * A TextView counts only when its whole text equals the word and isShown is true, so views
     * hidden themselves or under a hidden ancestor are skipped; EditText is a TextView, so typed
     * text can match too.
     */
    private static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                find(((android.view.ViewGroup) v).getChildAt(i), text, out);
    }

    /**
     * isInstance lets subclasses of the screen pass; the message is the opened activity's
     * toString, which shows what opened instead. A null id skips the "id" extra check.
     */
    private static void assertOpened(Activity next, Class<?> screen, String id) {
        assertTrue(String.valueOf(next), screen.isInstance(next));
        if (id != null) assertEquals(id, next.getIntent().getStringExtra("id"));
    }

    /**
     * The topics entrance lists only the current city's topics; a topic shows its sub-categories
     * and coupons, and a coupon row opens DetailAct with that coupon's id.
     */
    @Test
    public void aCitysTopicsLeadToTheirCouponsBySubCategoryAndOnToACoupon() throws Exception {
        AppDriver.server();
        Activity topics = tap(AppDriver.home(), "专辑");
        assertOpened(topics, AlbumActivity.class, null);
        assertTrue(AppDriver.texts(topics).contains("上海美食专题"));
        // The Beijing topic must be absent, which shows the list is filtered by city.
        assertFalse(AppDriver.texts(topics).contains("北京美食专题"));
        Activity topic = pick(topics, "上海美食专题");
        assertTrue(topic instanceof AlbumListActivity);
        List<String> texts = AppDriver.texts(topic);
        assertTrue(texts.toString(), texts.containsAll(List.of("火锅", "西餐", "上海50元代金券")));
        // A cinema coupon outside this topic must not be listed.
        assertFalse(texts.toString(), texts.contains("万达影城(人民广场店)"));
        assertOpened(pick(topic, "上海超值套餐"), DetailAct.class, "1002");

        // The old topic screen is opened straight by topicId t21 with show_old_topic set; it lists
        // the same topic, and its rows open DetailAct too.
        Activity old = AppDriver.launch(AlbumActivityOld.class, new Intent(topic, AlbumActivityOld.class)
                .putExtra("topicId", "t21").putExtra("title", "专题").putExtra("show_old_topic", true));
        assertTrue(AppDriver.texts(old).contains("上海美食专题"));
        assertOpened(pick(old, "[必胜客]上海50元代金券"), DetailAct.class, "1003");
    }

    /**
     * Hot activities list only the city's events and open the chosen one in WebViewActivity, with
     * its title in "tit" and its page address in "url".
     */
    @Test
    public void theCitysHotActivitiesOpenAsTheirPage() throws Exception {
        AppDriver.server();
        Activity list = tap(AppDriver.home(), "热门活动");
        assertOpened(list, HotActiveActivity.class, null);
        assertFalse(AppDriver.texts(list).contains("北京周末狂欢"));
        Activity page = pick(list, "上海周末狂欢");
        assertTrue(page instanceof WebViewActivity);
        assertEquals("上海周末狂欢", page.getIntent().getStringExtra("tit"));
        // Only the address's ending is checked, so its host and path can change without failing
        // the test.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("id=a21"));
    }

    /**
     * Editor's picks, guesses for a kept coupon and the similar list behind an expired code each
     * lead back to coupon rows of the city.
     */
    @Test
    public void recommendationsGuessesAndCouponsLikeAScannedOneOpenTheirCoupon() throws Exception {
        AppDriver.server();
        Activity picks = tap(AppDriver.home(), "编辑推荐");
        assertOpened(picks, CommendationActivity.class, null);
        List<String> texts = AppDriver.texts(picks);
        assertTrue(texts.toString(), texts.containsAll(List.of("编辑精选的观影优惠", "万达影城", "上海超值套餐")));
        assertFalse(texts.toString(), texts.contains("小肥羊"));
        assertOpened(pick(picks, "上海超值套餐"), DetailAct.class, "1006");

        // "Guess you like" for a user keeping the hot-pot coupon: the other food coupons come first.
        Activity guess = AppDriver.launch(CnxhActivity.class, new Intent(picks, CnxhActivity.class).putExtra("ids", "1001"));
        texts = AppDriver.texts(guess);
        assertFalse(texts.toString(), texts.contains("[小肥羊]上海50元代金券"));
        assertOpened(pick(guess, "[小肥羊]上海超值套餐"), DetailAct.class, "1002");

        // CodeExpiredAct opened with flag 2 and pid 1005 offers 看看同类优惠券, a CommonPoiListActivity
        // of coupons like that one.
        Activity expired = AppDriver.launch(CodeExpiredAct.class,
                new Intent(picks, CodeExpiredAct.class).putExtra("flag", 2).putExtra("pid", "1005"));
        Activity similar = pick(expired, "看看同类优惠券");
        assertTrue(similar instanceof CommonPoiListActivity);
        texts = AppDriver.texts(similar);
        assertTrue(texts.toString(), texts.contains("上海超值套餐") && !texts.contains("上海50元代金券"));
    }

    /**
     * A wish whose phone 12345 fails the check is refused with a toast and the screen stays open;
     * an 11-digit number is accepted, the screen finishes and the server's wishes row keeps the
     * phone.
     */
    @Test
    public void aWishIsKeptOnlyWithAPhoneNumberThatCanBeOne() throws Exception {
        Backend server = AppDriver.server();
        Activity wish = open(SearchSubmitActivity.class, new Intent());
        ((EditText) wish.findViewById(R.id.search_submit_edit1)).setText("想要烤鸭店的优惠");
        ((EditText) wish.findViewById(R.id.search_submit_edit2)).setText("12345");
        wish.findViewById(R.id.search_submit_but).performClick();
        // The toast and isFinishing are read only after AppDriver.settle has run following the
        // click.
        AppDriver.settle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(wish.isFinishing());
        ((EditText) wish.findViewById(R.id.search_submit_edit2)).setText("13800001234");
        wish.findViewById(R.id.search_submit_but).performClick();
        AppDriver.settle();
        assertTrue(wish.isFinishing());
        // server.state.find looks a row up by one column's value; the stored phone must equal the
        // one typed.
        assertEquals("13800001234", server.state.find("wishes", "content", "想要烤鸭店的优惠").get("phone"));
        // A fresh screen is opened, since the first one has finished.
        wish = open(SearchSubmitActivity.class, new Intent());
        ((EditText) wish.findViewById(R.id.search_submit_edit1)).setText("烤鸭 优惠&团购");
        ((EditText) wish.findViewById(R.id.search_submit_edit2)).setText("13800001234");
        wish.findViewById(R.id.search_submit_but).performClick();
        AppDriver.settle();
        assertNotNull(server.state.find("wishes", "content", "烤鸭 优惠&团购")); // kept whole, as typed
    }

    /**
     * Brands, the full brand list and business circles each open a coupon list holding only their
     * own rows.
     */
    @Test
    public void brandsAndCirclesOpenTheirCouponLists() throws Exception {
        AppDriver.server();
        Activity brands = tap(AppDriver.home(), "品牌");
        assertOpened(brands, BrandActivity.class, null);
        assertTrue(AppDriver.texts(brands).containsAll(List.of("小肥羊", "必胜客", "万达影城")));
        Activity list = pick(brands, "万达影城");
        assertTrue(list instanceof DiscntInfoList);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("万达影城") && !texts.contains("小肥羊"));

        // MoreBrandActivity opened with fromtype index lists further brands; picking 屈臣氏 must give
        // that brand's list without the cinema.
        Activity all = AppDriver.launch(MoreBrandActivity.class, new Intent(list, MoreBrandActivity.class).putExtra("fromtype", "index"));
        texts = AppDriver.texts(pick(all, "屈臣氏"));
        assertTrue(texts.toString(), texts.contains("屈臣氏") && !texts.contains("万达影城"));

        Activity circles = AppDriver.launch(BusinessCircleActivity.class, new Intent(list, BusinessCircleActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it lays its circles out after a moment
        // The circle's list labels rows with district and circle, so a row from another circle
        // must be missing.
        texts = AppDriver.texts(pick(circles, "陆家嘴"));
        assertTrue(texts.toString(), texts.contains("浦东新区 陆家嘴"));
        assertFalse(texts.toString(), texts.contains("黄浦区 人民广场"));
    }

    /**
     * The waterfall, the picture wall and the hot-buy list each lead to the city's coupons.
     */
    @Test
    public void theFeedsListTheirCouponsAndATilesSubCategory() throws Exception {
        AppDriver.server();
        Activity flow = tap(AppDriver.home(), "瀑布流");
        assertOpened(flow, PrinterestAct.class, null);
        // Picking the 电影 tile opens that sub-category's DiscntInfoList, so cinema rows appear and
        // hot-pot rows don't.
        Activity list = pick(flow, "电影");
        assertTrue(list instanceof DiscntInfoList);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("万达影城") && !texts.contains("小肥羊"));

        Activity love = AppDriver.launch(LoveImageAct.class, new Intent(list, LoveImageAct.class));
        // The refreshable view of PullToRefreshGridView is the GridView whose item click is driven
        // here directly, not through pick.
        GridView pictures = ((PullToRefreshGridView) love.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        pictures.performItemClick(pictures.getChildAt(0), 0, 0); // the first picture: the city's first coupon
        assertOpened(AppDriver.follow(), DetailAct.class, "1001");

        // HotBuyList with sendtype 1 is titled 超值热购; its row is picked by the shop address it
        // shows.
        Activity hot = AppDriver.launch(HotBuyList.class, new Intent(list, HotBuyList.class).putExtra("sendtype", "1"));
        assertTrue(AppDriver.texts(hot).contains("超值热购"));
        assertOpened(pick(hot, "上海黄浦区人民广场路10号"), DetailAct.class, "1001");
    }

    /**
     * The discount entrance opens DiscntDetail for d21 with shop, offer and phone; an id the
     * server lacks, d99, shows the 数据错误 toast instead.
     */
    @Test
    public void aDiscountsAndAnInformationCouponsPages() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        Activity discount = tap(home, "代金券");
        assertOpened(discount, DiscntDetail.class, "d21");
        assertTrue(AppDriver.texts(discount).containsAll(List.of("必胜客(陆家嘴店)", "必胜客周三全场八折", "021-60000002")));
        AppDriver.launch(DiscntDetail.class, new Intent(discount, DiscntDetail.class).putExtra("id", "d99"));
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());

        // The static last-known location is saved and put back in finally, so later tests don't
        // inherit this fix even when an assertion fails.
        MyLocation here = LocationHandler.staticLastKnowLocation;
        LocationHandler.staticLastKnowLocation = new MyLocation(31.24, 121.49, "上海"); // a device with a fix
        try {
            Activity news = tap(home, "最新资讯");
            assertOpened(news, NewsActivity.class, "n21");
            List<String> texts = AppDriver.texts(news);
            assertTrue(texts.toString(), texts.contains("万达影城新片首映"));
            assertTrue(texts.toString(), texts.contains("上海超值套餐")); // others also viewed: the cinema's coupons
            // Tapping support must raise the count shown on the button to 1 and the server's
            // like_count for n21, compared as the string "1".
            news.findViewById(R.id.support).performClick();
            AppDriver.settle();
            assertEquals("1", ((TextView) news.findViewById(R.id.support)).getText().toString());
            assertEquals("1", server.state.find("infos", "id", "n21").get("like_count"));
        } finally {
            LocationHandler.staticLastKnowLocation = here;
        }
    }

    /**
     * The remaining entrances open their city lists, and the single banner image opens coupon
     * 1001.
     */
    @Test
    public void theOtherEntrancesAndTheBannerOpenTheCitysRows() throws Exception {
        AppDriver.server();
        Activity home = AppDriver.home();
        // 今日热抢 opens the same discount detail, d21, as the 代金券 entrance.
        assertOpened(tap(home, "今日热抢"), DiscntDetail.class, "d21");
        // each list: the entrance's word, a brand it shows and one it leaves out
        for (String[] entrance : new String[][] {{"特价菜", "小肥羊", "万达影城"}, {"电影", "万达影城", "小肥羊"},
                {"丽人", "屈臣氏", "万达影城"}, {"周末去哪儿", "万达影城", "屈臣氏"}}) {
            // Every tap starts from the same home activity, and tap's one-second wait keeps the
            // entrance lock from swallowing the next one.
            List<String> texts = AppDriver.texts(tap(home, entrance[0]));
            assertTrue(texts.toString(), texts.contains(entrance[1]) && !texts.contains(entrance[2]));
        }
        // The banner is clicked by its id rather than through pick, and follow gives the screen it
        // opened.
        home.findViewById(R.id.home_recommend_banner_single_image).performClick();
        assertOpened(AppDriver.follow(), DetailAct.class, "1001");
    }

    /**
     * The search screen lists hot words, a hot word opens its results, and a typed word is sent as
     * the search request.
     */
    @Test
    public void theHomeSearchShowsHotWordsAndSearchesTheCityForOne() throws Exception {
        AppDriver.server();
        Activity home = AppDriver.home();
        home.findViewById(R.id.home_search_rl).performClick();
        Activity search = AppDriver.follow();
        assertTrue(search instanceof SearchActivity);
        assertTrue(AppDriver.texts(search).containsAll(List.of("超市", "电影", "屈臣氏")));
        Activity results = pick(search, "超市");
        assertTrue(results instanceof SearchDetailActivity);
        assertTrue(AppDriver.texts(results).contains("上海50元代金券"));
        ((EditText) search.findViewById(R.id.edit_head_search)).setText("外滩");
        AppDriver.settle();
        search.findViewById(R.id.but_head_search).performClick();
        // Only the "url" extra of the screen the search button opened is read.
        String url = AppDriver.follow().getIntent().getStringExtra("url");
        // The typed word must appear percent-encoded in the keyname parameter, followed by
        // keynametype.
        assertTrue(url, url.contains("&keyname=%E5%A4%96%E6%BB%A9&keynametype=")); // the home search's request, its word encoded
    }
}
