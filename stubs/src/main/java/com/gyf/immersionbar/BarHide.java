// Stand-in for ImmersionBar's BarHide: whether the system bars show.
package com.gyf.immersionbar;

public enum BarHide {
    FLAG_SHOW_BAR,
    FLAG_HIDE_BAR
}
