/*
 * Lets page script in a WebView drive the native app and read or write app session data.
 * postMessage takes a command name and a JSON string, parses that JSON's url field into host, path
 * and query, then dispatches on the command; the "android" command dispatches again on host and
 * path. Replies go back as javascript: URLs handed to UrlLoadTask: Native.callBack carries the
 * request id, cacheResult carries the storage key name, and failResult carries the original
 * command and data. The id of a location request that needs a fresh fix is kept in a field, so
 * that sendCallback, called later from outside, can answer it.
 */
package com.talverix.b7buyer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.job.PayAction;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.view.BaseActivity;
import com.talverix.b7buyer.view.HomeFragment;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.WebActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Logger;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsBridge {

	/**
	 * Filled by shareContent and then fired by shareToPlatforms or shareMiniProgram. The helper
	 * lives as long as the bridge, so values set by one share request remain until a later request
	 * overwrites them.
	 */
	private ShareHelper shareHelper;

	private WebView webView;

	private Context context;

	/**
	 * Set only when a location request needs a fresh fix; sendCallback reads it. Before any such
	 * request it is 0, and a newer request overwrites an older one.
	 */
	private int locationCallbackId;

	private Router pageRouter;

	/**
	 * The context must be an Activity, because initServices casts it when it builds the share
	 * helper.
	 */
	public JsBridge(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		initServices();
	}

	private void initServices() {

		pageRouter = Router.getInstance();

		// The cast throws ClassCastException if the context is not an Activity.
		shareHelper = new ShareHelper((Activity) context);

	}

	/**
	 * 查看原码
	 *
	 * @param html
	 */
	@JavascriptInterface
	public void showSource(String html) {

		// Only logs the page source; no reply is sent back to the page.
		Log.d("sdfsdfsdfsdfsd", html);
	}

	/**
	 * H5 调用原生的入口，按 params 的类型分发处理
	 */
	@JavascriptInterface
	public void postMessage(String params, String data) {
		// An empty command ignores the whole call and sends no reply.
		if (!StringUtils.isEmpty(params)) {
			JsonObject jsonObject = new JsonObject(data);
			String url = jsonObject.getString("url");

			/*直接打开电话*/
			if (params.equals("open") && url.startsWith("tel")) {
				// A top-level "open" whose url starts with "tel" dials at once and skips all
				// parsing below. An "open" with any other url falls through to the dial(miaoshu)
				// case.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
			} else {
				// Stays 0 for "android" requests, which never read isRemoveSelf; it matters only
				// for "push".
				int isRemoveSelf = 0;

				if (!params.equals("android")) {
					isRemoveSelf = jsonObject.getInt("isRemoveSelf");
				}
				if (!StringUtils.isEmpty(url) && url.contains("sp:")) {
					url = url.replace("sp:", "http:");
				}

				// Echoed in every Native.callBack reply so the page can match each answer to its
				// request.
				int id = jsonObject.getInt("id");
				Map<String, Object> params1 = new HashMap<>();
				URL host_url = null;
				String host = "";
				String query = "";
				String path = "";
				String miaoshu = "";
				if (!StringUtils.isEmpty(url)) {
					try {
						host_url = new URL(url);
						host = host_url.getHost();
						// Drops the leading slash, so "/backList" becomes "backList"; a URL with
						// no path gives "".
						path = host_url.getPath().length() > 0 ? host_url.getPath().substring(1) : "";

						query = host_url.getQuery();
						// getQuery returns null when the URL has no '?', so host and path are set
						// but miaoshu stays "".
						if (!StringUtils.isEmpty(query)) {
							// Non-"android" queries are URL-decoded as a whole before being split.
							// "android" queries are split as they arrive, and only their data
							// value is decoded afterwards, as Base64.
							if (!params.equals("android")) {
								try {
									query = URLDecoder.decode(query, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							params1 = AppUtils.parseQuery(query);
							// The query's data value, or null when the key is absent. All later
							// cases read it as the request's JSON payload.
							miaoshu = (String) params1.get("data");
							if (params.equals("android")) {
								if (!StringUtils.isEmpty(miaoshu)) {
									// '=' appears in Base64 only as padding. The page sends it as
									// '*', and it is turned back into '=' here before decoding.
									// The decoded bytes become a String in the platform default
									// charset.
									miaoshu = miaoshu.replace("*", "=");
									miaoshu = new String(Base64.decode(miaoshu.getBytes(), Base64.DEFAULT));
									Logger.debug("sdfsdfsd");
								}
							}
						}
					} catch (MalformedURLException e) {
						// A URL that will not parse ends the request here: "android" requests get
						// the exception text on their id, and other commands get failResult with
						// the original command and data.
						if (params.equals("android")) {
							new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + e.toString() + "')");
						} else {
							new UrlLoadTask(webView).execute("javascript:failResult('" + params + "','" + data + "'," + "'解析错误')");
						}
						e.printStackTrace();
						return;
					}
				}

				// Commands not listed below fall through with no action and no reply.
				switch (params) {
					case "push"://进栈
						// Routes by host, with the query pairs plus isRemoveSelf as extras. It
						// needs a URL that parsed; without one nothing happens.
						if (!StringUtils.isEmpty(host_url)) {
							params1.put("isRemoveSelf", isRemoveSelf);
							pageRouter.route(context, host, params1);
						}
						break;
					case "pop"://出栈
						finishActivity();
						break;
					case "pay":
						payByType(jsonObject.getInt("type"), jsonObject);
						break;
					case "share"://分享
						// shareContent must run first, because shareToPlatforms fires whatever the
						// helper currently holds.
						shareContent(jsonObject);
						shareToPlatforms();
						break;
					case "ui"://更改页面UI
						// Only a WebActivity has a navbar to change; in any other host this is
						// ignored.
						if (context instanceof WebActivity) {
							int isHiddenNavbar = jsonObject.getInt("isHiddenNavbar");
							JsonArray navbarItems = jsonObject.getJsonArray("navbarItems");
							((WebActivity) context).setNavbar(isHiddenNavbar, navbarItems);
						}
						break;
					case "debug":

						// Any non-empty "remove" value clears cookies; the value itself is not
						// inspected.
						if (!StringUtils.isEmpty(jsonObject.getString("remove"))) {
							AppUtils.clearCookies(context);
						}
						break;
					case "storage":

						// Storage replies go through cacheResult keyed by name rather than by id.
						// A "get" for an unlisted name sends nothing.
						String type = jsonObject.getString("type");
						if (type.equals("get")) {
							String paramName = jsonObject.getString("name");
							switch (paramName) {
								case "location":
									long currentTimeMillis = System.currentTimeMillis();
									AMapLocation maplocation = AppSession.getLastLocation();
									// The cached fix is reused while it is younger than
									// AppSession.locationIntervalMillis. When it is older, a fresh
									// fix is requested and the id is stored, and no reply is sent
									// now. The later reply comes from sendCallback through
									// Native.callBack, not cacheResult. If the host is neither a
									// WebActivity nor a MainActivity, no fix is requested.
									if ((currentTimeMillis - AppSession.getLastLocationTime()) >= AppSession.locationIntervalMillis) {
										locationCallbackId = id;
										if (context instanceof WebActivity) {
											((WebActivity) context).requestLocation();
										} else if (context instanceof MainActivity) {
											HomeFragment homeFragment = ((MainActivity) context).getHomeFragment();

											if (!StringUtils.isEmpty(homeFragment)) {
												homeFragment.requestLocationForWeb();
											}
										}
									} else {
										JsonObject locaInfo = buildLocationInfo(maplocation);
										new UrlLoadTask(webView).execute("javascript:cacheResult('" + paramName + "','" + locaInfo.toString() + "')");
									}
									break;
								case "address":
									JsonObject address = buildAddressInfo();
									new UrlLoadTask(webView).execute("javascript:cacheResult('" + paramName + "','" + address.toString() + "')");
									break;
								case "market":
									JsonObject market = buildMarketInfo();
									new UrlLoadTask(webView).execute("javascript:cacheResult('" + paramName + "','" + market.toString() + "')");
									break;
								case "markets":
									JsonArray markets = buildMarketList();
									new UrlLoadTask(webView).execute("javascript:cacheResult('" + paramName + "','" + markets.toString() + "')");
									break;
								case "user":
									JsonObject userInfo = buildUserInfo();
									new UrlLoadTask(webView).execute("javascript:cacheResult('" + paramName + "','" + userInfo.toString() + "')");
									break;
								case "userToken":
									JsonObject token = new JsonObject();
									token.put("userToken", AppSession.getUserToken());
									new UrlLoadTask(webView).execute("javascript:cacheResult('" + paramName + "','" + token.toString() + "')");
									break;
							}
						} else if (type.equals("set")) {
							String paramName = jsonObject.getString("name");
							switch (paramName) {
								case "address":
									// A missing or empty newValue clears the saved address unless
									// it is a GPS one. A given value is saved only when it is
									// flagged default; otherwise it is dropped.
									JsonObject jsonObject1 = jsonObject.getJsonObject("newValue");
									if (StringUtils.isEmpty((Object) jsonObject1)) {
										if (!StringUtils.isEmpty(AppSession.getCurrentAddress())) {
											if (!AppSession.getCurrentAddress().isGPS()) { //不是GPS地址
												AppSession.clearAddress();
											}
										}
									} else {
										ShippingAddress parseAddress = AppSession.parseAddress(jsonObject1);
										if (parseAddress.isDefault()) {
											AppSession.saveAddress(parseAddress);
										}
									}
									break;
								case "market":
									Market market = AppSession.parseMarket(jsonObject.getJsonObject("newValue"));

									AppSession.setMarketName(market.getName());
									AppSession.setMarketIid(market.getMarketIid());
									break;
								case "markets":
									// Keeps the current market id if it appears in the list, and
									// otherwise switches to the first entry. With current id 7,
									// ids [3,7,9] keep 7, and [3,9] switch to 3. If several
									// entries match, the last one wins, because the loop does not
									// break. The array must hold at least one entry, since the
									// fallback reads entry 0.
									JsonArray jsonArray = jsonObject.getJsonArray("newValue");
									int defaulMarket = -1;
									List<Market> marketList = new ArrayList<>();
									for (int i = 0; i < jsonArray.size(); i++) {
										Market market1 = AppSession.parseMarket(jsonArray.getJsonObject(i));
										if (market1.getMarketIid() == AppSession.getMarketIid()) {
											defaulMarket = i;
										}
										marketList.add(market1);
									}
									String name = "";
									if (defaulMarket != -1) {
										name = marketList.get(defaulMarket).getName();
									} else {
										AppSession.setMarketIid(marketList.get(0).getMarketIid());
										name = marketList.get(0).getName();
									}
									AppSession.setMarketName(name);
									break;
								case "user":
									AppSession.saveBuyerInfo(jsonObject.getJsonObject("newValue"));
									break;
							}

						}
						break;
					case "open":
						// dial parses miaoshu as JSON, so the url's data query value must be a
						// JSON object with a "tel:" url.
						dial(miaoshu);
						break;
					case "android":

						//android 专用， 地址带data
						if (context instanceof WebActivity) {
							((WebActivity) context).setNavbar(1, null); //隐藏navbar
						}
						// Before this switch, every "android" request hides the navbar when hosted
						// in a WebActivity. Dispatch then goes by host and then by path, and an
						// unmatched host or path does nothing and sends no reply.
						switch (host) {
							case "navigatior":    //host
								switch (path) {
									case "backList": //path

										sendPageStack(id);

										break;
									case "pop":
										// Without a payload, pop simply finishes the current
										// WebActivity. With a payload, popPages picks the target
										// by name or by count.
										if (StringUtils.isEmpty(miaoshu)) {
											if (context instanceof WebActivity) {
												((Activity) context).finish();
											}
										} else {
											popPages(miaoshu);
										}
										break;
									case "show":
										showPage(miaoshu);
										break;
								}
								break;
							case "network": //host
								// With a url, the payload's headers and parameters maps are posted
								// to that url. Without one, the whole payload map goes to
								// submitParams. Both paths answer on this id through
								// buildNetworkCallback.
								if (!StringUtils.isEmpty(miaoshu)) {
									JsonObject jsonObject1 = new JsonObject(miaoshu);
									String httpUrl = jsonObject1.getString("url");
									BuyerApi buyerApi = new BuyerApi();
									if (!StringUtils.isEmpty(httpUrl)) {
										buyerApi.postParams(httpUrl, jsonObject1.getJsonObject("headers").toMap(), jsonObject1.getJsonObject("parameters").toMap(), buildNetworkCallback(id));
									} else {

										Map<String, Object> stringObjectMap = jsonObject1.toMap();
										buyerApi.submitParams((Activity) context, stringObjectMap, buildNetworkCallback(id));
									}
								}
								break;
							case "cache":
								switch (path) {
									case "get":
										// Both cache paths need a payload and answer on the
										// request id. Set always answers {"ans":"ok"}.
										if (!StringUtils.isEmpty(miaoshu)) {
											JsonObject cacheValues = getCacheValues(miaoshu);
											new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + cacheValues.toString() + "')");
										}
										break;
									case "set":
										if (!StringUtils.isEmpty(miaoshu)) {
											JsonObject setCacheValues = setCacheValues(miaoshu);
											new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + setCacheValues.toString() + "')");
										}
										break;
								}
								break;
							case "app":
								switch (path) {
									case "location":
										long currentTimeMillis = System.currentTimeMillis();
										AMapLocation maplocation = AppSession.getLastLocation();
										// This is the same freshness rule as the storage location
										// case, but a cached fix is answered through
										// Native.callBack with the id instead of cacheResult.
										if ((currentTimeMillis - AppSession.getLastLocationTime()) >= AppSession.locationIntervalMillis) {
											locationCallbackId = id;
											if (context instanceof WebActivity) {
												((WebActivity) context).requestLocation();
											} else if (context instanceof MainActivity) {
												HomeFragment homeFragment = ((MainActivity) context).getHomeFragment();
												if (!StringUtils.isEmpty(homeFragment)) {
													homeFragment.requestLocationForWeb();
												}
											}
										} else {
											JsonObject locaInfo = buildLocationInfo(maplocation);
											new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + locaInfo.toString() + "')");
										}

										break;
									case "open":
										dial(miaoshu);
										break;
									case "pay":
										if (!StringUtils.isEmpty(miaoshu)) {
											JsonObject jsonObject1 = new JsonObject(miaoshu);
											int type1 = jsonObject1.getInt("type");
											// For type 1 the flat payload is wrapped under
											// "wechat", because payByType looks for that key. For
											// example, {"type":1,...} becomes
											// {"type":1,"wechat":{"type":1,...}}. Other types pass
											// through unchanged.
											if (type1 == 1) {//微信支付
												JsonObject object = new JsonObject();
												object.put("type", type1);
												object.put("wechat", jsonObject1);
												payByType(type1, object);
											} else {
												payByType(type1, jsonObject1);
											}
										}
										break;
									case "share":
										if (!StringUtils.isEmpty(miaoshu)) {
											JsonObject jsonObject1 = new JsonObject(miaoshu);
											// Both share paths fill the helper from the same
											// payload keys, then fire either a general share or
											// the mini program share.
											shareContent(jsonObject1);
											shareToPlatforms();
										}
										break;
									case "shareToWXMini":
										if (!StringUtils.isEmpty(miaoshu)) {
											JsonObject jsonObject1 = new JsonObject(miaoshu);
											shareContent(jsonObject1);
											shareMiniProgram();
										}
										break;
								}
								break;
							case "web":  //host
								switch (path) {
									case "backList":
										// Both history lists are built on the UI thread and only
										// when the host is a WebActivity.
										sendBackList(id);
										break;
									case "forwardList":
										sendForwardList(id);
										break;
									case "go":
										goHistory(miaoshu);
										break;
									case "goback":
										//页面返回之前处理程序

										String js = (String) params1.get("js");
										if (!StringUtils.isEmpty(js)) {
											new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + js + "')");
										}
										goBack();
										break;
								}
								break;
						}
						break;
					case "execute":
						try {
							// Decodes the whole url, with the charset name taken from a string
							// resource, and parses it again. "sp:" has already been turned into
							// "http:" at this point, so only the host, path and query matter here.
							url = URLDecoder.decode(url, context.getString(R.string.UTF_8));
							URL exeUrl = new URL(url);
							if (!StringUtils.isEmpty(url)) {
								host = exeUrl.getHost();
								path = exeUrl.getPath().length() > 0 ? exeUrl.getPath().substring(1) : "";
								query = exeUrl.getQuery();
								Map<String, Object> exeParams;
								if (!StringUtils.isEmpty(query)) {
									exeParams = AppUtils.parseQuery(query);
								} else {
									exeParams = new HashMap<>();
								}
								switch (host) {
									case "home":
										switch (path) {
											case "refreshWithMarket":
												if (context instanceof MainActivity) {
													HomeFragment homeFragment = ((MainActivity) context).getHomeFragment();
													if (!StringUtils.isEmpty(homeFragment)) {
														// Only a MainActivity host with a home fragment can
														// refresh; the query map is passed to selectMarket
														// as it is.
														homeFragment.selectMarket(exeParams);
													}
												}
												break;
										}
										break;
									case "regist":
										switch (path) {
											case "show":
												String isNeedJumpAddress = (String) exeParams.get("isNeedJumpAddress");
												//isNeedJumpAddress为1时传给注册页 true
												int isNeedAddress = StringUtils.isEmpty(isNeedJumpAddress) ? 0 : Integer.valueOf(isNeedJumpAddress);
												// isNeedAddress is 0 when the query has no
												// isNeedJumpAddress, and only exactly 1 sets the
												// flag. A non-numeric value makes Integer.valueOf
												// throw NumberFormatException, which the catches
												// below do not cover.
												com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/regist").withBoolean("isFromWeb", true).withBoolean("isNeedJumpAddress", isNeedAddress == 1).navigation();
												break;
											case "showAddress":
												com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/registerAddress").navigation();
												break;
										}
										break;
								}
							}
						} catch (MalformedURLException e1) {
							// A decoded url that no longer parses is reported through failResult
							// with the original command and data.
							new UrlLoadTask(webView).execute("javascript:failResult('" + params + "','" + data + "'," + "'解析错误')");
							e1.printStackTrace();
							break;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							break;
						}
						break;
				}
			}
		}
	}

	private void dial(String data) {
		// The payload must be a JSON object whose url starts with "tel:". Anything else is ignored
		// without a reply.
		JsonObject jsonObject = new JsonObject(data);
		String url = jsonObject.getString("url");
		if (!StringUtils.isEmpty(url) && url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			context.startActivity(intent);
		}
	}

	//拿缓存
	private JsonObject getCacheValues(String cacheKey) {
		// The payload's "list" names the values wanted; each name becomes a key in the reply. For
		// example, {"list":["user","k"]} gives {"user":{...},"k":"<stored or empty>"}.
		JsonObject jsonObject = new JsonObject(cacheKey);
		JsonArray jsonArray = jsonObject.getJsonArray("list");
		JsonObject cacheObject = new JsonObject();
		for (int i = 0; i < jsonArray.size(); i++) {
			String name = jsonArray.getString(i);
			switch (name) {
				case "user":
					cacheObject.put("user", buildUserInfo());
					break;
				case "userToken":
					cacheObject.put("userToken", buildUserToken());
					break;
				case "market":
					cacheObject.put("market", buildMarketInfo());
					break;
				case "address":
					cacheObject.put("address", buildAddressInfo());
					break;
				case "markets"://全部市场
					cacheObject.put("markets", buildMarketList());
					break;
				case "addresses":
					cacheObject.put("addresses", buildAddressList());
					break;
				default: //通用的缓存
					// Names without special handling are read from AppConfig under "web." plus the
					// name, defaulting to "". This is the same prefix that setCacheValues writes
					// under.
					cacheObject.put(jsonArray.getString(i), AppConfig.getString2("web." + jsonArray.getString(i), ""));
					break;
			}
		}
		return cacheObject;
	}

	//设置缓存
	private JsonObject setCacheValues(String cacheKey) {
		// Every top-level key of the payload is handled by name. The reply is always {"ans":"ok"},
		// whatever each key did.
		JsonObject postObject = new JsonObject();
		JsonObject jsonObject = new JsonObject(cacheKey); //所有的缓存内容
		Map<String, Object> cacheMap = jsonObject.toMap();
		Iterator<Map.Entry<String, Object>> iterator = cacheMap.entrySet().iterator();
		//获取每个缓存字段的内容
		while (iterator.hasNext()) {
			Map.Entry<String, Object> objectEntry = iterator.next();
			String params = objectEntry.getKey();
			switch (params) {
				//将用户信息，直接存储
				case "user":
					AppSession.saveBuyerInfo(jsonObject.getJsonObject(params));
					break;
				//用户token，也直接存储
				case "userToken":
					AppSession.setUserToken(jsonObject.getString(params));
					break;
				//单独对默认的市场进行处理,唯一性
				case "market":
					Market market = AppSession.parseMarket(jsonObject.getJsonObject(params));
					AppSession.setMarketName(market.getName());
					AppSession.setMarketIid(market.getMarketIid());
					break;
				//没有就清除，否则就使用默认的地址进行存储
				case "address":
					JsonObject jsonObject1 = jsonObject.getJsonObject(params);
					if (StringUtils.isEmpty((Object) jsonObject1)) {
						if (!StringUtils.isEmpty(AppSession.getCurrentAddress())) {
							if (!AppSession.getCurrentAddress().isGPS()) { //不是GPS地址
								AppSession.clearAddress();
							}
						}
					} else {
						ShippingAddress parseAddress = AppSession.parseAddress(jsonObject1);
						if (parseAddress.isDefault()) {
							AppSession.saveAddress(parseAddress);
						}
					}
					break;
				//处理所有的市场
				case "markets":
					// This uses the same fallback rule as the storage "markets" set: keep the
					// current market if it is listed, otherwise take entry 0, which must exist.
					JsonArray jsonArray = jsonObject.getJsonArray("markets");
					int defaultMarket = -1;
					List<Market> marketList = new ArrayList<>();
					for (int i = 0; i < jsonArray.size(); i++) {
						Market market1 = AppSession.parseMarket(jsonArray.getJsonObject(i));
						if (market1.getMarketIid() == AppSession.getMarketIid()) {
							defaultMarket = i;
						}
						marketList.add(market1);
					}
					String name = "";
					if (defaultMarket != -1) {
						name = marketList.get(defaultMarket).getName();
					} else {
						AppSession.setMarketIid(marketList.get(0).getMarketIid());
						name = marketList.get(0).getName();
					}
					AppSession.setMarketName(name);
					break;
				case "addresses":
					JsonArray addresses = jsonObject.getJsonArray("addresses");
					int addressSize = addresses.size();
					List<ShippingAddress> addressList = new ArrayList<>();
					// Every entry replaces the stored address list. Each entry flagged default is
					// also saved as the current address, so when several are default the last one
					// wins.
					for (int i = 0; i < addressSize; i++) {
						ShippingAddress parseAddress = AppSession.parseAddress(addresses.getJsonObject(i));
						addressList.add(parseAddress);
						if (parseAddress.isDefault()) {
							AppSession.saveAddress(parseAddress);
						}
					}
					AppSession.setAddressList(addressList);
					break;

				default:
					// Unknown keys are kept as strings under "web." plus the key, where
					// getCacheValues reads them back.
					String s = jsonObject.getString(params);
					AppConfig.putString("web." + params, s);

			}
		}
		postObject.put("ans", "ok");
		return postObject;
	}

	private void goHistory(String miaoshu) {
		if (!StringUtils.isEmpty(miaoshu)) {
			JsonObject jsonObject = new JsonObject(miaoshu);
			// index is a relative step: negative moves back and positive moves forward, so -2 goes
			// two pages back. A step the history cannot make is ignored. WebView calls must run on
			// the UI thread, and the bridge method does not, so the move is posted there.
			final int index = jsonObject.getInt("index");
			if (context instanceof WebActivity) {
				((WebActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (webView.canGoBackOrForward(index)) {
							webView.goBackOrForward(index);
						}
					}
				});
			}
		}
	}

	private void popPages(String miaoshu) {
		// index is taken as an absolute value, so -2 and 2 pop the same number of pages.
		JsonObject jsonObject = new JsonObject(miaoshu);
		String name = jsonObject.getString("name");//pageName
		int index = Math.abs(jsonObject.getInt("index"));

		List<BaseActivity> activities = AppUtils.getActivities();
		if (!StringUtils.isEmpty(name)) {
			// A main tab name switches tabs and ends the pop. Any other name is searched in the
			// activity stack from the bottom up.
			if (!openMainTab(name)) {
				int backIndex = -1;
				Fragment fragment;
				for (int i = 0; i < activities.size(); i++) {
					BaseActivity activity = activities.get(i);
					//按名称查找 Fragment
					fragment = activity.getSupportFragmentManager().findFragmentByTag(name);

					// A fragment tagged with the name is shown and marks its activity. Otherwise
					// an activity whose pageName equals the name marks itself.
					if (!StringUtils.isEmpty(fragment)) {
						activity.getSupportFragmentManager().beginTransaction().show(fragment).commit();
						backIndex = i;
						break;
					} else {
						if (activity.pageName.equals(name)) {
							backIndex = i;
							break;
						}
					}
				}
				// If nothing matched, only the top activity finishes. If something did, every
				// activity above the match finishes: with the stack [Main, A, B, C] and a match at
				// A, C and then B finish.
				if (backIndex == -1) { //没找到
					((BaseActivity) AppUtils.getActivities().get(AppUtils.getActivities().size() - 1)).finish();
				} else {

					for (int i = AppUtils.getActivities().size() - 1; i > backIndex; i--) {
						//最后一个防溢出
						if (i >= 0 && i < AppUtils.getActivities().size()) {
							((BaseActivity) AppUtils.getActivities().get(i)).finish();
						}
					}
				}
			}
		} else {//没有pageName，就是通过index结束
			// With size 4 and index 2, i runs from 3 while i > 1, so the top two finish. The
			// bounds check guards against the list having shrunk while finishing.
			if (index > 0 && index < AppUtils.getActivities().size()) { //返回到倒数第几个
				for (int i = AppUtils.getActivities().size() - 1; i > AppUtils.getActivities().size() - index - 1; i--) {
					//最后一个防溢出
					if (i >= 0 && i < AppUtils.getActivities().size()) {
						((BaseActivity) AppUtils.getActivities().get(i)).finish();
					}
				}
			} else if (index > (AppUtils.getActivities().size() - 1)) {
				// An index at least as large as the stack finishes everything except the bottom
				// activity. An index of 0 finishes only the top one.
				for (int i = AppUtils.getActivities().size() - 1; i > 0; i--) {
					((BaseActivity) AppUtils.getActivities().get(i)).finish();
				}
			} else {
				((BaseActivity) AppUtils.getActivities().get(AppUtils.getActivities().size() - 1)).finish();
			}
		}
	}

	private void sendPageStack(int id) {
		// Sends pageName values from the bottom of the activity stack to the top.
		List<BaseActivity> activities = AppUtils.getActivities();
		JsonArray jsonArray = new JsonArray();
		for (int i = 0; i < activities.size(); i++) {
			BaseActivity activity = activities.get(i);
			jsonArray.add(activity.pageName);
		}
		new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + jsonArray.toString() + "')");
	}

	private void sendBackList(final int id) {
		if (context instanceof WebActivity) {
			((WebActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {

					JsonArray array = new JsonArray();
					if (!StringUtils.isEmpty(webView.copyBackForwardList())) {
						WebBackForwardList backForwardList = webView.copyBackForwardList();
						// Takes only the entries before the current index, oldest first, so the
						// current page is not included.
						for (int i = 0; i < backForwardList.getCurrentIndex(); i++) {
							JsonObject jsonObject = new JsonObject();
							WebHistoryItem item = backForwardList.getItemAtIndex(i);
							jsonObject.put("title", item.getTitle() == null ? "" : item.getTitle());
							jsonObject.put("url", item.getUrl());
							jsonObject.put("initialURL", item.getOriginalUrl());
							array.add(jsonObject);
						}
						new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + array.toString() + "')");
					}
				}
			});
		}

	}

	private void sendForwardList(final int id) {
		if (context instanceof WebActivity) {
			((WebActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JsonArray array = new JsonArray();
					if (!StringUtils.isEmpty(webView.copyBackForwardList())) {
						WebBackForwardList backForwardList = webView.copyBackForwardList();
						// Takes only the entries after the current index, nearest first.
						for (int i = backForwardList.getCurrentIndex() + 1; i < backForwardList.getSize(); i++) {
							JsonObject jsonObject = new JsonObject();
							WebHistoryItem item = backForwardList.getItemAtIndex(i);
							jsonObject.put("title", item.getTitle() == null ? "" : item.getTitle());
							jsonObject.put("url", item.getUrl());
							jsonObject.put("initialURL", item.getOriginalUrl());
							array.add(jsonObject);
						}
						new UrlLoadTask(webView).execute("javascript:Native.callBack('" + id + "','" + array.toString() + "')");
					}
				}
			});

		}
	}

	private void goBack() {
		// Going back is left to the WebActivity and runs on the UI thread; in any other host
		// nothing happens.
		if (context instanceof WebActivity) {
			((WebActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((WebActivity) context).goBackPage();
				}
			});
		}
	}

	private void showPage(String galleryH5) {
		JsonObject jsonObject = new JsonObject(galleryH5);
		String url = jsonObject.getString("url");
		if (!StringUtils.isEmpty(url)) {
			try {
				// If decoding fails, the url is used as it arrived. It then gets the same "sp:" to
				// "http:" rewrite as postMessage, and routes by host with the query pairs. A url
				// that will not parse is dropped without a reply.
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (url.contains("sp:")) {
				url = url.replace("sp:", "http:");
			}
			try {
				URL urlGallery = new URL(url);
				String host = urlGallery.getHost();
				Map<String, Object> query = AppUtils.parseQuery(urlGallery.getQuery());
				pageRouter.route(context, host, query);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 出栈
	 */
	private void finishActivity() {
		// Only a WebActivity finishes, so a top-level pop from the main screen does nothing.
		if (context instanceof WebActivity) {
			((Activity) context).finish();
		}
	}

	private void payByType(int type, JsonObject json) {

		if (type == 1) {//微信支付
			// Type 1 uses the "wechat" sub-object when present and otherwise the whole object.
			// This lets the flat payload and the wrapped payload reach the same request.
			JsonObject wechat = json.getJsonObject("wechat");
			if (StringUtils.isEmpty((Object) wechat)) {
				sendPayRequest(json, 1);
			} else {
				sendPayRequest(wechat, 1);
			}
		} else if (type == 2) {//支付宝
			String aliPay = json.getString("aliPay");
			String bill_info = json.getString("bill_info");
			// When only "aliPay" is given, a new object holding just bill_info replaces the
			// payload, so {"aliPay":"X"} becomes {"bill_info":"X"} and every other field is
			// dropped. Types other than 1 and 2 do nothing.
			if (!StringUtils.isEmpty(aliPay) && StringUtils.isEmpty(bill_info)) {
				json = new JsonObject();
				json.put("bill_info", aliPay);
			}
			sendPayRequest(json, 2);
		}

	}

	private void sendPayRequest(JsonObject data, Integer payType) {
		final PayAction payAction = new PayAction(context);
		payAction.setPayType(payType);
		payAction.setParams(data);
		// Results go to the page only through a WebActivity, using code "1" for success and "0"
		// for everything else, each with a message from resources.
		payAction.setListener(new PayAction.PayCallback() {
			@Override
			public void onSuccess(int payType) {
				if (context instanceof WebActivity) {
					((WebActivity) context).notifyPayResult("1", context.getString(R.string.pay_success));
				}
			}

			@Override
			public void onFail(int payType) {
				if (context instanceof WebActivity) {
					// This payType is the callback's own argument, not sendPayRequest's parameter.
					// Type 1 gets its own fail and pending messages.
					if (payType == 1) {
						((WebActivity) context).notifyPayResult("0", context.getString(R.string.change_other_pay_away));
					} else {
						((WebActivity) context).notifyPayResult("0", context.getString(R.string.pay_fail));
					}
				}
			}

			@Override
			public void onPending(int payType) {
				if (context instanceof WebActivity) {
					if (payType == 1) {
						((WebActivity) context).notifyPayResult("0", context.getString(R.string.pay_dismiss));
					} else {
						((WebActivity) context).notifyPayResult("0", context.getString(R.string.pay_affirming));
					}
				}
			}
		});
		PresenterHolder launcher = new PresenterHolder(payAction);
		// Type 1 calls register before execute; type 2 goes through postInThread. Any other value
		// builds the action but never starts it.
		if (payType == 1) {
			payAction.register(); //微信支付
			launcher.execute(payAction);
		} else if (payType == 2) {
			launcher.postInThread(payAction, 2);
		}
	}


	//拿默认的地址
	private JsonObject buildAddressInfo() {
		JsonObject addressInfo = new JsonObject();
		// Both branches emit the same set of keys, so the page always sees one shape. Coordinates
		// and the address text come from session strings, not from the address object. The empty
		// branch uses the number 0 for coordinates.
		if (!StringUtils.isEmpty(AppSession.getCurrentAddress())) { //地址不为空
			addressInfo.put("AOIName", "");
			addressInfo.put("POIName", "");
			addressInfo.put("adcode", "");
			addressInfo.put("city", "");
			addressInfo.put("citycode", "");
			addressInfo.put("country", "");
			addressInfo.put("details", AppSession.getCurrentAddress().getDetails());
			addressInfo.put("district", "");
			addressInfo.put("isAllowIssue", AppSession.getCurrentAddress().getAllowIssue() == 1); //是否允许发货
			addressInfo.put("isDefault", AppSession.getCurrentAddress().isDefault());
			addressInfo.put("mobile", AppSession.getCurrentAddress().getMobile());
			addressInfo.put("name", AppSession.getCurrentAddress().getName());
			addressInfo.put("province", "");
			addressInfo.put("rowIid", AppSession.getCurrentAddress().getRowIid());
			addressInfo.put("state", 0);
			addressInfo.put("street", "");
			addressInfo.put("longitude", AppSession.getString("lng", ""));
			addressInfo.put("latitude", AppSession.getString("lat", ""));
			addressInfo.put("address", AppSession.getString("address", ""));
			addressInfo.put("desc", AppSession.getString("address_desc", ""));
			addressInfo.put("isGPS", AppSession.getCurrentAddress().isGPS() ? 1 : 0);
		} else {
			addressInfo.put("AOIName", "");
			addressInfo.put("POIName", "");
			addressInfo.put("adcode", "");
			addressInfo.put("city", "");
			addressInfo.put("citycode", "");
			addressInfo.put("country", "");
			addressInfo.put("details", "");
			addressInfo.put("district", "");
			addressInfo.put("isAllowIssue", false); //是否允许发货
			addressInfo.put("isDefault", false);
			addressInfo.put("mobile", "");
			addressInfo.put("name", "");
			addressInfo.put("province", "");
			addressInfo.put("rowIid", "");
			addressInfo.put("state", 0);
			addressInfo.put("street", "");
			addressInfo.put("longitude", 0);
			addressInfo.put("latitude", 0);
			addressInfo.put("address", "");
			addressInfo.put("desc", "");
			addressInfo.put("isGPS", 0);
		}

		return addressInfo;
	}

	private JsonArray buildAddressList() {

		List<ShippingAddress> addressList = AppSession.getAddressList();
		JsonArray jsonArray = new JsonArray();
		// Each entry has the same keys as buildAddressInfo, but the coordinates and address text
		// come from that entry.
		for (int i = 0; i < addressList.size(); i++) {
			ShippingAddress shippingAddress = addressList.get(i);
			JsonObject addressInfo = new JsonObject();

			addressInfo.put("AOIName", "");
			addressInfo.put("POIName", "");
			addressInfo.put("adcode", "");
			addressInfo.put("city", "");
			addressInfo.put("citycode", "");
			addressInfo.put("country", "");
			addressInfo.put("details", shippingAddress.getDetails());
			addressInfo.put("district", "");
			addressInfo.put("isAllowIssue", shippingAddress.getAllowIssue() == 1); //是否允许发货
			addressInfo.put("isDefault", shippingAddress.isDefault());
			addressInfo.put("mobile", shippingAddress.getMobile());
			addressInfo.put("name", shippingAddress.getName());
			addressInfo.put("province", "");
			addressInfo.put("rowIid", shippingAddress.getRowIid());
			addressInfo.put("state", 0);
			addressInfo.put("street", "");
			addressInfo.put("longitude", shippingAddress.getLongitude());
			addressInfo.put("latitude", shippingAddress.getLatitude());
			addressInfo.put("address", shippingAddress.getAddress());
			addressInfo.put("desc", shippingAddress.getDesc());
			addressInfo.put("isGPS", shippingAddress.isGPS() ? 1 : 0);
			jsonArray.add(addressInfo);
		}
		return jsonArray;
	}


	private JsonObject buildLocationInfo(AMapLocation maplocation) {
		JsonObject locaInfo = new JsonObject();
		// The street uses the AOI name when there is one, and otherwise the street plus its
		// number. With province "P", city "C", district "D", street "S" and number "5", the street
		// becomes "S5" and the address "PCDS5".
		String street = !StringUtils.isEmpty(maplocation.getAoiName()) ? maplocation.getAoiName() : (maplocation.getStreet() + maplocation.getStreetNum());
		String address = maplocation.getProvince() + maplocation.getCity() + maplocation.getDistrict() + street;
		locaInfo.put("longitude", !StringUtils.isEmpty(maplocation) ? maplocation.getLongitude() : "0");
		locaInfo.put("latitude", !StringUtils.isEmpty(maplocation) ? maplocation.getLatitude() : "0");
		locaInfo.put("address", !StringUtils.isEmpty(maplocation) ? address : "");
		//拿详细的地址
		locaInfo.put("desc", StringUtils.isEmpty(maplocation) ? "" : street);
		locaInfo.put("AOIName", !StringUtils.isEmpty(maplocation) ? maplocation.getAoiName() : "");
		locaInfo.put("POIName", !StringUtils.isEmpty(maplocation) ? maplocation.getPoiName() : "");
		locaInfo.put("adcode", !StringUtils.isEmpty(maplocation) ? maplocation.getAdCode() : "");
		locaInfo.put("city", !StringUtils.isEmpty(maplocation) ? maplocation.getCity() : "");
		locaInfo.put("citycode", !StringUtils.isEmpty(maplocation) ? maplocation.getCityCode() : "");
		locaInfo.put("country", !StringUtils.isEmpty(maplocation) ? maplocation.getCountry() : "");
		locaInfo.put("district", !StringUtils.isEmpty(maplocation) ? maplocation.getDistrict() : "");
		// Always true, as a boolean, while the address builders send isGPS as 1 or 0.
		locaInfo.put("isGPS", true);
		locaInfo.put("number", !StringUtils.isEmpty(maplocation) ? maplocation.getStreetNum() : "");
		locaInfo.put("province", !StringUtils.isEmpty(maplocation) ? maplocation.getProvince() : "");
		locaInfo.put("street", !StringUtils.isEmpty(maplocation) ? maplocation.getStreet() : "");

		return locaInfo;
	}

	//默认市场
	private JsonObject buildMarketInfo() {
		List<Market> marketList = AppSession.getMarketList();
		int defaultMarket = AppSession.getMarketIid();
		Market market = new Market();
		// If the current id is not in the list, a new Market() supplies cityIid and name, and
		// marketIid still reports the session id.
		for (int i = 0; i < marketList.size(); i++) {
			if (marketList.get(i).getMarketIid() == defaultMarket) {
				market = marketList.get(i);
				break;
			}
		}
		JsonObject marketInfo = new JsonObject();
		marketInfo.put("cityIid", market.getCityIid());
		marketInfo.put("marketIid", defaultMarket);
		marketInfo.put("name", market.getName());
		return marketInfo;
	}

	//全部市场
	private JsonArray buildMarketList() {
		List<Market> marketList = AppSession.getMarketList();
		JsonArray jsonArray = new JsonArray();
		for (int i = 0; i < marketList.size(); i++) {
			Market market = marketList.get(i);
			JsonObject marketInfo = new JsonObject();
			marketInfo.put("cityIid", market.getCityIid());
			marketInfo.put("marketIid", market.getMarketIid());
			marketInfo.put("name", market.getName());
			jsonArray.add(marketInfo);
		}
		return jsonArray;
	}


	//用户信息
	private JsonObject buildUserInfo() {
		JsonObject userInfo = new JsonObject();
		userInfo.put("iid", AppSession.getUserIid());
		userInfo.put("money", AppSession.getBalanceMoney());
		userInfo.put("integral", AppSession.getScore());
		userInfo.put("validTicketAmount", AppSession.getValidCouponCount());
		userInfo.put("mobile", AppSession.getMobile());
		userInfo.put("name", AppSession.getBuyerName());
		userInfo.put("iSetPayPwd", AppSession.getPayPwdSet());
		userInfo.put("imageUrl", AppSession.getImageUrl());
		return userInfo;
	}

	private JsonObject buildUserToken() {
		JsonObject userToken = new JsonObject();
		userToken.put("userToken", AppSession.getUserToken());
		return userToken;
	}


	private void shareContent(JsonObject jsonObject) {
		String url = jsonObject.getString("url");
		String title = jsonObject.getString("title");
		String text = jsonObject.getString("text");
		String userName = jsonObject.getString("wx_app_id");
		String path = jsonObject.getString("wx_path");
		String image = jsonObject.getString("image");
		// The payload's "type" is read as the mini program type. userName and path are set only
		// when non-empty, so an earlier request's values remain otherwise.
		int miniProgramType = jsonObject.getInt("type");
		shareHelper.setDescription(text);
		shareHelper.setTitle(title);
		shareHelper.setWebpageUrl(url);
		shareHelper.setThumbUrl(image);
		shareHelper.setMiniProgramType(miniProgramType);
		if (!StringUtils.isEmpty(userName)) {
			shareHelper.setUserName(userName);
		}
		if (!StringUtils.isEmpty(path)) {
			shareHelper.setPath(path);
		}
	}


	private void shareToPlatforms() {
		shareHelper.share2();
	}

	private void shareMiniProgram() {

		shareHelper.shareMiniProgram();
	}


	private boolean openMainTab(String pageName) {
		// Tab names map to fragment ids 0 to 4 of "/app/main". Any other name returns false, which
		// makes popPages search the stack instead.
		boolean isSuccess = true;
		switch (pageName) {
			case "home":
				com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 0).navigation();
				break;
			case "category":
				com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 1).navigation();
				break;
			case "message":
				com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 2).navigation();
				break;
			case "shopcart":
				com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 3).navigation();
				break;
			case "myprofile":
				com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 4).navigation();
				break;
			default:
				isSuccess = false;
				break;
		}
		return isSuccess;
	}


	private ResultCallback buildNetworkCallback(final int networkCallbackId) {
		// Success and failure both send their JSON on the same id, so the page has to tell them
		// apart from the content.
		return new ResultCallback() {
			@Override
			public void onSuccess(JsonObject json) {
				new UrlLoadTask(webView).execute("javascript:Native.callBack('" + networkCallbackId + "','" + json.toString() + "')");
			}

			@Override
			public void onFailure(JsonObject json) {

				new UrlLoadTask(webView).execute("javascript:Native.callBack('" + networkCallbackId + "','" + json.toString() + "')");
			}
		};
	}

	public void sendCallback(JsonObject json) {

		// Answers whichever location request stored its id last; a request that was overwritten in
		// the meantime gets no reply.
		new UrlLoadTask(webView).execute("javascript:Native.callBack('" + locationCallbackId + "','" + json.toString() + "')");
	}
}
