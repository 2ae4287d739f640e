// Shared part of the two paging layout-manager stand-ins (TikTokLayoutManager, ViewPagerLayoutManager): one
// full-size page per item, snapping, and the page change found when the list rests.
package xyz.exo.player.base;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PagingLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    protected RecyclerView recyclerView;
    protected int current = RecyclerView.NO_POSITION;

    protected PagingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /** Whether a listener wants page events. */
    protected abstract boolean hasListener();

    /** The first settled page after the first layout. */
    protected abstract void onFirstPage(int position);

    /** The settled page changed from old to position. */
    protected abstract void onPageChanged(int old, int position);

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
        if (!hasListener() || recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        int p = findFirstCompletelyVisibleItemPosition(), old = current;
        if (p < 0 || p == old) return;
        current = p;
        if (old < 0) onFirstPage(p);
        else onPageChanged(old, p);
    }
}
