// Stand-in for hjq Toaster's IToastStyle: builds the toast view.
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

public interface IToastStyle<V extends View> {
    V createView(Context context);
}
