/*
 * A toast interceptor whose only effect is a log line.
 */
package com.jalrilio.duanju.other

import com.hjq.toast.config.IToastInterceptor

/** Logs every toast text; blocks none. */
class ToastLogInterceptor : IToastInterceptor {
    override fun intercept(text: CharSequence?): Boolean {
        // A null text is logged as "null".
        MLog.i("Toast", text.toString())
        return false
    }
}
