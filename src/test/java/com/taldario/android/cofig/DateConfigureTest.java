/*
 * Clears DateConfigure's static city caches and launches LogoActivity. It then checks that
 * getAllCity groups the cities by letter in order B, G, H, S, and that CityConstant's letter and
 * index lookups follow that same order.
 */
package com.taldario.android.cofig;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.entity.CityConstant;
import com.taldario.framework.entity.CityWord;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateConfigureTest {
    @Test
    public void withNothingCachedTheBundledCityListIsGroupedByPinyinLetter() throws Exception {
        // Another test in this JVM may have filled the process-wide copies already.
        DateConfigure.citylistRs = null;
        DateConfigure.m_CityWord = null;
        // cityList is private, so it is cleared through reflection alongside the two accessible
        // fields.
        Field f = DateConfigure.class.getDeclaredField("cityList");
        f.setAccessible(true);
        f.set(null, null);
        Activity a = AppDriver.launch(LogoActivity.class, new Intent());

        List<String> groups = new ArrayList<>();
        for (CityWord w : DateConfigure.getAllCity(a))
            groups.add(w.word + ":" + w.city.get(0).name + "/" + w.city.get(0).id + " x" + w.city.size());
        // Each entry reads letter:first city name/id xcount, so here every letter holds exactly
        // one city.
        assertEquals(List.of("B:北京/11 x1", "G:广州/20 x1", "H:杭州/31 x1", "S:上海/21 x1"), groups);
        // index_letter maps a group position to its letter, and letter_index maps back. Counting B
        // as 0, H is 2 and S is 3.
        assertEquals("H", CityConstant.index_letter.get(2));
        assertEquals(Integer.valueOf(3), CityConstant.letter_index.get("S"));
    }
}
