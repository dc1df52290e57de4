/*
 * Drives a cookbook detail page. It wires the activity's buttons and comment list, reloads the
 * cart count and cookbook detail on each resume, and keeps the cart count and collected state in
 * fields that later replies update. Loading is chained: loadDetail sets the collected state and
 * price, then requests the comments, whose callback fills the adapter and hides progress. Items
 * reach the cart by two paths, the default-items popup (one request per chosen goods item,
 * quantity 1) and a row's spec popup, and both end in addToCart. Comment actions check for a
 * stored mobile number and route to registration when it is missing.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.api.GoodsDetailApi;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.UdeskChatHelper;
import com.talverix.b7buyer.view.CookBookActivity;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.CookBookPopup;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CookBookPresenter extends BasePresenter<CookBookActivity, GoodsDetailApi> {
    /**
     * Cart total shown in the badge. loadCartCount replaces it on each reload, and each addCart
     * reply then adds to it.
     */
    private int cartCount;
    /**
     * Mirrors the cookbook's liked state. It is set from loadDetail, where result 1 means
     * collected, and flipped only by a successful like or unlike reply. A failed request leaves it
     * as it was. collectClickListener reads it to pick the request.
     */
    private boolean collected = false;
    /**
     * Running sum of addCart results shown in the cart popups. onConfirm zeroes it, but the spec
     * popup path does not, so adds from the spec popup pile onto whatever the last confirm left.
     */
    private int selectedCount = 0;

    /**
     * Loads the comment list. Progress is hidden on both success and error, because showProgress
     * showed it and nothing else hides it on this path.
     */
    private Callback<List<CookbookDetail>, String> listCallback =
            new Callback<List<CookbookDetail>, String>() {
                @Override
                public void onResult(List<CookbookDetail> cookBooks, String hot) {
                    getView().getAdapter().setItems(cookBooks);
                    getView().hideProgress();
                }

                @Override
                public void onError(JsonObject err) {
                    getView().hideProgress();
                }
            };

    /**
     * Errors are ignored here and in cancelCollectCallback, so the flag and the icon stay
     * unchanged when a request fails.
     */
    private Callback collectCallback = new Callback<Object, Object>() {
        @Override
        public void onResult(Object collect, Object result) {
            onCollected();
        }

        @Override
        public void onError(JsonObject err) {

        }
    };

    private Callback cancelCollectCallback = new Callback<Object, Object>() {
        @Override
        public void onResult(Object collect, Object result) {
            onCancelCollected();
        }

        @Override
        public void onError(JsonObject err) {

        }
    };

    private View.OnClickListener addToCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null default list is swapped for an empty one so that showGoodsPopup never
            // receives null.
            List<CookbookDetail> defaultItems = getModel().getDefaultItems();
            defaultItems = defaultItems == null ? new ArrayList<CookbookDetail>() : defaultItems;
            getView().showGoodsPopup(defaultItems, addCartCallback);
        }
    };

    private CookBookPopup.CookBookListener addCartCallback = new CookBookPopup.CookBookListener() {
        @Override
        public void onConfirm(List<Goods> goods) {
            // Reset before the batch so updateCartPopups reports only what this confirm added.
            // Each selected goods item gets its own addCart request with quantity 1.
            selectedCount = 0;
            for (Goods good : goods) {
                int g = good.getShopId();
                int s = good.getGoodsId();
                addToCart(g, s, 1);
            }
        }
    };

    private View.OnClickListener showDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Constructing the helper with the view and a freshly built IMCustomField is the whole
            // click action; the instance is not kept.
            new UdeskChatHelper(getView(), new IMCustomField());
        }
    };

    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request depends on the current state: collected sends removeCookbookLike with the
            // cancel callback, otherwise addCookbookLike with the collect callback.
            if (collected) {
                getModel().removeCookbookLike(getView().cookbookId, cancelCollectCallback);
            } else {
                getModel().addCookbookLike(getView().cookbookId, collectCallback);
            }
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener shopCartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/shopCart")
                    .navigation();
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The view type and the item come from the same position, so the adapter's types and
            // its item list must index the same rows.
            int itemViewType = getView().getAdapter().getItemViewType(position);
            List<CookbookDetail> comments = getView().getAdapter().getItems();
            // view type 8 is a comment row
            if (itemViewType == 8){
                // isPop is false here, while the reply button on the same row passes true.
                int commentId = comments.get(position).getComment().getCommentId();
                openCommentDetailOrLogin(commentId,false);
            }
        }
    };

    /**
     * setListeners reads the activity's view fields and adapter, so they must already be set when
     * this presenter is built. initModel runs first so the model exists before any listener can
     * call getModel().
     */
    public CookBookPresenter(CookBookActivity view) {
        super(view);
        initModel();
        setListeners();
        // Shows the progress that the list callback later hides; the page loads in onPageResume(),
        // which runs each time it resumes.
        showProgress();
    }

    private void showProgress() {
        getView().showProgress();
    }

    @Override
    public void onPageResume() {
        reload();
    }

    @Override
    public void reload() {
        loadCartCount(); // 加载购物车数量
        // The cart count and detail requests are independent, so their replies can arrive in
        // either order.
        loadCollectStatus(getView().cookbookId);
    }

    private void loadCartCount() {
        getModel().loadCartCount(new Callback<Integer, Object>() {
            @Override
            public void onResult(Integer result, Object calls) {
                // This replaces the count rather than adding to it, so a reload drops any local
                // increments made by addToCart.
                cartCount = result;
                getView().setCartCount(cartCount);
            }

            @Override
            public void onError(JsonObject err) {

            }
        });
    }
    private void loadCollectStatus(final int cookbookId) {
        getModel().loadDetail(cookbookId, new Callback<Integer, String>() {
            @Override
            public void onResult(Integer result, String calls) {
                // Any value other than 1 counts as not collected. The second reply value is passed
                // through as the price text.
                collected = result == 1;
                getView().setCollected(collected);
                getView().setPrice(calls);
                // Comments are requested only after the detail succeeds. When the detail fails
                // they are not loaded at all, which is why onError below hides progress itself.
                getModel().loadComments(cookbookId, listCallback);
            }

            @Override
            public void onError(JsonObject err) {
                getView().hideProgress();
            }
        });
    }

    private void loadSpecs(final int goodsId, final int shopId) {
        // Failures are ignored, so in that case the spec popup simply does not appear.
        getModel().loadSpecs(goodsId, shopId, new Callback<JsonArray, JsonObject>() {
            @Override
            public void onResult(JsonArray result, JsonObject calls) {
                showSpecDialog(result, calls, shopId);
            }

            @Override
            public void onError(JsonObject err) {

            }
        });
    }

    /**
     * shopId is captured so the buy listener adds the chosen spec in that goods item's shop.
     */
    private void showSpecDialog(JsonArray goodsComments, JsonObject result, final int shopId) {
        getView().showSkuPopup(goodsComments, result, new AddToCartPopup.OnBuyListener() {
            @Override
            public void onBuy(int specId, int quantity) {
                addToCart(shopId, specId, quantity);
            }
        });
    }

    @Override
    String pageTitle() {
        return "菜谱详情页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        // Tags the page with the cookbook id. For example, id 42 gives the prefix followed by 42.
        return "菜谱编号=" + String.valueOf(getView().cookbookId);
    }

    @Override
    public void initModel() {
        // The model is built from the activity, and it must exist before setListeners runs.
        setModel(new GoodsDetailApi(getView()));
    }

    @Override
    public void setListeners() {
        // Each bottom-bar view gets its listener. serverLayout builds the chat helper, and
        // shareLayout gets a listener with an empty body.
        getView().buyLayout.setOnClickListener(addToCartListener);
        getView().serverLayout.setOnClickListener(showDialogListener);
        getView().collectView.setOnClickListener(collectClickListener);
        getView().shareLayout.setOnClickListener(emptyClickListener);
        getView().cartLayout.setOnClickListener(shopCartClickListener);
        getView().getAdapter().setItemClickListener(itemClickListener);
    }

    private void addToCart(int shopId, int specId, int qty) {
        // Both the confirm popup and the spec popup end here.
        getModel().addCart(shopId, specId, qty, new Callback<Integer, Object>() {
            @Override
            public void onResult(Integer result, Object s) {
                // The reply value is taken as the number of items added. For example, cartCount 3
                // and a confirm of two goods that each return 1 give a badge of 5 and
                // selectedCount 2.
                cartCount += result;
                getView().setCartCount(cartCount);
                selectedCount += result;
                getView().updateCartPopups(selectedCount);
            }

            @Override
            public void onError(JsonObject err) {
            }
        });
    }

    private void publishCommentOrLogin(int cookbookId) {
        // An empty stored mobile number sends the user to registration, with isNeedJumpAddress
        // true, instead of to the comment screen.
        if (StringUtils.isEmpty(AppSession.getMobile())) {
            navigateToRegister();
        } else {
            openPublishComment(cookbookId);
        }
    }

    /**
     * Shared by the row click, which passes b as false, and the reply button, which passes true. b
     * is forwarded as the isPop extra.
     */
    private void openCommentDetailOrLogin(int commentId, boolean b) {
        if (StringUtils.isEmpty(AppSession.getMobile())) {
            navigateToRegister();
        } else {
            openCommentDetail(commentId, b);
        }
    }
    private void navigateToRegister() {
        ARouter.getInstance().build("/app/regist")
                .withBoolean("isNeedJumpAddress",true)
                .navigation();
    }

    @Override
    protected void bindItem(Object item, HasView holder) {
        // The casts assume this adapter only binds CookbookDetail items into CookBookViewHolder.
        CookBookActivity.CookBookViewHolder heroHolder = (CookBookActivity.CookBookViewHolder) holder;
        final CookbookDetail cookbook = (CookbookDetail) item;

        // Holder views are optional per row layout, so each listener is set only when its view
        // exists in this holder.
        if (heroHolder.allCommentView != null){
            heroHolder.allCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cookbook id is read from the activity at click time, not from the row.
                    int cookbookId = getView().cookbookId;
                    ARouter.getInstance().build("/app/allcomment")
                            .withInt("mCookbookId",cookbookId)
                            .navigation();
                }
            });
        }

        if (heroHolder.writeCommentView != null){
            heroHolder.writeCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cookbookId = getView().cookbookId;
                    publishCommentOrLogin(cookbookId);
                }
            });
        }

        if (heroHolder.replyButton != null){
            heroHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cookbook is the row item captured at bind time, so the reply targets that
                    // row's comment.
                    int commentId = cookbook.getComment().getCommentId();
                    openCommentDetailOrLogin(commentId, true);
                }
            });
        }
        if (heroHolder.container != null){
            CommentItem data = cookbook.getComment();
            // AppSession wires image taps in the comment container from the row's comment data.
            AppSession.bindImageClicks(heroHolder.container, data);
        }
        if (heroHolder.addCartButton != null){
            heroHolder.addCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The goods' SPU id and shop id go to loadSpecs. The shop id is then captured
                    // again so the chosen spec is added in that shop.
                    final int goodsId = cookbook.getGoods().getSpuId();
                    final int shopId = cookbook.getGoods().getShopId();
                    loadSpecs(goodsId, shopId);
                }
            });
        }

    }

    private void openPublishComment(int cookbookId) {
        ARouter.getInstance().build("/app/publish_cook_comment")
                .withInt("mCookbookId",cookbookId)
                .navigation();
    }
    private void openCommentDetail(int commentId, boolean b) {
        ARouter.getInstance().build("/app/CommentDetailInfo")
                .withInt("mCommentId", commentId)
                .withBoolean("isPop",b)
                .navigation();

    }
    /**
     * The flag is updated before the view, so the next collect click sends the unlike request.
     */
    private void onCollected() {
        collected = true;
        getView().showCollected();
    }

    private void onCancelCollected() {
        collected = false;
        getView().showCollectCanceled();
    }
}
