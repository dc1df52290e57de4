/*
 * Drives the address management screen, whose behaviour splits on activity.isFromMine(). loadPage
 * fetches an address list page and rebuilds the list. When a default address appears that differs
 * from the one held in selectedAddress, it is saved to the session, and resolveLocation looks up
 * markets at its coordinates; finishWithSelection then returns it. confirmDelete asks for
 * confirmation and removes a row. deleteAddress sets a row as default and then either reloads or
 * resolves that row. The shared state is selectedAddress, the addresses and items lists, the page
 * number and the AppSession flags.
 */
package com.talverix.b7buyer.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ListCallback;
import com.talverix.b7buyer.util.ListLoader;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.AddressActivity;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddressPresenter extends BasePresenter {

    /**
     * Holds the last page requested; onAddressRemoved reloads it on the isFromMine path.
     */
    private int page = 0;
    /**
     * Set to a ListLoader in initViews. It receives the market response on locate success and is
     * reset on locate failure.
     */
    private ListCallback callback;
    private AddressActivity activity;
    /**
     * Market list that callback.onDataLoaded fills; cleared before each fill.
     */
    private List<Market> items;
    private List<ShippingAddress> addresses;
    /**
     * Null until a load adopts a default address or finds the list empty. This value is what
     * finishWithSelection returns.
     */
    private ShippingAddress selectedAddress = null;
    private SwipeToLoadLayout swipeLayout;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public AddressPresenter(AddressActivity activity) {
        this.activity = activity;
        initLists();
        initViews();
    }

    /**
     * The page is stored before the request so later reloads reuse it; showLoading decides whether
     * a dialog appears.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadPage(int page) {
        this.page = page;
        showLoading();
        api.getAddressList(activity, this.page, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onAddressesLoaded(response);
            }

            @Override
            public void onFailure(JsonObject error) {
                onLoadFailed(error);
            }
        });
    }

    /**
     * Sends setDefaultAddress for this row. On success, onAddressRemoved reloads the list when
     * isFromMine() is true. Otherwise it marks the address changed and resolves markets for it,
     * which ends in finishWithSelection.
     */
    public void deleteAddress(final ShippingAddress address) {
        api.setDefaultAddress(activity, address.getRowIid(), new ResponseCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(JsonObject response) {
                onAddressRemoved(address);
            }

            @Override
            public void onFailure(JsonObject error) {

            }
        });
    }

    /**
     * The AppSession deleting flag is set before removeAddress runs. While that flag is set, the
     * positive button does nothing and the dialog stays open. Cancel always dismisses.
     */
    public void confirmDelete(final int rowIid, final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(activity.getString(R.string.main_sure_delete_address));
        confirmDialog.setPositiveButton(activity.getString(R.string.main_enter), new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                // guard against deleting twice
                if (!AppSession.isDeleting()) {
                    AppSession.setDeleting(true);
                    removeAddress(rowIid, position);
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.setNegativeButton(activity.getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Acts only when isFromMine() is false. Returns result code 3 with selectedAddress under
     * "address_item", which is still null if no load set it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void finishWithSelection() {
        if (!activity.isFromMine()) {
            Intent address = new Intent();
            address.putExtra("address_item", this.selectedAddress);
            activity.setResult(3, address);
            activity.finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initLists() {
        addresses = new ArrayList<>();
        items = new ArrayList<>();
    }

    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) activity.findViewById(R.id.stl_layout);
        activity.findViewById(R.id.rl_address_add).setOnClickListener(activity.addClickListener);
        setCallback(new ListLoader());
    }

    /**
     * Replaces the ListLoader set in initViews; both uses are guarded by
     * StringUtils.isEmpty(callback).
     */
    public void setCallback(ListCallback<AddressPresenter> callback) {
        this.callback = callback;
    }

    private void onAddressesLoaded(JsonObject response) {
        hideLoading();
        addresses.clear();
        JsonArray data = response.getJsonArray("data");
        if (StringUtils.isEmpty(data)) {
            // The session's current address is cleared only when one exists and it did not come
            // from GPS.
            if (!StringUtils.isEmpty(AppSession.getCurrentAddress())
                    && !AppSession.getCurrentAddress().isGPS()) {
                AppSession.clearAddress();
            }
            activity.nullView.setVisibility(View.VISIBLE);
            // An empty ShippingAddress rather than null, so selectedAddress is no longer null
            // after an empty load.
            selectedAddress = new ShippingAddress();
        } else {
            activity.nullNetView.setVisibility(View.GONE);
            activity.nullView.setVisibility(View.GONE);
            int size = data.size();
            for (int i = 0; i < size; i++) {
                ShippingAddress item = AppSession.parseAddress(data.getJsonObject(i));
                if (item.isDefault()) {
                    // The first default seen with nothing selected is adopted without touching the
                    // session. A default that differs from the held one replaces it; for example,
                    // if A is held and the server now marks B, then B is saved with the changed
                    // flag set and starts a market lookup, which finishes the screen when not from
                    // mine.
                    if (StringUtils.isEmpty(selectedAddress)) {
                        selectedAddress = item;
                    } else if (!AppSession.isSameAddress(selectedAddress, item)) {
                        selectedAddress = item;
                        AppSession.setAddressChanged(true);
                        AppSession.saveAddress(item);
                        resolveLocation(item);
                    }
                }
                addresses.add(item);
            }
            // The session list and the adapter get every parsed entry, defaults included.
            AppSession.setAddressList(addresses);
            activity.getAdapter().setItems(addresses);
        }
    }

    private void onLoadFailed(JsonObject error) {
        // Only an empty error object shows the no-network view; loading ends in both cases.
        if (StringUtils.isEmpty((Object) error)) {
            activity.nullNetView.setVisibility(View.VISIBLE);
        }
        hideLoading();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onAddressRemoved(ShippingAddress address) {
        if (activity.isFromMine()) {
            loadPage(page);
        } else {
            AppSession.setAddressChanged(true);
            resolveLocation(address);
        }
    }

    private void removeAddress(final int rowIid, final int position) {
        api.removeAddress(activity, rowIid, new ResponseCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(JsonObject response) {
                reloadPage(position);
            }

            @Override
            public void onFailure(JsonObject error) {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void reloadPage(int page) {
        loadPage(page);
    }

    /**
     * Both outcomes save the address as selectedAddress and call finishWithSelection, except a
     * failure with an empty error, which does nothing.
     */
    private void resolveLocation(final ShippingAddress address) {
        api.getMarketList(activity, address.getLongitude(), address.getLatitude(), new ResponseCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(JsonObject response) {
                onLocateSuccess(address, response);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFailure(JsonObject error) {
                onLocateFailed(address, error);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onLocateSuccess(ShippingAddress item, JsonObject response) {
        selectedAddress = item;
        AppSession.saveAddress(selectedAddress);
        // items is cleared before the callback fills it from the market response, so earlier
        // markets do not remain.
        items.clear();
        if (!StringUtils.isEmpty(callback)) {
            callback.onDataLoaded(response, items, this);
        }
        finishWithSelection();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onLocateFailed(ShippingAddress item, JsonObject error) {
        // An empty error object ends the flow here, leaving the selection and the screen
        // unchanged.
        if (!StringUtils.isEmpty((Object) error)) {
            String errorCode = AppUtils.toIntegerString(error);
            if (errorCode.equals("未匹配到附近市场")) {
                // no extra handling when no nearby market matched
            }
            selectedAddress = item;
            AppSession.saveAddress(selectedAddress);
            if (!StringUtils.isEmpty(callback)) {
                callback.reset();
            }
            finishWithSelection();
        }
    }

    /**
     * Ends both the dialog and the pull-to-refresh spinner, so either way a load started is closed
     * here.
     */
    private void hideLoading() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Skipped during a pull refresh or when the activity is gone. The dialog is filled with the
     * base colour, spans the screen width and sits at the bottom, with its height set to the
     * screen height minus dip2px of 69. If that gives 207 px on a 1920 px screen, the height is
     * 1713 px, leaving that strip at the top uncovered.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showLoading() {
        if (swipeLayout.isRefreshing() || !AppUtils.isActivityAlive((Activity) activity)) {
            return;
        }
        activity.loadingDialog.show();
        activity.loadingDialog.setBackground(R.color.app_base_color);
        WindowManager.LayoutParams params = activity.loadingDialog.getWindow().getAttributes();
        params.width = AppConfig.getScreenWidth();
        params.height = AppConfig.getScreenHeight() - (new StringUtils().dip2px(BuyerApplication.getContext(), 69.0F));
        params.gravity = Gravity.BOTTOM;
        activity.loadingDialog.getWindow().setAttributes(params);
    }

}
