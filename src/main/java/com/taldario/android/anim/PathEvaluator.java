/*
 * Interpolates between two PathPoints for a nineoldandroids animator, so a property can follow a
 * path one segment at a time. How a segment is traced depends only on the end point's mOperation,
 * and the Bezier control points are read from the end point too.
 */
package com.taldario.android.anim;

import com.nineoldandroids.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float fraction, PathPoint startValue,
            PathPoint endValue) {
        float x, y;
        // operation 2: cubic Bezier curve, 1: straight line, otherwise jump to the end point
        if (endValue.mOperation == 2) {
            // At fraction 0.5 the four Bezier weights are 0.125, 0.375, 0.375 and 0.125.
            float oneMinusT = 1.0f - fraction;
            x = oneMinusT * oneMinusT * oneMinusT * startValue.mX
                    + 3 * oneMinusT * oneMinusT * fraction * endValue.mControl0X
                    + 3 * oneMinusT * fraction * fraction * endValue.mControl1X
                    + fraction * fraction * fraction * endValue.mX;
            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY
                    + 3 * oneMinusT * oneMinusT * fraction * endValue.mControl0Y
                    + 3 * oneMinusT * fraction * fraction * endValue.mControl1Y
                    + fraction * fraction * fraction * endValue.mY;
        } else if (endValue.mOperation == 1) {
            // From (0, 0) to (100, 50) at fraction 0.25 this gives (25, 12.5).
            x = startValue.mX + ((endValue.mX - startValue.mX) * fraction);
            y = startValue.mY + ((endValue.mY - startValue.mY) * fraction);
        } else {
            x = endValue.mX;
            y = endValue.mY;
        }
        return PathPoint.moveTo(x, y);
    }
}
