/*
 * Lets UserInfoListener run the caller's IgetUser.IgetMessage on the UI thread after the user data
 * is stored.
 */
package com.taldario.android.privilege.service;

class UserCallbackRunnable implements Runnable {
    final UserInfoListener owner;
    private final DDService.IgetUser userCallback;

    UserCallbackRunnable(UserInfoListener owner, DDService.IgetUser userCallback){
        this.owner = owner;
        this.userCallback = userCallback;
    }

    @Override
    public void run() {
        userCallback.IgetMessage();
    }
}
