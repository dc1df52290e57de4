package com.talverix.b7buyer.sina;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博回调页
 */
public class WBShareActivity extends WBShareCallBackActivity {



}
