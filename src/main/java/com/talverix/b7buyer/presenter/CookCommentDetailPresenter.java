/*
 * Runs the comment detail screen. It loads the replies under the view's commentId on construction,
 * keeps the send button in step with the input, posts replies, and deletes either a reply or the
 * whole comment. After a posted reply or a deleted reply the comment list is fetched again: a
 * successful post passes the result to updateItems, while the first load and a reply deletion use
 * setItems. Deleting the top comment closes the page instead. Failed requests are ignored apart
 * from hiding progress on load errors.
 */
package com.talverix.b7buyer.presenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.talverix.b7buyer.api.ReviewApi2;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.CookCommentDetailInfoActivity;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.DeletePopup;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class CookCommentDetailPresenter extends BasePresenter<CookCommentDetailInfoActivity, ReviewApi2> {

    public CookCommentDetailPresenter(CookCommentDetailInfoActivity view) {
        super(view);
        initModel();
        setListeners();
        // Loading starts in the constructor, once the model and listeners are in place.
        reload();
    }

    @Override
    String pageTitle() {
        return "菜谱评论详情页";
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
        setModel(new ReviewApi2(getView()));
    }

    @Override
    public void setListeners() {
        getView().commentInput.addTextChangedListener(commentTextWatcher);
        getView().sendButton.setOnClickListener(submitClickListener);
        getView().getAdapter().setItemClickListener(commentItemClickListener);
    }

    @Override
    public void reload() {
        getView().showProgress();
        loadComments(getView().commentId, false);
    }

    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only input counts as empty, so the send button follows the trimmed text.
            String text = s.toString().trim();
            boolean noText = StringUtils.isEmpty(text);
            getView().setSendButtonEmpty(noText);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private ItemClickListener commentItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            CookCommentDetailInfoActivity.CommentAdapter commentAdapter = getView().getAdapter();
            List<CommentItem> items = commentAdapter.getItems();
            // Only rows of view type 2 react. Your own comment opens the delete menu; anyone
            // else's calls showKeyboard.
            if (commentAdapter.getItemViewType(position) == 2) { // 仅处理评论条目
                CommentItem commentItem = items.get(position);
                int userId = commentItem.getBuyerId();
                int currentUserIid = AppSession.getUserIid();
                int id = commentItem.getCommentId();
                // Ownership is decided by comparing the comment's buyer id with the session user
                // iid.
                if (userId == currentUserIid) {
                    confirmDeleteComment(id);
                } else {
                    getView().showKeyboard();
                }
            }
        }
    };

    private void confirmDeleteComment(final int id) {
       getView().showReplyMenu(new DeletePopup.OnDeleteListener() {
            @Override
            public void onDelete() {
                // Passing false reloads the list after the delete instead of closing the page.
                deleteComment(id, false);
            }
        });
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String comment = getView().commentInput.getText().toString();
            // The untrimmed text is what gets checked and sent.
            if (!StringUtils.isEmpty(comment)) {
                int commentId = getView().commentId;
                // parentId comes from the adapter and the view's commentId is passed separately;
                // submitReview takes them in that order, followed by the text.
                int parentId = getView().getAdapter().getCommentId();
                submitComment(parentId, comment, commentId);
            }
        }
    };

    //保存评论
    private void submitComment(int parentId, String comment, int commentId) {
        getModel().submitReview(parentId, commentId, comment, new Callback<String, String>() {
            @Override
            public void onResult(String result, String extra) {
                // On success the input is cleared and the keyboard hidden, then the list is
                // fetched again with refresh true, which sends the result to updateItems.
                getView().setCommentText("");
                getView().hideKeyboard();
                loadComments(getView().commentId, true);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }

    private void loadComments(int commentId, final boolean refresh) {
        getModel().loadReviews(commentId, new Callback<List<CommentItem>, String>() {
            @Override
            public void onResult(List<CommentItem> result, String extra) {
                getView().hideProgress();
                if (!refresh) { // 首次进入页面
                    getView().getAdapter().setItems(result);
                } else { // 添加评论等其他更新操作
                    getView().getAdapter().updateItems(result);
                }
            }

            @Override
            public void onError(JsonObject error) {
                getView().hideProgress();
            }
        });
    }

    @Override
    protected void bindItem(Object item, HasView holder) {
        CookCommentDetailInfoActivity.CommentViewHolder commentViewHolder = (CookCommentDetailInfoActivity.CommentViewHolder) holder;
        final CommentItem comment = (CommentItem) item;
        // Not every holder has a delete button or an image container, so each binding is
        // null-checked.
        if (commentViewHolder.deleteButton != null) {
            // 点击delete按钮删除评论
            commentViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's delete button always targets the page's own commentId, not this
                    // row's item.
                    showDeleteCommentDialog();
                }
            });
        }
        if (commentViewHolder.container != null) {
            AppSession.bindImageClicks(commentViewHolder.container, comment);
        }
    }

    private void showDeleteCommentDialog() {
        getView().showDeleteDialog(new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                // The dialog is dismissed before the request is sent; with true, a successful
                // delete finishes the page.
                getView().dismissConfirmDialog();
                deleteComment(getView().commentId, true);
            }
        });
    }

    private void deleteComment(int id, final boolean showLoading) {
        getModel().deleteCookbookComment(id, new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject result, String extra) {
                // true closes the page after a successful delete; false fetches the comments again
                // and replaces them through setItems.
                if (showLoading) getView().finishPage();
                else loadComments(getView().commentId, false);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }
}
