/*
 * Copies intent extras into CookCommentDetailInfoActivity: "isPop" fills isPop, defaulting to
 * false, and "mCommentId" fills commentId, defaulting to 0.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CookCommentDetailInfoActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CookCommentDetailInfoActivity substitute = (CookCommentDetailInfoActivity)target;
    substitute.isPop = substitute.getIntent().getBooleanExtra("isPop", false);
    // The extra key differs from the field name, so callers must put "mCommentId", not
    // "commentId".
    substitute.commentId = substitute.getIntent().getIntExtra("mCommentId", 0);
  }
}
