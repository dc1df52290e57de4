/*
 * Help menu page. A vertical RecyclerView lists six fixed help titles read from string resources.
 * Tapping a row passes its position and title to HelpCenterPresenter.openHelpDetail. initData
 * builds the adapter, the presenter and the title array before initViews attaches the adapter,
 * because the adapter reads helpTitles for both its row count and its text. Title and item text
 * sizes come from AppSession.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.HelpCenterPresenter;
import com.talverix.b7buyer.util.AppSession;

@Route(path = "/app/help")
public class HelpCenterActivity extends BaseActivity {

    private RecyclerView helpList;
    private HelpAdapter helpAdapter;
    /**
     * Receives row taps; created with this activity as its argument.
     */
    private HelpCenterPresenter itemClickHandler;
    private String[] helpTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_spec);
        // initData creates the adapter and titles that initViews attaches, so it must
        // run first.
        initData();
        initViews();
    }


    private void initData() {
        helpAdapter = new HelpAdapter();
        itemClickHandler = new HelpCenterPresenter(this);
        // The array order fixes each title's position, which is the index passed to openHelpDetail
        // on a tap.
        helpTitles = new String[]{
                getString(R.string.help_app_spec),
                getString(R.string.help_service_note),
                getString(R.string.help_buy_spec),
                getString(R.string.help_coupon_spec),
                getString(R.string.help_send_spec),
                getString(R.string.help_connect_spec)
        };
        pageName = "app_help";
    }

    private void initViews() {
        helpList = (RecyclerView) findViewById(R.id.rlv_help_center);
        helpList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        helpList.setAdapter(helpAdapter);

        ((TextView) findViewById(R.id.tv_title)).setTextSize(AppSession.TITLE_TEXT_SIZE);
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

    class HelpItemHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public HelpItemHolder(final View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            // The text size is set once, when the holder is created, and not again on each bind.
            nameText.setTextSize(AppSession.ITEM_TEXT_SIZE);
        }
    }

    //help item adapter
    public class HelpAdapter extends RecyclerView.Adapter<HelpItemHolder> {

        @Override
        public int getItemCount() {
            // Always six rows, so helpTitles must be set before the list first asks for its count.
            return helpTitles.length;
        }

        @Override
        public HelpItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated from the application context with no parent, so the item root's layout_*
            // attributes are not applied.
            final View view = View.inflate(BuyerApplication.getContext(), R.layout.item_help_center_activity, null);
            return new HelpItemHolder(view);
        }

        @Override
        public void onBindViewHolder(HelpItemHolder holder, final int position) {
            holder.nameText.setText(helpTitles[position]);

            // A fresh listener is set on every bind and captures the position bound at that
            // moment. This stays correct because the title list never changes.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickHandler.openHelpDetail(position, helpTitles[position]);
                }
            });
        }
    }

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
