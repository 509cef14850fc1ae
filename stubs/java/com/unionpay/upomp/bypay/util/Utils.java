/*
 * Stand-in for the UnionPay payment plug-in's Utils (served by no registry): the package name the
 * app gives it is where the plug-in would look up its resources; the stand-in has none, so it is
 * not kept.
 */
package com.unionpay.upomp.bypay.util;

public final class Utils {

    private Utils() {
    }

    public static void setPackageName(String name) {
    }
}
