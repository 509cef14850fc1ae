/* Stand-in for the Tencent Weibo SDK: its HTTP client, a type only (the stand-in makes no calls). */
package com.tencent.weibo.utils;

public class QHttpClient {
}
