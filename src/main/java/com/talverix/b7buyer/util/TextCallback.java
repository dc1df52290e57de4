package com.talverix.b7buyer.util;

/**
 * 文本的回调对象。
 */
public interface TextCallback {

    /**
     * 文本的回调事件，传入更改后的文本内容。
     * @param text 回调的文本内容。
     */
    void onText(String text);
}
