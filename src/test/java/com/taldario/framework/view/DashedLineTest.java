/*
 * Checks that DashedLine's onDraw runs when its parent draws it, though the line has no
 * background. Android skips onDraw for a view marked will-not-draw that has no background, so the
 * overriding subclass records the call and the assertion proves the drawing code was reached.
 */
package com.taldario.framework.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashedLineTest {
    @Test
    public void theRectangleIsDrawnWithoutABackground() {
        boolean[] drawn = {false};
        DashedLine line = new DashedLine(RuntimeEnvironment.getApplication(), null) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[0] = true;
                // Delegating keeps the real drawing code running, so an exception inside it fails
                // the test.
                super.onDraw(canvas);
            }
        };
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(line, 200, 100);
        // Exact 200 by 100 measure and layout give the line its bounds before the draw pass.
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 100);
        parent.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(drawn[0]);
    }
}
