/*
 * Declares setters for a loading indicator's look: the pull, refreshing and release texts, the
 * last-updated text, the drawable and the text typeface.
 */
package com.taldario.framework.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);

    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setLoadingDrawable(Drawable drawable);

    public abstract void setTextTypeface(Typeface tf);

}
