package com.talverix.b7buyer.util;

/**
 * showResult hands over a PickerCallback, while showError only gets a message.
 */
public interface ResultView {
    void showProgress();
    void hideProgress();
    void showResult(PickerCallback callback);
    void showError(String message);
}
