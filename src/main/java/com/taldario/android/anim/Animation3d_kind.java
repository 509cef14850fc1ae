/*
 * Tilts a view about a horizontal axis from -90 degrees to flat over the first ten frames, then
 * holds it flat. initialize and initParam both set the angle to -100, so the 90 set by the
 * six-argument constructor is replaced once initialize runs. Either one must run before
 * applyTransformation, since they also create the Camera.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.taldario.android.util.DdUtil;

public class Animation3d_kind extends Animation {

    private float mFromDegree;
    private float mToDegree;
    private float mLeft;
    private float mTop;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;
    int coner = -100;
    boolean fl = true;

    public Animation3d_kind() {

    }

    public Animation3d_kind(float fromDegree, float toDegree, float left,
            float top, float centerX, float centerY) {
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
        // Trace: -100 becomes -90 on the first frame and 0 on the tenth; at 0 the test fails, so
        // later frames keep drawing 0.
        if (coner < 0) {
            coner += 10;
        }
        mCamera.rotateX(coner);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // The pivot moves to half the screen width at y = 0, so the tilt hinges on the view's top
        // edge.
        matrix.preTranslate(-DdUtil.screenWidth / 2, 0);
        matrix.postTranslate(DdUtil.screenWidth / 2, 0);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        fl = true;
        coner = -100;
    }

    public void initParam() {
        mCamera = new Camera();
        fl = true;
        coner = -100;
    }
}
