/*
 * Handles payment and sharing for the web page inside a WebActivity. The constructor looks up the
 * WebView, registers the WeChat app and registers a receiver for the app's pay-result broadcast,
 * which release must later unregister. WeChat results arrive through WxPayResultReceiver. Alipay
 * runs on a worker thread and hands its result string to handler on the constructing thread. Both
 * paths end by calling the page's enterForeground script, but only the Alipay path also calls
 * notifyPayResult.
 */
package com.talverix.b7buyer.presenter2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AliPayResult;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ShareHelper;
import com.talverix.b7buyer.view.WebActivity;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Pay and share handling for WebActivity
 */
public class PayBridge extends BasePresenter {
	
	private class WxPayResultReceiver extends BroadcastReceiver {
		
		@RequiresApi(api = 17)
		@Override
		public void onReceive(Context context, Intent paramIntent) {
			if (paramIntent.getAction().equals(activity.getString(R.string.com_talverix_b7buyer))) {
				// A missing err_code gives -9, which matches no case, so the page is still told to
				// refresh but no toast appears.
				int errCode = paramIntent.getIntExtra("err_code", -9);
				// The page hears payResult from the pay job's own receiver (PayAction)
				webView.loadUrl("javascript:enterForeground()");
				switch (errCode) {
					case 0:
						AppUtils.showToast(activity.getString(R.string.pay_success), 1000);
						break;
					case -1:
						AppUtils.showToast(activity.getString(R.string.change_other_pay_away), 1000);
						break;
					case -2:
						AppUtils.showToast(activity.getString(R.string.pay_dismiss), 1000);
						break;
				}
			}
		}
	}
	
	private static final int MSG_PAY_RESULT = 1;
	private String orderInfo;
	private WebView webView;
	private IWXAPI wxApi;
	private BroadcastReceiver receiver;
	private WebActivity activity;
	private ShareHelper shareHelper;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs PayBridge, so
	 * results are handled there even though the payment runs on a worker thread. That thread must
	 * have a Looper.
	 */
	@SuppressLint("HandlerLeak")	private Handler handler = new Handler() {
		@RequiresApi(api = 17)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAY_RESULT:
					AliPayResult aliPayResult = new AliPayResult((String) msg.obj);
					aliPayResult.getResult(); // aliPayResult信息
					String aliPayResultStatus = aliPayResult.getResultStatus();					
					// The activity receives "1" only for status "9000". Both pending ("8000") and
					// every other status send "0", differing only in the message text.
					if (TextUtils.equals(aliPayResultStatus, "9000")) {
						AppUtils.showToast(activity.getString(R.string.pay_success), 1000);
						activity.notifyPayResult("1", activity.getString(R.string.pay_success));
					} else if (TextUtils.equals(aliPayResultStatus, "8000")) {
						AppUtils.showToast(activity.getString(R.string.pay_affirming), 1000);
						activity.notifyPayResult("0", activity.getString(R.string.pay_affirming));
					} else {
						AppUtils.showToast(activity.getString(R.string.pay_fail), 1000);
						activity.notifyPayResult("0", activity.getString(R.string.pay_fail));
					}
					// Runs after notifyPayResult, so the activity's notification always comes
					// before the page script.
					webView.loadUrl("javascript:enterForeground()");
					break;
			}
		}
	};
	
	public PayBridge(WebActivity activity) {
		this.activity = activity;
		init();
	}
	
	/**
	 * Sets the field to null after unregistering, so a second call does nothing.
	 */
	public void release() {
		if (null != receiver) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	private void init() {
		// The WebView is looked up before the receiver is registered, because the receiver calls
		// loadUrl on it.
		webView = (WebView) activity.findViewById(R.id.wv_link);
		wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		receiver = new WxPayResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(activity.getString(R.string.com_talverix_b7buyer));
		AppUtils.registerPrivateReceiver(activity, receiver, filter);
		
		shareHelper = new ShareHelper(activity);
	}
	
	/**
	 * Starts WeChat pay
	 */
	public void startWxPay(final JsonObject payInfo) {
		// No result is returned here. It arrives later as the broadcast handled by
		// WxPayResultReceiver. A false sendReq shows a toast suggesting another pay method.
		AppUtils.showToast(activity.getString(R.string.requesting_pay), 1000);
		PayReq request = new PayReq();
        request.appId = payInfo.getString("appid");
        request.partnerId = payInfo.getString("partnerid");
        request.prepayId = payInfo.getString("prepayid");
        request.nonceStr = payInfo.getString("noncestr");
        request.timeStamp = payInfo.getString("timestamp");
        request.packageValue = payInfo.getString("package");
        request.sign = payInfo.getString("sign");
        if (!wxApi.sendReq(request)) {
        	AppUtils.showToast(activity.getString(R.string.change_other_pay_away), 1000);
        }
	}
	
	/**
	 * Starts AliPay pay
	 */
	public void startAliPay(final String orderInfo) {
		this.orderInfo = orderInfo;
        // A null or empty order starts nothing. If decoding fails, the exception is printed and
        // the undecoded string is used.
        if (!StringUtils.isEmpty(this.orderInfo)) {
        	try {
				this.orderInfo = URLDecoder.decode(this.orderInfo, activity.getString(R.string.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            // alipay.pay returns only with its result string, so it runs on a new thread and posts
            // the result back as a MSG_PAY_RESULT message.
            Runnable payTask = new Runnable() {
				
				@Override
				public void run() {
					com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
                    String result = alipay.pay(PayBridge.this.orderInfo, true);
                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
				}
			};
            Thread payThread = new Thread(payTask);
            payThread.start();
        }
	}
	
	/**
	 * Sets share content
	 */
	public void setShareContent(final JsonObject share) {
		String url = share.getString("url");
		// A URL that AppSession does not allow becomes an empty string, so sharing still proceeds
		// but without a link.
		if (!AppSession.isAllowedUrl(url)) {		// url not allowed, can't share
			url = "";
		}
		String title = share.getString("title");
		String text = share.getString("text");
		shareHelper.setDescription(text);
		shareHelper.setTitle(title);
		shareHelper.setWebpageUrl(url);
	}
	
	/**
	 * Shows share sheet
	 */
	public void showShare() {
		shareHelper.share2();
	}
	
	public void setNoopClickListener(final View view, String text) {
		// Replaces any earlier click listener on view with one that does nothing, so clicks on it
		// are silently consumed.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no action
			}
		});
	}
}
