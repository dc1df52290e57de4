/*
 * Copies launch extras from SplashActivity's intent into its fields when inject is called with
 * that activity. String extras that are absent stay null, and absent int extras fall back to 0,
 * which SplashActivity reads as no shop, no goods and no extra display time.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SplashActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        SplashActivity substitute = (SplashActivity)target;
        substitute.mStartUpFileName = substitute.getIntent().getStringExtra("mStartUpFileName");
        substitute.mStartUpURL = substitute.getIntent().getStringExtra("mStartUpURL");
        substitute.mShowTime = substitute.getIntent().getIntExtra("mShowTime", 0);
        substitute.mShopIid = substitute.getIntent().getIntExtra("mShopIid", 0);
        substitute.mGoodsSpuIid = substitute.getIntent().getIntExtra("mGoodsSpuIid", 0);
    }
}
