/*
 * Checks that touching a letter on ChangeCityActivty's CitySiderBar scrolls the city list to that
 * letter's group, and that a letter with no cities leaves the list where it is. After each touch
 * the screen is laid out again at a fixed small size so that the list's scroll position can be
 * read back.
 */
package com.taldario.android.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.ChangeCityActivty;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitySiderBarTest {
    @Test
    public void touchingALetterScrollsTheCityListToThatLettersCities() throws Exception {
        AppDriver.server();
        ChangeCityActivty chooser = AppDriver.launch(ChangeCityActivty.class,
                new Intent().putExtra("isfromlogo", true));
        CitySiderBar bar = chooser.findViewById(R.id.sidebar);
        ListView list = chooser.findViewById(R.id.citylist_listview);
        layoutSmall(chooser.getWindow().getDecorView());
        assertEquals(0, list.getFirstVisiblePosition());

        touch(bar, 'C'); // no city under C: the list stays
        layoutSmall(chooser.getWindow().getDecorView());
        assertEquals(0, list.getFirstVisiblePosition());

        touch(bar, 'G'); // 广州's group comes to the top, under the current-city header
        layoutSmall(chooser.getWindow().getDecorView());
        TextView top = list.getChildAt(0).findViewById(R.id.city_keyword);
        // A first row without city_keyword is the header; naming it makes the failure message say
        // so instead of failing on null.
        assertEquals("G", top == null ? "header" : top.getText().toString());
    }

    /** A short screen, so that the city list has to scroll. */
    private static void layoutSmall(View root) {
        // 480 by 300, small enough that the list cannot show every city at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 300);
    }

    private static void touch(View bar, char letter) {
        // The bar is split into 26 equal bands starting from A, and the touch lands mid-band: G is
        // band 6, so y = 6.5 × height / 26.
        float y = (letter - 'A' + 0.5f) * bar.getHeight() / 26;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, y, 0);
            bar.dispatchTouchEvent(e);
            // Events come from a pool and are returned to it after dispatch.
            e.recycle();
        }
    }
}
