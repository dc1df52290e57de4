package com.talverix.b7buyer.presenter;

import com.talverix.b7buyer.api.CartApi3;
import com.talverix.b7buyer.view.MyCollectActivity;

/**
 * The constructor keeps the base setup order. reload and setListeners are empty, so only the
 * CartApi3 model is created.
 */
public class MyCollectPresenter extends BasePresenter<MyCollectActivity, CartApi3> {

  public MyCollectPresenter(MyCollectActivity view) {
    super(view);
    initModel();
    setListeners();
    reload();
  }

  @Override
  String pageTitle() {
    return "我的收藏页";
  }

  @Override
  String pageSubtitle() {
    return "";
  }

  @Override
  String pageCategory() {
    return "";
  }

  @Override
  public void reload() {

  }

  @Override
  public void initModel() {
    setModel(new CartApi3(getView()));
  }

  @Override
  public void setListeners() {

  }
}
