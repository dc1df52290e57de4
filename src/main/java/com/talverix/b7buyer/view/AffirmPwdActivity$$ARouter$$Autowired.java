/*
 * Copies the "mOldPwd" string extra from an AffirmPwdActivity's launching Intent into its oldPwd
 * field, which is null if the extra is absent; it also fetches ARouter's SerializationService into
 * a field.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AffirmPwdActivity$$ARouter$$Autowired implements ISyringe{
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AffirmPwdActivity substitute = (AffirmPwdActivity)target;
    substitute.oldPwd = substitute.getIntent().getStringExtra("mOldPwd");
  }
}
