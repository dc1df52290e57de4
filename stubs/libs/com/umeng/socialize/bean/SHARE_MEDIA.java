// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central): the share platforms, each
// with the package of its app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four platforms exist here, fewer than in Umeng's enum; WEIXIN and WEIXIN_CIRCLE carry
     * the same package, so ShareAction builds the same intent for both and a Moments share cannot
     * be told from a chat share.
     */
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    SINA("com.sina.weibo");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
