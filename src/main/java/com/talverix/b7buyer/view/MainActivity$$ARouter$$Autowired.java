/*
 * Reads the mFragmentId extra (0, the home tab, when absent) and the isLoginOut flag (false when
 * absent) from the current intent into MainActivity. Because onRestart reruns it, the values
 * follow the latest intent set by onNewIntent.
 */
package com.talverix.b7buyer.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainActivity substitute = (MainActivity)target;
    substitute.fragmentId = substitute.getIntent().getIntExtra("mFragmentId", 0);
    substitute.isLoginOut = substitute.getIntent().getBooleanExtra("isLoginOut", false);
  }
}
