// Stand-in for androidx.recyclerview's GridLayoutManager: a LinearLayoutManager that places items in rows of spanCount.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        // A span count below 1 becomes 1 here, unlike the library, which throws
        // IllegalArgumentException.
        this.spanCount = Math.max(1, spanCount);
        requestLayout();
    }
    @Override int span() { return spanCount; }
}
