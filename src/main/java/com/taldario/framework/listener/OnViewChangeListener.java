/*
 * Callback reporting a view change as a single int value.
 */
package com.taldario.framework.listener;

public interface OnViewChangeListener{
    public void onViewChange(int view); 
}
