// Stand-in for xyz.exo.player's TikTokLayoutManager: one full-size page per item, snapping, with page events and a scroll lock.
package xyz.exo.player.base;

import android.content.Context;

public class TikTokLayoutManager extends PagingLayoutManager {
    private OnPageChangeListener listener;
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

    @Override public void onScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
        super.onScrollStateChanged(state);
    }

    @Override protected boolean hasListener() { return listener != null; }

    @Override protected void onFirstPage(int position) { listener.onInitComplete(position); }

    @Override protected void onPageChanged(int old, int position) {
        listener.onPageRelease(old, position > old);
        listener.onPageSelected(position, position == getItemCount() - 1);
    }

    public interface OnPageChangeListener {
        void onInitComplete(int firstPageIndex);
        void onPageRelease(int position, boolean isNext);
        void onPageSelected(int position, boolean isBottom);
        void onPageScrollStateChanged(int state);
    }
}
