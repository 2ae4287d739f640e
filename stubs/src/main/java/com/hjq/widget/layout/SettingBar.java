// Stand-in for hjq Widget's SettingBar: a settings row with one text.
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SettingBar extends FrameLayout {
    private final TextView textView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        // The bar attributes in attrs, such as its texts, are ignored here, unlike hjq SettingBar,
        // which reads them.
        super(context, attrs);
        int pad = Math.round(15 * getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public SettingBar setLeftText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public SettingBar setLeftTextColor(int color) {
        textView.setTextColor(color);
        return this;
    }
}
