// Stand-in for hjq Toaster's IToastInterceptor: true blocks the toast.
package com.hjq.toast.config;

public interface IToastInterceptor {
    boolean intercept(CharSequence text);
}
