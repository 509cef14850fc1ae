/*
 * Shifts a view along the Camera's y axis by an offset that grows on each frame, with no rotation.
 * The offset starts at 90 in the field, the constructor, initialize and initParam alike. The
 * Camera is created only in initialize or initParam, so one of them must run before
 * applyTransformation.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PoiListAnimationkind extends Animation {

    private float mFromDegree;
    private float mToDegree;
    private float mLeft;
    private float mTop;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;
    int coner = 90;
    boolean fl = true;

    public PoiListAnimationkind() {
    }

    public PoiListAnimationkind(float fromDegree, float toDegree, float left, float top,
            float centerX, float centerY) {
        super();
        this.mFromDegree = fromDegree;
        this.mToDegree = toDegree;
        this.mLeft = left;
        this.mTop = top;
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        coner = 90;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degree = mFromDegree;

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        // Trace: 90 becomes 92 on the first frame and reaches 120 on the fifteenth, after which
        // the offset stays at 120.
        if (coner < 120) {
            coner += 2;
        }
        // Unlike the other classes here, the Camera's matrix is used as is, with no translation
        // around a pivot.
        mCamera.translate(0, coner, 0);
        mCamera.getMatrix(matrix);
        mCamera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        fl = true;
        coner = 90;
    }

    public void initParam() {
        mCamera = new Camera();
        fl = true;
        coner = 90;
    }
}
