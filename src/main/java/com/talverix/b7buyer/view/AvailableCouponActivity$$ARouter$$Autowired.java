/*
 * Copies the "mBundle" Parcelable extra from an AvailableCouponActivity's launching Intent into
 * its args field, cast to Bundle. args stays null when the extra is absent. It also fetches
 * ARouter's SerializationService into a field.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AvailableCouponActivity$$ARouter$$Autowired implements ISyringe{
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AvailableCouponActivity substitute = (AvailableCouponActivity)target;
    substitute.args = (Bundle) substitute.getIntent().getParcelableExtra("mBundle");
  }
}
