/*
 * Loads a goods item's comments page by page into NiceCommentFragment's adapter, with offset
 * counting how many comments have been received so far. loadComments saves goodsId and pageSize so
 * that reloadComments can repeat the request, shows the fragment's loading dialog, and calls
 * getCommentList with the current offset. The callback replaces the adapter contents when offset
 * is 0, appends otherwise, and then hides the dialog. The constructor reads its views from
 * fragment.getView(), so the fragment's view must already exist.
 */
package com.talverix.b7buyer.presenter2;

import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.NiceCommentFragment;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * Presenter实现商品评论请求的业务逻辑
 *
 */
public class CommentPresenter extends BasePresenter {

    private TextView emptyText;
    private ImageView loadIcon;
    private NiceCommentFragment fragment;
    /**
     * Grows by each non-empty page's size and decides between replacing and appending. It is
     * public, so callers can read or change it between requests.
     */
    public int offset = 0;
    private View divider;
    private View loadMoreView;
    private int pageSize;
    private int goodsId;

    public CommentPresenter(NiceCommentFragment fragment) {
        this.fragment = fragment;
        initViews();
    }

    @RequiresApi(api = 17)
    public void reloadComments(){
        // Reuses the goodsId and pageSize saved by the last loadComments call together with the
        // current offset. Before any loadComments call, both saved values are 0.
        loadComments(goodsId, pageSize);
    }


    @RequiresApi(api = 17)
    public void loadComments(int goodsId, int pageSize) {
        this.goodsId=goodsId;
        this.pageSize=pageSize;
        showProgress();
        api.getCommentList(fragment.getActivity(), this.goodsId, this.pageSize, offset, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onCommentsLoaded(response);
            }

            @Override
            public void onFailure(JsonObject response) {
                onCommentsFailed();
            }
        });
    }

    private void initViews() {
        loadMoreView = fragment.getView().findViewById(R.id.rl_load_more);
        divider = fragment.getView().findViewById(R.id.line);
        emptyText = (TextView) fragment.getView().findViewById(R.id.tv_no_comment);
        loadIcon = (ImageView) fragment.getView().findViewById(R.id.iv_load_icon);
        emptyText.setTextColor(0xFF929292);

    }

    private void onCommentsLoaded(JsonObject response) {
        JsonArray data = response.getJsonArray("data");
        if (!StringUtils.isEmpty(data)) {
            loadMoreView.setEnabled(true);
            emptyText.setText("");
            divider.setVisibility(View.VISIBLE);
            loadIcon.setImageResource(R.mipmap.icon_arrow_down_gooddetail);
            // Example: with pageSize 10, a first page of 10 replaces the list and sets offset to
            // 10. The next request then asks from offset 10, and its page is appended.
            if (offset == 0) {
                fragment.getAdapter().setComments(data);
            } else {
                fragment.getAdapter().addComments(data);
            }
            offset += data.size();
        } else {

            loadMoreView.setEnabled(true);
            emptyText.setText("");
            divider.setVisibility(View.VISIBLE);
            loadIcon.setImageResource(0);
            // Empty first page: load-more is disabled, the "no evaluate now" text is set only
            // while isAdded() is true, the divider is removed and the adapter receives the empty
            // array. An empty later page restores the arrow icon and shows a 2-second "no more"
            // toast.
            if (offset == 0) {
                loadMoreView.setEnabled(false);
                if(fragment.isAdded()){
                    emptyText.setText(fragment.getString(R.string.no_evaluate_now));
                }
                divider.setVisibility(View.GONE);
                fragment.getAdapter().setComments(data);
            } else {
                loadIcon.setImageResource(R.mipmap.icon_arrow_down_gooddetail);
                AppUtils.showToast(fragment.getString(R.string.no_more_evaluate),2000);
            }
        }
        hideProgress();

    }

    private void onCommentsFailed() {

        hideProgress();
        // On failure, the hosting activity's propertyPager is resized to full width and a height
        // of 44 dp, converted to pixels by StringUtils.dpToPx. Load-more is then enabled again.
        fragment.activity.propertyPager.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        new StringUtils().dpToPx(BuyerApplication.getInstance(), 44.0F)
                )
        );

        loadMoreView.setEnabled(true);

    }

    @RequiresApi(api = 17)
    private void showProgress() {
        // The dialog is shown only while the hosting activity is alive. The width and gravity
        // attributes are changed after show(), stretching the dialog to AppConfig's screen width
        // and centring it.
        if (AppUtils.isActivityAlive(fragment.getActivity())) {
            fragment.loadingDialog.show();
            WindowManager.LayoutParams params = fragment.loadingDialog.getWindow().getAttributes();
            params.width = AppConfig.getScreenWidth();
            params.gravity = Gravity.CENTER;
            fragment.loadingDialog.getWindow().setAttributes(params);
        }
    }

    private void hideProgress() {
        // Dismissal happens only when StringUtils.isEmpty reports the fragment as non-empty.
        if (!StringUtils.isEmpty(fragment)) {
        	fragment.loadingDialog.dismiss();
        }
    }

}
