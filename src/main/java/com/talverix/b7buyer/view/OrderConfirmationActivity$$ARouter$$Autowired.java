/*
 * Fills the `bundle` field of an `OrderConfirmationActivity` from the Parcelable extra "mBundle"
 * on the intent that started it. The object passed to `inject` must be that activity, or the cast
 * throws.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 这是一个自动注入辅助类
 */
public class OrderConfirmationActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OrderConfirmationActivity substitute = (OrderConfirmationActivity)target;
    // `getParcelableExtra` returns null when the extra is absent, which leaves `bundle` null;
    // `initData` checks for that case.
    substitute.bundle = (Bundle)substitute.getIntent().getParcelableExtra("mBundle");
  }
}
