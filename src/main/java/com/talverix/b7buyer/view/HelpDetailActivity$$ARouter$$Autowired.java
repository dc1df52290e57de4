/*
 * Copies the help page's "mTitleName" and "mPosition" extras from the launching intent into the
 * activity's fields. A missing position is read as 0.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HelpDetailActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HelpDetailActivity t = (HelpDetailActivity) target;
    // getStringExtra gives null when the title extra is absent.
    t.mTitleName = t.getIntent().getStringExtra("mTitleName");
    t.mPosition = t.getIntent().getIntExtra("mPosition", 0);
  }
}
