/*
 * Fills an AddressActivity's fromMine field from the boolean intent extra "isFromMine", which is
 * false when the extra is absent. It also fetches ARouter's SerializationService, which this
 * inject step never reads.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AddressActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        AddressActivity substitute = (AddressActivity)target;
        substitute.fromMine = substitute.getIntent().getBooleanExtra("isFromMine", false);
    }
}
