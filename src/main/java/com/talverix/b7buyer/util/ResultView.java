package com.talverix.b7buyer.util;

/**
 * setPresenter hands over a PickerCallback, while showError only gets a message.
 */
public interface ResultView {
    void showProgress();
    void hideProgress();
    void setPresenter(PickerCallback callback);
    void showError(String message);
}
