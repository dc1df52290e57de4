// Stand-in for Umeng share (com.umeng.socialize, not on Maven Central): how the share board looks.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_CIRCULAR = 1;
    private int position;
    private int itemShape;
    private String titleText;
    private int titleTextColor;
    private int menuItemTextColor;
    private String cancelButtonText;
    private int cancelButtonTextColor;

    /**
     * Position, item shape and the three colors are stored but never read; the list dialog in
     * ShareAction.open uses only the title and cancel text, while Umeng's board lays itself out by
     * all of these.
     */
    public ShareBoardConfig setShareboardPostion(int position) {
        this.position = position;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        itemShape = shape;
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public ShareBoardConfig setMenuItemTextColor(int color) {
        menuItemTextColor = color;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public ShareBoardConfig setCancelButtonTextColor(int color) {
        cancelButtonTextColor = color;
        return this;
    }
}
