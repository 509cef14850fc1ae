/* Stand-in for the Tencent Weibo SDK: the authorisation that a signed request carries. */
package com.tencent.weibo.beans;

public class OAuth {
}
