// Stand-in for Umeng push (com.umeng.umsdk:push). Central serves it, but its classes carry no
// stack map frames, so the JVM that hosts Robolectric rejects them (VerifyError), and it needs
// Umeng's push service. This keeps the alias it is given and answers that it was not sent.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private String alias;
    private String aliasType;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        this.alias = alias;
        this.aliasType = type;
        // The callback runs at once on the caller's thread and always reports failure, before
        // setAlias returns; Umeng's agent registers the alias with its service and answers later.
        callback.onMessage(false, "no push service");
    }
}
