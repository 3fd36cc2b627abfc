// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize), written from the app's calls: the
// platforms the app's share dialog offers. The stand-in shares through the system share sheet whatever
// the platform.
package com.umeng.socialize.bean;

/**
 * Only four of Umeng's platforms exist here.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
