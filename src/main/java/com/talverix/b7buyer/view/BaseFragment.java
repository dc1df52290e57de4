/*
 * Turns the three ways a fragment appears or disappears into one shown/stopped signal: its own
 * resume and pause, the visibility hint a pager sets, and show or hide in a transaction. Every
 * path requires the fragment to be resumed, visible by hint and not hidden, so the presenter gets
 * one event per real change. The loading dialog and empty views are set up in onActivityCreated,
 * once the host activity exists. The presenter also receives resume and activity-result events.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.PickerCallback;
import com.talverix.b7buyer.util.ResultView;
import com.talverix.b7buyer.view.ui.LoadingDialog;

/**
 * Fragment基类: the loading dialog, the empty/no-network views of the layout, and lazy loading:
 * onLoadData runs each time the fragment is resumed and shown to the user (isFirst only the first
 * time), onFragmentStop each time it stops being shown.
 */
public class BaseFragment extends Fragment implements ResultView {

    /**
     * The presenter handed over by setPresenter.
     */
    public PickerCallback presenter;

    public LoadingDialog loadingDialog;
    /**
     * The same dialog object as loadingDialog under a second name; both are assigned together.
     */
    public LoadingDialog progressDialog;

    public View nullViewContainer;
    public View nullViewButton;
    public View nullNetView;

    public SwipeToLoadLayout swipeLayout;

    /**
     * Kept per instance: it survives pauses and hide/show, but a fragment recreated by the system
     * starts with it false again.
     */
    private boolean loaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, when getActivity is attached; showProgress before this point does nothing
        // because the field is still null.
        loadingDialog = progressDialog = new LoadingDialog(getActivity());
        View root = getView();
        // getView is null if onCreateView made no view, and then the three view fields stay null.
        if (root != null) {
            nullViewContainer = root.findViewById(R.id.null_view);
            nullViewButton = root.findViewById(R.id.btn_null_view);
            nullNetView = root.findViewById(R.id.null_net);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.onPageResume();
        // Both checks matter: a pager resumes its neighbour pages with a false hint, and a hidden
        // fragment is resumed too, so neither loads until it is really shown.
        if (getUserVisibleHint() && !isHidden()) dispatchLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment presenters report leaving themselves (onFragmentStop), and only when shown.
        if (getUserVisibleHint() && !isHidden()) onFragmentStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the fragment is resumed; such calls are ignored here,
        // and onResume does the load later.
        if (isResumed()) {
            if (isVisibleToUser) dispatchLoad();
            else onFragmentStop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide through a transaction follow the same rule and are ignored until the
        // fragment is resumed.
        if (isResumed()) {
            if (!hidden) dispatchLoad();
            else onFragmentStop();
        }
    }

    private void dispatchLoad() {
        // isFirst is true only on the first call: first shown gives (true, true), and swiped away
        // and back gives (true, false). isLazyLoad is always true on this path.
        boolean isFirst = !loaded;
        loaded = true;
        onLoadData(true, isFirst);
    }

    protected void onLoadData(boolean isLazyLoad, boolean isFirst) {
        if (presenter != null) presenter.onFragmentShown(isLazyLoad, isFirst);
    }

    protected void onFragmentStop() {
        if (presenter != null) presenter.onFragmentHidden();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the fragment goes, so the dialog does not outlive its host.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        // isAdded keeps a detached fragment, whose activity may be gone, from showing the dialog.
        if (loadingDialog != null && !loadingDialog.isShowing() && isAdded()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    public void dismissDialog() {
        hideProgress();
    }

    public void onLoadStart() {
        showProgress();
    }

    public void onLoadFinish() {
        hideProgress();
    }

    @Override
    public void setPresenter(PickerCallback callback) {
        presenter = callback;
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        AppUtils.showToast(message, 1500);
    }

    /**
     * Tap on the button of the empty view; the text names what is missing.
     */
    public void onNullViewClick(String text) {
    }
}
