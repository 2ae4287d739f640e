// Stand-in for hjq Shape's ShapeLinearLayout: a LinearLayout whose rounded background follows the selected state.
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.hjq.shape.ShapeFill;

public class ShapeLinearLayout extends LinearLayout {
    public ShapeLinearLayout(Context context) {
        this(context, null);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shape attributes in attrs are ignored here, unlike hjq Shape, which reads them.
        ShapeFill.apply(this);
    }
}
