/*
 * Drives the category screen: it loads first-level categories with their second-level groups,
 * selects a group automatically, builds the second-level chips as TextViews, and pages the goods
 * list for the chosen class. Control runs from reload through getClassList into groupDataCallback,
 * which fires a first-level item click. onGroupSelected then calls showSubCategories, which either
 * loads goods for the first-level class directly or fires a click on one chip. The canClick flag
 * blocks reloads and clicks while a goods request is pending. selectedSid tags the current request
 * so that responses for an earlier class are dropped, and the inherited offset counts the goods
 * already shown and serves as the paging cursor.
 */
package com.talverix.b7buyer.presenter;

import android.graphics.Color;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.KeywordSearchApi;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.job.Stats;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.PresenterHolder;
import com.talverix.b7buyer.view.CategoryFragment;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryFragment, KeywordSearchApi> {
    private int itemHeight, translationY;
    /**
     * Second-level entries of the currently selected first-level category, set by
     * showSubCategories and read by the chip click listener.
     */
    private JsonArray selectedGroup;
    /**
     * One second-level JsonArray per first-level category, at the same index as the category
     * adapter's data; groupDataCallback replaces it on every load.
     */
    private List<JsonArray> goodsGroups = new ArrayList<>();
    /**
     * Index of the chip to select the next time chips are built, or -1 for none.
     * restoreSubSelection sets it from a remembered sid, and showSubCategories resets it to -1
     * just before clicking so the chip's own guard does not reject that click.
     */
    private int selectedSubIndex = -1;
    /**
     * Class sid of the current goods query, which isSameCategory compares with each response; for
     * a first-level category with no children it holds "none" followed by that category's sid.
     */
    private String selectedSid = "";
    /**
     * False from resetLoadState until goodsDataCallback or an error callback runs, so reloads and
     * category clicks are ignored while a goods page is being fetched.
     */
    private boolean canClick = true;

    /**
     * Field initializers, including every listener object below, run before this constructor body,
     * so setListeners registers non-null listeners.
     */
    public CategoryPresenter(CategoryFragment view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
        // Paired with MobclickAgent.onPageEnd("category") in onFragmentHidden; both must use the same
        // page name.
        MobclickAgent.onPageStart("category");//统计页面
        reload();
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "进入页面");
        super.onFragmentShown(isLazyLoad, isFirst);
    }

    @Override
    public void onFragmentHidden() {
        MobclickAgent.onPageEnd("category");
        // Logs the exit event with the same title, subtitle and category that onFragmentShown uses
        // for the entry event.
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "退出页面");
    }

    @Override
    public void onPageResume() {

    }

    /**
     * 获取页面标题
     */
    @Override
    String pageTitle() {
        return "分类页";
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
    public void reload() {
        // While a goods request is pending the reload is dropped rather than queued, so a
        // pull-to-refresh during a load does nothing.
        if (!canClick) return;
        // Shown goods are cleared before the category request so stale items never sit under a new
        // category list.
        clearGoodsList();
        loadCategories();
    }

    @Override
    public void initModel() {
        setModel(new KeywordSearchApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().firstCategoryList.setOnItemClickListener(groupItemClickListener);
        getView().goodsRecyclerView.setOnLoadMoreListener(loadMoreListener);
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().searchLayout.setOnClickListener(searchClickListener);
        getView().goodsAdapter.setOnItemClickListener(goodsClickListener);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onViewClick2(View v) {
        reload();
    }

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Load-more passes the model's keyword field as the class sid and relies on offset,
            // which goodsDataCallback advanced by the size of each accepted page.
            String keyword = getModel().keyword;
            loadGoodsByClass(keyword);
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/search").withString("mFlag","goods").navigation();
        }
    };

    private ItemClickListener goodsClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            List<Goods> goods = getView().getCategoryList();
            // clearGoodsList can empty this list, so any position outside it is ignored.
            if (goods == null || position >= goods.size() || position < 0) return;
            Goods g = goods.get(position);
            // The stats event is dispatched before navigating; the goods name and spu id go along
            // as route extras.
            showGoodsGroup(g);
            ARouter.getInstance().build("/app/goodsGroup")
                    .withString("mGoodsName",g.getName())
                    .withInt("mGoodsSpuIid",g.getSpuIid()).navigation();
        }
    };

    private Callback<JsonArray, List<JsonArray>> groupDataCallback = new Callback<JsonArray, List<JsonArray>>() {
        @Override
        public void onResult(JsonArray firstData, List<JsonArray> result) {
            // goodsGroups is replaced before selecting, because the click fired by
            // selectCurrentGroup reads goodsGroups by index.
            goodsGroups = result;//二级分类数据源
            getView().getCategoryAdapter().setCategories(firstData);//分类数据源
            // When the view holds a pending selection, restoreSelection turns it into an adapter
            // index and a pending chip index before the group click runs.
            if (getView().hasSelectedCategory) restoreSelection();
            // The progress shown by loadCategories is hidden by goodsDataCallback or by an error
            // callback, not here.
            selectCurrentGroup();
        }

        @Override
        public void onError(JsonObject error) {
            // Re-enables clicks so that a failed category request does not block later reloads.
            canClick = true;
            getView().hideProgress();
        }
    };

    private void loadCategories() {
        // Resets paging so the first goods response replaces the list instead of appending to it.
        offset = 0;
        // Progress is only shown when AppSession reports a non-zero market iid.
        if(AppSession.getMarketIid() !=0) getView().showProgress();
        getModel().getClassList(groupDataCallback);//进入分类页面加载一二级分类
    }

    private void showGoodsGroup(Goods goods) {
        Stats stats = new Stats();
        stats.eventType = Stats.EventType.GOODS_GROUP_SHOW;
        stats.product = goods;
        new PresenterHolder(null).execute(stats);
    }

    /**
     * Maps the view's remembered selectedPosition, a class sid, onto a first-level adapter index
     * and records which chip to select; -1 means there is nothing to restore.
     */
    private void restoreSelection() {
        int selectedId = getView().selectedPosition;
        if (selectedId == -1) return;
        //一级分类数据
        JsonArray firstData = getView().getCategoryData();
        // An empty list makes findSubCategoryId throw, so missing first-level data leaves the
        // selection pending here.
        if (firstData == null || firstData.size() == 0) return;
        // findSubCategoryId checks that the derived first-level sid exists; if it does not, it
        // falls back to the first entry's sid and also rewrites the view's selectedPosition to
        // that sid.
        int firstId = AppUtils.firstThreeDigits(selectedId);
        //根据一级分类的编码 确认一级分类id
        int secondId = findSubCategoryId(firstData, firstId);
        //遍历查找一级分类id
        for (int i = 0; i < firstData.size(); i++) {
            if (firstData.getObject(i).getInt("goods_class_sid") == secondId) {
                getView().getCategoryAdapter().selectedIndex = i;
                getView().hasSelectedCategory = false;//复位选中标记
                int subId;//选中的二级分类id
                // If the remembered sid is the first-level sid itself, no chip is preselected;
                // otherwise it is a second-level sid to look up in group i.
                if (secondId == selectedId) {
                    subId = -1;
                } else {
                    subId = selectedId;
                }
                //记录要选中的二级分类
                restoreSubSelection(new int[]{subId, i});
                return;
            }
        }
    }

    //根据一级分类的编码 确认一级分类id
    private int findSubCategoryId(JsonArray firstData, int firstId) {
        if (firstData.size() == 0) {
            throw new RuntimeException("一级分类 firstData数据不存在");
        }
        //判断当前的goods_class_sid数据 用来判断传进来的一级分类id 是否属于当前的一级分类id   返回true 属于 false 不属于
        boolean isNotCurrentFirst = firstData.containsValue(firstId, "goods_class_sid");
        if (isNotCurrentFirst) {
            // With a single -1 argument restoreSubSelection only sets selectedSubIndex to -1.
            restoreSubSelection(-1);//复位二级分类
        } else { //不属于时取第一个一级分类的id
            firstId = firstData.getObject(0).getInt("goods_class_sid");
            getView().selectedPosition = firstId;
        }
        return firstId;
    }

    /**
     * Clamps the adapter's selectedIndex into range (a stale index 7 with 5 categories becomes 0),
     * then fires a real item click so the normal group handler runs.
     */
    private void selectCurrentGroup() {
        JsonArray firstJsons = getView().getCategoryData(); //一级分类数据
        if (firstJsons == null) firstJsons = new JsonArray();
        int selectedIndex = getView().getCategoryAdapter().selectedIndex; // 当前选中在一级分类的index
        //当前选中在一级分类的index < 一级分类的长度
        if (selectedIndex >= firstJsons.size() || selectedIndex < 0) {
            selectedIndex = 0;
        }
        getView().getCategoryAdapter().selectedIndex = -1; //置为 -1 来触发方法
        // With selectedIndex at -1, the same-index guard in onGroupSelected cannot match and its
        // chip reset is skipped, so a chip index recorded by restoreSelection survives into
        // showSubCategories.
        getView().firstCategoryList.performItemClick(null, selectedIndex, 0);
    }

    /**
     * ids[0] is a second-level sid or -1, and ids[1] is the first-level index whose group is
     * searched. A -1 clears the pending chip index, while a sid not found in that group leaves the
     * index unchanged.
     */
    private void restoreSubSelection(int... ids) {
        if (ids[0] == -1) {//复位二级分类选中
            selectedSubIndex = ids[0];
            return;
        }
        if (StringUtils.isEmpty(goodsGroups)) return;
        int groupIndex = ids[1];
        if (groupIndex < 0 || groupIndex > goodsGroups.size() - 1) return;
        JsonArray subJsons = goodsGroups.get(groupIndex);
        for (int i = 0; i < subJsons.size(); i++) {
            int sid = subJsons.getObject(i).getInt("goods_class_sid");
            if (sid == ids[0]) {
                selectedSubIndex = i;//此时selectedSubIndex就是二级列表的序列号
                return;
            }
        }
    }

    private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        //一级分类点击事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onGroupSelected(position);
        }
    };

    //点击一级菜单
    private void onGroupSelected(int position) {
        // Ignored while a goods load is pending, which also drops clicks fired by
        // selectCurrentGroup during that time.
        if (!canClick) return;
        int tempIndex = getView().getCategoryAdapter().selectedIndex;
        if (tempIndex != -1 && tempIndex == position) {//点中同一个index不执行
            return;
        }
        clearGoodsList();//切换商品分类后删除掉原分类商品列表
        // Switching away from an already selected group discards any pending chip index, so the
        // new group opens on its first chip.
        if (tempIndex != -1) restoreSubSelection(new int[]{-1});
        getView().getCategoryAdapter().selectedIndex = position;
        getView().getCategoryAdapter().notifyDataSetChanged();
        showSubCategories();
    }

    //显示二级分类信息
    private void showSubCategories() {
        getView().clearChildViews();//清空二级分类列表
        int index = getView().getCategoryAdapter().selectedIndex;
        // When goodsGroups has no entry for this index, no chips are built and no goods load
        // happens.
        if (index < 0 || index > goodsGroups.size() - 1) return;
        selectedGroup = goodsGroups.get(index);
        if (StringUtils.isEmpty(selectedGroup)) {//二级分类没有数据时 隐藏二级分类的分割线
            getView().setDividerVisible(View.GONE);
            JsonArray categories = getView().getCategoryData();
            if (categories == null || index < 0 || index > categories.size() - 1)
                return;
            // resetLoadState runs before selectedSid changes and blocks clicks until the goods
            // response arrives.
            resetLoadState();
            JsonObject category = categories.getObject(index);
            String sid = category.getString("goods_class_sid");
            selectedSid = "none" + sid;//说明二级分类为空，用none+一级分类编号，去查询该二级当中的商店数据
            // For a childless category with sid "12", the request uses class "12" and selectedSid
            // "none12", and isSameCategory only accepts responses whose first item reports the
            // class sid "none12".
            loadGoodsByClass(sid);

            String sp = "大类编号=" + sid + "&大类名称=" + category.getString("goods_class_name");
            getModel().logPageEvent(pageTitle(), "类别筛选", sp, "页面内点击");
            return;
        }
        getView().setDividerVisible(View.VISIBLE);
        //有数据的时候显示二级列表分类信息
        for (int i = 0; i < selectedGroup.size(); i++) {
            JsonObject category = selectedGroup.getObject(i);
            // subCategoryClickListener casts each chip's tag to int and uses it as the index into
            // selectedGroup, so the tag set up for this view must be that index.
            TextView childView = new TextView(getView().getContext());
            //设置样式
            getView().styleChildView(childView, i);
            getView().bindChildText(childView, category);//赋值二级分类名称
            getView().addChildView(childView);//加入视图
            childView.setOnClickListener(subCategoryClickListener);
        }
        getView().arrangeChildContainer();
        // Picks the pending chip, or the first one if none is pending, clamped to the last chip: a
        // pending index of 5 with three chips clicks chip 2.
        int clickedIndex = selectedSubIndex == -1 ? 0 : selectedSubIndex;
        if (clickedIndex > selectedGroup.size() - 1) {
            clickedIndex = selectedGroup.size() - 1;
        }
        View clickedChild = getView().childContainer.getChildAt(clickedIndex);
        // Clearing selectedSubIndex first keeps the chip listener's already-selected guard from
        // swallowing this click.
        restoreSubSelection(new int[]{-1});
        if (clickedChild != null)
            clickedChild.performClick();//默认添加的二级分类当中应该有一个进行点击
    }

    //当选中二级子菜单时，请求子菜单对应的商品列表
    private View.OnClickListener subCategoryClickListener = new View.OnClickListener() {
        //二级分类点击事件
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();//获取选中二级分类的index
            // && binds tighter than ||, so this returns when the tapped chip is already selected,
            // or at any time while a load is pending.
            if (selectedSubIndex == tag && selectedSubIndex != -1 || !canClick) return;
            selectedSubIndex = tag;//记录选中的二级分类的index
            int childCount = getView().childContainer.getChildCount();
            // Walks every chip, highlighting the one whose tag matches and restyling the rest as
            // normal.
            for (int i = 0; i < childCount; i++) {
                View childView = getView().childContainer.getChildAt(i);
                int childTag = (int) childView.getTag();//获取二级分类的index
                if (childTag == tag) {
                    getView().setItemStyle(childView, R.drawable.selected_orange1_corners2, Color.WHITE);
                    if (selectedGroup == null || selectedSubIndex < 0 || selectedSubIndex > selectedGroup.size() - 1) {
                        return;
                    }
                    JsonObject selectedSubGroup = selectedGroup.getObject(tag);
                    // selectedSid must be set before the request so that the response passes
                    // isSameCategory.
                    updateSelectedSid(selectedSubGroup);
                    resetLoadState();
                    //根据二级分类sid 加载当前二级分类下的商品列表
                    String sid = selectedGroup.getObject(selectedSubIndex).getString("goods_class_sid");
                    loadGoodsByClass(sid);
                    int startIndex = getView().getCategoryAdapter().selectedIndex;//获取当前一级分类的index
                    // The log entry pairs the first-level category at the adapter's selectedIndex
                    // with the chosen chip.
                    JsonObject firstJsonObject = getView().getCategoryData().getObject(startIndex);
                    String firstSid = firstJsonObject.getString("goods_class_sid");
                    String firstName = firstJsonObject.getString("goods_class_name");
                    String secondSid = sid;
                    String secondName = selectedGroup.getObject(selectedSubIndex).getString("goods_class_name");
                    String sp = "大类编号=" + firstSid + "&大类名称=" + firstName + "&小类编号=" + secondSid + "&小类名称=" + secondName;
                    getModel().logPageEvent(pageTitle(), "类别筛选", sp, "页面内点击");
                } else {
                    getView().setItemStyle(childView, R.drawable.normal_white_corners2_stroke_gray, 0xff333333);
                }
            }
        }
    };

    //根据sid加载商品的信息
    private void loadGoodsByClass(String sid) {
        // offset and selectedSid go with every request; callers rewind offset to 0 through
        // resetLoadState or loadCategories before asking for a first page.
        getModel().searchItems(goodsDataCallback, offset, sid, selectedSid);
    }

    private Callback<List<Goods>, String> goodsDataCallback = new Callback<List<Goods>, String>() {
        @Override
        public void onResult(List<Goods> result, String gcSid) {
            // Clicks are re-enabled and progress hidden even when the response is then discarded
            // as stale.
            canClick = true;
            getView().hideProgress();
            // Results for a class other than selectedSid are dropped and do not move offset.
            if (!isSameCategory(result)) return;
            // An offset of 0 means a first page, which replaces the list and updates the empty
            // view; later pages append. After a first page of 20 items offset is 20, and the next
            // load-more starts there.
            if (offset == 0) {
                setGoodsList(result);
                getView().updateEmptyView(result);
            } else {
                addGoodsList(result);
            }
            offset += result.size();
        }

        @Override
        public void onError(JsonObject error) {
            canClick = true;
            getView().hideProgress();
        }
    };

    //添加设置商品数据源
    private void setGoodsList(List<Goods> goodsList) {//首次加载
        // Checked again here, so either entry point refuses a list tagged with another class.
        if (!isSameCategory(goodsList)) return;
        getView().getGoodsAdapter().setGoodsItems(goodsList);
    }

    //添加设置商品数据源
    private void addGoodsList(List<Goods> goodsList) {//加载更多
        if (!isSameCategory(goodsList)) return;
        getView().getGoodsAdapter().appendGoodsItems(goodsList);
    }

    /**
     * Clears the list exposed by getCategoryList, the same list the goods click handler indexes,
     * then refreshes the recycler view; a null list is left alone.
     */
    private void clearGoodsList() {
        if (getView().getCategoryList() != null) {
            getView().getCategoryList().clear();
            getView().getRecyclerView().refreshData();
        }
    }

    /**
     * Null or empty results count as matching, so an empty first page still reaches the empty-view
     * update.
     */
    private boolean isSameCategory(List<Goods> result) {
        return result == null || result.size() <= 0 || result.get(0).getClassSid().equals(selectedSid);
    }

    /**
     * Prepares a fresh first page: blocks further clicks, rewinds offset and empties the shown
     * goods.
     */
    private void resetLoadState() {
        canClick = false;
        offset = 0;
        clearGoodsList();
    }

    private void updateSelectedSid(JsonObject jsonObject) {
        selectedSid = jsonObject.getString("goods_class_sid");
    }

    //获取选中的动画
    private void animateIndicator(int position, int height) {
        if (height != 0) {
            itemHeight = height;
        }
        int maxHeight = getView().getContentView().getHeight();
        int dividerHeight = getView().firstCategoryList.getDividerHeight();
        int newY = (itemHeight + dividerHeight) * position;
        if (newY >= maxHeight) {
            newY = maxHeight - itemHeight;
        }
        //设置动画
        TranslateAnimation animation = new TranslateAnimation(0, 0, translationY, newY);
        translationY = newY;
        animation.setFillAfter(true);
        animation.setDuration(250);
    }
}
