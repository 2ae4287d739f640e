// Stand-in for hjq Shape's ShapeRelativeLayout: a RelativeLayout whose rounded background follows the selected state.
package com.hjq.shape.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import com.hjq.shape.ShapeFill;

public class ShapeRelativeLayout extends RelativeLayout {
    public ShapeRelativeLayout(Context context) {
        this(context, null);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shape attributes in attrs are ignored here, unlike hjq Shape, which reads them.
        ShapeFill.apply(this);
    }
}
