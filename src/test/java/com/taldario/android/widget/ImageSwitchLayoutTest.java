package com.taldario.android.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View.MeasureSpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sliding picture cells: where they sit after each measure and layout pass. */
@RunWith(RobolectricTestRunner.class)
public class ImageSwitchLayoutTest {
    private static void pass(ImageSwitchLayout cells, int cellWidth, int right) {
        cells.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        cells.layout(0, 0, right, 100);
    }

    @Test
    public void cellsKeepTheirPlacesAcrossLayoutPassesAndSwipes() {
        Context app = RuntimeEnvironment.getApplication();
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        int cell = screen * 2 / 3, first = (screen - cell) / 2, step = cell + 60;

        ImageSwitchLayout cells = new ImageSwitchLayout(app);
        pass(cells, cell, screen);
        assertEquals(first, cells.getChildAt(0).getLeft());
        pass(cells, cell, screen - 10); // new bounds, e.g. after a size change
        assertEquals(first, cells.getChildAt(0).getLeft());
        assertEquals(first + step, cells.getChildAt(1).getLeft());

        cells.snapToScreen(1); // swiped on to the second cell; a relayout keeps it there
        cells.requestLayout();
        pass(cells, cell, screen);
        assertEquals(step, cells.getScrollX());

        ImageSwitchLayout one = new ImageSwitchLayout(app);
        one.removeViews(1, one.getChildCount() - 1);
        pass(one, cell, screen);
        assertEquals(first, one.getChildAt(0).getLeft() - one.getScrollX()); // centred on screen
    }
}
