// Stand-in for hjq Shape's ShapeTextView: a TextView whose rounded background follows the selected state.
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import com.hjq.shape.ShapeFill;

public class ShapeTextView extends TextView {
    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shape attributes in attrs are ignored here, unlike hjq Shape, which reads them.
        ShapeFill.apply(this);
    }
}
