/*
 * Checks the 分类 tab for a city picked on first run: it lists only that city's categories, and a
 * subcategory opens a coupon list holding only that city's offers. The flow runs the launcher,
 * picks 北京 on the city chooser, clicks 分类 on home, and follows each activity the app starts.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.taldario.android.privilege.activity.BrandTabActivity;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {
    @Test
    public void theCategoryTabListsTheCitysCategoriesAndOpensOnesCouponsInThatCity() throws Exception {
        AppDriver.server();
        AppDriver.launch(LogoActivity.class, new Intent());
        // 北京 is picked instead of home()'s 上海 so the city filter shows up against the Shanghai
        // data.
        AppDriver.click(AppDriver.follow(), "北京");
        assertTrue(AppDriver.click(AppDriver.follow(), "分类"));
        Activity tab = AppDriver.follow();
        assertTrue(tab instanceof BrandTabActivity);
        List<String> texts = AppDriver.texts(tab);
        assertTrue(texts.toString(), texts.containsAll(List.of("美食", "休闲娱乐", "购物")));
        // 丽人 is a category the app has but 北京 lacks, so the tab is filtered by city.
        assertFalse(texts.toString(), texts.contains("丽人"));

        // 休闲娱乐 expands its subcategories on the same screen, so 电影 can be clicked without a new
        // activity.
        assertTrue(AppDriver.click(tab, "休闲娱乐"));
        assertTrue(AppDriver.click(tab, "电影"));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof DiscntInfoList);
        texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("万达影城", "北京50元代金券", "北京超值套餐")));
        // Any Shanghai item here would mean the list ignored the chosen city.
        assertFalse(texts.toString(), texts.contains("小肥羊") || texts.contains("上海50元代金券"));
    }
}
