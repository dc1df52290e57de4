/*
 * Sends the entered address, city, district and description to updateLocation and closes the
 * activity on success; on failure the activity stays open and nothing is shown.
 */
package com.talverix.b7buyer.presenter2;

import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.SummonActivity;
import com.talverix.b7core.json.JsonObject;

public class SummonPresenter extends BasePresenter {

	private SummonActivity activity;

	public SummonPresenter(SummonActivity activity) {
		this.activity = activity;
	}

	public void submit(String address, String city, String district, String desc) {
		api.updateLocation(activity, address, city, district, desc,
				new ResponseCallback() {

					@Override
					public void onSuccess(JsonObject json) {
						activity.finish();
					}

					@Override
					public void onFailure(JsonObject json) {

					}
				});
	}
}
