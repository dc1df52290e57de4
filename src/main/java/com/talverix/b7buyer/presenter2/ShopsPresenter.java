/*
 * Loads the paged shop list for the current market and lets the user re-sort it with four tabs,
 * with the price tab hidden. A sort click is accepted only after the previous request has
 * finished. It then clears the list, resets pageNum and reloads with the new sortType. The first
 * page replaces the adapter's shops and later pages are appended. Shop detail and shop search are
 * opened through ARouter.
 */
package com.talverix.b7buyer.presenter2;

import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.ShopItem;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.ShopsActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ShopsPresenter extends BasePresenter {
	private ShopsActivity activity;
	private TextView careText, saleAmountText, averageText, niceCommentText;
	private View careContainer, saleContainer, averageContainer, niceContainer,
			priceLayout;
	/**
	 * Shop sort codes are 0 default, 1 nice comment, 2 care and 3 sales, which differ from the
	 * codes used for goods.
	 */
	private int sortType = 0;
	private ShopSortClickListener sortClickListener;
	private LinearLayout chooseGroup;
	/**
	 * False while a shop request is pending; sort clicks are ignored until onShopsLoaded or
	 * onShopsLoadFailed sets it back to true.
	 */
	private boolean loaded = false;

	public ShopsPresenter(ShopsActivity activity) {
		this.activity = activity;
		initSortListener();
		bindViews();
	}

	/**
	 * Reloads with the current pageNum, so once a page has loaded this fetches the next items and
	 * appends them.
	 */
	public void refresh(){
		loadShops();
	}

	/**
	 * Does nothing but show the empty view when no market is set. The dialog appears only for the
	 * first page.
	 */
	public void loadShops() {
		if (!isOffline()) {
			if (pageNum == 0) {
				showDialog();
			}
			api.getShopList(activity, AppSession.getMarketIid(),
					"", 0, sortType, pageNum, new ResponseCallback() {

						@Override
						public void onSuccess(JsonObject json) {
							onShopsLoaded(json);
						}

						@Override
						public void onFailure(JsonObject json) {
							onShopsLoadFailed();
						}
					});
		}
	}

	private void initSortListener() {
		sortClickListener = new ShopSortClickListener();
	}

	private void bindViews() {
		averageText = activity.findViewById(R.id.tv_average);
		saleAmountText = activity.findViewById(R.id.tv_sale_amount);
		careText = activity.findViewById(R.id.tv_care);
		niceCommentText = activity.findViewById(R.id.tv_nice_comment);
		priceLayout = activity.findViewById(R.id.ll_price);
		chooseGroup = activity.findViewById(R.id.ll_choose_group);
		averageContainer = activity.findViewById(R.id.ll_average_view);
		saleContainer = activity.findViewById(R.id.ll_sale_view);
		careContainer = activity.findViewById(R.id.ll_care_view);
		niceContainer = activity.findViewById(R.id.ll_nice_view);
		// Shops have no price sort: hide the price tab and share the row among four tabs
		setChooseLayout(4, View.GONE);
		averageText.setSelected(true);
		averageContainer.setVisibility(View.VISIBLE);
		if (sortClickListener != null) {
			averageText.setOnClickListener(sortClickListener);
			saleAmountText.setOnClickListener(sortClickListener);
			careText.setOnClickListener(sortClickListener);
			niceCommentText.setOnClickListener(sortClickListener);
		}
	}

	private void setChooseLayout(int weightSum, int price) {
		chooseGroup.setWeightSum(weightSum);
		priceLayout.setVisibility(price);
	}

	private void onShopsLoaded(JsonObject json) {
		loaded = true;
		dismissDialog();
		JsonArray jsonArray = json.getJsonArray("data");
		// A missing "data" array counts as an empty page, so an empty first page clears the
		// adapter.
		if (jsonArray == null) {
			jsonArray = new JsonArray();
		}
		List<ShopItem> shops = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonObject object = jsonArray.getJsonObject(i);
			ShopItem item = new ShopItem(object);
			shops.add(item);
		}
		if (pageNum == 0) {
			activity.getAdapter().setShops(shops);
		} else {
			activity.getAdapter().appendShops(shops);
		}
		// pageNum is an item offset. After 20 shops it becomes 20, and that value is sent with the
		// next request.
		pageNum += jsonArray.size();
	}

	private void onShopsLoadFailed() {
		loaded = true;
		dismissDialog();
	}

	/**
	 * The shop's id is passed under the key "shopId".
	 */
	public void openShopDetail(ShopItem shop) {
		ARouter.getInstance().build("/app/shopDetail")
				.withInt("shopId", shop.getShopIid()).navigation();
	}

	public void openSearch(){
		ARouter.getInstance().build("/app/search").withString("mFlag","shop").navigation();
	}

	private class ShopSortClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// loaded is cleared right away so a second tap can't start an overlapping reload.
			if(loaded){
				loaded = false;
				resetSortTabs();
				pageNum = 0;
				if (activity.shops != null) {
					activity.shops.clear();
					activity.getRecyclerView().refreshData();
				}
				switch (v.getId()) {
					case R.id.tv_average:
						sortType = 0;
						averageText.setSelected(true);
						averageContainer.setVisibility(View.VISIBLE);
						averageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						break;
					case R.id.tv_sale_amount:
						sortType = 3;
						saleAmountText.setSelected(true);
						saleContainer.setVisibility(View.VISIBLE);
						saleAmountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						break;
					case R.id.tv_care:
						sortType = 2;
						careText.setSelected(true);
						careContainer.setVisibility(View.VISIBLE);
						careText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						break;
					case R.id.tv_nice_comment:
						sortType = 1;
						niceCommentText.setSelected(true);
						niceContainer.setVisibility(View.VISIBLE);
						niceCommentText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						break;
				}
				loadShops();
			}
		}
	}

	/**
	 * The price tab is not reset here because bindViews hides it.
	 */
	private void resetSortTabs() {
		averageText.setSelected(false);
		saleAmountText.setSelected(false);
		careText.setSelected(false);
		niceCommentText.setSelected(false);
		averageContainer.setVisibility(View.INVISIBLE);
		saleContainer.setVisibility(View.INVISIBLE);
		careContainer.setVisibility(View.INVISIBLE);
		niceContainer.setVisibility(View.INVISIBLE);
		averageText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		saleAmountText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		careText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		niceCommentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	private void dismissDialog() {
		if (!StringUtils.isEmpty(activity)) {
			activity.loadingDialog.dismiss();
		}
	}

	/**
	 * Hides the empty view, then shows it and returns true only when the market id is 0.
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
	 * The dialog is made full width and 118 dp shorter than the screen; if it has no window, it is
	 * shown without being resized.
	 */
	private void showDialog() {
		if (AppUtils.isActivityAlive(activity)) {
			activity.loadingDialog.show();
			if (activity.loadingDialog.getWindow() != null) {
				WindowManager.LayoutParams params = activity.loadingDialog
						.getWindow().getAttributes();
				params.width = AppConfig.getScreenWidth();
				params.height = AppConfig.getScreenHeight()
						- new StringUtils().dpToPx(BuyerApplication
						.getContext(), 118);
				activity.loadingDialog.getWindow().setAttributes(
						params);
			}
		}
	}
}
