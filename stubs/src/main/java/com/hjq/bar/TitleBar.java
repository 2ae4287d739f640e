// Stand-in for hjq TitleBar: keeps the default title-bar style (no layout uses the bar itself).
package com.hjq.bar;

public final class TitleBar {
    private static ITitleBarStyle defaultStyle;

    private TitleBar() {}

    public static void setDefaultStyle(ITitleBarStyle style) {
        defaultStyle = style;
    }
}
