/*
 * Feedback form at the /app/feedback route, with one text box, a character counter and a send
 * button. The text box drops emoji and stops at 120 characters. initViews sets the starting state
 * with send disabled and gray, then a FeedbackPresenter is built with this activity. updateCount
 * and updateSendButton restyle the counter and the button from the current text, and resetForm
 * puts the form back to its starting state.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.FeedbackPresenter;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;

@Route(path = "/app/feedback")
public class FeedbackActivity extends BaseActivity {

    public EditText contentEdit;
    public Button sendButton;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        createPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createPresenter() {
        new FeedbackPresenter(this);
    }

    private void initViews() {
        pageName = "app_feedback";
        countText = (TextView) findViewById(R.id.tv_number);
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.normal_gray_corners1);
        // Starting counter text. resetForm puts back the same state.
        countText.setText("0" + getString(R.string.feedback_count));
        EmojiFilter emojiFilter = new EmojiFilter();
        contentEdit.setFilters(new InputFilter[]{emojiFilter,new InputFilter
                .LengthFilter(120)});
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String msg) {
        AppUtils.showToast(msg, 2000);
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        // Puts the cursor after the new text.
        contentEdit.setSelection(content.length());
    }

    /**
     * When there is content, everything but the last five characters of the counter text is drawn
     * in color_main and those last five in gray. For example, counter text of length L gives
     * color_main on [0, L-5) and gray on [L-5, L). Empty content sets the whole counter gray
     * instead.
     */
    public void updateCount(String content) {
        countText.setText(content.length() + getString(R.string.feedback_count));
        int length = countText.length();
        if (content.length() > 0) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(countText.getText());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_main));
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, length - 5, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray3));
            spannableStringBuilder.setSpan(foregroundColorSpan, length - 5, length, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            countText.setText(spannableStringBuilder);
        } else {
            countText.setTextColor(getResources().getColor(R.color.text_color_gray3));
        }
    }

    public void updateSendButton(int length) {
        // Enabled with the orange style when there is any text, and disabled and gray at zero.
        sendButton.setEnabled(length > 0);
        sendButton.setBackgroundResource(length > 0 ?  R.drawable.orange_button_style2 : R.drawable.normal_gray_corners1);
    }

    public void resetForm() {
        contentEdit.setText("");
        countText.setText("0" + getString(R.string.feedback_count));
        sendButton.setEnabled(false);
        sendButton.setBackgroundResource(R.drawable.normal_gray_corners1);
    }

    public void finishPage() {
        finish();
    }
}
