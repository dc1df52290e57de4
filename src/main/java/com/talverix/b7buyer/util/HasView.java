package com.talverix.b7buyer.util;

import android.view.View;

/**
 * 控件的控制器，可以直接获取View对象。
 */
public interface HasView {
    /**
     * 获取与控制器相关联的View对象。
     * @return View对象
     */
    View getView();
}
