/*
 * Reads two boolean extras from RegisterActivity's launching Intent when ARouter's inject runs on
 * it: "isFromWelcome" goes into fromWelcome and "isNeedToHome" goes into needToHome.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RegisterActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RegisterActivity substitute = (RegisterActivity) target;
    // A missing "isFromWelcome" extra yields false.
    substitute.fromWelcome = substitute.getIntent().getBooleanExtra("isFromWelcome", false);
    substitute.needToHome = substitute.getIntent().getBooleanExtra("isNeedToHome", false);
  }
}
