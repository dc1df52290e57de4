// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central): a WeChat mini-program
// page to share.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    /**
     * Path and user name are kept but never read, and ShareAction.withMedia takes only UMWeb, so a
     * mini-program page cannot be shared here as it can with Umeng's SDK.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
