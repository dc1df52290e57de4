/*
 * Copies MapActivity's routed fields from the launching intent. Each absent extra falls back to a
 * default: false for the three flags and 0 for the two coordinates. The serialization service is
 * looked up, but no field here reads it.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MapActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MapActivity substitute = (MapActivity)target;
    substitute.isFromHomeWeb = substitute.getIntent().getBooleanExtra("isFromHomeWeb", false);
    substitute.mIsAdd = substitute.getIntent().getBooleanExtra("mIsAdd", false);
    substitute.isFromSummon = substitute.getIntent().getBooleanExtra("isFromSummon", false);
    // A missing coordinate stays 0; MapActivity skips the routed point only when both coordinates
    // are 0.
    substitute.mRouterLat = substitute.getIntent().getDoubleExtra("mRouterLat", 0);
    substitute.mRouterLon = substitute.getIntent().getDoubleExtra("mRouterLon", 0);
    
  }
}
