/*
 * Fills a WebActivity's url field from the "url" intent extra and its fromSplash field from
 * "isFromSplash", with fromSplash false when that extra is absent.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast assumes target is a WebActivity.
    WebActivity substitute = (WebActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.fromSplash = substitute.getIntent().getBooleanExtra("isFromSplash", false);

  }
}
