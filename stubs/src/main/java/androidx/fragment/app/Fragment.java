// Stand-in for androidx.fragment's Fragment: a lifecycle-owning part of a FragmentActivity, moved through its states by FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class Fragment implements LifecycleOwner, ViewModelStoreOwner {
    static final int INITIALIZING = 0, CREATED = 1, VIEW_CREATED = 2, STARTED = 3, RESUMED = 4;

    int state = INITIALIZING;
    int containerId;
    String tag;
    boolean removing;
    Lifecycle.State max = Lifecycle.State.RESUMED;
    private FragmentActivity host;
    private Bundle arguments;
    private View view;
    private ViewOwner viewOwner;
    private LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private ViewModelStore store;

    public final FragmentActivity getActivity() {
        return host;
    }

    public final FragmentActivity requireActivity() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public View getView() {
        return view;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Bundle requireArguments() {
        if (arguments == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        return arguments;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        if (viewOwner == null) throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null");
        return viewOwner;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (host == null) throw new IllegalStateException("Can't access ViewModels from detached fragment");
        if (store == null) store = new ViewModelStore();
        return store;
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    void moveTo(int target, FragmentActivity activity, ViewGroup container) {
        while (state < target) {
            switch (state) {
                case INITIALIZING -> {
                    host = activity;
                    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) lifecycle = new LifecycleRegistry(this);
                    onAttach(activity);
                    // Saved state is always null here, also for onCreateView and onViewCreated;
                    // androidx hands back the state saved before a recreation.
                    onCreate(null);
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                }
                case CREATED -> {
                    viewOwner = new ViewOwner();
                    view = onCreateView(activity.getLayoutInflater(), container, null);
                    if (view == null) {
                        viewOwner = null;
                    } else {
                        if (container != null) container.addView(view);
                        onViewCreated(view, null);
                        viewOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                    }
                }
                case VIEW_CREATED -> {
                    onStart();
                    event(Lifecycle.Event.ON_START);
                }
                default -> {
                    onResume();
                    event(Lifecycle.Event.ON_RESUME);
                }
            }
            state++;
        }
        while (state > target) {
            switch (state) {
                case RESUMED -> {
                    event(Lifecycle.Event.ON_PAUSE);
                    onPause();
                }
                case STARTED -> {
                    event(Lifecycle.Event.ON_STOP);
                    onStop();
                }
                case VIEW_CREATED -> {
                    if (viewOwner != null) viewOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    onDestroyView();
                    if (view != null && view.getParent() instanceof ViewGroup parent) parent.removeView(view);
                    view = null;
                    viewOwner = null;
                }
                default -> {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    onDestroy();
                    // The store is cleared at every destroy, also when the host is recreated for a
                    // configuration change; androidx keeps fragment ViewModels across that change.
                    if (store != null) store.clear();
                    store = null;
                    onDetach();
                    host = null;
                }
            }
            state--;
        }
    }

    private void event(Lifecycle.Event e) {
        boolean down = e == Lifecycle.Event.ON_PAUSE || e == Lifecycle.Event.ON_STOP;
        if (down && viewOwner != null) viewOwner.registry.handleLifecycleEvent(e);
        lifecycle.handleLifecycleEvent(e);
        if (!down && viewOwner != null) viewOwner.registry.handleLifecycleEvent(e);
    }

    private static final class ViewOwner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
