/*
 * Starts a WeChat or Alipay payment from server pay parameters and reports the outcome to a
 * PayCallback, which receives 1 for WeChat and 2 for Alipay. execute dispatches on payType. Type 1
 * sends a WeChat request, and its result arrives later as a broadcast that PayResultReceiver
 * catches. Type 2 runs the Alipay task in line and keeps its raw result in resultMessage, which
 * onResultWithCode parses when it is called with code 2. register must run before a WeChat
 * payment, because it creates wxApi and the receiver.
 */
package com.talverix.b7buyer.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AliPayResult;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.JobHandler;
import com.talverix.b7buyer.util.JobListener;
import com.talverix.b7buyer.view.BaseActivity;
import com.talverix.b7core.json.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Job config for show alipay&wechatpay
 *
 */
public class PayAction implements JobHandler.Job<PayAction>, JobListener {
	
	/**
	 * Holds the raw Alipay result written by startAliPay and read by onResultWithCode. It stays
	 * empty for WeChat payments.
	 */
	public String resultMessage = "";
	private JsonObject params;
	private int payType;
	private IWXAPI wxApi;
	private Context context;
	
	/**
	 * 定义了支付状态改变的响应方法
	 *
	 */
	public interface PayCallback{
		void onSuccess(int payType);
		void onFail(int payType);
		void onPending(int payType);
	}
	
	private PayCallback listener;
	
	public PayCallback getListener() {
		return listener;
	}
	
	public void setListener(final PayCallback listener) {
		this.listener = listener;
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Does nothing when context is null, which leaves wxApi unset. The filter accepts only the
	 * app's own pay-result action string.
	 */
	public void register() {
		if (this.context != null) {
			receiver = new PayResultReceiver();
			wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
			IntentFilter filter = new IntentFilter(); 
			filter.addAction(context.getString(R.string.com_talverix_b7buyer)); 
			AppUtils.registerPrivateReceiver(context, receiver, filter);
		}
	}
	
	private void unregister() {
		if (this.context != null) {
			context.unregisterReceiver(receiver);
		}
	}

	public void setPayType(final int payType) {
		this.payType = payType;
	}
	
	public int getPayType() {
		return this.payType;
	}
	
	public void setParams(final JsonObject params) {
		this.params = params;
	}
	
	private class PayResultReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent paramIntent) {	// 在主线程
			// Unregisters on the first broadcast, before the action is even checked, so each
			// register call handles at most one result.
			unregister();
			if (context.getString(R.string.com_talverix_b7buyer).equals(paramIntent.getAction())) {
				// A missing err_code yields -9, which matches no case, so no toast or callback
				// fires. 0 leads to onSuccess, -1 to a failure toast and onFail, and -2 to a
				// dismissal toast and onPending.
				int errCode = paramIntent.getIntExtra("err_code", -9);
				switch (errCode) {
					case 0:
						if (PayAction.this.listener != null) {
							PayAction.this.listener.onSuccess(1);
						}
						break;
						
					case -1:
						AppUtils.showToast(PayAction.this.context.getString(R.string.pay_fail_please_call_manager), 1500);
						if (PayAction.this.listener != null) {
							PayAction.this.listener.onFail(1);
						}
						break;
						
					case -2:
						AppUtils.showToast(PayAction.this.context.getString(R.string.pay_dismiss), 1500);
						if (PayAction.this.listener != null) {
							PayAction.this.listener.onPending(1);
						}
						break;
				}
			}
		}
	}
	
	private PayResultReceiver receiver;
	
	public PayAction(Context context) {
		this.context = context;
	}
	
	@Override
	public PayAction execute(PayAction input) {
		// Both type and params are read from input. Any type other than 1 or 2 starts nothing and
		// returns input unchanged.
		final int type = input.getPayType();
		final JsonObject payParams = input.params;
		switch (type) {
		case 1:
			startWxPay(payParams);
			break;
			
		case 2:
			startAliPay(payParams);
			break;
		}
		return input;
	}
	
	/**
	 * 阿里支付
	 *
	 */
	private void startAliPay(final JsonObject payParams) {
		if (this.context != null) {
			String bill_info = payParams.getString("bill_info");
			try {
				// The bill info arrives URL-encoded and is decoded first. The PayTask needs
				// context to be a BaseActivity, or the cast throws. If the charset is unsupported,
				// the exception is printed and no payment starts.
				bill_info = URLDecoder.decode(bill_info, this.context.getString(R.string.UTF_8));
				com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask((BaseActivity)this.context);
				this.resultMessage = alipay.pay(bill_info, true);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 微信支付
	 *
	 */
	private void startWxPay(final JsonObject payParams) {
		// Three checks run in order: app installed, supported pay API level, then app
		// registration. Each failure shows its own toast and sends nothing. A false sendReq shows
		// a toast suggesting another pay method.
		if (!wxApi.isWXAppInstalled()) {
			AppUtils.showToast(this.context.getString(R.string.wechat_no_install), 1000);
		} else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
			AppUtils.showToast(this.context.getString(R.string.nonsupport_pay), 1500);
		} else {
			boolean ok = wxApi.registerApp("YOUR_WECHAT_APP_ID");
			if (!ok) {
				AppUtils.showToast(this.context.getString(R.string.cant_pay), 1500);
				return;
			}
			AppUtils.showToast(this.context.getString(R.string.requesting_pay), 1500);
			PayReq request = new PayReq();
	        request.appId = payParams.getString("appid");
	        request.partnerId = payParams.getString("partnerid");
	        request.prepayId = payParams.getString("prepayid");
	        request.nonceStr = payParams.getString("noncestr");
	        request.timeStamp = payParams.getString("timestamp");
	        request.packageValue = payParams.getString("package");
	        request.sign = payParams.getString("sign");
	        if (!wxApi.sendReq(request)) {
	        	AppUtils.showToast(this.context.getString(R.string.change_other_pay_away), 1000);
	        }
		}
	}

	@Override
	public void onResult(JobHandler.Job job) {
	}

	@Override
	public void onResultWithCode(JobHandler.Job job, int code) {
		// Only code 2 (Alipay) is handled here, because WeChat results come through the receiver.
		// "9000" leads to success, "8000" to pending, and any other status, including null, to
		// failure.
		if (2 == code) {
			PayAction payAction = (PayAction)job;
			AliPayResult result = new AliPayResult(payAction.resultMessage);
			Context ctx = payAction.getContext();
			result.getResult();
			String resultStatus = result.getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				AppUtils.showToast(ctx.getString(R.string.pay_success), 1500);
				if (this.listener != null) {
					this.listener.onSuccess(2);
				}
			} else if (TextUtils.equals(resultStatus, "8000")) {
				AppUtils.showToast(ctx.getString(R.string.pay_affirming), 1500);
				if (this.listener != null) {
					this.listener.onPending(2);
				}
			} else {
				AppUtils.showToast(ctx.getString(R.string.pay_fail), 1500);
				if (this.listener != null) {
					this.listener.onFail(2);
				}
			}
		}
	}
}
