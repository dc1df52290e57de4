/*
 * Copies the shopId, spuId and isFromSplash intent extras into the matching fields of the
 * GoodsDetailInfoActivity passed to inject, after looking up the router's SerializationService.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GoodsDetailInfoActivity$$ARouter$$Autowired implements ISyringe {
    //arouter中用于自动获取字段值得类
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        GoodsDetailInfoActivity substitute = (GoodsDetailInfoActivity) target;
        // Missing extras fall back to 0 for both ids and to false for the splash flag.
        substitute.shopId = substitute.getIntent().getIntExtra("shopId", 0);
        substitute.spuId = substitute.getIntent().getIntExtra("spuId", 0);
        substitute.isFromSplash = substitute.getIntent().getBooleanExtra("isFromSplash", false);
    }
}
