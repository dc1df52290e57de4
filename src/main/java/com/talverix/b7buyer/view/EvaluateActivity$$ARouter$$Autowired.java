/*
 * ARouter injector for EvaluateActivity: inject casts the target and copies the intent's
 * "mOrderId" string extra into orderSid, leaving null when the extra is absent.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class EvaluateActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;
    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        EvaluateActivity substitute = (EvaluateActivity)target;
        substitute.orderSid = substitute.getIntent().getStringExtra("mOrderId");
    }
}
