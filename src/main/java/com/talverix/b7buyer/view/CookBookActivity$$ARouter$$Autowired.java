/*
 * Fills CookBookActivity's cookbookId from the launching intent's integer extra "mCookbookId",
 * using 0 when that extra is absent; inject casts its argument, so it must be given a
 * CookBookActivity.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CookBookActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CookBookActivity substitute = (CookBookActivity)target;
    substitute.cookbookId = substitute.getIntent().getIntExtra("mCookbookId", 0);
  }
}
