/*
 * Opens PrinterestAct for city id 21 and records where MultiColumnListView placed each tile. A
 * tile's column comes from its left edge and its row from its top divided by the first child's
 * height. The footer is skipped, and the labels read in child order must put the four tiles left,
 * right, then one under each.
 */
package com.taldario.framework.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.PrinterestAct;
import com.taldario.android.util.DdUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiColumnListViewTest {
    /** The waterfall screen (as DdUtil opens it) for Shanghai, with the backend replacement running. */
    static PrinterestAct waterfall() throws Exception {
        AppDriver.server();
        // The city is written before the launch, so it is in place when the screen starts.
        DdUtil.writePreferencesInt(RuntimeEnvironment.getApplication(), "currentcityid", 21);
        return AppDriver.launch(PrinterestAct.class, new Intent().putExtra("title", "瀑布流"));
    }

    @Test
    public void waterfallLaysTheCitysTilesInTwoColumns() throws Exception {
        PrinterestAct act = waterfall();
        // The pull view wraps the list; getRefreshableView returns the inner MultiColumnListView.
        MultiColumnListView list = ((MyMultiPullView) act.findViewById(R.id.prnterset_listview)).getRefreshableView();
        List<String> placed = new ArrayList<>();
        View first = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            TextView title = tile.findViewById(R.id.intro_tv);
            // The page footer has no intro_tv view, so it is skipped.
            if (title == null) continue; // the page footer
            // With a list width of 480, a left edge of 0 gives "L", 240 gives "R", and 100 gives
            // "?100", which makes a misplaced tile show in the failure.
            String column = tile.getLeft() == 0 ? "L" : tile.getLeft() == list.getWidth() / 2 ? "R" : "?" + tile.getLeft();
            // Integer division turns the top into a row index (top 0 is row 0, top equal to one
            // height is row 1), which relies on the first child being a tile of the same height.
            placed.add(title.getText() + " " + column + tile.getTop() / first.getHeight());
        }
        // Shanghai's four waterfall tiles (seed data), equal in height: left, right, then under each.
        assertEquals(List.of("火锅 L0", "西餐 R0", "电影 L1", "超市 R1"), placed);
    }
}
