// Stand-in for Umeng push (com.umeng.umsdk:push): see PushAgent.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
