/*
 * Runs the order review screen. The constructor creates the API model and wires view listeners,
 * then shows progress and fetches the order's goods. The result fills goodsItems and goes to the
 * view together with averageRatingListener. The buyer rating bar copies its value to every
 * per-item bar, and a per-item change sets the buyer bar to their rounded mean. On submit, the
 * header text and each item comment are sanitized, paired by index with goodsItems and the item
 * rating bars, and sent with the send-bar score; success closes the activity.
 */
package com.talverix.b7buyer.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.qiniu.android.storage.UploadManager;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.GoodsSearchApi;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.EvaluateActivity;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EvaluatePresenter extends BasePresenter<EvaluateActivity, GoodsSearchApi> {
    /**
     * Starts empty; onActivityResult sets it to the resolved path of the last picked image, or to
     * null when the Uri can't be resolved.
     */
    private String imagePath = "";
    private UploadManager uploadManager;
    /**
     * Rebuilt on every submit, so index i holds the sanitized text of comment field i from that
     * submit only.
     */
    private JsonArray reviewTexts;
    /**
     * Empty until the order info arrives, then replaced by the loaded list; its size decides how
     * many goods rows submitReview sends.
     */
    private List<Goods> goodsItems;

    public EvaluatePresenter(EvaluateActivity view) {
        // initModel must run before reload, which calls getModel(). setListeners creates
        // reviewTexts and goodsItems before any callback reads them.
        super(view);
        initModel();
        setListeners();
        attachView();
        reload();
    }

    @Override
    String pageTitle() {
        return "订单评论页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "订单编号=" + getView().orderSid;
    }

    @Override
    public void initModel() {
        setModel(new GoodsSearchApi(getView()));
        uploadManager = new UploadManager();
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitReview();
        }
    };

    @Override
    public void setListeners() {
        reviewTexts = new JsonArray();
        goodsItems = new ArrayList<>();

        getView().putEvaluateLayout.setOnClickListener(submitClickListener);

        // The buyer bar drives all item bars. The send bar gets a listener that does nothing, so
        // its value is only read at submit time.
        getView().buyerRatingBar.setOnRatingChangeListener(allRatingListener);
        getView().sendRatingBar.setOnRatingChangeListener(noopRatingListener);

        getView().headEditText.addTextChangedListener(commentWatcher);
    }

    @Override
    public void reload() {
        // Both callbacks in loadReviewItems hide this progress again, on success and on failure.
        getView().showProgress();

        loadReviewItems();
    }

    private void attachView() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 are handled, and a null Intent is ignored, so imagePath
        // keeps its previous value.
        if (requestCode == 1) {
            if (data != null) {
                Uri selectImage = data.getData();
                String imagePath = getImagePath(getView(), selectImage);
                getView().showBanner(0, imagePath);
                this.imagePath = imagePath;
            }
        }
    }

    /**
     * 获取本地图片的实际路径
     */
    private String getImagePath(Context context, Uri uri) {
        String res = null;

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // getColumnIndexOrThrow throws when the column is absent; the empty catch below
                // turns that into a null result.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                    cursor.close();
                    return res;
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            res = uri.getPath();
            return res;
        }
        return null;
    }

    /**
     * 评论内容输入框监听器
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writing the stripped text back fires this watcher again. On that second pass the
            // text is already stripped, so the equals check stops further setText calls.
            String safeText = AppUtils.stripSpecialChars(s.toString());
            if (!safeText.equals(s.toString())) {
                getView().headEditText.setText(safeText);
            }
            // The counter shows the stripped length followed by a string resource, so twelve
            // remaining characters show 12 and then that text.
            getView().headListenerText.setText(safeText.length() + getView().getString(R.string.main_evaluate_listener));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 全部评论监听器
     */
    private MyRatingBar.RatingChangeListener allRatingListener = new MyRatingBar.RatingChangeListener() {
        @Override
        public void onRatingChanged(float rating) {
            // Copies the buyer rating to every bar returned by getRatingBars, each via
            // setRating(rating, false).
            ArrayList<MyRatingBar> myRatingBars = getView().getRatingBars();
            for (int i = 0; i < myRatingBars.size(); i++) {
                MyRatingBar myRatingBar = myRatingBars.get(i);
                myRatingBar.setRating(rating, false);
            }

        }
    };

    /**
     * 无事件监听器
     */
    private MyRatingBar.RatingChangeListener noopRatingListener = new MyRatingBar.RatingChangeListener() {
        @Override
        public void onRatingChanged(float rating) {

        }
    };

    /**
     * 均分监听器
     */
    private MyRatingBar.RatingChangeListener averageRatingListener = new MyRatingBar.RatingChangeListener() {
        @Override
        public void onRatingChanged(float rating) {
            // Sets the buyer bar to the mean of all item bars, rounded to a whole number. For
            // example, 4, 4.5 and 5 sum to 13.5, the mean is 4.5 and Math.round gives 5. With no
            // bars, 0/0 is NaN and Math.round returns 0.
            ArrayList<MyRatingBar> ratingBars = getView().getRatingBars();
            float ratingAll = 0.0f;
            for (int i = 0; i < ratingBars.size(); i++) {
                float rating1 = ratingBars.get(i).getRating();
                Log.v("nicai", i + ":" + rating1);
                ratingAll += rating1;
            }
            float ratingAvg = ratingAll / ratingBars.size();
            Log.v("nicai", "ratingAll:" + ratingAll);
            getView().buyerRatingBar.setRating(Math.round(ratingAvg), false);
        }
    };

    /**
     * 评论
     */
    private void submitReview() {
        // The header comment is trimmed, then sanitized, and sent as the shop review text.
        String orderText = getView().headEditText.getText().toString().trim();
        String shopReview = new StringUtils().sanitize(orderText);

        ArrayList<EditText> commentFields = getView().getEditTexts();

        // A fresh array is made so that a second tap does not append to the texts from an earlier
        // submit.
        reviewTexts = new JsonArray();
        for (int i = 0; i < commentFields.size(); i++) {
            EditText field = commentFields.get(i);
            String goodsReview = field.getText().toString().trim();

            String safeReview = new StringUtils().sanitize(goodsReview);
            reviewTexts.add(safeReview);
        }

        JsonArray goods = new JsonArray();
        // Precondition: getRatingBars() and reviewTexts need at least goodsItems.size() entries,
        // because index i is read from both and get would throw otherwise.
        for (int i = 0; i < goodsItems.size(); i++) {
            Goods goods1 = goodsItems.get(i);
            int rowId = goods1.getIid();

            MyRatingBar ratingBar = getView().getRatingBars().get(i);
            // The multiply comes before the cast, so the rating keeps tenths: 4.5 gives 45.
            int score = (int) (ratingBar.getRating() * 10);

            String content = reviewTexts.getString(i).toString().trim();

            JsonObject row = new JsonObject();
            row.put("order_row_iid", rowId);
            row.put("goods_score", score);
            row.put("content", content);
            // Every row is sent with an image count of 0.
            row.put("image_count", 0);

            goods.add(row);
        }

        // Uses the same tenths scaling as the goods scores, so a send rating of 5.0 gives 50.
        int orderScore = (int) (getView().sendRatingBar.getRating() * 10);


        submitEvaluate(getView().orderSid, orderScore, shopReview, goods);
    }

    private void submitEvaluate(String orderId, int scoreShop, String commentText, JsonArray commentJson) {
        // On success it shows the success text through showError and closes the page. On failure
        // it only shows the failure text, so the user stays on the page and can submit again.
        getModel().addComment(orderId, scoreShop, commentText, commentJson, new Callback<String, String>() {
            @Override
            public void onResult(String result, String error) {
                getView().showError(getView().getString(R.string.main_commit_susses));
                getView().finishActivity();
            }

            @Override
            public void onError(JsonObject error) {
                getView().showError(getView().getString(R.string.main_commit_fail));
            }
        });
    }


    private void loadReviewItems() {
        // If the order info can't be loaded, the page hides its progress and closes, since there
        // are no items to review.
        getModel().getOrderInfo(getView().orderSid, new Callback<List<Goods>, String>() {
            @Override
            public void onResult(List<Goods> result, String error) {
                goodsItems = result;
                getView().showEvaluateItems(result, averageRatingListener);
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject error) {
                getView().hideProgress();
                getView().finishActivity();
            }
        });
    }
}
