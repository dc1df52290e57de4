/*
 * Fills OrderDetailActivity's routed fields from its launching Intent when inject receives that
 * activity. Each field reads the extra named after it with an "m" prefix, such as "mOrderSid" for
 * orderSid. Missing int extras become 0, a missing boolean becomes false, and missing strings
 * become null.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OrderDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an OrderDetailActivity, or this cast throws ClassCastException.
    OrderDetailActivity substitute = (OrderDetailActivity)target;
    substitute.orderSid = substitute.getIntent().getStringExtra("mOrderSid");
    substitute.payState = substitute.getIntent().getStringExtra("mPayState");
    substitute.state = substitute.getIntent().getIntExtra("mState", 0);
    substitute.state2 = substitute.getIntent().getIntExtra("mState2", 0);
    substitute.backTag = substitute.getIntent().getIntExtra("mBackTag", 0);
    substitute.isFirstIn = substitute.getIntent().getBooleanExtra("mIsFirstIn", false);
  }
}
