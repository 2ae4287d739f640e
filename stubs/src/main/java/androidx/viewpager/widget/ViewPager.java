// Stand-in for androidx.viewpager's ViewPager: shows one page of its adapter at a time. A page is instantiated when
// first shown and kept (laid out full-size, one width apart) until the adapter changes; no swiping.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViewPager extends ViewGroup {
    private final Map<Integer, Object> pages = new LinkedHashMap<>();
    private PagerAdapter adapter;
    private int current;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter next) {
        if (adapter != null) {
            adapter.startUpdate(this);
            for (Map.Entry<Integer, Object> e : pages.entrySet()) adapter.destroyItem(this, e.getKey(), e.getValue());
            adapter.finishUpdate(this);
            pages.clear();
            removeAllViews();
        }
        adapter = next;
        current = 0;
        populate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) return;
        current = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
    }

    private void populate() {
        if (adapter != null && current < adapter.getCount()) {
            adapter.startUpdate(this);
            Object page = pages.get(current);
            if (page == null) pages.put(current, page = adapter.instantiateItem(this, current));
            adapter.setPrimaryItem(this, current, page);
            adapter.finishUpdate(this);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = getPaddingLeft() + (positionOf(child) - current) * w;
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> e : pages.entrySet()) {
            if (adapter.isViewFromObject(child, e.getValue())) return e.getKey();
        }
        return current;
    }
}
