/*
 * Copies the "mCookbookId" int extra from an AllCommentActivity's launching Intent into its
 * cookbookId field, using 0 when the extra is absent, and fetches ARouter's SerializationService
 * into a field.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AllCommentActivity$$ARouter$$Autowired implements ISyringe{
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AllCommentActivity substitute = (AllCommentActivity)target;
    substitute.cookbookId = substitute.getIntent().getIntExtra("mCookbookId", 0);
  }
}
