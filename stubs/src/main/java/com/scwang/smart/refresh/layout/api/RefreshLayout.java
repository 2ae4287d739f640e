// Stand-in for SmartRefreshLayout's RefreshLayout: default behaviour switches, each chained.
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
    // a behaviour switch
    RefreshLayout d0(boolean enabled);

    // a behaviour switch
    RefreshLayout h(boolean enabled);

    // a behaviour switch
    RefreshLayout g0(boolean enabled);

    // a behaviour switch
    RefreshLayout b(boolean enabled);

    // a behaviour switch
    RefreshLayout k(boolean enabled);
}
