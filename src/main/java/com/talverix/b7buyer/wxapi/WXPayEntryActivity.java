/*
 * Receives WeChat's reply after a payment and rebroadcasts its result code inside the app.
 */
package com.talverix.b7buyer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talverix.b7buyer.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页: WeChat's answer to a payment goes out as the pay-result broadcast (its
 * err_code: 0 paid, -1 failed, -2 cancelled), then the page closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes the reply on to onResp; the page sets no content view and finishes
        // right after.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The action is the app's own string resource, so receivers must register for that
            // same text; replies of other types are ignored.
            sendBroadcast(new Intent(getString(R.string.com_talverix_b7buyer)).putExtra("err_code", resp.errCode));
        }
    }
}
