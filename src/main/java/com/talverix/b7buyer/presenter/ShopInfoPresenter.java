/*
 * Shows a shop's detail page through an ImageApi model. The constructor creates the model and
 * loads at once; each reload shows progress and fetches the shop by mShopID, handing the reply
 * object and array to the empty view and the adapter. Each bound image row opens a picture viewer
 * on the image array it was bound with.
 */
package com.talverix.b7buyer.presenter;

import android.os.Bundle;
import android.view.View;

import com.talverix.b7buyer.api.ImageApi;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.view.ShopInfoActivity;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class ShopInfoPresenter extends BasePresenter<ShopInfoActivity,ImageApi> {
    public ShopInfoPresenter(ShopInfoActivity shopDetailInfoActivity) {
        super(shopDetailInfoActivity);
        initModel();
        setListeners();
        // The model is set before `reload`, because `loadShopInfo` uses it.
        reload();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            reload();
        }
    };


    @Override
    String pageTitle() {
        return "档口详情页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "档口编号=" +getView().mShopID;
    }

    @Override
    public void initModel() {
        setModel(new ImageApi(getView()));
    }

    @Override
    public void setListeners() {

    }


    @Override
    public void reload() {
        getView().showProgress();
        loadShopInfo();
    }


    @Override
    protected void onViewClick2(View v) {
        // Runs the base click handling first, then fetches the shop info again.
        super.onViewClick2(v);
        reload();
    }

    private void loadShopInfo(){

         int shopID = getView().mShopID;
       getModel().getShopInfo(shopID,new Callback<JsonObject, JsonArray>() {
           @Override
           public void onResult(JsonObject result, JsonArray t) {
               // The empty view state is decided from the shop object before the adapter gets the
               // data.
               getView().updateEmptyView(result);
               getView().getAdapter().setData(result,t);
               getView().hideProgress();
           }

           @Override
           public void onError(JsonObject m) {
               getView().hideProgress();
           }
       });
    }

    @Override
    protected void bindItem(Object item, final HasView holder) {
        ShopInfoActivity.ShopItemViewHolder holder1 = ((ShopInfoActivity.ShopItemViewHolder)holder);
        // Each bound item is a JsonArray of images; it is wrapped in a CommentItem and placed in a
        // Bundle under commentItem for the viewer.
        JsonArray image = (JsonArray) item ;
        CommentItem commentItem = new CommentItem();
        commentItem.setImages(image);

        final Bundle bundle = new Bundle();
        bundle.putSerializable("commentItem",commentItem);
        holder1.shopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scale-up animation starts from the tapped view's centre with a zero-size
                // start rectangle.
                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeScaleUpAnimation(v,v.getWidth()/2,v.getHeight()/2,0,0);
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/app/picture_viewer")
                        .withInt("index",holder1.getAdapterPosition()-1)
                        .withBundle("obj",bundle)
                        .withOptionsCompat(options)
                        .navigation();

            }
        });
    }
}
