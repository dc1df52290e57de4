package com.talverix.b7buyer.util;

import com.talverix.b7buyer.presenter.BasePresenter;

/**
 * 列表View需要实现的接口。
 */
public interface ListContract {

    /**
     * 创建列表的Adapter实现。
     */
    PresenterHolder createAdapter(JobListener listener);

    /**
     * 根据ID查找adapter中的BasePresenter对象。
     */
    BasePresenter findItem(String itemId);

    /**
     * 刷新adapter。
     */
    void clearAll();

    /**
     * 更新adapter中指定ID的BasePresenter对象属性。
     */
    void updateItem(BasePresenter basePresenter, String itemId);

    /**
     * 删除adapter中指定ID的对象。
     */
    void removeItem(String key);
}
