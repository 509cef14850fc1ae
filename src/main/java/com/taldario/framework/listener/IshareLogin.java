/*
 * Callback with a single loginend method that takes no arguments.
 */
package com.taldario.framework.listener;

public interface IshareLogin {
    public void loginend();
}
