/*
 * Sets CookBookRecommendActivity.goodsSpuId from the launching intent's "mGoodsSpuID" int extra,
 * falling back to 0 when the extra is absent, after looking up ARouter's SerializationService.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CookBookRecommendActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CookBookRecommendActivity substitute = (CookBookRecommendActivity)target;
    substitute.goodsSpuId = substitute.getIntent().getIntExtra("mGoodsSpuID", 0);
  }
}
