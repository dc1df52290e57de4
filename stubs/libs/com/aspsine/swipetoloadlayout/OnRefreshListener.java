// Stand-in for com.aspsine:SwipeToLoadLayout (not on Maven Central): the refresh callback.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
