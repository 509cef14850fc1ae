/*
 * Static helpers that start Animation3d spins and swap which of two views is visible.
 */
package com.taldario.android.anim;

import android.view.View;
import android.view.animation.Animation;

public class Rotate3d {

    private Rotate3d() {
    };

    public static void leftRotate(View v1, View v2, int x, int y, int duration,
            Animation.AnimationListener listener) {
        // Each view gets its own Animation3d and only b holds the listener, so callbacks report
        // v2's animation; the visibility swap happens right after both animations start.
        Animation3d a = new Animation3d(0, -90, 0, 0, x, y);
        Animation3d b = new Animation3d(90, 0, 0, 0, x, y);
        a.setDuration(duration);
        b.setDuration(duration);
        b.setAnimationListener(listener);
        v1.startAnimation(a);
        v2.startAnimation(b);
        v2.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);

    }

    public static void rightRotate(View v1, View v2, int x, int y,
            int duration, Animation.AnimationListener listener) {
        // Only v1 is animated here, so the listener goes on its animation.
        Animation3d a = new Animation3d(0, 180, 100, 0, x, y);
        a.setDuration(duration);
        a.setAnimationListener(listener);
        v1.startAnimation(a);
        v2.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);

    }
}
