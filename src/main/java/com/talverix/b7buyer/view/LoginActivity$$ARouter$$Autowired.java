/*
 * Copies the login screen's launch extras into LoginActivity's fields. The flags isFromWelcome,
 * isFromWeb, isNeedJumpHome and isNeedJumpAddress become false when absent, and mPhone becomes
 * null when absent. The target is cast to LoginActivity without a check, so it must be one.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LoginActivity substitute = (LoginActivity)target;
    substitute.fromWelcome = substitute.getIntent().getBooleanExtra("isFromWelcome", false);
    substitute.fromWeb = substitute.getIntent().getBooleanExtra("isFromWeb", false);
    substitute.needJumpHome = substitute.getIntent().getBooleanExtra("isNeedJumpHome", false);
    substitute.needJumpAddress = substitute.getIntent().getBooleanExtra("isNeedJumpAddress", false);
    substitute.phone = substitute.getIntent().getStringExtra("mPhone");
  }
}
