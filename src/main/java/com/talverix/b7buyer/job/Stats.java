/*
 * Analytics job that fills a string map for one event type and sends it to MobclickAgent under the
 * event's lowercase name with a duration value. execute reads eventType, product, url and quantity
 * from the object it runs on rather than from input, and always returns null. Every event also
 * carries userId and a behavior string that joins the other entries.
 */
package com.talverix.b7buyer.job;

import android.content.Context;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.JobHandler;
import com.talverix.b7buyer.view.BuyerApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stats implements JobHandler.Job<Stats> {

	/**
	 * Must be set before execute runs, because switching on a null enum throws
	 * NullPointerException.
	 */
	public EventType eventType;
	/**
	 * Required for every event except WEBVIEW_SHOW, which uses only url.
	 */
	public Goods product;
	public String url = "";
	public int quantity;
	private Context context = BuyerApplication.getAppContext();
	
	public enum EventType {
		GOODS_GROUP_SHOW,
		GOODS_DETAIL_SHOW,
		WEBVIEW_SHOW,
		PURCHASE,
		GOODS_CHOOSEBUY_SHOW
	}

	@Override
	public JobHandler.Job execute(Stats input) {
		// Duration ends up as 0 for group shows, 500 for web views and 1000 for every other event.
		int duration = 1000;
		String tableName = "";
		Map<String, String> map = new HashMap<String, String>();

		switch (eventType) {
		case GOODS_GROUP_SHOW:
			tableName = eventName(EventType.GOODS_GROUP_SHOW);
			putGroupParams(map);
			duration = 0;
			break;
		case GOODS_DETAIL_SHOW:
			tableName = eventName(EventType.GOODS_DETAIL_SHOW);
			putDetailParams(map);
			break;
		case WEBVIEW_SHOW:
			duration = 500;
			tableName = eventName(EventType.WEBVIEW_SHOW);
			putUrl(map);
			break;
		case PURCHASE:
			tableName = eventName(EventType.PURCHASE);
			putPurchaseParams(map);
			break;
			
		case GOODS_CHOOSEBUY_SHOW:
			tableName = eventName(EventType.GOODS_CHOOSEBUY_SHOW);
			putChooseBuyParams(map);
			break;
			
		default:
			duration = 0;
			break;
		}
		
		map.put("userId", "" + AppSession.getUserIid());
		// behavior is built after userId is added, so it includes userId but never includes
		// itself.
		map.put("behavior", buildBehavior(map));
		
		MobclickAgent.onEventValue(context, tableName, map, duration);
		
		return null;
	}
	
	private void putUrl(Map<String, String> hash) {
		hash.put("url", url);
	}

	private void putDetailParams(Map<String, String> hash) {
		// The "" + prefix turns a null value into the text "null", while the group and choose-buy
		// variants store null as is.
		hash.put("spuId", "" + this.product.getSpuId());
		hash.put("shopId", "" + this.product.getShopId());
		hash.put("name", "" + this.product.getName());
	}
	
	private void putGroupParams(Map<String, String> hash) {
		hash.put("spuId", String.valueOf(this.product.getSpuId()));
		hash.put("name", this.product.getName());
	}
	
	private void putChooseBuyParams(Map<String, String> hash) {
		hash.put("spuId", String.valueOf(this.product.getSpuId()));
		hash.put("shopId", String.valueOf(this.product.getShopId()));
		hash.put("name", this.product.getName());
	}
	
	private void putPurchaseParams(Map<String, String> hash) {
		hash.put("type", this.product.getName());
		hash.put("spec", this.product.getSpec());
		hash.put("attr", this.product.getAttr());
		hash.put("quantity", ""+this.quantity);
	}
	
	private String buildBehavior(Map<String, String> hash) {
		int index = 0;
		List<String> keys = sortedKeys(hash);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = hash.get(key);
			// Entries are joined in sorted key order with "#" and no trailing separator. For
			// example, {spuId=5, name=Tea, userId=9} becomes "name=Tea#spuId=5#userId=9".
			sb.append(key).append("=").append(value).append(index == (keys.size() - 1) ? "" : "#");
			++index;
		}
		return sb.toString();
	}
	
	private List<String> sortedKeys(Map<String, String> hash) {
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, String> entry : hash.entrySet()) {
			keys.add(entry.getKey());
		}
		Collections.sort(keys);
		return keys;
	}
	
	private String eventName(EventType type) {
		// Uses the constant's name, so GOODS_DETAIL_SHOW is sent as "goods_detail_show", and
		// renaming a constant changes the reported event name.
		return type.toString().toLowerCase();
	}
}
