/*
 * Handles the wallet recharge page. It enables the submit button while the amount field holds text
 * that does not start with zero, and it keeps one of two pay buttons selected. On submit it
 * requests a recharge by amount. The chain ends in startRecharge, which runs a PayAction: for pay
 * type 1 it registers the action and runs it directly, and for pay type 2 it runs the action in a
 * background job. Only a successful payment closes the page, and errors along the chain are
 * ignored.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talverix.b7buyer.api.RechargeApi;
import com.talverix.b7buyer.job.PayAction;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.PresenterHolder;
import com.talverix.b7buyer.view.RechargeActivity;
import com.talverix.b7core.AppUtils;
import com.talverix.b7core.json.JsonObject;

/**
 * Recharge runs in steps: rechargeByAmount reports back to payResultCallback, which calls
 * getRechargePayInfo, whose result goes to startRecharge to launch the payment.
 */
public class RechargePresenter extends BasePresenter<RechargeActivity, RechargeApi> {

  /**
   * Passes the returned id and integer straight to getRechargePayInfo; an error stops the chain
   * silently.
   */
  private Callback payResultCallback = new Callback<String, Integer>() {
    @Override
    public void onResult(String id, Integer amountType) {
      getModel().getRechargePayInfo(id, amountType.intValue(), rechargeCallback);
    }

    @Override
    public void onError(JsonObject param) {

    }
  };

  /**
   * The Integer handed back by getRechargePayInfo is used as the pay type in startRecharge.
   */
  private Callback rechargeCallback = new Callback<JsonObject, Integer>() {
    @Override
    public void onResult(JsonObject result, Integer payType) {
      startRecharge(result, payType);
    }

    @Override
    public void onError(JsonObject param) {

    }
  };

  public RechargePresenter(RechargeActivity response) {
    super(response);
    initModel();
    setListeners();
    reload();
  }

  @Override
  String pageTitle() {
    return "钱包充值页";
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
  public void initModel() {
    setModel(new RechargeApi(getView()));
  }

  @Override
  public void setListeners() {
    getView().amountInput.addTextChangedListener(amountWatcher);
    getView().submitButton.setOnClickListener(rechargeClickListener);
    getView().wechatPayButton.setOnClickListener(selectAlipayListener);
    getView().aliPayButton.setOnClickListener(selectWechatListener);
  }

  private TextWatcher amountWatcher
          = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      String amount = s.toString().trim();
      if (!AppUtils.isEmpty(amount)) {
        // A leading zero clears the input
        if (amount.startsWith("0")) {
          // Clearing fires this watcher again with empty text, which disables the button; an entry
          // such as "0.5" is cleared as well.
          getView().amountInput.setText("");
        } else {
          getView().submitButton.setEnabled(true);
        }
      } else {
        getView().submitButton.setEnabled(false);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Rechecks the field after every edit, so the button ends enabled only when the field holds
      // non-blank text.
      String amount = getView().amountInput.getText().toString().trim();
      if (AppUtils.isEmpty(amount) || amount.length() <= 0) {
        getView().submitButton.setEnabled(false);
      } else {
        getView().submitButton.setEnabled(true);
      }
    }
  };

  /**
   * Attached to wechatPayButton: it selects that button and deselects aliPayButton, so tapping a
   * button selects it.
   */
  private View.OnClickListener selectAlipayListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      getView().wechatPayButton.setSelected(true);
      getView().aliPayButton.setSelected(false);
    }
  };

  /**
   * Attached to aliPayButton: it selects that button and deselects wechatPayButton.
   */
  private View.OnClickListener selectWechatListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      getView().aliPayButton.setSelected(true);
      getView().wechatPayButton.setSelected(false);
    }
  };

  private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      recharge();
    }

    private void recharge() {
      double amount;
      try {
        // Text that Double cannot parse, such as ".", ends the click without a request.
        amount = Double.valueOf(getView().amountInput.getText().toString().trim());
      } catch (NumberFormatException e) {
        return;
      }
      // aliPayButton maps to type 2 and wechatPayButton to type 1; each selected button sends its
      // own request, and with neither selected nothing is sent.
      if (getView().aliPayButton.isSelected()) {
        getModel().rechargeByAmount(2, amount, payResultCallback);
      }
      if (getView().wechatPayButton.isSelected()) {
        getModel().rechargeByAmount(1, amount, payResultCallback);
      }
    }
  };

  private void startRecharge(JsonObject arg, Integer payType) {
    final PayAction action = new PayAction(getView());
    action.setPayType(payType.intValue());
    action.setParams(arg);
    action.setListener(new PayAction.PayCallback() {
      @Override
      public void onSuccess(int resultType) {
        // Only success finishes the page; fail and pending leave it open.
        getView().finishPage();
      }

      @Override
      public void onFail(int resultType) {

      }

      @Override
      public void onPending(int resultType) {

      }
    });
    // Type 1 registers the action and executes it through the holder, type 2 posts it to a
    // background thread with 2 as the second argument, and any other type gets no run call.
    PresenterHolder holder = lifecycleHelper.post(action);
    if (payType.intValue() == 1) {
      action.register();
      holder.execute(action);
    } else if (payType.intValue() == 2) {
      holder.postInThread(action, 2);
    }
  }
}
