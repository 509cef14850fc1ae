/*
 * Pair of public mutable strings, a token and its secret, set through the constructor.
 */
package com.taldario.android.privilege.entity;

public class Token {
    public String token;
    public String tokenSecret;
    public Token(String t, String s) {
        this.token = t;
        this.tokenSecret = s;
    }
}
