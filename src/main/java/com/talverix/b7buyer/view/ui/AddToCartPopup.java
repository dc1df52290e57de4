/*
 * Shows a bottom popup where the shopper picks a buy mode (retail or whole), a spec, an attribute
 * and a quantity for a product, then passes the chosen goods id and count to an OnBuyListener.
 * setData parses the stock array into retail, whole and combined goods lists, builds spec and
 * attribute lookups, and lays out tag views. The spec, attribute and count handlers then update
 * the selection and call refreshButtons, which resolves the matching goods, price and image.
 * Selection state lives in the static SelectionState enum constants, with one slot per buy mode
 * chosen by BUY_MODEL. Because of that, the state is shared by every instance and is reset at the
 * start of each setData. setData has to run before showAt, which reads goodsInfo, and dismissal
 * restores the window alpha and reports the selected goods.
 */
package com.talverix.b7buyer.view.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.job.Stats;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter2.ContextPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.FlyAnimationHelper;
import com.talverix.b7buyer.util.PresenterHolder;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AddToCartPopup implements ViewLifecycle {

    /**
     * Holds the quantity text; changes run through countWatcher, which stores the value into the
     * current mode's count slot.
     */
    private EditText countEdit;
    private OnBuyListener buyListener;
    private Button confirmButton;
    /**
     * Receives selectedGoods from DismissListener each time the popup closes, whichever way it was
     * closed.
     */
    private OnGoodsSelectedListener goodsSelectedListener;
    private PopupWindow popup;
    private Context context;
    /**
     * Each tag view in these layouts carries its list index as an Integer tag, and the click
     * listeners and highlightAttr read that index back.
     */
    private AutoNextLineLinearLayout attrLayout, specLayout;
    private TextView wholeButton, retailButton, specAndAttrView, priceView;

    /**
     * 加号减号
     */
    private TextView increaseButton, decreaseButton;
    private ImageView deleteButton, goodsImage;
    private Goods selectedGoods;
    /**
     * Filled by loadGoods: buy type 1 goes to retailGoods, type 2 to wholeGoods, and every parsed
     * item, including other types, goes to allGoods.
     */
    private List<Goods> retailGoods, wholeGoods, allGoods;
    /**
     * specNames holds the distinct non-empty specs of the current mode's goods; attrValues is the
     * flattened distinct attribute list whose index matches each attribute tag's Integer tag.
     */
    private List<String> specNames, attrValues;
    /**
     * Maps each spec in specNames to the non-empty attr1 values of the goods in allGoods with that
     * spec; an empty list means the spec has no attributes.
     */
    private Map<String, List<String>> attrMap;
    private StringUtils utils;
    /*上下左右的内边距*/
    private int horizontalPadding, topPadding, bottomPadding;
    private FlyAnimationHelper animator;
    /**
     * Product JSON from setData; showDefaultPrice reads price1 or price2, goods_unit_name and
     * image_url from it, and showAt reads goods_spu_iid.
     */
    private JsonObject goodsInfo;
    /**
     * Maps spec to price; when several goods share a spec, the one later in allGoods overwrites
     * the earlier entry.
     */
    private Map<String, Money> goodsByKey;
    /**
     * Maps attr1 to image URL, keyed the same last-one-wins way as goodsByKey; loadSelectedImage
     * uses it when no goods with a valid price is resolved.
     */
    private Map<String, String> goodsImages;
    private PresenterHolder eventPoster;
    private ContextPresenter tracker;
    private View outsideView;

    /**
     * 根据用户点击的规格和属性指示所购买商品的状态
     */
    private enum SelectionState {
        /**
         * Enum constants are process-wide singletons, so these mutable values outlive a popup and
         * are shared by all instances; resetSelection restores them at each setData. The RETAIL_
         * and WHOLE_ pairs are read and written through the accessors below according to BUY_MODEL
         * (1 retail, otherwise whole), and WHOLE_STATE is 1 only when whole goods exist.
         */
        RETAIL_SPEC_ID(-1),
        WHOLE_SPEC_ID(-1),
        RETAIL_ATTR1_ID(-1),
        WHOLE_ATTR1_ID(-1),
        WHOLE_STATE(0),
        BUY_MODEL(1),
        RETAIL_BUY_COUNT("1"),
        WHOLE_BUY_COUNT("1"),
        RETAIL_REQUIRED_SPEC(""),
        RETAIL_REQUIRED_ATTR1(""),
        WHOLE_REQUIRED_SPEC(""),
        WHOLE_REQUIRED_ATTR1("");

        /**
         * Int constants keep stringValue null and string constants keep intValue 0; each accessor
         * pair only touches the field its constant was built with.
         */
        SelectionState(int value) {
            this.intValue = value;
        }

        SelectionState(String value) {
            this.stringValue = value;
        }

        private int intValue;
        private String stringValue;

        private int getIntValue() {
            return intValue;
        }

        private void setIntValue(int newValue) {
            intValue = newValue;
        }

        private void setStringValue(String value) {
            this.stringValue = value;
        }

        private String getStringValue() {
            return stringValue;
        }
    }

    /**
     * Fields are created before init because init uses utils for the dp conversion and animator
     * for the fly setup.
     */
    public AddToCartPopup(Context context) {
        this.context = context;
        initFields();
        init();
    }

    private void initFields() {
        specNames = new ArrayList<String>();
        attrMap = new HashMap<String, List<String>>();
        utils = new StringUtils();
        animator = new FlyAnimationHelper(context);
        retailGoods = new ArrayList<Goods>();
        wholeGoods = new ArrayList<Goods>();
        allGoods = new ArrayList<Goods>();
        eventPoster = new PresenterHolder(null);
        tracker = new ContextPresenter(context);
    }

    @Override
    public void init() {
        // Inflated without a parent because the view becomes the PopupWindow content in initPopup
        // rather than being attached to a hierarchy here.
        View v = LayoutInflater.from(BuyerApplication.getInstance()).inflate(
                R.layout.add_to_car_view, null);
        outsideView = v.findViewById(R.id.v_outside);
        confirmButton = (Button) v.findViewById(R.id.btn_add_cart);
        attrLabel = (TextView) v.findViewById(R.id.tv_attr);
        retailButton = (TextView) v.findViewById(R.id.tv_retail);
        wholeButton = (TextView) v.findViewById(R.id.tv_whole);
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        priceView = (TextView) v.findViewById(R.id.tv_price);
        specAndAttrView = (TextView) v.findViewById(R.id.tv_spec_and_attr);
        specLayout = (AutoNextLineLinearLayout) v.findViewById(R.id.ll_spec);
        attrLayout = (AutoNextLineLinearLayout) v.findViewById(R.id.ll_attr);
        decreaseButton = (TextView) v.findViewById(R.id.tv_cut_car);
        increaseButton = (TextView) v.findViewById(R.id.tv_add_car);
        countEdit = (EditText) v.findViewById(R.id.et_buy_count);
        goodsImage = (ImageView) v.findViewById(R.id.tv_goods_icon);
        RelativeLayout parentLayout = (RelativeLayout) v
                .findViewById(R.id.rl_parent);
        /*px*/
        horizontalPadding = utils.dpToPx(BuyerApplication.getInstance(), 8.0F);
        topPadding = utils.dpToPx(BuyerApplication.getInstance(), 4.0F);
        bottomPadding = utils.dpToPx(BuyerApplication.getInstance(), 4.0F);
        // Tapping the dimmed outside view, the close icon or the animation end all end in dismiss,
        // which also logs the exit event.
        outsideView.setOnClickListener(outsideClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
        deleteButton.setOnClickListener(closeClickListener);
        decreaseButton.setOnClickListener(decreaseClickListener);
        increaseButton.setOnClickListener(increaseClickListener);
        retailButton.setOnClickListener(retailClickListener);
        wholeButton.setOnClickListener(wholeClickListener);
        // Clicking the field only shows the cursor; the plus and minus handlers hide it again.
        countEdit.setOnClickListener(countFocusListener);
        countEdit.addTextChangedListener(countWatcher);
        // The fly animation runs inside parentLayout towards the confirm button, and its end
        // callback dismisses the popup.
        animator.setEndListener(animationEndListener);
        animator.setContainer(parentLayout);
        animator.setTargetView(confirmButton);
        ((TextView) v.findViewById(R.id.tv_spec)).setTextSize(AppSession.TEXT_SIZE_NORMAL);
        ((TextView) v.findViewById(R.id.tv_count)).setTextSize(AppSession.TEXT_SIZE_NORMAL);
        attrLabel.setTextSize(AppSession.TEXT_SIZE_NORMAL);
        retailButton.setTextSize(AppSession.TEXT_SIZE_SMALL);
        wholeButton.setTextSize(AppSession.TEXT_SIZE_SMALL);
        specAndAttrView.setTextSize(AppSession.TEXT_SIZE_NORMAL);
        confirmButton.setTextSize(AppSession.TEXT_SIZE_NORMAL);
        initPopup(v);
    }

    /**
     * 初始化
     */
    private void initPopup(View v) {
        // Full width with content-driven height, shown at the bottom by showAt.
        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(v);
        // Focusable plus outside-touchable with a non-null background drawable lets touches
        // outside close the popup, including on older platform versions that need the background
        // for that.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        // Lets the keyboard open for the quantity field and resizes the window so the field stays
        // visible above it.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.update();
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.setOnDismissListener(new DismissListener());
    }

    /**
     * Re-clicks the spec tag at the stored index for the current mode, which may not be index 0.
     * The stored id is cleared first because specClickListener ignores a click on the already
     * selected index. With id -1, getChildAt returns null and nothing happens.
     */
    private void selectFirstSpec() {
        int specId1 = getSpecId();
        View firstSpec = specLayout.getChildAt(specId1);
        if (firstSpec != null) {
            setSpecId(-1);
            firstSpec.performClick();
        }
    }

    /**
     * True when the current mode has no required spec, for example right after switching to a mode
     * whose spec was never chosen.
     */
    private boolean isSpecUnselected() {
        String spec = getRequiredSpec();
        return StringUtils.isEmpty(spec);
    }

    /**
     * An empty attribute counts as unselected unless the selected spec is known to have no
     * attributes. With specId -1 isAttrEmpty returns false, so an empty attribute then counts as
     * unselected.
     */
    private boolean isAttrUnselected() {
        int specId = getSpecId();
        String attr1 = getRequiredAttr();
        return StringUtils.isEmpty(attr1) && !isAttrEmpty(specId);
    }

    /**
     * 点击确认按钮,添加到购物车
     */
    private void submitAddToCart() {
        // Nothing is reported without a resolved goods or a listener, and no events are posted in
        // that case either.
        if (selectedGoods != null) {
            if (buyListener != null) {
                int buyCount = readBuyCount();
                // The purchase and show events are posted only after the listener call returns.
                buyListener.onBuy(selectedGoods.getId(), buyCount);
                postPurchaseEvent(buyCount);
                postShowEvent();
            }
        }
    }

    private void postPurchaseEvent(int buyCount) {
        Stats event = new Stats();
        event.eventType = Stats.EventType.PURCHASE;
        event.product = selectedGoods;
        event.quantity = buyCount;
        eventPoster.post(event);

    }

    private void postShowEvent() {
        Stats event = new Stats();
        event.eventType = Stats.EventType.GOODS_CHOOSEBUY_SHOW;
        event.product = selectedGoods;
        eventPoster.post(event);
    }

    /**
     * Parses the trimmed field text, falling back to 1 when it is not an integer; for example
     * "abc" or "" yields 1 and "12" yields 12.
     */
    private int readBuyCount() {
        int count = 1;
        try {
            String s = countEdit.getText().toString().trim();
            count = Integer.parseInt(s);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void showAt(View parentView) {
        // The window is dimmed before showing; DismissListener restores it to 1.
        setBackgroundAlpha(0.7F);
        if (popup != null && parentView != null) {
            popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
        //页面进入统计
        String moduleEN = "商品规格属性选择页";
        String keyID = "";
        // goodsInfo must already be set by setData, and context must be an Activity for the cast
        // below.
        String feature = "商品spu编号=" + goodsInfo.getString("goods_spu_iid");
        String behavior = "进入页面";
        tracker.logPageEvent((Activity) context, moduleEN, keyID, feature, behavior);
    }

    @Override
    public void dismiss() {
          //页面退出统计
          String moduleEN = "商品规格属性选择页";
          String keyID = "";
          String feature = "";
          String behavior = "退出页面";
          tracker.logPageEvent((Activity)context,moduleEN,keyID,feature,behavior);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Starts the fly animation from the goods image; when it ends, animationEndListener dismisses
     * the popup. The toast only appears when an animator exists.
     */
    public void onAddCartSuccess() {
        if (animator != null) {
            animator.fly(goodsImage, goodsImage);
            if (context != null) {
                AppUtils.showToast(context.getString(R.string.add_cart_success), 1000);
            }
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Copies the previously resolved goods' spec and attribute (a null attribute becomes "") into
     * the required slots. Those are the retail slots, because resetSelection has just set
     * BUY_MODEL to 1.
     */
    private void restoreSelection() {
        if (selectedGoods != null) {
            String attr1 = selectedGoods.getAttr1();
            String spec = selectedGoods.getSpec();
            if (attr1 == null) {
                attr1 = "";
            }
            setRequiredAttr(attr1);
            setRequiredSpec(spec);
        }
    }

    public void setOnBuyListener(OnBuyListener listener) {
        buyListener = listener;
    }

    public void setOnGoodsSelectedListener(OnGoodsSelectedListener listener) {
        goodsSelectedListener = listener;
    }

    public interface OnBuyListener {
        void onBuy(int goodsId, int quantity);
    }

    public interface OnGoodsSelectedListener {
        void onGoodsSelected(Goods goods);
    }

    /**
     * 设置数据,刷新界面
     *
     * @param allStock 商品规格数据
     * @param json     商品信息
     */
    public void setData(JsonArray allStock, JsonObject json) {
        // The order matters: loadGoods resets state and fills the lists, updateWholeRetailButtons
        // sets WHOLE_STATE, and refreshLists builds the tags for retail mode.
        this.goodsInfo = json;
        /*加载数据,并判断规格是零售还是全购*/
        loadGoods(allStock);
        /*根据是否有整购商品更新零售和整购按钮*/
        updateWholeRetailButtons();
        /*对规格属性重新布局,并设置默认价格*/
        refreshLists(retailGoods, allGoods);
    }

    /**
     * Spec names come from the mode's list while attributes come from the second list, which every
     * caller passes as allGoods. Setting the count text fires countWatcher, which recolours the
     * confirm and minus buttons.
     */
    private void refreshLists(List<Goods> retailList, List<Goods> wholeList) {
        attrLayout.removeAllViews();
        specLayout.removeAllViews();
        countEdit.setText(getBuyCount());
        /*构建规格和属性*/
        buildSpecNames(retailList);
        buildAttrMap(wholeList);
        refreshSpecViews();
        refreshAttrViews();
        refreshButtons();
    }

    /**
     * 更新零售和整购的背景
     */
    private void updateWholeRetailButtons() {
        // A grey whole button with white text marks the whole mode as unavailable;
        // wholeClickListener ignores clicks while WHOLE_STATE is 0.
        wholeButton.setBackgroundResource(wholeGoods.size() == 0 ?
                R.drawable.normal_gray_corners2_right :
                R.drawable.normal_white_corners2_stroke_orange_right);
        wholeButton.setTextColor(wholeGoods.size() == 0 ?
                Color.WHITE :
                Color.rgb(255, 180, 51));
        retailButton.setBackgroundResource(
                R.drawable.selected_orange3_corners2_stroke_orange_left);
        retailButton.setTextColor(Color.WHITE);
        SelectionState.WHOLE_STATE.setIntValue(wholeGoods.size() == 0 ? 0 : 1);
    }


    /**
     * 更新属性布局
     */
    private void refreshAttrViews() {
        // Flattens attrMap into distinct values in HashMap iteration order, so tag order follows
        // that order rather than the goods order. Each tag's index in attrValues becomes its
        // Integer tag.
        String attr1 = getRequiredAttr();
        attrValues = new ArrayList<String>();
        Set<Entry<String, List<String>>> entries = attrMap.entrySet();
        for (Entry<String, List<String>> entry : entries) {
            List<String> values = entry.getValue();
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                if (!attrValues.contains(value)) {
                    attrValues.add(value);
                }
            }
        }
        // Both the label and the layout are hidden when no spec has any attribute.
        if (attrValues.size() == 0) {
            attrLabel.setVisibility(View.GONE);
            attrLayout.setVisibility(View.GONE);
        } else {
            attrLabel.setVisibility(View.VISIBLE);
            attrLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < attrValues.size(); i++) {
                TextView attrView = createTagView(attrValues.get(i));
                // The tag matching the current required attribute is painted selected and its
                // index stored as the mode's attribute id.
                if (attrValues.get(i).equals(attr1)) {
                    attrView.setBackgroundResource(
                            R.drawable.selected_orange1_corners2);
                    attrView.setTextColor(Color.WHITE);
                    /*保存属性索引*/
                    setAttrId(i);
                } else {
                    attrView.setTextColor(Color.rgb(51, 51, 51));
                    attrView.setBackgroundResource(
                            R.drawable.normal_white_corners2_stroke_gray);
                }
                attrView.setTag(i);
                attrView.setTextSize(AppSession.TEXT_SIZE_SMALL);
                attrView.setPadding(horizontalPadding, topPadding, horizontalPadding,
                        bottomPadding);
                attrView.setOnClickListener(attrClickListener);
                attrLayout.addView(attrView);
            }
        }
    }

    private TextView attrLabel;

    /**
     * 更新规格布局
     */
    private void refreshSpecViews() {
        // No tags are drawn when specNames is empty; otherwise the tag equal to the required spec
        // is painted selected and its index stored, so selectFirstSpec can re-click it.
        String spec = getRequiredSpec();
        if (specNames.size() > 0) {
            for (int i = 0; i < specNames.size(); i++) {
                TextView specView = createTagView(specNames.get(i));
                if (specNames.get(i).equals(spec)) {
                    specView.setBackgroundResource(
                            R.drawable.selected_orange1_corners2);
                    specView.setTextColor(Color.WHITE);
                    setSpecId(i);
                } else {
                    specView.setTextColor(Color.rgb(51, 51, 51));
                    specView.setBackgroundResource(
                            R.drawable.normal_white_corners2_stroke_gray);
                }
                specView.setTag(i);
                specView.setTextSize(AppSession.TEXT_SIZE_SMALL);
                specView.setPadding(horizontalPadding, topPadding, horizontalPadding,
                        bottomPadding);
                specView.setOnClickListener(specClickListener);
                specLayout.addView(specView);
            }
        }
    }

    /**
     * 构建规格对应的属性1的map集合
     *
     * @param allGoods 全部商品
     */
    private void buildAttrMap(List<Goods> allGoods) {
        // Only specs in specNames get an entry, so a spec used only by goods of the other mode has
        // no list here.
        attrMap.clear();
        for (int i = 0; i < specNames.size(); i++) {
            /*用于保存属性的集合*/
            List<String> attr1List = new ArrayList<String>();
            for (int j = 0; j < allGoods.size(); j++) {
                if (specNames.get(i)
                             .equals(allGoods.get(j).getSpec())
                        && !StringUtils.isEmpty(allGoods.get(j).getAttr1())) {
                    attr1List.add(allGoods.get(j).getAttr1());
                }
            }
            attrMap.put(specNames.get(i), attr1List);
        }
    }

    /**
     * 构建规格的集合
     *
     * @param retailList 当前购买模式的商品
     */
    private void buildSpecNames(List<Goods> retailList) {
        // Keeps the first occurrence order and skips empty specs; for specs "A", "A", "B", "" the
        // result is ["A", "B"].
        specNames.clear();
        for (int i = 0; i < retailList.size(); i++) {
            String spec = retailList.get(i).getSpec();// 规格
            if (!specNames.contains(spec) && !StringUtils.isEmpty(spec)) {
                specNames.add(spec);
            }
        }
    }

    /**
     * 加载接口获取的数据
     *
     * @param goods 商品规格数据
     */
    private void loadGoods(JsonArray goods) {
        // Clears the three lists and all selection slots first, so repeated setData calls do not
        // accumulate goods.
        resetSelection();
        if (!StringUtils.isEmpty(goods)) {
            for (int i = 0; i < goods.size(); i++) {
                Goods g = AppSession.parseGoods(goods.get(i));
                int goodsBuyType = g.getBuyType();
                int isExistSpec = g.getIsExistSpec();
                int isExistAttr1 = g.getIsExistAttr1();
                // Each item overwrites the retail required spec and attribute, so after the loop
                // they hold the last item's values (empty where the flag is not 1), unless
                // restoreSelection replaces them.
                String spec = isExistSpec == 1 ? g.getSpec() : "";
                setRequiredSpec(spec);
                String attr1 = isExistAttr1 == 1 ? g.getAttr1() : "";
                setRequiredAttr(attr1);
                /*是否是零售商品的集合*/
                if (goodsBuyType == 1) {
                    retailGoods.add(g);
                } else if (goodsBuyType == 2) {
                    wholeGoods.add(g);
                }
                allGoods.add(g);
            }
            restoreSelection();
            /*保存规格对应的价格和属性对应的图片*/
            buildGoodsByKey();
            buildImageMap();
        }
    }

    /**
     * Switches back to retail mode before clearing, so the following setRequired calls in
     * loadGoods write retail slots.
     */
    private void resetSelection() {
        retailGoods.clear();
        allGoods.clear();
        wholeGoods.clear();
        SelectionState.BUY_MODEL.setIntValue(1);
        resetAttrState();
        resetSpecState();
        resetBuyCount();
    }

    /**
     * Rebuilt from allGoods on each load. For example, retail "A" at 10 followed by whole "A" at 8
     * leaves "A" mapped to 8.
     */
    private void buildGoodsByKey() {
        goodsByKey = new HashMap<String, Money>();
        for (int i = 0; i < allGoods.size(); i++) {
            String key = allGoods.get(i).getSpec();
            Money price = allGoods.get(i).getPrice();
            goodsByKey.put(key, price);
        }
    }

    private void buildImageMap() {
        goodsImages = new HashMap<String, String>();
        for (int i = 0; i < allGoods.size(); i++) {
            String key = allGoods.get(i).getAttr1();
            String url = allGoods.get(i).getImageUrl();
            goodsImages.put(key, url);
        }
    }

    /**
     * Does nothing when no attribute is selected or no image URL is stored for it.
     */
    private void loadSelectedImage() {
        String selectedKey = getRequiredAttr();
        if (!StringUtils.isEmpty(selectedKey)) {
            String imageUrl = goodsImages.get(selectedKey);
            if (!StringUtils.isEmpty(imageUrl) && context != null) {
                com.squareup.picasso.Picasso.with(context).load(AppUtils.replaceImageSize(imageUrl, 250.0F, 250.0F, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(goodsImage);
            }
        }
    }

    /**
     * Leaves the price view unchanged when no spec is selected, and hides it when the spec has no
     * stored price.
     */
    private void updatePrice() {
        String selectedKey = getRequiredSpec();
        if (!StringUtils.isEmpty(selectedKey)) {
            Money price = goodsByKey.get(selectedKey);
            if (!StringUtils.isEmpty(price)) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText("¥ " + price.toString());
            } else {
                priceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The confirm button is greyed first; only showSelectedGoods can turn it orange, and only when
     * a goods with a valid price is resolved and the count is valid.
     */
    private void refreshButtons() {
        confirmButton.setBackgroundResource(R.drawable.normal_gray2_corners2);
        if (hasSelection()) {
            /*非初始状态*/
            showSelectedGoods();
            /*更新价格*/
            updatePrice();
        } else {
            /*初始状态*/
            showDefaultPrice();
        }
    }

    private void showDefaultPrice() {
        // 1 selects price1 (retail); any other mode reads price2.
        int isRetailModel = SelectionState.BUY_MODEL.getIntValue();
        if (goodsInfo != null && context != null) {
            specAndAttrView
                    .setText(context
                            .getString(R.string.please_select_spec_attr1));
            /*单位*/
            String unitName = goodsInfo.getString("goods_unit_name");
            String unit = "";
            if (!StringUtils.isEmpty(unitName)) {
                unit = "/" + unitName;
            }
            // For example, a price of 12.5 with unit "box" gives "¥ 12.5/box"; the main colour
            // covers "¥ 12.5" and gray3 covers the last 4 characters "/box". With no unit, the
            // gray span has zero length.
            String str = "¥ "
                    + goodsInfo
                    .getNumber(isRetailModel == 1 ? "price1" : "price2");
            str = str + unit;
            /*更新价格*/
            SpannableStringBuilder spBuilder = new SpannableStringBuilder(str);
            ForegroundColorSpan colorMain =
                    new ForegroundColorSpan(
                            context.getResources().getColor(R.color.color_main));
            spBuilder.setSpan(colorMain, 0, str.length() - unit.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorGrey3 =
                    new ForegroundColorSpan(
                            context.getResources()
                                   .getColor(R.color.text_color_gray3));
            spBuilder.setSpan(colorGrey3, str.length() - unit.length(), str.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spBuilder);
            /*更新图片*/
            String imageUrl = goodsInfo.getString("image_url");
            com.squareup.picasso.Picasso.with(context).load(AppUtils.replaceImageSize(AppUtils.prefixBaseUrl(imageUrl), 250.0F, 250.0F, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(goodsImage);
        }
    }

    /**
     * 商品信息不为空的情况显示
     */
    private void showSelectedGoods() {
        // Resolves selectedGoods from the current mode's list each time, so it becomes null
        // whenever the spec and attribute pair matches no goods.
        int isRetailModel = SelectionState.BUY_MODEL.getIntValue();
        specAndAttrView
                .setText("已选:" + getRequiredSpec() + " " + getRequiredAttr());
        List<Goods> list = isRetailModel == 1 ? retailGoods : wholeGoods;
        selectedGoods = pickGoods(list);
        // A goods with a negative price falls back to the image keyed by the selected attribute
        // instead of the goods' own image.
        if (hasValidPrice()) {
            if (!isCountInvalid()) {
                confirmButton.setBackgroundResource(R.drawable.orange_corners2);
            }
            if (context != null) {
                com.squareup.picasso.Picasso.with(context).load(AppUtils.replaceImageSize(selectedGoods.getImageUrl(), 250.0F, 250.0F, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(goodsImage);
            }
        } else {
            /*只加载选中的图片*/
            loadSelectedImage();
        }
    }

    /**
     * Empty text or a value at or below zero is invalid; for example "0" is invalid and "3" is
     * valid.
     */
    private boolean isCountInvalid() {
        boolean isCountInvalid;
        String countText = countEdit.getText().toString().trim();
        Money temp = new Money(countText);
        isCountInvalid = StringUtils.isEmpty(countText) || temp.isLessOrEqual(0);
        return isCountInvalid;
    }

    /**
     * True if either a spec or an attribute is set for the current mode; refreshButtons then tries
     * to resolve goods instead of showing the default price.
     */
    private boolean hasSelection() {
        String attr1 = getRequiredAttr();
        String spec = getRequiredSpec();
        return !StringUtils.isEmpty(attr1) || !StringUtils.isEmpty(spec);
    }

    /**
     * A price of exactly zero passes; only a negative price, or a goods that StringUtils.isEmpty
     * treats as empty, fails.
     */
    private boolean hasValidPrice() {
        boolean result = true;
        if (StringUtils.isEmpty(selectedGoods)
                || selectedGoods.getPrice().isLessThan(0)) {
            result = false;
        }
        return result;
    }

    /**
     * This getter and the setters below route each read and write to the retail or whole slot by
     * BUY_MODEL, so switching modes keeps each mode's spec, attribute and count apart.
     */
    private int getSpecId() {
        return SelectionState.BUY_MODEL.getIntValue() == 1 ?
                SelectionState.RETAIL_SPEC_ID.getIntValue() :
                SelectionState.WHOLE_SPEC_ID.getIntValue();
    }

    private void setSpecId(int newId) {
        if (SelectionState.BUY_MODEL.getIntValue() == 1) {
            SelectionState.RETAIL_SPEC_ID.setIntValue(newId);
        } else {
            SelectionState.WHOLE_SPEC_ID.setIntValue(newId);
        }
    }

    private int getAttrId() {
        return SelectionState.BUY_MODEL.getIntValue() == 1 ?
                SelectionState.RETAIL_ATTR1_ID.getIntValue() :
                SelectionState.WHOLE_ATTR1_ID.getIntValue();
    }

    private void setAttrId(int newId) {
        if (SelectionState.BUY_MODEL.getIntValue() == 1) {
            SelectionState.RETAIL_ATTR1_ID.setIntValue(newId);
        } else {
            SelectionState.WHOLE_ATTR1_ID.setIntValue(newId);
        }
    }

    private String getRequiredSpec() {
        return SelectionState.BUY_MODEL.getIntValue() == 1 ?
                SelectionState.RETAIL_REQUIRED_SPEC.getStringValue() :
                SelectionState.WHOLE_REQUIRED_SPEC.getStringValue();
    }

    private void setRequiredSpec(String newSpec) {
        if (SelectionState.BUY_MODEL.getIntValue() == 1) {
            SelectionState.RETAIL_REQUIRED_SPEC.setStringValue(newSpec);
        } else {
            SelectionState.WHOLE_REQUIRED_SPEC.setStringValue(newSpec);
        }
    }

    private String getRequiredAttr() {
        return SelectionState.BUY_MODEL.getIntValue() == 1 ?
                SelectionState.RETAIL_REQUIRED_ATTR1.getStringValue() :
                SelectionState.WHOLE_REQUIRED_ATTR1.getStringValue();
    }

    private void setRequiredAttr(String newAttr) {
        if (SelectionState.BUY_MODEL.getIntValue() == 1) {
            SelectionState.RETAIL_REQUIRED_ATTR1.setStringValue(newAttr);
        } else {
            SelectionState.WHOLE_REQUIRED_ATTR1.setStringValue(newAttr);
        }
    }

    private void setBuyCount(String newBuyCount) {
        if (SelectionState.BUY_MODEL.getIntValue() == 1) {
            SelectionState.RETAIL_BUY_COUNT.setStringValue(newBuyCount);
        } else {
            SelectionState.WHOLE_BUY_COUNT.setStringValue(newBuyCount);
        }
    }

    private String getBuyCount() {
        return SelectionState.BUY_MODEL.getIntValue() == 1 ?
                SelectionState.RETAIL_BUY_COUNT.getStringValue() :
                SelectionState.WHOLE_BUY_COUNT.getStringValue();
    }

    /**
     * Clears both modes' attribute text and index, independent of BUY_MODEL.
     */
    private void resetAttrState() {
        SelectionState.RETAIL_REQUIRED_ATTR1.setStringValue("");
        SelectionState.WHOLE_REQUIRED_ATTR1.setStringValue("");
        SelectionState.RETAIL_ATTR1_ID.setIntValue(-1);
        SelectionState.WHOLE_ATTR1_ID.setIntValue(-1);
    }

    private void resetSpecState() {
        SelectionState.RETAIL_REQUIRED_SPEC.setStringValue("");
        SelectionState.WHOLE_REQUIRED_SPEC.setStringValue("");
        SelectionState.RETAIL_SPEC_ID.setIntValue(-1);
        SelectionState.WHOLE_SPEC_ID.setIntValue(-1);
    }

    /**
     * Both modes go back to a count of "1", the same as the enum's initial value.
     */
    private void resetBuyCount() {
        SelectionState.RETAIL_BUY_COUNT.setStringValue("1");
        SelectionState.WHOLE_BUY_COUNT.setStringValue("1");
    }

    /**
     * Called with the index of the newly clicked spec. Attribute tags not offered by that spec are
     * greyed and flagged with setSelected(true), which attrClickListener then treats as
     * unavailable. The stored attribute is kept and re-highlighted only if the new spec offers it;
     * otherwise the attribute selection is cleared. For example, if spec "A" offers ["red"], a
     * stored "blue" is cleared.
     */
    private void highlightAttr(List<String> attrs, int clickItemPosition) {
        if (clickItemPosition < 0 || clickItemPosition > attrs.size()) {
            return;
        }
        String attr = getRequiredAttr();
        String clickSpec = attrs.get(clickItemPosition);
        List<String> attrs1 = attrMap.get(clickSpec);
        for (int i = 0; i < attrValues.size(); i++) {
            TextView tagView = (TextView) attrLayout.getChildAt(i);
            tagView.setTextColor(Color.WHITE);
            tagView.setBackgroundResource(R.drawable.normal_gray_corners2_right);
            tagView.setSelected(true);
            if (attrs1.contains(attrValues.get(i))) {
                tagView.setSelected(false);
                tagView.setTextColor(Color.rgb(51, 51, 51));
                tagView.setBackgroundResource(R.drawable.normal_white_corners2_stroke_gray);
            }
        }
        // The stored attribute id indexes attrLayout, whose children follow attrValues order.
        int id1 = getAttrId();
        if (id1 < 0 || id1 > attrLayout.getChildCount()) {
            return;
        }
        TextView selected = (TextView) attrLayout.getChildAt(id1);
        // The loop clears the selection on each non-matching entry and returns on the first match,
        // so only a match restores it.
        for (int j = 0; j < attrs1.size(); j++) {
            if (attr.equals(attrs1.get(j))) {
                selected.setTextColor(Color.WHITE);
                setAttrId(id1);
                setRequiredAttr(attrs1.get(j));
                selected.setBackgroundResource(R.drawable.selected_orange1_corners2);
                return;
            } else {
                setAttrId(-1);
                setRequiredAttr("");
            }
        }
        /*如果没有属性*/
        if (attrs1.size() == 0) {
            setAttrId(-1);
            setRequiredAttr("");
        }
    }

    /**
     * Keeps the goods whose spec equals the required spec. If there are no attributes at all, or
     * the selected spec has none, the first match is returned; otherwise the goods whose attr1
     * equals the required attribute is returned. null means nothing matched.
     */
    private Goods pickGoods(List<Goods> goods) {
        List<Goods> list = new ArrayList<Goods>();
        for (int i = 0; i < goods.size(); i++) {
            String selectedSpec = getRequiredSpec();
            String currentSpec = goods.get(i).getSpec();
            if (selectedSpec.equals(currentSpec)) {
                list.add(goods.get(i));
            }
        }
        String selectedAttr = getRequiredAttr();
        int specId = getSpecId();
        for (int i = 0; i < list.size(); i++) {
            if (attrValues.size() == 0 || isAttrEmpty(specId)) {
                if (list.size() == 0) {
                    return null;
                }
                return list.get(i);
            } else {
                if (selectedAttr.equals(list.get(i).getAttr1())) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取指定id的列表的属性是否为空
     *
     * @param id 规格索引
     * @return 该规格没有属性时返回true
     */
    private boolean isAttrEmpty(int id) {
        // Out-of-range ids, including -1, return false, so callers treat an unknown spec as one
        // that has attributes.
        boolean is = false;
        if (id >= 0 && id <= specNames.size() - 1) {
            String spec = specNames.get(id);
            List<String> attrs = attrMap.get(spec);
            is = attrs.size() == 0;
        }
        return is;
    }

    /**
     * 创建标签View
     *
     * @param text 标签文字
     * @return 标签View
     */
    private TextView createTagView(String text) {
        // Uses the application context, so the tag is styled by the app theme rather than the
        // activity's.
        TextView tagView = new TextView(BuyerApplication.getInstance());
        tagView.setText(text);
        tagView.setTextColor(Color.rgb(51, 51, 51));
        /*需要匹配布局的属性*/
        tagView.setPadding(10, 3, 10, 3);
        tagView.setTextSize(AppSession.TEXT_SIZE_SMALL);
        return tagView;
    }

    /**
     * 调整屏幕透明度
     *
     * @param bgAlpha 透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        if (context != null) {
            AppUtils.setWindowAlpha(bgAlpha, context);
        }
    }

    /**
     * Makes the outside area visible with the given background so taps there reach
     * outsideClickListener.
     */
    public void setBackgroundRes(int resId) {
        outsideView.setBackgroundResource(resId);
        outsideView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses immediately without the fly animation used by onAddCartSuccess.
     */
    public void onCartAdded(int cartId) {
        dismiss();
        AppUtils.showToast("加入购物车成功", 1000);
    }

    /**
     * 关闭或者点击外部需要执行的步骤
     */
    private android.view.View.OnClickListener closeClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /**
     * 点击面板外部关闭
     */
    private android.view.View.OnClickListener outsideClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * 加入购物车动画结束后关闭
     */
    private FlyAnimationHelper.OnAnimationEndListener animationEndListener = new FlyAnimationHelper.OnAnimationEndListener() {
        @Override
        public void onAnimationEnd2() {
            dismiss();
        }
    };
    /**
     * 数量减少按钮
     */
    private android.view.View.OnClickListener decreaseClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty text counts as 1, so the result drops below 1 and is ignored; "3" becomes "2"
            // and "1" stays. The count therefore never goes below 1 through this button.
            countEdit.setCursorVisible(false);
            String s = countEdit.getText().toString().trim();
            s = StringUtils.isEmpty(s) ? "1" : s;
            Money c = new Money(s);
            Money decreased = c.subtract(Integer.valueOf(1));
            if (decreased.isLessThan(1)) {
                return;
            }
            setBuyCount(decreased.toString());
            countEdit.setText(getBuyCount());
        }
    };
    /**
     * 数量增加按钮
     */
    private android.view.View.OnClickListener increaseClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countEdit.setCursorVisible(false);
            String s = countEdit.getText().toString().trim();
            // Empty text counts as 0, so the first tap yields 1. The new text passes through
            // countWatcher, which stores it again and recolours the buttons.
            s = StringUtils.isEmpty(s) ? "0" : s;
            Money c = new Money(s);
            Money increased = c.add(Integer.valueOf(1));
            setBuyCount(increased.toString());
            countEdit.setText(getBuyCount());
        }
    };
    /**
     * 点击数量输入的地方
     */
    private android.view.View.OnClickListener countFocusListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countEdit.setCursorVisible(true);
        }
    };

    /**
     * 输入数量的输入
     */
    private TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The confirm button turns orange only when the count is valid and both spec and
            // attribute are satisfied. This check does not resolve goods or test the price.
            confirmButton.setBackgroundResource(isCountInvalid() ||
                    isAttrUnselected() || isSpecUnselected() ?
                    R.drawable.normal_gray2_corners2 : R.drawable.orange_corners2);
            String countStr = s.toString().trim();
            Money c = new Money(countStr);
            // The raw text is stored into the current mode's slot before the range check, so an
            // empty or unparsed entry is kept as typed.
            setBuyCount(countStr);
            // Rewriting the field re-enters this watcher with the new text, which then stays below
            // the limit and is not rewritten again; the cursor is moved to the end of the new
            // text.
            if (c.isGreaterThan(9999)) {
                setBuyCount("999");
                countEdit.setText(getBuyCount());
                countEdit.setSelection(countEdit.getText().length());
            }
            // The minus button looks active only when the count is above 1, matching the decrease
            // handler, which refuses to go below 1.
            decreaseButton.setTextColor(c.isGreaterThan(Integer.valueOf(1)) ?
                    Color.WHITE :
                    Color.LTGRAY);
            decreaseButton.setBackgroundResource(
                    c.isGreaterThan(Integer.valueOf(1)) ?
                            R.drawable.selected_orange1_corners2 :
                            R.drawable.normal_white_corners2_stroke_gray1);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * 属性点击
     */
    private android.view.View.OnClickListener attrClickListener = new android.view.View.OnClickListener() {
        @Override
        @RequiresApi(api = 17)
        public void onClick(View view) {
            // The tag index matches attrValues. Re-clicking the selected attribute, or clicking a
            // tag flagged unavailable by highlightAttr, does nothing.
            int currentId = (Integer) view.getTag();
            int id1 = getAttrId();
            if (id1 == -1 || id1 != currentId) {
                if (!view.isSelected()) {
                    setAttrId(currentId);
                    String attribute = ((TextView) view).getText().toString().trim();
                    setRequiredAttr(attribute);
                    int count = attrLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View tab = attrLayout.getChildAt(i);
                        // Repaints every tag: the clicked tag is shown as selected, tags still
                        // flagged unavailable stay grey, and the rest are shown normal.
                        if (((Integer) tab.getTag()) == currentId) {
                            tab.setBackgroundResource(R.drawable.selected_orange1_corners2);
                            ((TextView) tab).setTextColor(Color.WHITE);
                        } else {
                            if (tab.isSelected()) {
                                ((TextView) tab).setTextColor(Color.WHITE);
                                tab.setBackgroundResource(R.drawable.normal_gray_corners2_right);
                            } else {
                                ((TextView) tab).setTextColor(Color.rgb(51, 51, 51));
                                tab.setBackgroundResource(R.drawable.normal_white_corners2_stroke_gray);
                            }
                        }
                    }
                    /*刷新按钮的背景,更新图片,更新价格*/
                    refreshButtons();
                }
            }
        }
    };
    /**
     * 规格的点击
     */
    private android.view.View.OnClickListener specClickListener = new android.view.View.OnClickListener() {
        @Override
        @RequiresApi(api = 17)
        public void onClick(View v) {
            int currentId = (Integer) v.getTag();
            int specId = getSpecId();
            // Re-clicking the selected spec does nothing; selectFirstSpec clears the id first so
            // its performClick gets past this check.
            if ((specId == -1 || specId != currentId)) {
                String spec = ((TextView) v).getText().toString().trim();
                setSpecId(currentId);
                setRequiredSpec(spec);
                int count = specLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                  View tab = specLayout.getChildAt(i);
                    if (((Integer) tab.getTag()) == currentId) {
                        tab.setBackgroundResource(R.drawable.selected_orange1_corners2);
                        ((TextView) tab).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) tab).setTextColor(Color.rgb(51, 51, 51));
                        tab.setBackgroundResource(R.drawable.normal_white_corners2_stroke_gray);
                    }
                }
                /*刷新属性按钮的可选状态*/
                highlightAttr(specNames, getSpecId());
                /*刷新按钮的背景,更新图片,更新价格*/
                refreshButtons();
            }
        }
    };

    /**
     * 提交购物车
     */
    private android.view.View.OnClickListener confirmClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in a fixed order and stop at the first failure: spec, then attribute,
            // then count, then price, so only one toast is shown.
            if (isSpecUnselected()) {
                AppUtils.showToast("请先选择规格",1000);
                return;
            }
            if (isAttrUnselected()) {
                AppUtils.showToast("请先选择属性", 1000);
                return;
            }
            if (isCountInvalid()) {
                AppUtils.showToast("请输入正确的数量", 1000);
                return;
            }
            if (hasValidPrice()) {
                submitAddToCart();
            } else {
                AppUtils.showToast("服务器数据异常(单价小于零)", 1000);
            }
        }
    };

    /**
     * 零售的点击
     */
    private android.view.View.OnClickListener retailClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching mode before refreshLists makes it read the retail slots; clearing
            // selectedGoods means a dismiss before a new selection reports null.
            SelectionState.BUY_MODEL.setIntValue(1);
            retailButton.setTextColor(Color.WHITE);
            retailButton.setBackgroundResource(
                    R.drawable.selected_orange3_corners2_stroke_orange_left);
            // WHOLE_STATE 0 means no whole goods, so the whole button keeps its unavailable grey
            // look.
            boolean isWhole = SelectionState.WHOLE_STATE.getIntValue() == 0;
            wholeButton.setTextColor(isWhole ?
                    Color.WHITE :
                    Color.rgb(255, 180, 51));
            wholeButton.setBackgroundResource(isWhole ?
                    R.drawable.normal_gray_corners2_right :
                    R.drawable.normal_white_corners2_stroke_orange_right);
            if (selectedGoods != null) {
                selectedGoods = null;
            }
            refreshLists(retailGoods, allGoods);
            selectFirstSpec();
        }
    };
    /**
     * 全购
     */
    private android.view.View.OnClickListener wholeClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while no whole goods exist; otherwise the lists are rebuilt from wholeGoods,
            // with attributes still drawn from allGoods.
            if (SelectionState.WHOLE_STATE.getIntValue() != 0) {
                SelectionState.BUY_MODEL.setIntValue(2);
                wholeButton.setTextColor(Color.WHITE);
                wholeButton.setBackgroundResource(
                        R.drawable.selected_orange3_corners2_stroke_orange_right);
                retailButton.setTextColor(Color.rgb(255, 180, 51));
                retailButton.setBackgroundResource(
                        R.drawable.normal_white_corners2_stroke_orange_left);
                if (selectedGoods != null) {
                    selectedGoods = null;
                }
                refreshLists(wholeGoods, allGoods);
                selectFirstSpec();
            }
        }
    };

    /**
     * 消失监听器
     */
    private class DismissListener implements PopupWindow.OnDismissListener {

        /**
         * Restores the full window alpha that showAt dimmed. The callback can receive null when
         * nothing matched.
         */
        @Override
        public void onDismiss() {
            /*恢复正常背景*/
            setBackgroundAlpha(1F);
            // Runs on every dismissal, including outside taps, so listeners should expect it
            // without a purchase.
            if (goodsSelectedListener != null) {
                goodsSelectedListener.onGoodsSelected(selectedGoods);
            }
        }
    }

}
