// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central): share settings.
package com.umeng.socialize;

public class UMShareConfig {
    private int sinaAuthType;

    public void setSinaAuthType(int type) {
        // Kept but never read: shares here never authorize with Sina, so the type has no effect,
        // unlike in Umeng's SDK.
        sinaAuthType = type;
    }
}
