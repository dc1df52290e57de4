/*
 * Backs the page for entering a shipping address. Text watchers copy the name and mobile into the
 * view's ShippingAddress and refresh the submit button, and a map screen supplies the location.
 * The save button validates the fields and then calls addAddress, after which the address list is
 * reloaded. When the save asked for default status, the list's default entry is stored in
 * AppSession and markets near it are fetched. leavePage, reached from the exit dialog, an empty
 * list after saving, or a failed market load, closes the page; it also opens the main page when
 * the view reports the welcome flow or addressSaved is set.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.StoreApi;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.InputUtils;
import com.talverix.b7buyer.util.ListCallback;
import com.talverix.b7buyer.util.ListLoader;
import com.talverix.b7buyer.view.RegisterAddressActivity;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7core.AppUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RegisterAddressPresenter extends BasePresenter<RegisterAddressActivity, StoreApi> {

  /**
   * Set once saving finishes; makes leavePage navigate to the main page.
   */
  public boolean addressSaved;
  /**
   * Receives the market response in loadNearbyShops; set to a ListLoader when the presenter is
   * built.
   */
  private ListCallback addressSearchCallback;
  /**
   * Cleared before each market load and handed to addressSearchCallback to fill.
   */
  private List<Market> addressList;

  private View.OnClickListener saveClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Checks run in the order name, mobile, chosen address, detail text, and only the first
      // failure is shown.
      ShippingAddress address = getView().getShippingAddress();
      String name = address.getName();
      String mobile = address.getMobile();
      String detailLocation = address.getAddress();
      String location = address.getDesc();
      String detail = getView().detailEdit.getText().toString().trim();
      if (AppUtils.isEmpty(name)) {
        getView().showError(getView().getString(R.string.input_name));
      } else if (AppUtils.isEmpty(mobile)) {
        getView().showError(getView().getString(R.string.input_mobile));
      } else if (detailLocation.equals(getView().getString(R.string.main_address_address1))) {
        getView().showError(getView().getString(R.string.input_address));
      } else if (AppUtils.isEmpty(detail)) {
        getView().showError(getView().getString(R.string.input_desc));
      } else {
        double longitude = address.getLongitude();
        double latitude = address.getLatitude();
        // The default flag is sent as 1 or 0.
        int status = address.isDefault() ? 1 : 0;
        // The view's detail text is passed along with the ShippingAddress values, in the parameter
        // order saveAddress declares.
        saveAddress(name, mobile, detailLocation, location, detail, longitude, latitude, status);
      }
    }
  };

  private View.OnClickListener defaultAddressToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ShippingAddress address = getView().getShippingAddress();
      // Flips the checkbox and the address's default flag together from the current checked state,
      // keeping the two in step.
      boolean result = getView().defaultAddressCheck.isChecked();
      if (result) {
        getView().setDefaultAddressChecked(false);
        address.setDefault(false);
      } else {
        getView().setDefaultAddressChecked(true);
        address.setDefault(true);
      }
    }
  };
  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showExitDialog();
    }
  };
  private View.OnClickListener mapClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Location updates stop before the map opens with request code 1.
      getView().locationClient.stopLocation();
      ARouter.getInstance().build("/app/map").navigation(getView(), 1);
    }
  };

  private TextWatcher nameWatcher
          = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Attached to addressText; it only refreshes the submit button.
      refreshAddressFields();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  private TextWatcher mobileWatcher
          = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Attached to nameEdit: the stripped text is shown again through setName and stored as the
      // address name.
      String name = InputUtils.stripSpecialChars(s.toString());
      getView().setName(name, s);
      ShippingAddress address = getView().getShippingAddress();
      address.setName(name);
      refreshAddressFields();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  private TextWatcher detailWatcher
          = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Attached to mobileEdit: the trimmed text is stored as the address mobile.
      String mobile = s.toString().trim();
      ShippingAddress address = getView().getShippingAddress();
      address.setMobile(mobile);
      refreshAddressFields();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  private TextWatcher addressWatcher
          = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Attached to detailEdit: the stripped text goes back to the view, and the save click reads
      // detailEdit directly.
      String detail = InputUtils.stripSpecialChars(s.toString());
      getView().setDetailAddress(detail, s);
      refreshAddressFields();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  public RegisterAddressPresenter(RegisterAddressActivity response) {
    super(response);
    initModel();
    // The shop list and loader are set up before listeners and reload can use them.
    initAddressList();
    setListeners();
    reload();
  }

  private void initAddressList() {
    addressList = new ArrayList<>();
    setAddressSearchCallback(new ListLoader());
  }

  @Override
  String pageTitle() {
    return "注册地址页";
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
    setModel(new StoreApi(getView()));
  }

  @Override
  public void setListeners() {
    getView().addressLayout.setOnClickListener(mapClickListener);
    getView().jumpText.setOnClickListener(backClickListener);
    getView().submitButton.setOnClickListener(saveClickListener);
    getView().defaultAddressLayout.setOnClickListener(defaultAddressToggleListener);
    getView().addressText.addTextChangedListener(nameWatcher);
    getView().nameEdit.addTextChangedListener(mobileWatcher);
    getView().mobileEdit.addTextChangedListener(detailWatcher);
    getView().detailEdit.addTextChangedListener(addressWatcher);
  }

  private void setAddressSearchCallback(ListCallback<RegisterAddressPresenter> response) {
    this.addressSearchCallback = response;
  }

  private void saveAddress(String name, String mobile, String detailAddress, String specialAddress,
                           String location, double longitude, double latitude, final int isDefault) {
    // Receives latitude before longitude; on success the list is reloaded with isSaved true, while
    // errors are ignored and the page stays open.
    getModel().addAddress(name, mobile, detailAddress, specialAddress, location, latitude, longitude,
            isDefault, new Callback<String, String>() {
              @Override
              public void onResult(String param1, String param2) {
                loadAddressList(true, isDefault);
              }

              @Override
              public void onError(JsonObject param1) {

              }
            });
  }

  private void loadAddressList(final boolean isSaved, final int isDefault) {
    // Errors are ignored, so a failed reload after a save leaves the page open.
    getModel().getAddressList(new Callback<JsonArray, String>() {
      @Override
      public void onResult(JsonArray param1, String param2) {
        handleAddressList(param1, isSaved, isDefault);
      }

      @Override
      public void onError(JsonObject param1) {

      }
    });
  }

  private void handleAddressList(JsonArray recordList, boolean isSaved, int isDefault) {
    // An empty list after a save leaves the page as saved; an empty list without a save shows the
    // default option.
    if (AppUtils.isEmpty(recordList)) {
      if (isSaved) {
        addressSaved = true;
        leavePage();
      } else {
        getView().setDefaultAddressVisible(true);
      }
    } else {
      if (!isSaved) {
        // Without a save, a non-empty list hides the default option.
        getView().setDefaultAddressVisible(false);
      } else {
        int size = recordList.length();
        List<ShippingAddress> candidates = new ArrayList<>();
        // After a save every entry is parsed into candidates for AppSession; when default was
        // requested, each default entry is saved to AppSession and triggers a market load near it.
        for (int index = 0; index < size; index++) {
          ShippingAddress address = AppSession.parseAddress(recordList.getJsonObject(index));
          candidates.add(address);
          if (address.isDefault()) {
            if (isDefault == 1) {
              AppSession.saveAddress(address);
              AppSession.setFlagQ(true);
              loadNearbyShops(address.getLongitude(), address.getLatitude());
            }
          }
        }
        AppSession.setAddressList(candidates);
        // A non-default save closes the page here; a default save does not close it at this point.
        if (isDefault == 0) {
          getView().closeActivity();
        }
      }
    }
  }

  private void loadNearbyShops(double lng, double lat) {
    getModel().getMarketList(lat, lng, new Callback<JsonObject, String>() {
      @Override
      public void onResult(JsonObject param1, String param2) {
        // The list is cleared before the loader gets it, so results from an earlier load are
        // dropped.
        addressList.clear();
        if (!AppUtils.isEmpty(addressSearchCallback)) {
          addressSearchCallback.onDataLoaded(param1, addressList, RegisterAddressPresenter.this);
        }
      }

      @Override
      public void onError(JsonObject param1) {
        // Whatever the response, the page is marked saved and leavePage runs; the loader is reset
        // only for a non-empty response.
        if (!AppUtils.isEmpty((Object) param1)) {
          if (!AppUtils.isEmpty(addressSearchCallback)) {
            addressSearchCallback.reset();
          }
        }
        addressSaved = true;
        leavePage();
      }
    });
  }

  private void showExitDialog() {
    // Only the negative button is handled here: it dismisses the dialog and leaves the page.
    getView().showTipDialog(new ConfirmDialog.NegativeListener() {
      @Override
      public void onNegativeClick() {
        getView().dismissTipDialog();
        leavePage();
      }
    });
  }

  public void leavePage() {
    // Navigation to the main page happens when isFromWelcome returns true or an address was saved;
    // the view is refreshed in every case.
    if (getView().isFromWelcome() || addressSaved) {
      ARouter.getInstance().build("/app/main").navigation();
    }
    getView().closeActivity();
  }

  private void refreshAddressFields() {
    // Reads the four fields untrimmed and lets the view decide whether the submit button is
    // enabled.
    String name = getView().nameEdit.getText().toString();
    String mobile = getView().mobileEdit.getText().toString();
    String address1 = getView().addressText.getText().toString();
    String address2 = getView().detailEdit.getText().toString();
    getView().updateSubmitButton(name, mobile, address1, address2);
  }
}
