/*
 * Spins a view around a vertical axis through a Camera, turning it further on every frame.
 * initialize or initParam must run first, as they create the Camera and reset the angle to 180.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.taldario.android.util.DdUtil;

public class Animation3d extends Animation {

    private final float mFromDegree;
    private final float mToDegree;
    private final float mLeft;
    private final float mTop;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;
    int coner = 180;
    boolean fl = true;

    public Animation3d(float fromDegree, float toDegree, float left, float top,
            float centerX, float centerY) {
        super();
        this.mFromDegree = fromDegree;
        this.mToDegree = toDegree;
        this.mLeft = left;
        this.mTop = top;
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        coner = 180;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degree = mFromDegree;

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        // The angle grows 12 degrees per drawn frame, not with interpolatedTime, and is never
        // wrapped: the first frame draws 192, the second 204.
        coner += 12;
        mCamera.rotateY(coner);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // Translating by half the screen width on both sides moves the rotation axis to the
        // screen's horizontal center.
        matrix.preTranslate(-DdUtil.screenWidth / 2, 0);
        matrix.postTranslate(DdUtil.screenWidth / 2, 0);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        fl = true;
        coner = 180;
    }

    public void initParam() {
        mCamera = new Camera();
        fl = true;
        coner = 180;
    }
}
