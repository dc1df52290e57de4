/*
 * Sort modes whose constants carry process-wide mutable state: an enabled flag, which only
 * CATEGORY sets true at construction, and a rank. applyMode stores the chosen mode's position in
 * CURRENT's rank.
 */
package com.talverix.b7buyer.util;

/**
 * 商品排序类型。
 */
public enum SortMode {
    /**
     * 综合排序。
     */
    CATEGORY(true),
    /**
     * 默认。
     */
    AVERAGE,
    /**
     * 价格升序。
     */
    PRICE_UP,
    /**
     * 价格降序。
     */
    PRICE_DOWN,
    /**
     * 评价数降序。
     */
    COMMENT,
    /**
     * 关注数降序。
     */
    CARE,
    /**
     * 销量降序。
     */
    SALE,
    /**
     * 当前。
     */
    CURRENT(0);

    /**
     * Constants built with this constructor start with enabled false and rank 0.
     */
    private SortMode() {}


    SortMode(boolean enabled) {
        this.enabled = enabled;
    }

    SortMode(int rank) {
        this.rank = rank;
    }

    /**
     * 排序标记是否开启。
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 排序类型的位置（综合排序除外）。
     */
    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * 设置排序状态。
     * @param mode 要设置的排序。
     */
    public static void applyMode(SortMode mode) {
        // With CATEGORY enabled, COMMENT, CARE and SALE take ranks 3 to 5 after the two price
        // modes; without it they take 1 to 3. For example, SALE gives 5 or 3. CATEGORY and CURRENT
        // leave the rank unchanged.
        boolean category = CATEGORY.isEnabled();
        switch (mode) {
            case AVERAGE:
                CURRENT.setRank(0);
                break;
            case PRICE_UP:
                CURRENT.setRank(1);
                break;
            case PRICE_DOWN:
                CURRENT.setRank(2);
                break;
            case COMMENT:
                CURRENT.setRank(category ? 3 : 1);
                break;
            case CARE:
                CURRENT.setRank(category ? 4 : 2);
                break;
            case SALE:
                CURRENT.setRank(category ? 5 : 3);
                break;
            default:
                break;
        }
    }
}
