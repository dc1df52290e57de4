/*
 * Base for presenters that pair a ResultView with a BaseApi model. The constructor stores the
 * view, passes itself to the view's setPresenter, and then registers itself in the
 * PresenterRegistry singleton through a LifecycleHelper. Subclasses must create their model by
 * calling setModel after super returns, because the base constructor never calls initModel. Most
 * PickerCallback hooks are empty defaults for subclasses to override. onPageResume and onPagePause
 * log page events through the model, using the subclass's page title, subtitle and category.
 */
package com.talverix.b7buyer.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talverix.b7buyer.api.BaseApi;
import com.talverix.b7buyer.util.ListContract;
import com.talverix.b7buyer.util.JobListener;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.PickerCallback;
import com.talverix.b7buyer.util.PresenterHolder;
import com.talverix.b7buyer.util.PresenterRegistry;
import com.talverix.b7buyer.util.ResultView;
import com.talverix.b7buyer.view.BaseActivity;
import com.talverix.b7buyer.view.BaseFragment;

public abstract class BasePresenter<V extends ResultView, T extends BaseApi> implements PickerCallback {

    /**
     * 偏移量
     */
    protected int offset = 0;

    private V view;

    private T model;

    LifecycleHelper lifecycleHelper;

    /**
     * The view is assigned before attachView reads it. Registration runs before any subclass
     * constructor body, so getModel() is still null at that point.
     */
    public BasePresenter(V view) {
        this.view = view;
        attachView();
        initLifecycle();
    }

    public abstract void initModel();

    public abstract void setListeners();

    private void attachView() {
        // A null view skips setPresenter, but the presenter is still registered by initLifecycle.
        if (view != null) {
            this.view.setPresenter(this);
        }
    }

    public void setView(V view) {
        this.view = view;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public V getView() {
        return view;
    }

    public T getModel() {
        return model;
    }

    @Override
    public void onBackClick(View view) {
        goBack(view);
    }

    protected void goBack(View view) {
        // Only a BaseActivity view is finished; any other view makes back clicks do nothing.
        if (this.view instanceof BaseActivity) {
            ((BaseActivity) this.view).finish();
        }

    }

    @Override
    public void onBindItem(Object item, HasView v) {
        bindItem(item, v);
    }

    protected void bindItem(Object item, HasView v) {//No-op
    }

    @Override
    public void initData() {//No-op

    }

    @Override
    public void onViewLongClick(View view) {
        onViewClick2(view);
    }

    protected void onViewClick2(View view) {//No-op
    }


    @Override
    public void onFragmentHidden() {//No-op
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
        // Requires the view to be a BaseFragment attached to an activity, otherwise the cast or
        // getActivity() fails.
        Window window = ((BaseFragment) view).getActivity().getWindow();
        // The light status bar flag needs API 23; on older devices the window is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Dark status bar icons on a white bar, with the layout drawn underneath the status
            // bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//No-op
    }

    @Override
    public void onPermissionGranted(int requestCode) {//No-op
    }

    @Override
    public void detach() {
        if (lifecycleHelper != null) {
            // Removes the registry entry keyed by the simple class name, so live presenters of the
            // same class share that one key.
            lifecycleHelper.detach();
        }
    }


    @Override
    public void onPageResume() {
        // Requires setModel to have run; a null model throws here.
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "进入页面");
    }

    public void reload() {//no-op
    }


    @Override
    public void initViews() {
    }

    @Override
    public void onPagePause() {
        // On exit only the title is logged; subtitle and category are sent as empty strings.
        getModel().logPageEvent(pageTitle(), "", "", "退出页面");
    }

    protected void initLifecycle() {
        lifecycleHelper = new LifecycleHelper(this);
        lifecycleHelper.attach();
    }

    abstract String pageTitle();

    abstract String pageSubtitle();

    abstract String pageCategory();

    /**
     * Thin wrapper over the registry singleton, keyed by class simple name or a caller-chosen tag.
     */
    static class LifecycleHelper {
        private ListContract manager;
        private BasePresenter presenter;


        LifecycleHelper(BasePresenter presenter) {
            this.manager = PresenterRegistry.getInstance();
            this.presenter = presenter;
        }

        private void attach() {
            // Same key that detach later removes; attachTag and detachTag use a custom key
            // instead.
            manager.updateItem(presenter, presenter.getClass().getSimpleName());
        }

        void attachTag(String tag) {
            manager.updateItem(presenter, tag);
        }

        private void detach() {
            manager.removeItem(presenter.getClass().getSimpleName());
        }

        void detachTag(String tag) {
            manager.removeItem(tag);
        }

        void releaseAll() {
            manager.clearAll();
        }


        BasePresenter findPresenter(String clazz) {
            return manager.findItem(clazz);
        }

        PresenterHolder post(JobListener subscriber) {
            return manager.createAdapter(subscriber);
        }

        PresenterHolder bind(JobListener subscriber) {
            // Alias for post; both create a PresenterHolder for the subscriber through the
            // registry.
            return post(subscriber);
        }

    }


}
