/*
 * Drives the profile tab: it builds a ShopApi model, binds click and scroll listeners to the
 * fragment's views, and reloads account data each time the fragment is shown. Loaded buyer info is
 * stored in AppSession before the view redraws the avatar, balance, score and coupon count. Most
 * taps go to ARouter routes or to web pages through AppSession.openWebUrl, while the avatar and
 * name taps branch on whether a mobile number is stored. Changing the avatar runs pickImage, then
 * onActivityResult, then uploadImage, and the uploading flag shared with reload stops a profile
 * reload during the upload.
 */
package com.talverix.b7buyer.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.ShopApi;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.UdeskChatHelper;
import com.talverix.b7buyer.view.MineFragment;
import com.talverix.b7buyer.view.ui.MyScrollView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MinePresenter extends BasePresenter<MineFragment, ShopApi> {


    /**
     * Set true just before an avatar upload starts and cleared only in uploadCallback.onResult.
     * While it is true, reload does not reload the account.
     */
    private boolean uploading;
    private View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAddress();
        }
    };
    private View.OnClickListener friendsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFriends();
        }
    };
    private View.OnClickListener qrCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openQrCodePage();
        }
    };

    /**
     * Bound to jobsLayout in setListeners; it opens the job list URL as a web page.
     */
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFeedbackPage();
        }
    };

    /**
     * Bound to feedbackLayout; it routes to the feedback screen.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFeedback();
        }
    };

    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showContactDialog();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openShare();
        }
    };

    private View.OnClickListener cashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMyCash();
        }
    };
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMyLike();
        }
    };

    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMyOrder();
        }
    };

    private View.OnClickListener ticketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMyTicket();
        }
    };
    private View.OnClickListener integralClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMyIntegral();
        }
    };

    /**
     * Bound to nameText: with a stored mobile number the user goes to the name editor, otherwise
     * to registration.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringUtils.isEmpty(AppSession.getMobile())) {
                openBuyerNameEdit();
            } else {
                openRegister();
            }
        }
    };

    private View.OnClickListener serviceDocClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openServiceDoc();
        }
    };

    /**
     * Bound to settingsView; it opens the settings route.
     */
    private View.OnClickListener nameEditClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            openSetting();
        }
    };

    private MyScrollView.ScrollListener scrollListener = new MyScrollView.ScrollListener() {
        @Override
        public void onScroll(int scrollY) {
            // The title bar appears only past 150 pixels of scroll: scrollY 151 shows it, and 150
            // or less hides it again, so scrolling back to the top hides it.
            if (scrollY > 150) {
                getView().showTitleBar();
            } else {
                getView().hideTitleBar();
            }
        }
    };

    public MinePresenter(MineFragment view) {
        super(view);

        // The model must be set before anything calls getModel. Every listener field, including
        // avatarClickListener and userCallback declared further down, is initialized before this
        // body runs, so setListeners never binds null.
        initModel();
        setListeners();
    }

    /**
     * Pairs with onFragmentHidden, which ends the same "myprofile" page and posts the exit event. The
     * page names must match for the page timing to close.
     */
    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
        MobclickAgent.onPageStart("myprofile");
        // The account is reloaded on every show, not only the first, so changes made on the
        // screens this page opens appear when the user comes back.
        reload();
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "进入页面");
        // 6.0及以上修改状态栏颜色
        Window window = getView().getActivity().getWindow();
        // Status bar coloring runs only on API 23 and above; older versions keep the window as it
        // is. The layout flags let content draw under the status bar while the bar takes
        // color_main.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getView().getResources().getColor(R.color.color_main));
        }
    }

    @Override
    public void onFragmentHidden() {
        MobclickAgent.onPageEnd("myprofile");
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "退出页面");
    }

    /**
     * Nothing runs here; refreshing happens in onFragmentShown.
     */
    @Override
    public void onPageResume() {

    }

    /**
     * These three strings label the enter and exit events sent through logPageEvent; subtitle and
     * category are empty.
     */
    @Override
    String pageTitle() {
        return "我的页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    @Override
    public void initModel() {
        // The API gets the fragment's host activity as its context.
        setModel(new ShopApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        // avatarImage and nameText branch on login state; every other view opens a fixed
        // destination.
        getView().avatarImage.setOnClickListener(avatarClickListener);
        getView().scrollView.setOnScrollListener(scrollListener);
        getView().addressLayout.setOnClickListener(addressClickListener);
        getView().serviceLayout.setOnClickListener(serviceDocClickListener);
        getView().settingsView.setOnClickListener(nameEditClickListener);
        getView().nameText.setOnClickListener(loginClickListener);
        getView().integralLayout.setOnClickListener(integralClickListener);
        getView().couponLayout.setOnClickListener(ticketClickListener);
        getView().orderListLayout.setOnClickListener(orderClickListener);
        getView().collectLayout.setOnClickListener(likeClickListener);
        getView().walletLayout.setOnClickListener(cashClickListener);
        getView().shareLayout.setOnClickListener(shareClickListener);
        getView().jobsLayout.setOnClickListener(feedbackClickListener);
        getView().feedbackLayout.setOnClickListener(settingClickListener);
        getView().touchServiceLayout.setOnClickListener(contactClickListener);
        getView().friendCircleLayout.setOnClickListener(friendsClickListener);
        getView().qrView.setOnClickListener(qrCodeClickListener);
    }

    @Override
    public void reload() {
        // 上传头像期间不刷新账户信息
        if (!uploading) {
            // The result goes to userCallback; a failed load leaves the view unchanged because its
            // onError is empty.
            getModel().loadProfile(userCallback);
        }
    }
    /**
     * Buyer info must be saved before getMobile is read, or the login state would come from the
     * old session. dispatchVisibility receives true when there is no mobile.
     */
    private Callback userCallback = new Callback<JsonObject, String>() {
        @Override
        public void onResult(JsonObject object, String code) {
            AppSession.saveBuyerInfo(object);
            getView().dispatchVisibility(StringUtils.isEmpty(AppSession.getMobile()));
            getView().showAvatar();
            getView().showBalance();
            getView().showScore();
            getView().showCouponCount();
        }

        @Override
        public void onError(JsonObject request) {

        }
    };


    private void openQrCodePage() {
        AppSession.openWebUrl(getView().getActivity(), AppConfig.BUYER_QRCODE_URL,false);
    }

    private void openFriends() {
        AppSession.openWebUrl(getView().getActivity(), AppConfig.FRIENDS_URL, false);
    }

    private void showContactDialog() {
        //联系客服
        IMCustomField imCustomField = new IMCustomField();
        // The helper gets an empty custom field object and is not stored, so all of its work
        // happens in its constructor.
        UdeskChatHelper udeskChatHelper = new UdeskChatHelper(getView().getContext(), imCustomField);
    }

    private void openFeedback() {//意见反馈
        ARouter.getInstance().build("/app/feedback").navigation();
    }

    private void openFeedbackPage(){
        AppSession.openWebUrl(getView().getActivity(), AppConfig.JOB_LIST_URL, false);
}

    private void openShare() {
        AppSession.openWebUrl(getView().getActivity(), AppConfig.SHARE_URL, false);
    }

    private void openMyCash() {//我的钱包
        ARouter.getInstance().build("/app/myCash").navigation();
    }

    private void openMyLike() {//我的收藏
        ARouter.getInstance().build("/app/myLike").navigation();
    }

    private void openMyOrder() {//我的订单
        ARouter.getInstance().build("/app/myOrder").navigation();
    }

    private void openMyTicket() {//优惠券
        ARouter.getInstance().build("/app/myTicket").navigation();
    }

    private void openBuyerNameEdit(){
        ARouter.getInstance().build("/app/buyerNameEdit").navigation();
    }

    private void openMyIntegral() {//我的积分
        ARouter.getInstance().build("/app/myIntegral").navigation();
    }

    private void openSetting() {//设置
        ARouter.getInstance().build("/app/setting").navigation();
    }
    private void openServiceDoc(){
        AppSession.openWebUrl(getView().getActivity(), AppConfig.SERVICE_DOC_URL, false);
    }

    private void openAddress() {
        // Passes isFromMine=true as an extra to the address route.
        ARouter.getInstance().build("/app/myAddress").withBoolean("isFromMine",true).navigation();
    }

    private void openRegister() {
        // Registration opens with isNeedJumpAddress=true; the name text and the avatar both use
        // this route when no mobile number is stored.
        ARouter.getInstance().build("/app/regist").withBoolean("isNeedJumpAddress",true).navigation();
    }

    /**
     * 选择图片
     */
    private void pickImage(int requestCode) {
        // ACTION_PICK on the external image collection lets the user choose a photo; the result
        // comes back to onActivityResult under the given request code, which is 1 for the avatar.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getView().startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the avatar pick, is handled. resultCode is not checked, so a
        // cancelled pick ends at the empty-intent test below.
        switch (requestCode) {
            case 1:
                if (StringUtils.isEmpty(data) || StringUtils.isEmpty(data.getData())) {
                    break;
                }
                Uri photoUri = data.getData();
                // A Uri whose path cannot be resolved yields null, and the pick then ends with no
                // toast.
                String srcPath = getImagePath(getView().getActivity(), photoUri);
                if (!StringUtils.isEmpty(srcPath)) {
                    // decodeFile returns null for an unreadable or non-image file, which is
                    // reported with main_photo_fail.
                    Bitmap original = BitmapFactory.decodeFile(srcPath);
                    if (StringUtils.isEmpty(original)) {
                        getView().showToast(getView().getString(R.string.main_photo_fail));
                        break;
                    }
                    // The image is scaled and cropped to 400 by 400 before saving, whatever its
                    // original size or aspect ratio.
                    Bitmap bitmap = AppUtils.scaleAndCrop(original, 400, 400);
                    // Each pick writes to the same file name in cacheDir at quality 100, replacing
                    // the previous copy.
                    String path = AppSession.cacheDir + "/" + getView().getString(R.string.head_jpg);
                    new StringUtils().saveBitmap(bitmap, path, 100);
                    // The file is checked on disk after saving. uploading is set before the
                    // request so that reload calls during the upload leave the session alone.
                    if (AppUtils.isJpegFile(new File(path))) {
                        uploading = true;
                        getModel().uploadImage(path, bitmap, uploadCallback);
                    } else {
                        getView().showToast(getView().getString(R.string.main_no_jpg));
                    }
                }
                break;
        }
    }

    /**
     * Only a user with a stored mobile number may change the avatar; anyone else is sent to
     * registration.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StringUtils.isEmpty(AppSession.getMobile())) {
                openRegister();
            } else {
                pickImage(1);
            }
        }
    };
    /**
     * 根据 Uri 获取图片的位置
     */
    @SuppressWarnings("deprecation")
    private String getImagePath(Context context, Uri uri) {
        String srcPath = null;
        // content Uris are resolved through the media store's DATA column, file Uris give their
        // path directly, and any other scheme returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] p = {MediaStore.Images.Media.DATA};
            try {
                Cursor cur = context.getContentResolver().query(uri, p, null, null, null);
                // A failed query or a missing column throws into the empty catch and leaves
                // srcPath null; an empty cursor also leaves it null.
                int index = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cur.moveToFirst()) {
                    srcPath = cur.getString(index);
                    cur.close();
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            srcPath = uri.getPath();
        }
        return srcPath;
    }

    private Callback uploadCallback = new Callback<Bitmap, String>() {
        @Override
        public void onResult(Bitmap object, String code) {
            // Clearing the flag lets reload fetch the account again; the avatar shown is the
            // bitmap this callback receives.
            uploading = false;
            getView().showToast("上传成功");
            getView().setAvatar(object);
        }

        @Override
        public void onError(JsonObject request) {

        }
    };

}
