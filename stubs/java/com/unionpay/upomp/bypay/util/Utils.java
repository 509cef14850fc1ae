/*
 * Stand-in for the UnionPay payment plug-in's Utils (served by no registry): it keeps the package
 * name the app gives it, where the plug-in would look up its resources.
 */
package com.unionpay.upomp.bypay.util;

public final class Utils {

    private static String packageName;

    private Utils() {
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }
}
