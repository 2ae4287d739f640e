// Stand-in for androidx.viewpager2's ViewPager2: pages, one item each, through an internal RecyclerView (child 0).
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

public final class ViewPager2 extends FrameLayout {
    public static final int ORIENTATION_HORIZONTAL = 0, ORIENTATION_VERTICAL = 1, OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;

    private final RecyclerView rv;
    private final LinearLayoutManager lm;
    private final ArrayList<OnPageChangeCallback> callbacks = new ArrayList<>();
    private PageTransformer transformer;
    private int current, limit = OFFSCREEN_PAGE_LIMIT_DEFAULT;
    private boolean announced;

    public ViewPager2(Context context) { this(context, null); }
    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        rv = new RecyclerView(context);
        lm = new LinearLayoutManager(context, ORIENTATION_HORIZONTAL, false) {
            @Override protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extra) {
                extra[0] = extra[1] = limit > 0 ? limit * pageSize() : 0;
            }
            @Override public void onLayoutCompleted(RecyclerView.State state) { pagesMoved(); }
            @Override public void onScrollStateChanged(int state) {
                for (OnPageChangeCallback c : new ArrayList<>(callbacks)) c.onPageScrollStateChanged(state);
                if (state == RecyclerView.SCROLL_STATE_IDLE) pagesMoved();
            }
        };
        rv.setLayoutManager(lm);
        new PagerSnapHelper().attachToRecyclerView(rv);
        addView(rv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int pageSize() {
        return lm.getOrientation() == ORIENTATION_HORIZONTAL ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()
                : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
    }

    // Applies the transformer, reports the scroll, and selects the page once it sits whole in view.
    private void pagesMoved() {
        int size = pageSize(), first = RecyclerView.NO_POSITION, px = 0;
        if (size <= 0) return;
        boolean h = lm.getOrientation() == ORIENTATION_HORIZONTAL;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View page = rv.getChildAt(i);
            int start = h ? page.getLeft() - rv.getPaddingLeft() : page.getTop() - rv.getPaddingTop();
            if (transformer != null) transformer.transformPage(page, start / (float) size);
            if (first < 0 && start + size > 0) {
                first = rv.getChildAdapterPosition(page);
                px = -start;
            }
        }
        ArrayList<OnPageChangeCallback> cbs = new ArrayList<>(callbacks);
        if (first >= 0) for (OnPageChangeCallback c : cbs) c.onPageScrolled(first, px / (float) size, px);
        int p = rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE ? lm.findFirstCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
        if (p >= 0 && (p != current || !announced)) select(p, cbs);
    }

    private void select(int p, ArrayList<OnPageChangeCallback> cbs) {
        current = p;
        announced = true;
        for (OnPageChangeCallback c : cbs) c.onPageSelected(p);
    }

    public void setAdapter(RecyclerView.Adapter adapter) { rv.setAdapter(adapter); }
    public RecyclerView.Adapter getAdapter() { return rv.getAdapter(); }
    public void setOrientation(int orientation) { lm.setOrientation(orientation); }
    public int getOrientation() { return lm.getOrientation(); }
    public void setOffscreenPageLimit(int limit) {
        this.limit = limit;
        lm.requestLayout();
    }
    public int getOffscreenPageLimit() { return limit; }
    public void setPageTransformer(PageTransformer transformer) {
        this.transformer = transformer;
        lm.requestLayout();
    }
    public void registerOnPageChangeCallback(OnPageChangeCallback callback) { callbacks.add(callback); }
    public int getCurrentItem() { return current; }
    public void setCurrentItem(int item) { setCurrentItem(item, true); }

    // Selects item at once (as ViewPager2 does), then moves there: animated when smooth, else on the next layout.
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter a = rv.getAdapter();
        if (a == null || a.getItemCount() == 0) return;
        item = Math.max(0, Math.min(item, a.getItemCount() - 1));
        if (item == current && announced && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) return;
        if (item != current || !announced) select(item, new ArrayList<>(callbacks));
        if (smoothScroll) rv.smoothScrollToPosition(item); else rv.scrollToPosition(item);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        public void onPageSelected(int position) {}
        public void onPageScrollStateChanged(int state) {}
    }
}
