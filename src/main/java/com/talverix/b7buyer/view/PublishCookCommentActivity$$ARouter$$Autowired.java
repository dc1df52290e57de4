package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

public class PublishCookCommentActivity$$ARouter$$Autowired implements h {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.a().a(SerializationService.class);
    PublishCookCommentActivity substitute = (PublishCookCommentActivity) target;
    // Defaults to 0 when the "mCookbookId" extra is absent.
    substitute.cookbookId = substitute.getIntent().getIntExtra("mCookbookId", 0);
  }
}
