/*
 * Drives MyMultiPullView on the waterfall screen with synthetic touches sent through the decor
 * view. A 60-pixel pull springs back without reloading, while a 400-pixel pull shows the release
 * prompt. Lifting after the long pull starts a refresh with the header scrolled into view. After
 * settling, the header hides again and shows the update time, and the tiles are reloaded rather
 * than appended.
 */
package com.taldario.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.PrinterestAct;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshBaseTest {
    @Test
    public void pullingTheWaterfallDownFarEnoughReloadsItAndHidesTheLoadingAreaAgain() throws Exception {
        PrinterestAct act = MultiColumnListViewTest.waterfall();
        MyMultiPullView pull = act.findViewById(R.id.prnterset_listview);

        drag(act, 200, 260); // a short pull springs back and reloads nothing
        lift(act, 260);
        assertEquals(0, pull.getScrollY());
        // No last-update text means no refresh ran.
        assertFalse(AppDriver.texts(act).toString(), AppDriver.texts(act).toString().contains("最后更新时间"));

        drag(act, 200, 600);
        assertTrue(AppDriver.texts(act).contains("松开刷新"));
        lift(act, 600);
        assertTrue(AppDriver.texts(act).contains("正在刷新..."));
        // A negative scroll keeps the header visible above the content while refreshing.
        assertTrue(pull.getScrollY() < 0);

        AppDriver.settle();
        List<String> texts = AppDriver.texts(act);
        assertEquals(0, pull.getScrollY());
        // The header's label comes first among the screen's texts, with its update time second.
        assertEquals("下拉刷新", texts.get(0));
        assertTrue(texts.toString(), texts.get(1).startsWith("最后更新时间:"));
        // The reload replaces the tiles; a second tile with this label would mean the page was
        // appended instead.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "火锅"));
    }

    /** A finger down at y0 moving to y1 in steps. */
    private static void drag(Activity act, float y0, float y1) {
        // Every event shares the down time t, with moves stamped 20 ms apart.
        long t = SystemClock.uptimeMillis();
        View root = act.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y0, 0));
        // Eight moves each cover an eighth of the distance, e.g. from 200 to 600 they land at 250,
        // 300, … 600, so the pull grows gradually as a finger's would.
        for (int i = 1; i <= 8; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, y0 + (y1 - y0) * i / 8, 0));
    }

    private static void lift(Activity act, float y) {
        long t = SystemClock.uptimeMillis();
        act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
    }
}
