/*
 * Copies PictureViewerActivity's two route arguments from its launching Intent when ARouter's
 * inject runs on it: the "index" int extra goes into initialIndex, defaulting to 0, and the "obj"
 * Parcelable extra goes into argsBundle.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PictureViewerActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PictureViewerActivity substitute = (PictureViewerActivity) target;
    substitute.initialIndex = substitute.getIntent().getIntExtra("index", 0);
    substitute.argsBundle = substitute.getIntent().getParcelableExtra("obj");
  }
}
