/*
 * Runs the wallet page. Construction creates a UserApi and wires the bill, transfer-in and
 * wallet-settings clicks. It then fetches buyer info, which the callback saves to AppSession
 * before asking the view to show the balance. The click handlers read the mobile number and
 * pay-password flag back from AppSession and route with ARouter. Without a mobile number they show
 * a confirm dialog whose positive button opens registration.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.UserApi;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.MoneyBurseActivity;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

/**
 * 我的钱包页面
 */
public class MoneyBursePresenter extends BasePresenter<MoneyBurseActivity, UserApi> {

  /**
   * Order matters here. reload uses getModel(), so initModel must run before it.
   */
  public MoneyBursePresenter(MoneyBurseActivity view) {
    super(view);
    initModel();
    setListeners();
    reload();
  }

  @Override
  String pageTitle() {
    return "我的钱包页";
  }

  @Override
  String pageSubtitle() {
    return "";
  }

  @Override
  String pageCategory() {
    return "";
  }

  @Override
  public void reload() {
    // The reply reaches modelCallback, so the shown balance only changes after a successful fetch.
    getModel().getBuyerInfo(modelCallback);
  }

  @Override
  public void initModel() {
    setModel(new UserApi(getView()));
  }

  @Override
  public void setListeners() {
    getView().billText.setOnClickListener(billClickListener);
    // intoMoneyButton gets collectClickListener, which runs onWalletClick's mobile and
    // pay-password checks before opening the transfer-in page.
    getView().intoMoneyButton.setOnClickListener(collectClickListener);
    getView().setAdminText.setOnClickListener(walletClickListener);
  }

  /**
   * onError is empty, so a failed fetch leaves AppSession and the displayed balance as they were.
   */
  private Callback modelCallback = new Callback<JsonObject, String>() {
    @Override
    public void onResult(JsonObject result, String errorMessage) {
      // Saving comes first so that anything showBalance reads from AppSession already holds the
      // new buyer info.
      AppSession.saveBuyerInfo(result);
      getView().showBalance();
    }
    @Override public void onError(JsonObject response) {
    }
  };

  /**
   * 钱包按钮点击事件
   */
  private View.OnClickListener walletClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (StringUtils.isEmpty(AppSession.getMobile())) {
        getView().showConfirmDialog(registerListener);
      } else {
        // Only a flag of exactly 1 opens isRememberPwd; 0 or any other value opens
        // inputRandomCode.
        if (AppSession.getPayPwdSet() == 1) {
          ARouter.getInstance()
            .build("/app/isRememberPwd")
            .navigation();
        } else {
          ARouter.getInstance()
            .build("/app/inputRandomCode")
            .navigation();
        }
      }

    }
  };

  /**
   * 账单按钮点击事件
   */
  private View.OnClickListener billClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      openBillPage();
    }
  };

  /**
   * 收藏按钮点击事件
   */
  private View.OnClickListener collectClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      onWalletClick();
    }
  };


  /**
   * 跳转到账单页
   */
  private void openBillPage() {
    ARouter.getInstance()
      .build("/app/moneyBill")
      .navigation();
  }

  /**
   * 检查手机号与支付密码后跳转到转入页
   */
  private void onWalletClick() {
    if (StringUtils.isEmpty(AppSession.getMobile())) {
      getView().showConfirmDialog(registerListener);
    } else {
      // Here only 0 blocks with a prompt; any other value, such as 1 or 2, navigates to intoMoney.
      if (AppSession.getPayPwdSet() == 0) {
        getView().showError(getView().getString(R.string.please_set_pwd));
      } else {
        ARouter.getInstance()
          .build("/app/intoMoney")
          .navigation();
      }
    }
  }

  private ConfirmDialog.PositiveListener registerListener = new ConfirmDialog.PositiveListener() {
    @Override public void onPositiveClick() {
      // Registration is told to continue to the address step, and finish then closes this
      // activity, so going back from registration does not return to the wallet page.
      ARouter.getInstance().build("/app/regist")
        .withBoolean("isNeedJumpAddress", true)
        .navigation();
      getView().finish();
    }
  };

}
