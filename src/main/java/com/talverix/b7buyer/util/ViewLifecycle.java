package com.talverix.b7buyer.util;

import android.view.View;

/**
 * View中的定义初始化、绑定和释放等生命周期。
 */
public interface ViewLifecycle {

    /**
     * 初始化View的定义。
     */
    void init();

    /**
     * 在anchor处显示。
     */
    void showAt(View anchor);

    /**
     * 关闭并释放所有View事件和引用。
     */
    void dismiss();
}
