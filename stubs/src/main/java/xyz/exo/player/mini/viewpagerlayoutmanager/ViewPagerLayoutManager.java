// Stand-in for xyz.exo.player's ViewPagerLayoutManager: one full-size page per item, snapping, with page events.
package xyz.exo.player.mini.viewpagerlayoutmanager;

import android.content.Context;
import xyz.exo.player.base.PagingLayoutManager;

public class ViewPagerLayoutManager extends PagingLayoutManager {
    private OnViewPagerListener listener;

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) { this.listener = listener; }

    @Override protected boolean hasListener() { return listener != null; }

    @Override protected void onFirstPage(int position) { listener.onInitComplete(); }

    @Override protected void onPageChanged(int old, int position) {
        listener.onPageRelease(position > old, old);
        listener.onPageSelected(position, position == getItemCount() - 1);
    }
}
