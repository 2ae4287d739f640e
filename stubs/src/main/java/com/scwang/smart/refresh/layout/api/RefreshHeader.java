// Stand-in for SmartRefreshLayout's RefreshHeader: marks a view usable as a pull-down header.
package com.scwang.smart.refresh.layout.api;

public interface RefreshHeader {
}
