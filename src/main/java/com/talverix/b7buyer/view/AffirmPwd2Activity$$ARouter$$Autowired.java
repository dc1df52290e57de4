/*
 * Copies the String extras mOldPwd and mOnePwd from the starting Intent into AffirmPwd2Activity's
 * @Autowired fields when ARouter calls inject. An absent extra leaves its field null.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class AffirmPwd2Activity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AffirmPwd2Activity substitute = (AffirmPwd2Activity)target;
    substitute.oldPwd = substitute.getIntent().getStringExtra("mOldPwd");
    substitute.onePwd = substitute.getIntent().getStringExtra("mOnePwd");
  }
}
