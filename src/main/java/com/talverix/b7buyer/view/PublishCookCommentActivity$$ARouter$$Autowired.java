/*
 * Copies the "mCookbookId" int extra from PublishCookCommentActivity's launching Intent into its
 * cookbookId field when ARouter's inject runs on it, storing 0 when the extra is absent.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PublishCookCommentActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PublishCookCommentActivity substitute = (PublishCookCommentActivity) target;
    substitute.cookbookId = substitute.getIntent().getIntExtra("mCookbookId", 0);
  }
}
