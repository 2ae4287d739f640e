// Stand-in for hjq Widget's SlantedTextView: a ribbon across the top-right corner with a text on it.
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours, text size and top-right corner are fixed here and attrs are ignored, unlike
        // hjq SlantedTextView, which reads them from XML.
        bandPaint.setColor(0xFFFF4081);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float size = Math.min(w, getHeight());
        float near = size * 0.4f, far = size * 0.8f;
        band.reset();
        band.moveTo(w - far, 0);
        band.lineTo(w - near, 0);
        band.lineTo(w, near);
        band.lineTo(w, far);
        band.close();
        canvas.drawPath(band, bandPaint);
        float d = (near + far) / 2;
        canvas.save();
        canvas.rotate(45, w - d / 2, d / 2);
        canvas.drawText(text, w - d / 2, d / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }
}
