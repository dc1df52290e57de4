/*
 * Screen for rating and reviewing the goods of one order, reached through the /app/comment route
 * with orderSid taken from the intent. onCreate restores the order id from saved state, creates
 * the lists, binds the header views, then builds an EvaluatePresenter with this activity.
 * showEvaluateItems adds one row per Goods and collects each row's rating bar and edit text into
 * parallel lists, exposed by getRatingBars and getEditTexts. Text fields drop emoji, stop at 120
 * characters and update a live character counter on each item.
 */
package com.talverix.b7buyer.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.EvaluatePresenter;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/comment")
public class EvaluateActivity extends BaseActivity {
    /**
     * Set from the "mOrderId" intent extra by the ARouter injector; readOrderId may then replace
     * it from saved state.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public String orderSid;
    public RelativeLayout putEvaluateLayout;
    public EditText headEditText;
    public TextView headListenerText;
    public ArrayList<MyRatingBar> ratingBars;
    public MyRatingBar buyerRatingBar;
    public MyRatingBar sendRatingBar;
    private ArrayList<EditText> editTexts;
    private LinearLayout contentLayout;
    private ImageView bannerImage;

    public ArrayList<MyRatingBar> getRatingBars() {
        return ratingBars;
    }

    public ArrayList<EditText> getEditTexts() {
        return editTexts;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Runs before the presenter is created, so the presenter sees the restored order id.
        readOrderId(savedInstanceState);
        initData();
        initViews();
        createPresenter();
    }

    private void createPresenter() {
        new EvaluatePresenter(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "order_sid", the key that readOrderId reads back.
        outState.putString("order_sid", orderSid);
    }

    private void readOrderId(Bundle savedInstanceState) {
        // Only a recreated activity has a bundle; on first launch the injected value stays.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            orderSid = savedInstanceState.getString("order_sid");
        }
    }

    private void initData() {
        ratingBars = new ArrayList<>();
        editTexts = new ArrayList<>();
        pageName = "order_comment";
    }

    private void initViews() {
        bannerImage = (ImageView) findViewById(R.id.iv);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_evaluate);
        headEditText = (EditText) findViewById(R.id.et_head_evaluate);
        headListenerText = (TextView) findViewById(R.id.tv_head_evaluate_listener);
        putEvaluateLayout = (RelativeLayout) findViewById(R.id.rl_put_evaluate);
        buyerRatingBar = (MyRatingBar) findViewById(R.id.rtb_buyer_rating);
        sendRatingBar = (MyRatingBar) findViewById(R.id.rtb_send_rating);
        EmojiFilter emojiFilter = new EmojiFilter();
        // The emoji filter runs first, then input is cut off at 120 characters.
        headEditText.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(120)});
    }

    /**
     * Each goods adds its rating bar and edit text to ratingBars and editTexts in list order, so
     * index i in both lists belongs to goodsList item i. An empty list adds nothing. A second call
     * appends more rows without clearing earlier ones.
     */
    public void showEvaluateItems(List<Goods> goodsList, MyRatingBar.RatingChangeListener
            ratingChangeListener) {
        if (goodsList.size() >= 1) {
            for (final Goods goods : goodsList) {
                // With attachToRoot false, the row gets LayoutParams suited to contentLayout but
                // is not added yet; it is added at the end of the loop.
                View view = LayoutInflater.from(this).inflate(R.layout.item_evaluate, contentLayout,
                        false);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
                TextView nameText = (TextView) view.findViewById(R.id.tv_goods_name);
                TextView attrText = (TextView) view.findViewById(R.id.tv_attr);
                TextView specText = (TextView) view.findViewById(R.id.tv_spec);
                TextView shopText = (TextView) view.findViewById(R.id.tv_shop_name);
                TextView countText = (TextView) view.findViewById(R.id.tv_count);
                EditText evaluateText = (EditText) view.findViewById(R.id.et_evaluate_text);
                MyRatingBar ratingBar = (MyRatingBar) view.findViewById(R.id.rtb_item_rating);
                EmojiFilter evaluateEmojiFilter = new EmojiFilter();
                evaluateText.setFilters(new InputFilter[]{evaluateEmojiFilter, new InputFilter
                        .LengthFilter(120)});
                ratingBars.add(ratingBar);
                editTexts.add(evaluateText);
                // All item bars share the one listener passed in.
                ratingBar.setOnRatingChangeListener(ratingChangeListener);
                bindCounter(evaluateText, countText);
                String picUrl = goods.getPicUrl();
                Picasso.with(EvaluateActivity.this).load(AppUtils.replaceImageSize(picUrl, 75f, 75f, 1)).placeholder(R.mipmap.pic_product_detail_normal)
                        .error(R.mipmap.pic_product_detail_normal).into(iconView);
                nameText.setText(goods.getName());
                attrText.setText(goods.getAttr() == null ? "" : goods.getAttr());
                specText.setText(goods.getSpec());
                shopText.setText(goods.getShopName());
                contentLayout.addView(view);
            }
        }
    }

    private void bindCounter(final EditText editText, final TextView textView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips special characters. If anything was removed, setText re-enters this
                // watcher with the stripped text, which then matches and ends the loop. The
                // counter shows the stripped length, so "abc" gives 3 followed by
                // main_evaluate_listener.
                String tmpString = AppUtils.stripSpecialChars(s.toString());
                if (!tmpString.equals(s.toString())) {
                    editText.setText(tmpString);
                }
                textView.setText(tmpString.length() + getString(R.string.main_evaluate_listener));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void showError(String msg) {
        AppUtils.showToast(msg, 1000);
    }

    public void finishActivity() {
        finish();
    }

    public void showBanner(int visible, String url) {
        // url is read as a local file path. visible goes to setVisibility, so it takes
        // View.VISIBLE, View.INVISIBLE or View.GONE.
        File file = new File(url);
        Picasso.with(BuyerApplication.getAppContext()).load(file).placeholder(R.mipmap.pic_banner_normal)
                .error(R.mipmap.pic_banner_normal).into(bannerImage);
        bannerImage.setVisibility(visible);
    }

}
