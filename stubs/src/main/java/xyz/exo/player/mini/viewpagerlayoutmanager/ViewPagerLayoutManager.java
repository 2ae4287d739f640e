// Stand-in for xyz.exo.player's ViewPagerLayoutManager: one full-size page per item, snapping, with page events.
package xyz.exo.player.mini.viewpagerlayoutmanager;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private RecyclerView recyclerView;
    private int current = RecyclerView.NO_POSITION;

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) { this.listener = listener; }

    @Override public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
    }

    @Override public void onLayoutCompleted(RecyclerView.State state) { settled(); }

    @Override public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) settled();
    }

    // Runs when the list rests: the first whole page is the current one; a change releases the old page.
    private void settled() {
        if (listener == null || recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        int p = findFirstCompletelyVisibleItemPosition(), old = current;
        if (p < 0 || p == old) return;
        current = p;
        if (old < 0) {
            listener.onInitComplete();
            return;
        }
        listener.onPageRelease(p > old, old);
        listener.onPageSelected(p, p == getItemCount() - 1);
    }
}
