package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

public class EvaluateActivity$$ARouter$$Autowired implements h {
    private SerializationService serializationService;
    @Override public void inject(Object target) {
        serializationService = a_2.a().a(SerializationService.class);
        EvaluateActivity substitute = (EvaluateActivity)target;
        // Fills orderSid from the "mOrderId" intent extra. A missing extra leaves it null.
        substitute.orderSid = substitute.getIntent().getStringExtra("mOrderId");
    }
}
