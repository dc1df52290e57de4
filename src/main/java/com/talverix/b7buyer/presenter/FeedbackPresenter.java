/*
 * Runs the feedback screen. A text watcher strips special characters from the content field as the
 * user types, then updates the character counter and the send button from the stripped length.
 * Tapping send sanitizes the current text and posts it. On success it shows a confirmation and
 * closes the page. goBack hides the soft keyboard before delegating to the base class.
 */
package com.talverix.b7buyer.presenter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.GoodsActionApi;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.FeedbackActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

/**
 * 反馈
 */
public class FeedbackPresenter extends BasePresenter<FeedbackActivity, GoodsActionApi> {

    public FeedbackPresenter(FeedbackActivity view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    protected void goBack(View view) {
        // The keyboard can only be hidden through a window token, which comes from the focused
        // view, so nothing is done when no view has focus.
        InputMethodManager imm = (InputMethodManager) getView().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getView().getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        super.goBack(view);
    }

    @Override
    String pageTitle() {
        return "意见反馈页";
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
        setModel(new GoodsActionApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().contentEdit.addTextChangedListener(feedbackWatcher);

        getView().sendButton.setOnClickListener(submitListener);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The raw field text is sanitized again here, separately from the stripping the
            // watcher does while typing.
            String feedbackText = getView().contentEdit.getText().toString();
            String safeText = new StringUtils().sanitize(feedbackText);
            submitFeedback(safeText);
        }
    };

    private TextWatcher feedbackWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s and strips special characters. It writes back only
            // when something changed, since setContent fires this watcher again.
            String feedbackText = getView().contentEdit.getText().toString();
            String safeText = AppUtils.stripSpecialChars(feedbackText);
            if (!feedbackText.equals(safeText)) {
                getView().setContent(safeText);
            }
            getView().updateCount(safeText);
            // The send button state gets the stripped length, so input made only of stripped
            // characters counts as 0.
            getView().updateSendButton(safeText.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Receives the sanitized feedback text. The error callback does nothing, so a failure leaves
     * the page open with no message.
     */
    private void submitFeedback(String id) {
        getModel().addFeedback(id, new Callback<String, String>() {
            @Override
            public void onResult(String result, String error) {
                getView().hideProgress();
                getView().showError(getView().getString(R.string.main_set_feedback_ans));
                getView().finishPage();
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }
}
