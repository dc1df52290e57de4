/*
 * Screen for editing the buyer's name. It binds the save, cancel, text and clear views, hands
 * itself to a BuyerNameEditPresenter, then fills the field with the name from AppSession. The
 * other public methods only update these views or close the page, and nothing inside this class
 * calls them.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.BuyerNameEditPresenter;
import com.talverix.b7buyer.util.AppSession;

/**
 * 修改用户名: the field starts with the buyer's name; save is enabled only once it differs.
 */
@Route(path = "/app/buyerNameEdit")
public class BuyerNameEditActivity extends BaseActivity {

    public TextView titleView;
    public TextView deleteButton;
    public EditText nameEdit;
    private View clearView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_name_edit);
        // pageName is a BaseActivity field; it is set after the layout and before the presenter is
        // made.
        pageName = "buyer_name_edit";
        // titleView is the save button (tv_save) and deleteButton is the cancel button
        // (tv_cancel), whatever their field names suggest.
        titleView = (TextView) findViewById(R.id.tv_save);
        deleteButton = (TextView) findViewById(R.id.tv_cancel);
        nameEdit = (EditText) findViewById(R.id.et_name);
        clearView = findViewById(R.id.iv_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears through setText, so any TextWatcher on nameEdit sees this like a typed
                // edit.
                nameEdit.setText("");
            }
        });
        // The presenter's watcher is attached before the name is filled in, so it sets the save state.
        new BuyerNameEditPresenter(this);
        setNameText(AppSession.getBuyerName());
    }

    public void setNameText(String name) {
        nameEdit.setText(name);
        // Puts the cursor after the existing name, so typing continues at the end.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    public void setNameUnchanged(boolean unchanged) {
        // unchanged=true disables save, so save is enabled exactly when the name differs.
        titleView.setEnabled(!unchanged);
    }

    public void setClearVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the row gives the icon's space back.
        clearView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The name was saved: the page closes, and the profile tab reloads it when shown again.
     */
    public void finishPage() {
        finish();
    }

    /**
     * Closes without saving; it has the same effect as finishPage.
     */
    public void closePage() {
        finish();
    }
}
