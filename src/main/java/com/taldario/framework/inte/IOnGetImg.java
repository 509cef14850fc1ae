/*
 * Callback interface whose single onget method receives a Drawable.
 */
package com.taldario.framework.inte;

import android.graphics.drawable.Drawable;

public interface IOnGetImg{
    public void onget(Drawable d);
}
