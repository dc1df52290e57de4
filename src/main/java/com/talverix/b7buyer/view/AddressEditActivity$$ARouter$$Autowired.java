/*
 * Fills AddressEditActivity's @Autowired fields from the Intent that started it when ARouter calls
 * inject with that activity as the target. Each field reads one extra by the key written here. A
 * missing extra gives the default: 0, 0.0 or false.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class AddressEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast expects an AddressEditActivity, and any other target throws ClassCastException.
    // Keys such as mRowIid and mIsFormOrder must match what the caller puts in the Intent, or the
    // field silently keeps its default.
    AddressEditActivity substitute = (AddressEditActivity)target;
    substitute.rowId = substitute.getIntent().getIntExtra("mRowIid", 0);
    substitute.longitude = substitute.getIntent().getDoubleExtra("mLongitude", 0.0D);
    substitute.latitude = substitute.getIntent().getDoubleExtra("mLatitude", 0.0D);
    substitute.isAdd = substitute.getIntent().getBooleanExtra("mIsAdd", false);
    substitute.isFromChooseAddress = substitute.getIntent().getBooleanExtra("isFromChooseAddress", false);
    substitute.isFromMap = substitute.getIntent().getBooleanExtra("isFromMap", false);
    substitute.isFormOrder = substitute.getIntent().getBooleanExtra("mIsFormOrder", false);
  }
}
