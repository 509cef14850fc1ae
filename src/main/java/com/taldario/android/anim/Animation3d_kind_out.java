/*
 * Tilts a view away about a horizontal axis, mirroring Animation3d_kind: it ends at -90, the first
 * angle that class draws. The angle lives in coner, which initialize and initParam reset to 0 so a
 * reused instance starts flat again. One of them must run before applyTransformation because they
 * also create the Camera.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.taldario.android.util.DdUtil;

public class Animation3d_kind_out extends Animation {

    private float mFromDegree;
    private float mToDegree;
    private float mLeft;
    private float mTop;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;
    int coner = 0;
    boolean fl = true;

    public Animation3d_kind_out() {

    }

    public Animation3d_kind_out(float fromDegree, float toDegree, float left,
            float top, float centerX, float centerY) {
        super();
        this.mFromDegree = fromDegree;
        this.mToDegree = toDegree;
        this.mLeft = left;
        this.mTop = top;
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        coner = 0;
    }

    /**
     * coner drops 5 per frame from 0 to -90, which takes 18 frames, then stays at -90, so the
     * view stays turned away.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degree = mFromDegree;

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        // The check runs before the decrement and -90 is a multiple of 5, so the angle lands
        // exactly on -90 and never passes it.
        if (coner > -90) {
            coner -= 5;
        }
        mCamera.rotateX(coner);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // The pivot sits at half the screen width on y = 0, hinging the tilt on the view's top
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
        coner = 0;
    }

    public void initParam() {
        mCamera = new Camera();
        fl = true;
        coner = 0;
    }
}
