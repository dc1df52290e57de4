/*
 * Offers a two-level choice, dates and then their time ranges, in a PopupWindow anchored to the
 * bottom. setData parses the JSON into matching date and time-range lists, loads them into the
 * CharacterPickerView, selects the first entries and installs a listener that turns the picked
 * indexes back into strings. The sure button dismisses the popup and sends the picker's current
 * indexes through that listener to the caller's OnItemPickedListener, so setData must run first
 * for any result to arrive. showAt dims the host window to 0.7, and the dismiss listener restores
 * it.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.OnValuesChangedListener;
import com.talverix.b7buyer.util.ViewLifecycle;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间筛选控件
 */

public class PickerPopup implements View.OnClickListener,ViewLifecycle {
	private PopupWindow popup;

	private CharacterPickerView picker;
	private OnValuesChangedListener listener;
	private List<String> firstLevelItems = null;// 一级选项：日期
	private List<List<String>> secondLevelItems = null;// 二级选项：对应日期的时间段

	private Context context;

	public PickerPopup(Context context){
        this.context = context;
		init();
	}
	@Override
	public void init() {
		View contentView = LayoutInflater.from(BuyerApplication.getInstance()).inflate(R.layout.popup_issue_time, null);
		picker = (CharacterPickerView) contentView.findViewById(R.id.j_optionspicker);
		Button btnSure = (Button) contentView.findViewById(R.id.btn_sure);
		TextView tvTime = (TextView) contentView.findViewById(R.id.tv_time);
		btnSure.setOnClickListener(this);
		// The popup spans the full width and takes its height from the content; showAt pins it to
		// the bottom of the screen.
		popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setContentView(contentView);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
		popup.setAnimationStyle(R.style.mypopwindow_anim_style);
		popup.update();
	}

	@Override
	public void showAt(View v) {
		if (popup!=null){
			setBackgroundAlpha(0.7f);
			popup.showAtLocation(v, Gravity.BOTTOM,0,0);
		}
	}

	@Override
	public void dismiss() {
		if (popup!= null && popup.isShowing()){
			popup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener != null){
			int[] currentItems = picker.getCurrentItems();
			// Only the first two picker indexes are used, and the third level is always passed as
			// 0.
			listener.onValuesChanged(currentItems[0],currentItems[1],0);
		}
	}


	private void setBackgroundAlpha(float bgAlpha) {
		AppUtils.setWindowAlpha(bgAlpha, context);
	}

	/**
	 * 筛选方式
	 * @param jsonArray 源数据
	 */
	public PickerPopup setData(JsonArray jsonArray, final OnItemPickedListener listener){
		loadItems(jsonArray);
		// Each load resets the selection to the first date and its first time range.
		selectItems(0, 0,0);
		setListener(new OnValuesChangedListener() {
			@Override
			public void onValuesChanged(int firstId, int secondId, int thirdIndex) {
				if (listener != null)
				{
					// Each index is checked against its list before use, so an empty data set or
					// an out-of-range index gives no callback rather than an exception.
					if (firstId >= 0 && firstId <= firstLevelItems.size()-1)
					{
						String firstItem = firstLevelItems.get(firstId);
						if (firstId >= 0 && firstId <= secondLevelItems.size()-1)
						{
							List<String> tmp = secondLevelItems.get(firstId);
							if (secondId >= 0 && secondId <= tmp.size()-1)
							{
								String secondItem = tmp.get(secondId);
								listener.onItemPicked(firstItem, secondItem,firstId, secondId);
							}
						}
					}
				}
			}
		});
		return this;
	}

	/**
	 * 解析一级目录及子目录
	 */
	private void loadItems(JsonArray jsonArray) {
		// A null array is treated as empty, which leaves the picker with no options.
		if (jsonArray == null)
			jsonArray = new JsonArray();
		// The lists are created once and emptied on each load, so a second setData call replaces
		// the old dates.
		if (firstLevelItems == null)
		{
			firstLevelItems = new ArrayList<String>();
		}
		if (secondLevelItems == null)
		{
			secondLevelItems = new ArrayList<List<String>>();
		}
		firstLevelItems.clear();
		secondLevelItems.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JsonObject jsonObject = jsonArray.getJsonObject(i);
			String firstItem = jsonObject.getString("issue_date_desc");
			String issueDate = jsonObject.getString("issue_date");
			// issue_date needs at least three dash-separated parts. The second and third are
			// parsed as integers, so leading zeros drop, and parts 07 and 09 give 7月9日.
			String[] issueDateSpilt = issueDate.split("-");
			String issueDateSub1 = Integer.valueOf(issueDateSpilt[1])+"月"+ Integer.valueOf(issueDateSpilt[2])+"日";
			JsonArray issueTime= jsonObject.getJsonArray("issue_time");
			// A date with no time ranges is skipped completely, so both lists keep the same length
			// and one index addresses both.
			if (!StringUtils.isEmpty(issueTime)){
				firstLevelItems.add(firstItem+"("+issueDateSub1+")");
				List<String> tmpItems = new ArrayList<String>();
				for (int j=0;j<issueTime.length();j++){
					tmpItems.add(issueTime.getJsonObject(j).getString("issue_time_range_name"));
				}
				secondLevelItems.add(tmpItems);
			}
		}
		// The picker gets the rebuilt lists after every load, replacing its earlier options.
		picker.setPicker(firstLevelItems, secondLevelItems);
	}

	private void setListener(OnValuesChangedListener listener){
		this.listener = listener;
	}

	private void selectItems(int firstId, int secondId,int thirdIndex){
		picker.setSelectOptions(firstId, secondId, thirdIndex);
	}

	public interface OnItemPickedListener {
		/**
		 * 选中一级选项和二级选项时回调
		 */
		void onItemPicked(String firstItem, String secondItems, int firstItemPosition, int secondItemsIndex);
	}
}
