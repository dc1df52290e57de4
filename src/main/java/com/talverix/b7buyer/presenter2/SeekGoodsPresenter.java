/*
 * Runs the in-shop goods search screen. It binds the sort tabs, search box, suggestion view and
 * cart badge from the activity, then fetches goods pages, search suggestions, spec lists and the
 * cart count through the shared api. Typing while the search box has focus swaps the goods list
 * for the suggestion view, and submitting a suggestion hides it, resets paging and reloads goods.
 * Sort clicks are accepted only once the previous goods request has finished. Choosing a goods
 * item's specs opens an AddToCartPopup, whose buy callback adds to the cart with the shop id saved
 * by loadSpecs and raises the badge locally.
 */
package com.talverix.b7buyer.presenter2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.EmojiFilter;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.SeekGoodsInShopActivity;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.SeekView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SeekGoodsPresenter extends BasePresenter {

	private SeekGoodsInShopActivity activity;
	private TextView priceText;
	private ImageView priceArrow;
	private View priceLayout, nestedParent;
	private TextView careText, saleAmountText, averageText, niceCommentText;
	private View careContainer, saleContainer, averageContainer, priceContainer,
			niceContainer;
	/**
	 * Sort code sent with every goods request: 0 for the default tab, 1 or 2 for price, 3 for nice
	 * comment, 4 for care and 5 for sales, as set by GoodsSortClickListener.
	 */
	private int sortType;
	private GoodsSortClickListener sortClickListener;
	private Handler handler;
	private EditText searchEdit;
	private SeekView seekView;
	private View searchView;
	/**
	 * Starts false and is set back to true only by onGoodsLoaded or onLoadFailed, so sort clicks
	 * are ignored while a goods request is pending and until the first one ends.
	 */
	private boolean loaded = false;
	private InputMethodManager inputMethodManager;
	private View barView;
	private AddToCartPopup popupWindow;
	private AddToCartPopup.OnBuyListener popupListener = new AddToCartPopup.OnBuyListener() {
		@Override
		public void onBuy(int specId, int count) {
			addToCart(specId, count);
		}
	};
	/**
	 * offset holds the shopId last passed to loadSpecs; addToCart sends it with the chosen spec.
	 */
	private int cartCount, offset;
	private TextView cartCountText;
	private View cartView;

	/**
	 * initState must run before bindViews, because bindViews attaches sortClickListener and
	 * schedules the keyboard through handler and inputMethodManager. With the order swapped, the
	 * tabs would get a null listener and the keyboard would never be shown.
	 */
	public SeekGoodsPresenter(SeekGoodsInShopActivity activity) {
		this.activity = activity;
		initState();
		bindViews();
	}

	/**
	 * Only the cart badge is reloaded here; the goods list and pageNum are left as they are.
	 */
	public void refresh() {
		loadCartCount();
	}

	private void initState() {
		handler = new Handler();
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		sortClickListener = new GoodsSortClickListener();
	}

	/**
	 * pageNum is not reset here, so the request continues from the current offset unless it is
	 * already 0.
	 */
	public void searchKeyword() {
		String keyword = searchEdit.getText().toString().trim();
		loadGoods(activity.getShopId(), keyword);
	}

	/**
	 * The loading dialog is shown only for the first page (pageNum 0). Later pages load without
	 * it.
	 */
	public void loadGoods(int shopIid, String keyword) {
		if (pageNum == 0) {
			showBottomDialog();
		}
		api.getShopGoodsList(activity, AppSession.getMarketIid(), shopIid, sortType,
				keyword, pageNum, new ResponseCallback() {
					@Override
					public void onSuccess(JsonObject json) {
						onGoodsLoaded(json);
					}

					@Override
					public void onFailure(JsonObject json) {
						onLoadFailed(json);
					}
				});
	}

	/**
	 * Nothing is requested when no market is set. The shop id is stored before the request so that
	 * a later buy from the popup goes to this shop.
	 */
	public void loadSpecs(int goodsId, int shopId) {
		if (AppSession.getMarketIid() != 0) {
			offset = shopId;
			api.getShopGoodsSkuList(activity, shopId, goodsId, new ResponseCallback() {
				@Override
				public void onSuccess(JsonObject json) {
					onSpecsLoaded(json);
				}

				@Override
				public void onFailure(JsonObject json) {

				}
			});
		}
	}

	/**
	 * Suggestions are fetched only when a market is set; otherwise isOffline shows the empty view
	 * instead.
	 */
	private void searchInShop(String keyword, int shopIid) {
		if (!isOffline()) {
			loadSuggestions(shopIid, keyword.trim());
		}
	}

	private void loadSuggestions(int shopIid, String keyword) {
		api.getSearchKeyList(activity, AppSession.getMarketIid(), 0, shopIid,
				keyword, new ResponseCallback() {
					@Override
					public void onSuccess(JsonObject json) {
						// The suggestion list is replaced with the response's "data" array; a
						// failed request leaves it empty, because onTextChange cleared it
						// beforehand.
						JsonArray jsonArray = json.getJsonArray("data");
						seekView.getSeekAdapter().setData(jsonArray);
					}

					@Override
					public void onFailure(JsonObject json) {

					}
				});

	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus enters search mode: the search view is shown, the cart is hidden, and
			// suggestions are redrawn for any text already typed.
			if (hasFocus) {
				setSearchAndCartVisibility(View.VISIBLE, View.INVISIBLE);
				String keyword = searchEdit.getText().toString().trim();
				if (!StringUtils.isEmpty(keyword)) {
					seekView.clear();
					showSuggestions(keyword);
				}
			}
		}
	};

	/**
	 * Hides the goods list behind the suggestion view and hands the keyword to SeekView.
	 */
	private void showSuggestions(String keyword) {
		seekView.setVisibility(View.VISIBLE);
		nestedParent.setVisibility(View.GONE);
		seekView.setEditText(keyword);
	}

	private void onLoadFailed(JsonObject json) {
		loaded = true;
		dismissDialog();
	}

	private void onGoodsLoaded(JsonObject json) {
		loaded = true;
		dismissDialog();
		JsonArray jsonArray = json.getJsonArray("data");
		// A missing "data" array counts as an empty page, so a first page with no data clears the
		// adapter instead of failing.
		if (jsonArray == null) {
			jsonArray = new JsonArray();
		}
		List<Goods> goods = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			Goods item = AppSession.parseGoods(jsonArray.getJsonObject(i));
			goods.add(item);
		}
		if (pageNum == 0) {
			activity.getGoodsAdapter().setGoodsList(goods);
		} else {
			activity.getGoodsAdapter().appendGoods(goods);
		}
		// pageNum counts items, not pages. If the first load returns 20 items it becomes 20 and
		// the next request sends 20; an empty page leaves it unchanged.
		pageNum += jsonArray.size();
		// The cart badge is refreshed after every goods page, including later pages.
		loadCartCount();
	}

	private void loadCartCount() {
		if (!isOffline()) {
			api.getCartAmount(activity, AppSession.getMarketIid(),
					new ResponseCallback() {
						@Override
						public void onSuccess(JsonObject json) {
							onCartCountLoaded(json);
						}

						@Override
						public void onFailure(JsonObject json) {
						}
					});
		}
	}

	/**
	 * The server count replaces the local one. For example, 150 is shown as "99+" and 0 hides the
	 * badge.
	 */
	private void onCartCountLoaded(JsonObject json) {
		cartCount = json.getInt("data");
		cartCountText.setText(cartCount > 99 ? "99+" : cartCount + "");
		cartCountText.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
	}

	private void onSpecsLoaded(JsonObject json) {
		JsonObject goods = json.getJsonObject("goods");
		JsonArray specs = json.getJsonArray("specs");
		showSpecPopup(goods, specs);
	}

	private void showSpecPopup(JsonObject goods, JsonArray specs) {
		// A new popup is built only when none is showing, so a spec response that arrives while a
		// popup is open is dropped.
		if (StringUtils.isEmpty(popupWindow) || !popupWindow.isShowing()) {
			popupWindow = new AddToCartPopup(activity);
			popupWindow.setOnBuyListener(popupListener);
			popupWindow.setData(specs, goods);
			popupWindow.showAt(barView);
		}
	}

	private void bindViews() {
		averageText = (TextView) activity.findViewById(R.id.tv_average);
		priceText = (TextView) activity.findViewById(R.id.tv_price);
		priceArrow = (ImageView) activity.findViewById(R.id.iv_price);
		priceLayout = activity.findViewById(R.id.ll_price);
		saleAmountText = (TextView) activity.findViewById(R.id.tv_sale_amount);
		careText = (TextView) activity.findViewById(R.id.tv_care);
		niceCommentText = (TextView) activity
				.findViewById(R.id.tv_nice_comment);
		cartView = activity.findViewById(R.id.rl_cart);
		searchView = activity.findViewById(R.id.tv_search1);
		cartCountText = (TextView) activity.findViewById(R.id.tv_cart_count);
		cartView.setOnClickListener(cartClickListener);
		averageContainer = activity.findViewById(R.id.ll_average_view);
		priceContainer = activity.findViewById(R.id.ll_price_view);
		saleContainer = activity.findViewById(R.id.ll_sale_view);
		careContainer = activity.findViewById(R.id.ll_care_view);
		niceContainer = activity.findViewById(R.id.ll_nice_view);
		searchEdit = (EditText) activity.findViewById(R.id.et_search);
		barView = activity.findViewById(R.id.rl_bar);
		seekView = (SeekView) activity.findViewById(R.id.seek_pager);
		nestedParent = activity.findViewById(R.id.nested_parent);
		// The default tab starts selected to match the initial sortType of 0.
		averageText.setSelected(true);
		averageText.setTypeface(Typeface.DEFAULT_BOLD);
		averageContainer.setVisibility(View.VISIBLE);
		averageText.setOnClickListener(sortClickListener);
		priceLayout.setOnClickListener(sortClickListener);
		saleAmountText.setOnClickListener(sortClickListener);
		careText.setOnClickListener(sortClickListener);
		niceCommentText.setOnClickListener(sortClickListener);
		searchEdit.addTextChangedListener(textWatcher);
		EmojiFilter emojiFilter = new EmojiFilter();
		// Emoji are filtered out and input is capped at 100 characters.
		searchEdit.setFilters(new InputFilter[] { emojiFilter,
				new InputFilter.LengthFilter(100) });
		searchEdit.setOnFocusChangeListener(focusListener);
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		// The focus listener is already attached, so this request can trigger it and open the
		// screen in search mode.
		searchEdit.requestFocus();
		showKeyboard();
		seekView.setSeekListener(seekListener);
	}

	private void setSearchAndCartVisibility(int search, int cart) {
		searchView.setVisibility(search);
		cartView.setVisibility(cart);
	}

	private SeekView.SeekListener seekListener = new SeekView.SeekListener() {
		// Submitting leaves search mode: the cart comes back and the search view is hidden.
		@Override
		public void onSubmit(String keyword) {
			applySearch(keyword);
			setSearchAndCartVisibility(View.INVISIBLE, View.VISIBLE);
		}

		@Override
		public void onTextChange(String keyword) {
			// Old suggestions are cleared before the new request so they don't stay visible while
			// it runs or after it fails.
			seekView.getSeekAdapter().setData((JsonArray) null);
			seekView.getSeekAdapter().refresh();
			searchInShop(keyword, activity.getShopId());
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Input containing quotes or backslashes is not searched
			if (s.toString().contains("\"") || s.toString().contains("\\")) {
				return;
			}
			String keyword = s.toString().trim();
			// Suggestions open only while the box has focus, so text set programmatically while it
			// lacks focus doesn't bring the suggestion view back.
			if (!StringUtils.isEmpty(keyword) && searchEdit.isFocused()) {
				showSuggestions(keyword);
			}
		}
	};

	private void showKeyboard() {
		if (handler != null) {
			// showSoftInput is posted 500 ms after construction instead of being called straight
			// from bindViews.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (inputMethodManager != null) {
						inputMethodManager.showSoftInput(searchEdit, 0);
					}
					handler.removeCallbacks(this);
				}
			}, 500);
		}
	}

	private void hideKeyboard() {
		if (inputMethodManager != null && searchEdit != null) {
			inputMethodManager.hideSoftInputFromWindow(
					searchEdit.getWindowToken(), 0);
		}
	}

	private void applySearch(String aoKeywords) {
		if (activity.goodsList != null) {
			activity.goodsList.clear();
			activity.getRecyclerView().refreshData();
		}
		// setText fires the text watcher, which may show the suggestion view while the box has
		// focus. Hiding seekView afterwards keeps the goods list in front.
		searchEdit.setText(aoKeywords);
		seekView.setVisibility(View.GONE);
		nestedParent.setVisibility(View.VISIBLE);
		hideKeyboard();
		restartSearch(aoKeywords);
	}

	/**
	 * Resetting pageNum to 0 makes the results replace the list rather than append to it, and
	 * brings back the loading dialog.
	 */
	private void restartSearch(String aoKeywords) {
		pageNum = 0;
		loadGoods(activity.getShopId(), aoKeywords);
	}

	public void openGoodsDetail(Goods goods) {
		AppSession.openGoodsDetail(activity, goods, false);
	}

	private View.OnClickListener cartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ARouter.getInstance().build("/app/shopCart").navigation();
		}
	};

	private class GoodsSortClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// loaded is cleared at once, so further taps are ignored until this reload finishes.
			if (loaded) {
				loaded = false;
				resetSortTabs();
				pageNum = 0;
				if (activity.goodsList != null) {
					activity.goodsList.clear();
					activity.getRecyclerView().refreshData();
				}
				switch (v.getId()) {
				case R.id.tv_average:
					sortType = 0;
					averageText.setSelected(true);
					averageContainer.setVisibility(View.VISIBLE);
					averageText.setTypeface(Typeface.DEFAULT_BOLD);
					break;
				case R.id.ll_price:
					// Toggles between ascending (1) and descending (2) price
					sortType = sortType == 1 ? 2 : 1;
					priceText.setSelected(true);
					priceArrow
							.setImageResource(sortType == 1 ? R.mipmap.triangle_up
									: R.mipmap.triangle_down);
					priceContainer.setVisibility(View.VISIBLE);
					priceText.setTypeface(Typeface.DEFAULT_BOLD);
					break;
				case R.id.tv_sale_amount:
					sortType = 5;
					saleAmountText.setSelected(true);
					saleContainer.setVisibility(View.VISIBLE);
					saleAmountText.setTypeface(Typeface.DEFAULT_BOLD);
					break;
				case R.id.tv_care:
					sortType = 4;
					careText.setSelected(true);
					careContainer.setVisibility(View.VISIBLE);
					careText.setTypeface(Typeface.DEFAULT_BOLD);
					break;
				case R.id.tv_nice_comment:
					sortType = 3;
					niceCommentText.setSelected(true);
					niceContainer.setVisibility(View.VISIBLE);
					niceCommentText.setTypeface(Typeface.DEFAULT_BOLD);
					break;
				}
				// The reload keeps the current search text, so a re-sort applies to the same
				// keyword.
				int shopIid = activity.getShopId();
				String keyword = searchEdit.getText().toString().trim();
				loadGoods(shopIid, keyword);
			}
		}
	}

	private void addToCart(int specId, int count) {
		api.addCart(activity, offset, specId, count, new ResponseCallback() {
			@Override
			public void onSuccess(JsonObject json) {
				updateCartCount(count);
			}

			@Override
			public void onFailure(JsonObject json) {

			}
		});
	}

	private void updateCartCount(int count) {
		if (popupWindow != null) {
			popupWindow.onCartAdded(count);
		}
		// The badge is raised by the quantity just added instead of being fetched again. The same
		// 99+ cap applies, and the badge is forced visible.
		cartCount += count;
		cartCountText.setText(cartCount > 99 ? "99+" : cartCount + "");
		cartCountText.setVisibility(View.VISIBLE);
	}

	/**
	 * Side effect: hides the empty view first, then shows it and returns true only when the market
	 * id is 0.
	 */
	private boolean isOffline() {
		activity.nullView.setVisibility(View.GONE);
		if (AppSession.getMarketIid() == 0) {
			activity.nullView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * The dialog spans the full width and sits at the bottom, 69 dp shorter than the screen, which
	 * leaves the top strip uncovered.
	 */
	private void showBottomDialog() {
		if (AppUtils.isActivityAlive(activity)) {
			activity.loadingDialog.show();
			WindowManager.LayoutParams params = activity.loadingDialog
					.getWindow().getAttributes();
			params.width = AppConfig.getScreenWidth();
			params.height = AppConfig.getScreenHeight()
					- new StringUtils().dpToPx(BuyerApplication.getContext(),
							69);
			params.gravity = Gravity.BOTTOM;
			activity.loadingDialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * Returns all five tabs, including the price arrow, to their unselected look before the
	 * clicked tab is highlighted.
	 */
	private void resetSortTabs() {
		averageText.setSelected(false);
		priceText.setSelected(false);
		saleAmountText.setSelected(false);
		careText.setSelected(false);
		niceCommentText.setSelected(false);
		averageContainer.setVisibility(View.INVISIBLE);
		priceContainer.setVisibility(View.INVISIBLE);
		saleContainer.setVisibility(View.INVISIBLE);
		careContainer.setVisibility(View.INVISIBLE);
		niceContainer.setVisibility(View.INVISIBLE);
		priceArrow.setImageResource(R.mipmap.triangle_normal);
		averageText.setTypeface(Typeface.DEFAULT);
		priceText.setTypeface(Typeface.DEFAULT);
		saleAmountText.setTypeface(Typeface.DEFAULT);
		careText.setTypeface(Typeface.DEFAULT);
		niceCommentText.setTypeface(Typeface.DEFAULT);
	}

	private void dismissDialog() {
		if (!StringUtils.isEmpty(activity)) {
			activity.loadingDialog.dismiss();
		}
	}
}
