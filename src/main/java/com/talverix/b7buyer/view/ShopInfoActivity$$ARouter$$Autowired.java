package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies the route extra into mShopID.
 */
public class ShopInfoActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ShopInfoActivity substitute = (ShopInfoActivity)target;
        // The extra key is the field name. A missing extra leaves mShopID at 0.
        substitute.mShopID = substitute.getIntent().getIntExtra("mShopID", 0);

    }
}
