// Stand-in for SmartRefreshLayout: holds the default header, footer and initializer (no layout uses the view).
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.widget.FrameLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer;

public class SmartRefreshLayout extends FrameLayout {
    // the default footer creator
    public static DefaultRefreshFooterCreator P0;
    // the default initializer
    public static DefaultRefreshInitializer R0;
    private static DefaultRefreshHeaderCreator headerCreator;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    // sets the default header creator
    public static void K0(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }
}
