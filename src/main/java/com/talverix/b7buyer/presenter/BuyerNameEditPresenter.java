/*
 * Drives the buyer name edit screen. Typed text is filtered as it changes, and the clear button
 * and an "unchanged" state are kept in step with the stored buyer name. On save the trimmed text
 * is checked for emptiness, sent through SearchApi.updateBuyerInfo, and the page is finished on
 * success.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.SearchApi;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.BuyerNameEditActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

/**
 * 修改用户名
 */

public class BuyerNameEditPresenter extends BasePresenter<BuyerNameEditActivity, SearchApi> {
    /**
     * initModel and setListeners need the view that the super constructor stored.
     */
    public BuyerNameEditPresenter(BuyerNameEditActivity activity) {
        super(activity);
        initModel();
        // The listener fields are only initialized after super() returns, so they are registered
        // here rather than from the base constructor.
        setListeners();

    }

    @Override
    String pageTitle() {
        return "编辑名称页";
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
        setModel(new SearchApi(getView()));
    }

    @Override
    public void setListeners() {
        ((BuyerNameEditActivity) getView()).titleView.setOnClickListener(saveClickListener);
        ((BuyerNameEditActivity) getView()).deleteButton.setOnClickListener(backClickListener);
        ((BuyerNameEditActivity) getView()).nameEdit.addTextChangedListener(textWatcher);
        ((BuyerNameEditActivity) getView()).nameEdit.setOnFocusChangeListener(focusListener);
    }

    /**
     * Sends the name through updateBuyerInfo. Success shows the settings dialog; errors are ignored.
     */
    private void saveName(String str) {
        // Success calls finishPage. onError is empty, so a failed save gives the user no feedback.
        getModel().updateBuyerInfo(str, new Callback<String, String>() {
            @Override
            public void onResult(String data, String msg) {
                getView().finishPage();
            }

            @Override
            public void onError(JsonObject errorResponse) {

            }
        });
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear button shows only while focused and with non-blank text, e.g. text of only
            // spaces gives false.
            boolean flag = hasFocus && !((BuyerNameEditActivity) getView()).nameEdit.getText().
                    toString().trim().isEmpty();
            getView().setClearVisible(flag);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getView().closePage();
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed both for the check and for the value sent, so " ab " is saved as "ab".
            String str = ((BuyerNameEditActivity) getView()).nameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(str)) {
                getView().showToast(getView().getString(R.string.main_name_null));
            } else {
                saveName(str);
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writing the filtered text back fires this watcher again; the comparison makes the
            // rewrite happen only when filtering changed something.
            String strValue = AppUtils.filterText(s.toString());
            if (!strValue.equals(s.toString())) {
                getView().setNameText(strValue);
            }
            // Compared with the stored name without trimming, so a trailing space counts as a
            // change.
            getView().setNameUnchanged(strValue.equals(AppSession.getBuyerName()));
            // Unlike the focus listener, this ignores focus and shows the clear button whenever
            // text remains.
            getView().setClearVisible(!StringUtils.isEmpty(strValue));

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
