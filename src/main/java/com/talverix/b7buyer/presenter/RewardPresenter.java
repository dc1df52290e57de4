/*
 * Runs the reward screen. Three payment buttons keep exactly one shown as selected and record the
 * choice in selectedType, and a grid of amounts records selectedCount. The sure button reports
 * both values through StubApi.reportPlaceholder. A dialog is shown for the call and dismissed on
 * success or error. On success the pre-payment layout and the button are hidden and the
 * post-payment layout is shown.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;
import android.widget.AdapterView;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.api.StubApi;
import com.talverix.b7buyer.view.RewardDistributorActivity;
import com.talverix.b7core.json.JsonObject;

/**
 * 打赏
 */

public class RewardPresenter extends BasePresenter<RewardDistributorActivity, StubApi> {
    /**
     * 0 is burse, 1 Alipay and 2 WeChat, set by the matching button listeners; it stays 0 until a
     * button is tapped.
     */
    private int selectedType = 0;
    /**
     * Stays 1 until a grid item is tapped; after that it is the value from amounts at that
     * position.
     */
    private int selectedCount = 1;

    @Override
    public void onPageResume() {

    }

    @Override public void onPagePause() {
    }

    @Override String pageTitle() {
        return null;
    }

    @Override String pageSubtitle() {
        return null;
    }

    @Override String pageCategory() {
        return null;
    }

    public RewardPresenter(RewardDistributorActivity activity) {
        super(activity);
        initModel();
        setListeners();
    }

    @Override public void initModel() {
        setModel(new StubApi(getView()));
    }

    private View.OnClickListener typeOneClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Each button sets all three flags, so only one is shown as selected.
            getView().setBurseSelected(true);
            getView().setAliPaySelected(false);
            getView().setWeChatSelected(false);
            selectedType = 0;
        }
    };

    private View.OnClickListener typeTwoClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            getView().setBurseSelected(false);
            getView().setAliPaySelected(true);
            getView().setWeChatSelected(false);
            selectedType = 1;
        }
    };

    private View.OnClickListener typeThreeClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            getView().setBurseSelected(false);
            getView().setAliPaySelected(false);
            getView().setWeChatSelected(true);
            selectedType = 2;
        }
    };

    private View.OnClickListener submitClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            getView().showRewardDialog();
            // The fields are read at tap time, so the latest selections are sent.
            getModel().reportPlaceholder(selectedType, selectedCount, new Callback<String, String>() {
                @Override
                public void onResult(String data, String msg) {
                    getView().sureButton.setVisibility(View.GONE);
                    getView().payBeforeLayout.setVisibility(View.GONE);
                    getView().payLaterLayout.setVisibility(View.VISIBLE);
                    getView().dismissRewardDialog();
                }

                @Override public void onError(JsonObject response) {
                    getView().dismissRewardDialog();
                }
            });
        }
    };

    private AdapterView.OnItemClickListener countItemClick = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes amounts directly, so the grid must list the amounts in the same
            // order as that array.
            selectedCount = getView().amounts[position];
            getView().getAdapter().setSelectedPosition(position);
        }
    };

    @Override public void setListeners() {
        getView().burseButton.setOnClickListener(typeOneClick);
        getView().aliPayButton.setOnClickListener(typeTwoClick);
        getView().weChatButton.setOnClickListener(typeThreeClick);
        getView().sureButton.setOnClickListener(submitClick);
        getView().amountGrid.setOnItemClickListener(countItemClick);
    }
}
