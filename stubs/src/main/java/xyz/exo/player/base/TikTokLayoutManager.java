// Stand-in for xyz.exo.player's TikTokLayoutManager: one full-size page per item, snapping, with page events and a scroll lock.
package xyz.exo.player.base;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TikTokLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageChangeListener listener;
    private RecyclerView recyclerView;
    private int current = RecyclerView.NO_POSITION;
    private boolean scrollEnabled = true;

    public TikTokLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) { this.listener = listener; }
    public boolean isScrollEnabled() { return scrollEnabled; }
    public void setScrollEnabled(boolean enabled) { scrollEnabled = enabled; }
    @Override public boolean canScrollVertically() { return scrollEnabled && super.canScrollVertically(); }

    // True while the settled page is position.
    public boolean isLocked(int position) { return current == position; }

    public void scrollTo(int position, boolean smooth) {
        if (smooth && recyclerView != null) recyclerView.smoothScrollToPosition(position);
        else scrollToPosition(position);
    }

    public void selectPage(int position) { scrollToPosition(position); }

    @Override public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
    }

    @Override public void onLayoutCompleted(RecyclerView.State state) { settled(); }

    @Override public void onScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) settled();
    }

    // Runs when the list rests: the first whole page is the current one; a change releases the old page.
    private void settled() {
        if (listener == null || recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        int p = findFirstCompletelyVisibleItemPosition(), old = current;
        if (p < 0 || p == old) return;
        current = p;
        if (old < 0) {
            listener.onInitComplete(p);
            return;
        }
        listener.onPageRelease(old, p > old);
        listener.onPageSelected(p, p == getItemCount() - 1);
    }

    public interface OnPageChangeListener {
        void onInitComplete(int firstPageIndex);
        void onPageRelease(int position, boolean isNext);
        void onPageSelected(int position, boolean isBottom);
        void onPageScrollStateChanged(int state);
    }
}
