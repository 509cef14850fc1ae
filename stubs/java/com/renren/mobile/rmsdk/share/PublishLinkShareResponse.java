/* Stand-in for the Renren mobile SDK: the answer to a link share (its presence means success). */
package com.renren.mobile.rmsdk.share;

public class PublishLinkShareResponse {
}
