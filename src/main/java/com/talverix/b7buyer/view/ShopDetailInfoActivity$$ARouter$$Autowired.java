/*
 * Fills a ShopDetailInfoActivity's fields from the Intent that started it: inject casts its
 * target, then sets shopId from the int extra "shopId" (0 when absent) and isFromSplash from the
 * boolean extra "isFromSplash" (false when absent).
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ShopDetailInfoActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ShopDetailInfoActivity substitute = (ShopDetailInfoActivity)target;
        substitute.shopId = substitute.getIntent().getIntExtra("shopId", 0);
        substitute.isFromSplash = substitute.getIntent().getBooleanExtra("isFromSplash", false);

    }
}
