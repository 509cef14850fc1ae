/*
 * Declares two ways to attach a view that is shown for empty content.
 */
package com.taldario.framework.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {
    
    public void setEmptyView(View emptyView);
    
    public void setEmptyViewInternal(View emptyView); 
}
