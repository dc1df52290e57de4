/*
 * Lists a cookbook's comments page by page through CommentApi, using offset as the cursor. reload
 * sets offset to 0 so the next result replaces the adapter contents; load-more results are
 * appended, and offset then grows by each page's size. Row taps and reply buttons open the comment
 * detail route through ARouter, or the registration route when no mobile number is stored in
 * AppSession.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.api.CommentApi;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.AllCommentActivity;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

/**
 * 菜谱评论列表
 */

public class CommentListPresenter extends BasePresenter<AllCommentActivity, CommentApi> {

    /**
     * The model and listeners must be set before loadWithProgress, because it starts loading
     * immediately.
     */
    public CommentListPresenter(AllCommentActivity activity) {
        super(activity);
        initModel();
        // Listener fields exist only after super() returns, which is why they are attached in this
        // body.
        setListeners();
        loadWithProgress();
    }

    private void loadWithProgress() {
        // Both callback branches hide this progress indicator.
        getView().showProgress();
        reload();
    }


    @Override
    public void initViews() {
        // Reloads from the first page without showing the progress indicator.
        reload();
    }

    @Override
    String pageTitle() {
        return "菜谱评论列表";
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
        setModel(new CommentApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().getRecyclerView().setOnLoadMoreListener(loadMoreListener);
        getView().getAdapter().setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void reload() {
        // Resetting to 0 makes the callback replace the list and refresh the empty view instead of
        // appending.
        offset = 0;
        loadComments(((AllCommentActivity) getView()).cookbookId);
    }

    /**
     * 评论详情
     */
    private void openCommentDetail(int commentId, boolean isPop) {
        // isPop is forwarded unchanged; reply buttons pass true and row taps pass false.
        ARouter.getInstance().build("/app/CommentDetailInfo").withInt("mCommentId", commentId).withBoolean("isPop", isPop).navigation();
    }

    /**
     * 跳转登陆
     */
    private void openRegister() {
        ARouter.getInstance().build("/app/regist").withBoolean("isNeedJumpAddress", true).navigation();
    }

    /**
     * 评论列表点击监听
     *
     * @param commentId  评论id
     * @param isPopValue 跳转后是否关于此页面
     */
    private void onCommentClick(int commentId, boolean isPopValue) {
        // An empty stored mobile number sends the user to registration instead of the detail page.
        if (StringUtils.isEmpty(AppSession.getMobile())) {
            openRegister();
        } else {
            openCommentDetail(commentId, isPopValue);
        }
    }

    /**
     * 获取菜谱评论列表
     */
    private void loadComments(int cookbookId) {
        // offset is read when the callback runs. Example: a first load of 20 items replaces the
        // list and sets offset to 20; a load-more returning 20 appends them and sets offset to 40.
        getModel().loadComments(cookbookId, offset, new Callback<List<CommentItem>, String>() {
            @Override
            public void onResult(List<CommentItem> value, String message) {
                getView().hideProgress();
                if (offset == 0) {
                    getView().getAdapter().setComments(value);
                    ((AllCommentActivity) getView()).updateEmptyView(value);
                } else {
                    getView().getAdapter().addComments(value);
                }
                // A page of 0 items leaves offset unchanged, so the next load-more asks for the
                // same position.
                offset = offset + value.size();
            }

            @Override
            public void onError(JsonObject errorResponse) {
                // On error the list and offset stay as they were, so a later load-more retries the
                // same offset.
                getView().hideProgress();

            }
        });
    }


    /**
     * 回调接口
     */
    private ItemClickListener onItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            List<?> comments = getView().getAdapter().getComments();
            // Position indexes the adapter's own list, and every entry is assumed to be a
            // CommentItem.
            CommentItem commentItem = (CommentItem) comments.get(position);
            int commentId = commentItem.getCommentId();
            onCommentClick(commentId, false);

        }
    };

    /**
     * 上拉加载的点击监听
     **/
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            int cookbookId = ((AllCommentActivity) getView()).cookbookId;
            loadComments(cookbookId);
        }
    };

    @Override
    protected void bindItem(Object item, HasView holder) {
        // Called through the base onBindItem; the holder must be a CommentViewHolder and the item
        // a CommentItem.
        final AllCommentActivity.CommentViewHolder viewHolder = ((AllCommentActivity.CommentViewHolder) holder);
        final CommentItem item1 = (CommentItem) item;
        // Either view may be absent in a row layout, hence the null checks.
        if (viewHolder.replyButton != null) {
            viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int commentId = item1.getCommentId();
                    onCommentClick(commentId, true);
                }
            });
        }

        if (viewHolder.itemContainer != null) {
            AppSession.bindImageClicks(viewHolder.itemContainer, item1);
        }
    }

}
