// Stand-in for com.hjq.base's FragmentPagerAdapter: pages are fragments hosted in the ViewPager through the activity's
// FragmentManager; only the shown page's fragment is RESUMED, the others are held at STARTED.
package com.hjq.base;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import java.util.ArrayList;
import java.util.List;

public class FragmentPagerAdapter<F extends Fragment> extends PagerAdapter {
    private final FragmentManager manager;
    private final List<F> fragments = new ArrayList<>();
    private FragmentTransaction transaction;
    private Fragment shown;

    public FragmentPagerAdapter(FragmentActivity activity) {
        manager = activity.getSupportFragmentManager();
    }

    public void addFragment(F fragment) {
        fragments.add(fragment);
    }

    public F getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getFragmentIndex(Class<? extends Fragment> fragmentClass) {
        if (fragmentClass == null) return -1;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getClass() == fragmentClass) return i;
        }
        return -1;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        F fragment = getItem(position);
        // The fragment is added untagged each time, whereas androidx's FragmentPagerAdapter tags
        // its pages and reattaches an existing one.
        tx().add(container.getId(), fragment);
        if (fragment != shown) tx().setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing destroys the fragment, whereas androidx's FragmentPagerAdapter detaches it and
        // keeps its state.
        tx().remove((Fragment) object);
        if (object == shown) shown = null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == shown) return;
        if (shown != null) tx().setMaxLifecycle(shown, Lifecycle.State.STARTED);
        shown = (Fragment) object;
        tx().setMaxLifecycle(shown, Lifecycle.State.RESUMED);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitNow throws once the state is saved, whereas androidx's adapter uses
            // commitNowAllowingStateLoss.
            transaction.commitNow();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction tx() {
        if (transaction == null) transaction = manager.beginTransaction();
        return transaction;
    }
}
