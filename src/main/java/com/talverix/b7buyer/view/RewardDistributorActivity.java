/*
 * Shows a reward screen with fixed amounts in a grid and three payment buttons, then creates
 * RewardPresenter last in onCreate. initAmounts must run before initViews because the grid gets
 * its adapter there, and the adapter reads the activity's amounts array on every call. The adapter
 * keeps one selected index and redraws the whole grid when it changes. Payment buttons are marked
 * through separate setters, and a non-cancelable progress dialog covers the reward step.
 */
package com.talverix.b7buyer.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.RewardPresenter;
import com.talverix.b7buyer.view.ui.MyGridView;

import de.hdodenhof.circleimageview.CircleImageView;

@Route(path = "/app/reward")
public class RewardDistributorActivity extends BaseActivity {

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView descText;
    public MyGridView amountGrid;
    public Button burseButton;
    public Button aliPayButton;
    public Button weChatButton;
    public Button sureButton;
    public LinearLayout payBeforeLayout;
    public RelativeLayout payLaterLayout;
    private ProgressDialog progressDialog;

    private RewardAmountAdapter adapter;

    public RewardAmountAdapter getAdapter() {
        return adapter;
    }

    /**
     * Read directly by the adapter; replacing this array needs notifyDataSetChanged before the
     * grid shows the change.
     */
    public int[] amounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward_distributor);
        initAmounts();
        initViews();
        initPresenter();
    }

    private void initPresenter()
    {
        new RewardPresenter(this);
    }

    private void initAmounts() {
        adapter = new RewardAmountAdapter();
        // Four values, so the grid has four cells.
        amounts = new int[]{1, 5, 8, 10};
    }

    private void initViews()
    {
        avatarView = (CircleImageView) findViewById(R.id.cv_photo);
        nameText = (TextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_dec);
        amountGrid = (MyGridView) findViewById(R.id.my_grid);
        burseButton = (Button) findViewById(R.id.btn_burse);
        aliPayButton = (Button) findViewById(R.id.btn_ali_pay);
        weChatButton = (Button) findViewById(R.id.btn_we_pay);
        sureButton = (Button) findViewById(R.id.btn_sure);
        payBeforeLayout = (LinearLayout) findViewById(R.id.ll_pay_before);
        payLaterLayout = (RelativeLayout) findViewById(R.id.rl_pay_later);

        // Only the burse button is marked selected here.
        burseButton.setSelected(true);

        amountGrid.setAdapter(adapter);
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

    public class RewardAmountAdapter extends BaseAdapter {
        /**
         * Starts at 0, so the first amount, 1, is highlighted at launch.
         */
        private int selectedIndex = 0;

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AmountViewHolder holder = null;
            // Reuses a recycled cell through its tagged holder and inflates a new cell only when
            // none is given.
            if (convertView == null) {
                holder = new AmountViewHolder();
                convertView = View.inflate(BuyerApplication.getAppContext(),
                        R.layout.item_reward, null);
                holder.amountText = (TextView) convertView
                        .findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (AmountViewHolder) convertView.getTag();
            }
            // Example: position 2 shows the RMB string followed by 8.
            holder.amountText.setText(getString(R.string.RMB) + amounts[position]);
            if (selectedIndex == position) {
                holder.amountText.setSelected(true);
            } else {
                holder.amountText.setSelected(false);
            }
            return convertView;
        }

        /**
         * No bounds check is made; an index outside 0 to 3 matches no cell, so nothing is
         * highlighted.
         */
        public void setSelectedPosition(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }
    }

    public class AmountViewHolder {
        TextView amountText;
    }

    public void showRewardDialog() {
        // Each call creates a new dialog and replaces the reference that dismissRewardDialog
        // closes.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("打赏中...");
        // Back cannot close it; only dismissRewardDialog can.
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    public void dismissRewardDialog()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The three setters are independent; selecting one does not clear the others, so the caller
     * must unset them.
     */
    public void setBurseSelected(boolean flag)
    {
        burseButton.setSelected(flag);
    }

    public void setAliPaySelected(boolean flag)
    {
        aliPayButton.setSelected(flag);
    }

    public void setWeChatSelected(boolean flag)
    {
        weChatButton.setSelected(flag);
    }
}
