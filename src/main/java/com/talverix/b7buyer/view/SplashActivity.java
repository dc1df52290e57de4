/*
 * Shows an optional launch image during a countdown, then opens the main screen. The launch fields
 * are filled from intent extras; initData sizes the countdown from mShowTime, showSplashImage
 * loads the image from external storage and starts the timer, and each tick rewrites the skip
 * label. The countdown's end and a tap on the skip label both go through goToMain, while a tap on
 * the image opens a web page, shop or goods item when the extras name one.
 */
package com.talverix.b7buyer.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.SplashPresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 类的作用:启动页
 */
@Route(path = "/app/splash")
public class SplashActivity extends BaseActivity {
    private ImageView splashImage;
    private TextView skipText;

    private SplashCountDownTimer countDownTimer;  //计时器

    /**
     * Filled from intent extras of the same name by the ARouter syringe, which leaves strings null
     * and ints at 0 when an extra is missing.
     */
    @Autowired
    String mStartUpFileName;
    @Autowired
    String mStartUpURL;
    @Autowired
    int mShowTime;
    @Autowired
    int mShopIid;
    @Autowired
    int mGoodsSpuIid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // initData reads mShowTime and builds the timer that showSplashImage starts, so it has to
        // run first.
        initData();
        initViews();
        showSplashImage();
        createPresenter();
    }

    private void createPresenter() {
        // The presenter is not kept in a field; the activity holds no reference to it.
        new SplashPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending onFinish from calling goToMain after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initData() {
        // Two seconds are added to the shown time, so mShowTime 3 gives a 5000 ms countdown and a
        // missing extra (0) still gives 2000 ms; ticks arrive each second.
        countDownTimer = new SplashCountDownTimer(mShowTime * 1000 + 2000, 1000);
        pageName = "banner_launch";
    }

    private void initViews() {
        splashImage = (ImageView) findViewById(R.id.iv_splash);
        skipText = (TextView) findViewById(R.id.tv_jump);
        splashImage.setOnClickListener(splashClickListener);
        skipText.setOnClickListener(skipClickListener);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void showSplashImage() {
        // The image is looked up by name under a b7buyer folder on external storage; if the file
        // is absent no image is set here, and the countdown starts either way.
        String filePath = Environment.getExternalStorageDirectory() + "/b7buyer/" + mStartUpFileName;
        File bitmap = new File(filePath);
        if (bitmap.exists()) {
            try {
                Bitmap b = BitmapFactory.decodeStream(new FileInputStream(filePath));
                splashImage.setImageBitmap(b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        countDownTimer.start();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String msg) {

    }

    View.OnClickListener splashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap does nothing unless a URL or a shop id is given. A URL wins over shop ids; a
            // shop id alone opens shop detail, and a shop id with a goods id opens goods detail.
            // Only after one of these does the activity finish, leaving onDestroy to cancel the
            // timer.
            if (!StringUtils.isEmpty(mStartUpURL) || mShopIid > 0) {
                if (!StringUtils.isEmpty(mStartUpURL)) {
                    AppSession.openWebUrl(SplashActivity.this, mStartUpURL, true);
                } else if(mShopIid > 0 && mGoodsSpuIid <=0 ){
                    ARouter.getInstance().build("/app/shopDetail").withInt("shopId", mShopIid).withBoolean("isFromSplash", true).navigation(SplashActivity.this);
                }else if(mShopIid > 0 && mGoodsSpuIid > 0){
                    Goods goods = new Goods();
                    goods.setShopId(mShopIid);
                    goods.setGoodsSpuId(mGoodsSpuIid);
                    AppSession.openGoodsDetail(SplashActivity.this, goods, true);
                }
                finish();
            }
        }
    };

    View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToMain();
        }
    };

    /**
     * 启动定时器
     */
    private class SplashCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            goToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows one second less than the whole seconds left, never below zero: 4999 ms left
            // gives 4 - 1 = 3, so the label reads 3s.
            long sencodsUntilFinished = (millisUntilFinished / 1000 - 1) < 0 ? 0 : (millisUntilFinished / 1000 - 1);
            skipText.setText(sencodsUntilFinished + "s 跳过");
        }
    }

    /**
     * 打开主页面
     */
    private void goToMain() {
        // Reached from both the skip tap and the countdown end; cancelling the timer keeps
        // onFinish from navigating a second time after a skip.
        ARouter.getInstance().build("/app/main").navigation(this);
        finish();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
