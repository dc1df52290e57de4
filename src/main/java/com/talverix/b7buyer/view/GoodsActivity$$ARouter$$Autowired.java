/*
 * Copies launch extras into a GoodsActivity: the string extra "mGoodsName" into goodsName and the
 * int extra "mGoodsSpuIid" into goodsSpuId, which falls back to 0 when absent. Each inject also
 * fetches a SerializationService from ARouter.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GoodsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GoodsActivity substitute = (GoodsActivity)target;
    substitute.goodsName = substitute.getIntent().getStringExtra("mGoodsName");
    substitute.goodsSpuId = substitute.getIntent().getIntExtra("mGoodsSpuIid", 0);
  }
}
