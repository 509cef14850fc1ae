/*
 * Searches from the 上海 home screen and checks the results against the backend's coupons. search()
 * does the shared path: a fresh backend, the logo screen, the city pick, the search screen, the
 * typed keyword and submit; it returns the results screen. The tests cover a keyword that matches,
 * and must then appear as a recent search. They also cover a hot word containing spaces and an
 * ampersand, and a keyword that matches nothing.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.search.SearchActivity;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** From the home screen of 上海, opens the search screen, types the keyword and submits it. */
    private static Activity search(String keyword) throws Exception {
        AppDriver.server();
        AppDriver.launch(LogoActivity.class, new Intent());
        AppDriver.click(AppDriver.follow(), "上海");
        Activity home = AppDriver.follow();
        home.findViewById(R.id.home_search_rl).performClick();
        Activity search = AppDriver.follow();
        assertTrue(search instanceof SearchActivity);
        ((EditText) search.findViewById(R.id.edit_head_search)).setText(keyword);
        // Settles after typing, so work started by the text change runs before the submit button
        // is pressed.
        AppDriver.settle();
        search.findViewById(R.id.but_head_search).performClick();
        Activity results = AppDriver.follow();
        assertTrue(results instanceof SearchDetailActivity);
        return results;
    }

    @Test
    public void aKeywordShowsTheCitysMatchingCouponsAndIsKeptAsARecentSearch() throws Exception {
        Activity results = search("小肥羊");
        List<String> texts = AppDriver.texts(results);
        assertTrue(texts.toString(), texts.contains("上海50元代金券"));
        assertTrue(texts.toString(), texts.contains("上海超值套餐"));
        // Exactly two 券 labels must appear, matching the two Shanghai coupons checked above; a
        // third would mean an extra coupon slipped into the results.
        assertEquals(texts.toString(), 2, texts.stream().filter("券"::equals).count());
        // Coupons from another city or another shop must not match 小肥羊.
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.contains("北京") || t.contains("必胜客")));
        // Back at the search screen, the keyword is listed among the recent searches.
        ((EditText) results.findViewById(R.id.g_head_top_tv)).performClick();
        Activity again = AppDriver.follow();
        assertTrue(again instanceof SearchActivity);
        ListView recent = again.findViewById(R.id.headSearch_list);
        assertTrue(recent.getCount() > 0);
        // Only one search was made, so the first recent entry must be it; entries are maps holding
        // the word under "str".
        assertEquals("小肥羊", ((Map<?, ?>) recent.getItemAtPosition(0)).get("str"));
    }

    @Test
    public void aHotWordWithSpacesAndAnAmpersandSearchesForTheWholeWord() throws Exception {
        // Coupon 1001's subcategory is changed before the app starts and restored in finally. The
        // test then expects the hot word "火锅 & 串串" to be offered on the search screen.
        Map<String, String> coupon = AppDriver.server().state.find("coupons", "id", "1001");
        String subcategory = coupon.get("subcategory");
        coupon.put("subcategory", "火锅 & 串串");
        try {
            AppDriver.launch(LogoActivity.class, new Intent());
            AppDriver.click(AppDriver.follow(), "上海");
            Activity home = AppDriver.follow();
            home.findViewById(R.id.home_search_rl).performClick();
            Activity search = AppDriver.follow();
            // The hot word must be found and clicked as one label, spaces and ampersand included;
            // the screen's texts are the failure message.
            assertTrue(AppDriver.texts(search).toString(), AppDriver.click(search, "火锅 & 串串"));
            Activity results = AppDriver.follow();
            assertTrue(results instanceof SearchDetailActivity);
            List<String> texts = AppDriver.texts(results);
            // Finding the coupon shows that the whole word reached the search, not just the part
            // before the ampersand.
            assertTrue(texts.toString(), texts.contains("上海50元代金券"));
        } finally {
            coupon.put("subcategory", subcategory);
        }
    }

    @Test
    public void aKeywordMatchingNothingShowsNothingFound() throws Exception {
        Activity results = search("烤鸭");
        List<String> texts = AppDriver.texts(results);
        // The nothing-found text must appear, and no coupon titles with 代金券 may appear.
        assertTrue(texts.toString(), texts.contains("没有您要的结果"));
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.contains("代金券")));
    }
}
