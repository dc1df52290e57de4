package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

public class PictureViewerActivity$$ARouter$$Autowired implements h {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.a().a(SerializationService.class);
    PictureViewerActivity substitute = (PictureViewerActivity) target;
    // Defaults to 0 when the "index" extra is absent.
    substitute.initialIndex = substitute.getIntent().getIntExtra("index", 0);
    // Null when the "obj" extra is absent.
    substitute.argsBundle = substitute.getIntent().getParcelableExtra("obj");
  }
}
