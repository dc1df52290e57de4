/*
 * Lists score history rows from a JsonArray in a RecyclerView with pull-to-refresh, load-more and
 * an empty view, then creates ScorePresenter last. Outside code reaches the adapter through
 * getAdapter and either replaces the data with setScoreData or adds pages with appendScoreData.
 * Both write into the activity's scoreData, which onBindViewHolder passes to bindItem.
 * swipeLayout, nullView and nullViewButton are not declared here, so they are inherited and must
 * be ready once super.onCreate returns.
 */
package com.talverix.b7buyer.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter.ScorePresenter;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

@Route(path = "/app/myIntegral")
public class ScoreActivity extends BaseActivity {


    /**
     * Starts as an empty array, so getItemCount returns 0 before the first load.
     */
    private JsonArray scoreData;
    private ScoreActivity.ScoreAdapter adapter;
    private RefreshRecyclerView recyclerView;
    private TextView bigTitleText;

    public ScoreActivity.ScoreAdapter getAdapter() {
        return adapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    @RequiresApi(api = 17)
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_integrel);
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initPresenter();
    }

    private void initPresenter()
    {
        new ScorePresenter(this);
    }


    private void initData() {
        scoreData = new JsonArray();
        // The adapter is an inner class, so it reads this activity's scoreData field, not a copy.
        adapter = new ScoreAdapter();
        pageName = "integral";
    }

    private void initViews()
    {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getText(R.string.main_score_title));
        titleView.setTextSize(AppSession.textSizeTitle);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.sll_layout);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);

        // The empty state shows only this title, because its button is hidden below.
        bigTitleText = (TextView) nullView.findViewById(R.id.tv_big_title);
        bigTitleText.setText(getString(R.string.main_no_score));

        nullViewButton.setVisibility(View.GONE);

        // Adds 10dp of top padding, converted to pixels.
        recyclerView.setPadding(0, AppSession.dpToPx(10.0F), 0, 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        // Links the swipe layout so refresh and load-more gestures reach this list.
        recyclerView.setSwipeToLoadLayout(swipeLayout);
    }

    public void bindItem(ScoreActivity.ScoreViewHolder holder, int position, JsonArray data) {
        JsonObject scoreItem = data.getJsonObject(position);
        String score = scoreItem.getString("score");
        int style = scoreItem.getInt("style_tag");
        String time = scoreItem.getString("last_update_time");
        // The typeface is reset on each bind because holders are recycled.
        holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // last_update_time must have at least 19 characters; only the first 19 are shown.
        holder.timeText.setText(time.substring(0, 19));
        // Tags 0 and 1 show an add sign and tags 2 to 4 show a cut sign. Any other tag sets
        // neither text, so a recycled holder keeps the previous row's name and number.
        switch (style) {
            case 0:
                holder.nameText.setText(getString(R.string.score_buyer));
                holder.numberText.setText(getString(R.string.add_flag)
                        + " " + score);
                break;
            case 1:
                holder.nameText.setText(getString(R.string.score_into));
                holder.numberText.setText(getString(R.string.add_flag)
                        + " " + score);
                break;
            case 2:
                holder.nameText.setText(getString(R.string.score_sub_buyer));
                holder.numberText.setText(getString(R.string.cut_flag)
                        + " " + score);
                break;
            case 3:
                holder.nameText.setText(getString(R.string.score_change));
                holder.numberText.setText(getString(R.string.cut_flag)
                        + " " + score);
                break;
            case 4:
                holder.nameText.setText(getString(R.string.score_back));
                holder.numberText.setText(getString(R.string.cut_flag)
                        + " " + score);
                break;
        }

    }


    @Override
    public void showError(String error) {
        
    }

    public void updateEmptyView(JsonArray scoreData)
    {
        // Checks the array passed in, not the field; an empty or null array shows the empty view.
        nullView.setVisibility(StringUtils.isEmpty(scoreData) ? View.VISIBLE : View.GONE);
    }

    public class ScoreAdapter extends RecyclerView.Adapter<ScoreViewHolder> {

        @Override
        public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(BuyerApplication.getContext(),
                    R.layout.item_bill_and_score, null);
            return new ScoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ScoreViewHolder holder, int position) {
            bindItem(holder, position, scoreData);
        }


        /**
         * Keeps the caller's array itself, so later appends are added into that same object.
         */
        public void setScoreData(JsonArray scoreData) {
            ScoreActivity.this.scoreData = scoreData;
            recyclerView.refreshData();
        }

        public void appendScoreData(JsonArray scoreData) {
            // An empty page marks the end of data and skips the refresh.
            if (StringUtils.isEmpty(scoreData)) {
                recyclerView.setNoMoreData();
            }
            else {
                // Copies items one by one; for example, a page of 10 added to 20 existing rows
                // gives 30.
                for (int i = 0; i < scoreData.length(); i++) {
                    ScoreActivity.this.scoreData.put(scoreData.getJsonObject(i));
                }
                recyclerView.refreshData();
            }
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(scoreData) ? 0 : scoreData
                    .length();
        }

    }


    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView numberText;

        private ScoreViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);

            // Sizes come from AppSession; the number column always uses the main color.
            nameText.setTextSize(AppSession.textSizeNormal);
            timeText.setTextSize(AppSession.textSizeSmall);
            numberText.setTextSize(AppSession.textSizeNormal);
            numberText.setTextColor(getResources().getColor(R.color.color_main));
        }
    }

}
