/*
 * Copies the string extra "mVideoUrl" from the launching intent into the video activity's
 * mVideoUrl field when ARouter injects the activity passed as target.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GoodsDetailInfoVideoActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GoodsDetailInfoVideoActivity t = (GoodsDetailInfoVideoActivity) target;
    // getStringExtra gives null when the intent has no such extra, so mVideoUrl can be null here.
    t.mVideoUrl = t.getIntent().getStringExtra("mVideoUrl");
  }
}
