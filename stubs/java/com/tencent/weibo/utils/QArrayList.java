/* Stand-in for the Tencent Weibo SDK: the list of a request's parameters. */
package com.tencent.weibo.utils;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

public class QArrayList extends ArrayList<NameValuePair> {
}
