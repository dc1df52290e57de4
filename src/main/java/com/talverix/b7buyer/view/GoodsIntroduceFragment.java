/*
 * Shows a product's introduction images in a ListView, one row per entry of the JsonArray passed
 * to setIntroData. setIntroData stores each entry's height/width ratio in introItems, at the same
 * index as the entry. The adapter multiplies that ratio by 700 to get the requested image height,
 * builds a sized URL from the entry's path and loads it with Picasso. onActivityCreated creates
 * the adapter before attaching it to the list. When the host GoodsDetailInfoActivity's currentPage
 * is not 1, setIntroData also resizes the host's propertyPager to the height AppUtils.sumValues
 * gives for the ratios.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.view.ui.HorizonFillImageView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class GoodsIntroduceFragment extends BaseFragment {
    private ListView listView;
    private JsonArray introData;
    private int screenWidth;
    /**
     * One ratio per intro entry, at the same index as introData. The adapter reads it by row
     * position, so both must have the same length. The list is reused and cleared across calls
     * rather than replaced.
     */
    public List<Money> introItems;
    private IntroAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not applied.
        return inflater.inflate(R.layout.fragment_goods_introduce, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData creates the adapter that initViews attaches to the list, so it must
        // run first.
        initData();
        initViews();
    }

    @Override
    protected void onLoadData(boolean isResumedFlag, boolean isVisiableFlag) {

    }


    @Override
    protected void onFragmentStop() {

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

    /**
     * A null array is treated as empty: the list is cleared and, off page 1, the pager is sized
     * from an empty set of ratios.
     */
    public void setIntroData(JsonArray res) {
        if (res == null) {
            res = new JsonArray();
        }

        if (introItems != null) {
            introItems.clear();
        } else {
            introItems = new ArrayList<>();
        }

        this.introData = res;

        // The notification comes before the ratio loop, but rows are only redrawn on a later
        // layout pass, by which time introItems holds the new ratios.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // getActivity can be null when the fragment is detached, and the cast requires the host to
        // be GoodsDetailInfoActivity.
        GoodsDetailInfoActivity activity = (GoodsDetailInfoActivity) getActivity();
        for (int i = 0; i < res.size(); i++) {
            Money height = res.getObject(i).getMoney("height");
            Money width = res.getObject(i).getMoney("width");

            // Ratio is height over width; for example, height 1050 and width 700 give 1.5.
            Money scale = height.divide(width);

            introItems.add(scale);
        }

        // On page 1 the pager keeps its current height. On any other page it takes the summed
        // height from AppUtils.sumValues.
        if (activity != null && activity.currentPage != 1) {

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.sumValues(introItems));
            activity.propertyPager.setLayoutParams(params2);
        }
    }

    /**
     * An introItems list that setIntroData built before the view existed is kept and not replaced.
     */
    private void initData() {
        if (introItems == null) introItems = new ArrayList<>();
        adapter = new IntroAdapter();

        int x = AppConfig.getScreenWidth();
        screenWidth = new StringUtils().calculateWidth(BuyerApplication.getContext(), x);
        // Widths of 320 or less are replaced with 480.
        if (screenWidth <= 320) screenWidth = 480;
    }

    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.lv_goods_introduce);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setDivider(null);
    }

    private class ImageHolder {
        private HorizonFillImageView image;

    }

    private class IntroAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // When StringUtils.isEmpty reports introData empty, the list shows no rows.
            return StringUtils.isEmpty(introData) ? 0 : introData.size();
        }

        @Override
        public Object getItem(int position) {
            return introData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageHolder holder;
            // A new row gets an ImageHolder stored as its tag, and a recycled row reuses that tag
            // instead of looking up the image view again.
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = View.inflate(BuyerApplication.getContext(), R.layout.item_goods_introduce, null);
                holder.image = (HorizonFillImageView) convertView.findViewById(R.id.iv_goods_introduce);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            // image height for a fixed width of 700
            Money scale = introItems.get(position).multiply(700).setScale(Integer.valueOf(1), 0);

            // Worked example: a ratio of 1.5 times 700 is 1050, so the request asks for an image
            // 700 wide and 1050 high.
            float target;
            // If the scaled value's text is not a valid float, the height falls back to 0 and the
            // image is still requested.
            try {
                 target = Float.parseFloat(scale.toString());
            } catch (NumberFormatException e) {
                target = 0;
                e.printStackTrace();
            }

            String url = AppUtils.prefixBaseUrl(introData.getObject(position).getString("path"));
            String s = AppUtils.replaceImageSize(url, 700.0F, target, 1);

            // The same placeholder shows while loading and on error. Picasso cancels any earlier
            // load still pending on a recycled ImageView.
            Picasso.with(BuyerApplication.getContext())
                    .load(s)
                    .placeholder(R.mipmap.pic_goods_detail_normal)
                    .error(R.mipmap.pic_goods_detail_normal)
                    .into(holder.image);

            return convertView;
        }
    }
}
