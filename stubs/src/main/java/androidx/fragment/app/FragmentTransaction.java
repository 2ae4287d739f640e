// Stand-in for androidx.fragment's FragmentTransaction: a batch of fragment operations run by FragmentManager.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    /**
     * The fragment's class is not checked; androidx throws IllegalStateException for an anonymous,
     * non-public or non-static inner fragment class.
     */
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.replace(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public FragmentTransaction setMaxLifecycle(Fragment fragment, Lifecycle.State state) {
        if (!state.isAtLeast(Lifecycle.State.CREATED)) throw new IllegalArgumentException("Cannot set maximum Lifecycle below CREATED");
        ops.add(() -> fragment.max = state);
        return this;
    }

    public int commit() {
        seal();
        manager.enqueue(this);
        return -1;
    }

    public void commitNow() {
        seal();
        manager.execute(this);
    }

    private void seal() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
    }

    void runOps() {
        for (Runnable op : ops) op.run();
    }
}
