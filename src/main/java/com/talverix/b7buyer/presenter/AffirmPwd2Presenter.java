/*
 * Drives the second password entry step. When confirm is clicked, the trimmed field text is
 * compared with the view's onePwd. A mismatch shows an error and calls the view's initRouter2. A
 * match goes through FeedbackApi: updatePayPwd with the old and new passwords when the view holds
 * an oldPwd, otherwise setPayPwd with the new one. Both paths show a success or retry message and
 * close through finishPasswordReset. Every text change in the password field asks the view to
 * refresh the confirm button state.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.FeedbackApi;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.AffirmPwd2Activity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

/**
 * 确认密码Presenter
 */
public class AffirmPwd2Presenter extends BasePresenter<AffirmPwd2Activity, FeedbackApi> {

  /**
   * Creates the FeedbackApi model, then attaches the text watcher and click listener; nothing is
   * fetched when the page opens.
   */
  public AffirmPwd2Presenter(AffirmPwd2Activity view) {
    super(view);
    initModel();
    setListeners();
  }

  @Override
  String pageTitle() {
    return "重置密码页";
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
    setModel(new FeedbackApi(getView()));
  }

  @Override
  public void setListeners() {
    getView().passwordEdit.addTextChangedListener(passwordWatcher);
    getView().confirmButton.setOnClickListener(submitClickListener);
  }

  private View.OnClickListener submitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Only this second entry is trimmed; onePwd is compared as stored, so an entry of " 1234 "
      // becomes "1234" and matches only an onePwd of exactly "1234".
      String twoPwd = getView().passwordEdit.getText().toString().trim();
      if (!twoPwd.equals(getView().onePwd)) {
        getView().showError(getView().getString(R.string.main_two_input_different));
        getView().initRouter2();
      } else if (!StringUtils.isEmpty(getView().oldPwd)){
        resetPassword(getView().oldPwd, twoPwd);
      } else {
        submitPassword(twoPwd);
      }
    }
  };

  /**
   * Every onResult call counts as success, whatever result and errorMessage hold; the page stays
   * open on onError so the user can retry.
   */
  private void resetPassword(String oldPwd, String newPwd) {
    ((FeedbackApi) getModel()).updatePayPwd(oldPwd, newPwd, new Callback<String, String>() {
      @Override
      public void onResult(String result, String errorMessage) {
        getView().showError(getView().getString(R.string.main_set_success));
        getView().finishPasswordReset();
      }
      @Override
      public void onError(JsonObject response) {
        getView().showError(getView().getString(R.string.set_fail_please_again));
      }
    });
  }

  private void submitPassword(String twoPwd) {
    ((FeedbackApi) getModel()).setPayPwd(twoPwd, new Callback<String, String>() {
      @Override
      public void onResult(String result, String errorMessage) {
          getView().showError(getView().getString(R.string.main_set_success));
        getView().finishPasswordReset();
      }

      @Override
      public void onError(JsonObject response) {
        getView().showError(getView().getString(R.string.set_fail_please_again));
      }
    });
  }

  /**
   * Only onTextChanged acts, so the view re-checks the confirm button on every keystroke,
   * including deletions.
   */
  private TextWatcher passwordWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      getView().updateConfirmButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

}
