// Stands in for com.lcodecore.tkrefreshlayout.RefreshListenerAdapter (tkrefreshlayout, not served by any registry):
// the callbacks of TwinklingRefreshLayout, all no-ops by default.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    /** Called while pulled down; fraction is the pulled distance over the header height (0 when released). */
    public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    public void onFinishRefresh() {
    }
}
