// Stand-in for SmartRefreshLayout: holds the default header, footer and initializer (no layout uses the view).
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.widget.FrameLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer;

public class SmartRefreshLayout extends FrameLayout {
    /**
     * These creators are only stored, unlike SmartRefreshLayout, which uses them to build each
     * layout's header and footer and to set up each layout.
     */
    private static DefaultRefreshFooterCreator footerCreator;
    private static DefaultRefreshInitializer initializer;
    private static DefaultRefreshHeaderCreator headerCreator;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer refreshInitializer) {
        initializer = refreshInitializer;
    }
}
