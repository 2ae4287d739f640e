// Stand-in for xyz.exo.player's OnViewPagerListener: page events of ViewPagerLayoutManager.
package xyz.exo.player.mini.viewpagerlayoutmanager;

public interface OnViewPagerListener {
    void onInitComplete();
    void onPageRelease(boolean isNext, int position);
    void onPageSelected(int position, boolean isBottom);
}
