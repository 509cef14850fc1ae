/*
 * Stand-in for the UnionPay payment plug-in (served by no registry). Billing is not rebuilt: once
 * a payment is begun (init), getPayResult answers "cancelled" (respCode 9001), so nothing is ever
 * paid. Only a test's own call to setAnswerPaid(true) makes it answer "paid" (respCode 0000).
 */
package com.unionpay.upomp.bypay.util;

public final class UPOMP {

    private static boolean answerPaid;
    private static boolean begun;
    private static String lastOrder;

    private UPOMP() {
    }

    /** Begins a payment: the answer is ready from now on. */
    public static void init() {
        begun = true;
        lastOrder = null;
    }

    /** The plug-in's answer as XML, or null when no payment was begun. */
    public static String getPayResult() {
        if (!begun) {
            return null;
        }
        return "<upomp><respCode>" + (answerPaid ? "0000" : "9001") + "</respCode></upomp>";
    }

    /** For tests only: make the plug-in answer paid (true) or cancelled (false, the default). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** The order XML the app last handed to the payment screen, or null. */
    public static String getLastOrder() {
        return lastOrder;
    }

    static void setLastOrder(String xml) {
        lastOrder = xml;
    }
}
