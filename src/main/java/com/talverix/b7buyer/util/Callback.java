package com.talverix.b7buyer.util;

import com.talverix.b7core.json.JsonObject;

/**
 * Receives an asynchronous result, or the failed reply when the request fails.
 */
public interface Callback<T, V> {

	/**
	 * 执行异步回调方法
	 * @param obj T类型结果集合
	 * @param json V类型请求相关参数
	 */
	void onResult(T obj, V json);
	
	/**
	 * 请求失败时回调
	 * @param json JsonObject类型请求相关参数
	 */
	void onError(JsonObject json);
	
}
