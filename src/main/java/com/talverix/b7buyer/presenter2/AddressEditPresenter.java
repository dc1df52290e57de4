/*
 * Backs the add and edit address form. loadAddresses fetches page 0 of the list only to count it
 * and tell the activity how to set its default switch. loadAddress fetches one record, restores
 * its row id and fills the form. addAddress and editAddress send the same fields plus a 1 or 0
 * default flag, and on success toast and finish. Failures of loadAddress, addAddress and
 * editAddress are ignored; only a failed list load reaches onLoadError.
 */
package com.talverix.b7buyer.presenter2;

import android.view.View;

import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.AddressEditActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class AddressEditPresenter extends BasePresenter {

    /**
     * Counts the entries on page 0 only; set by onAddressCountLoaded.
     */
    private int addressCount;
    private AddressEditActivity activity;

    public AddressEditPresenter(AddressEditActivity activity) {
        this.activity = activity;
    }

    public void loadAddresses() {
        api.getAddressList(activity, 0, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onAddressCountLoaded(response);
            }

            @Override
            public void onFailure(JsonObject error) {
                onLoadError(error);
            }
        });
    }

    public void loadAddress(final int rowIid) {
        api.getAddressInfo(activity, rowIid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onAddressLoaded(response, rowIid);
            }

            @Override
            public void onFailure(JsonObject error) {

            }
        });
    }

    public void addAddress(final ShippingAddress address) {
        // The API takes the default flag as an int, so true maps to 1 and false to 0; editAddress
        // does the same.
        int isDefault = address.isDefault() ? 1 : 0;
        api.addAddress(activity, address.getName(), address.getMobile(), address.getAddress(), address.getDesc(),
        address.getDetails(), address.getLongitude(), address.getLatitude(), isDefault, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onAddSuccess(address);
            }

            @Override
            public void onFailure(JsonObject error) {

            }
        });
    }

    public void editAddress(ShippingAddress address) {
        int isDefault = address.isDefault() ? 1 : 0;
        // The row to update comes from getRowIid(), which onAddressLoaded sets from the id
        // requested in loadAddress.
        api.modifyAddress(activity, address.getRowIid(), address.getName(), address.getMobile(), address.getAddress(), address.getDesc(),
        address.getDetails(), address.getLongitude(), address.getLatitude(), isDefault, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                AppUtils.showToast("编辑成功", 1500);
                activity.finish();
            }

            @Override
            public void onFailure(JsonObject error) {

            }
        });
    }

    private void onAddressLoaded(JsonObject response, int rowIid) {
        JsonObject data = response.getJsonObject("data");
        // An empty data object leaves the form unfilled. Otherwise the requested rowIid is
        // attached to the parsed address before the form is filled.
        if (!StringUtils.isEmpty((Object) data)) {
            ShippingAddress address = AppSession.parseAddress(data);
            address.setRowIid(rowIid);
            activity.fillAddress(address);
        }
    }

    private void onAddressCountLoaded(JsonObject response) {
        JsonArray data = response.getJsonArray("data");
        // An empty or missing array counts as 0; a three-entry array gives 3.
        addressCount = StringUtils.isEmpty(data) ? 0 : data.size();
        activity.updateDefaultSwitch(addressCount);
    }

    private void onLoadError(JsonObject error) {
        // Only an empty error shows the no-network view; other errors change nothing.
        if (StringUtils.isEmpty((Object) error)) {
            activity.nullNetView.setVisibility(View.VISIBLE);
        }
    }

    private void onAddSuccess(ShippingAddress address) {
        // 添加成功
        AppUtils.showToast("添加成功", 1500);
        // The activity finishes in every case. Only when isFromMap() is true is a default
        // address saved and flagged as changed, and the router call for "/app/main" made.
        if (activity.isFromMap()) {
            if (address.isDefault()) {
                AppSession.saveAddress(address);
                AppSession.setAddressChanged(true);
            }
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").navigation();
        }
        activity.finish();
    }

}
