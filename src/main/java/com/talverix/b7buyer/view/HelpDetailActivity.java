/*
 * Shows one help topic: the title text, plus one of six fixed images chosen by mPosition. Both
 * fields come from the launching intent and, after recreation, from the saved bundle, which
 * onSaveInstanceState writes under the keys "comment_iid" and "title". onCreate restores the
 * fields, then looks up the views, then fills them. Analytics sessions are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.StringUtils;
import com.umeng.analytics.MobclickAgent;

@Route(path = "/app/helpDetail")
public class HelpDetailActivity extends BaseActivity {

    @Autowired
    String mTitleName;

    @Autowired
    int mPosition;

    private TextView titleView;
    private ImageView detailImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_help);
        // Any saved values are restored before showHelpDetail reads mTitleName and mPosition.
        restoreState(savedInstanceState);
        initViews();
        showHelpDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads.
        outState.putInt("comment_iid", mPosition);
        outState.putString("title", mTitleName);
    }

    private void restoreState(Bundle savedInstanceState) {
        // The values from the intent are replaced only when StringUtils.isEmpty reports that a
        // saved bundle exists. getInt gives 0 for an absent key.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            mPosition = savedInstanceState.getInt("comment_iid");
            mTitleName = savedInstanceState.getString("title");
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        detailImage = (ImageView) findViewById(R.id.iv_help_detail);
        titleView.setTextSize(AppSession.TITLE_TEXT_SIZE);
    }

    private void showHelpDetail() {
        titleView.setText(mTitleName);
        // Positions 0 to 5 follow the order of the help center's title list. Any other value
        // leaves whatever image the layout sets.
        switch (mPosition) {
            case 0:
                detailImage.setImageResource(R.mipmap.help_app_spec);
                break;
            case 1:
                detailImage.setImageResource(R.mipmap.help_service_note);
                break;
            case 2:
                detailImage.setImageResource(R.mipmap.help_buy_spec);
                break;
            case 3:
                detailImage.setImageResource(R.mipmap.help_coupon_spec);
                break;
            case 4:
                detailImage.setImageResource(R.mipmap.help_send_spec);
                break;
            case 5:
                detailImage.setImageResource(R.mipmap.help_connect_spec);
                break;
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
