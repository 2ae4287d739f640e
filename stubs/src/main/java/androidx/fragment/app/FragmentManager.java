// Stand-in for androidx.fragment's FragmentManager: keeps a FragmentActivity's fragments, puts their views in their
// containers and moves each to the host's state, capped by its max lifecycle.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private final List<Fragment> leaving = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int hostState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        boolean any = !pending.isEmpty();
        while (!pending.isEmpty()) execute(pending.remove(0));
        return any;
    }

    /**
     * No saved-state check here, unlike androidx, where a commit after the host's
     * onSaveInstanceState throws IllegalStateException.
     */
    void enqueue(FragmentTransaction t) {
        pending.add(t);
        handler.post(this::executePendingTransactions);
    }

    void execute(FragmentTransaction t) {
        t.runOps();
        sync();
    }

    void dispatch(int state) {
        executePendingTransactions();
        hostState = state;
        sync();
    }

    void add(Fragment f, int containerId, String tag) {
        if (added.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        leaving.remove(f);
        f.removing = false;
        f.containerId = containerId;
        f.tag = tag;
        added.add(f);
    }

    void replace(Fragment f, int containerId, String tag) {
        for (Fragment old : new ArrayList<>(added)) if (old.containerId == containerId) remove(old);
        add(f, containerId, tag);
    }

    void remove(Fragment f) {
        if (added.remove(f)) {
            f.removing = true;
            leaving.add(f);
        }
    }

    private void sync() {
        for (Fragment f : new ArrayList<>(leaving)) move(f);
        leaving.clear();
        for (Fragment f : new ArrayList<>(added)) if (target(f) < f.state) move(f);
        for (Fragment f : new ArrayList<>(added)) move(f);
    }

    private int target(Fragment f) {
        if (f.removing) return Fragment.INITIALIZING;
        int cap = f.max == Lifecycle.State.CREATED ? Fragment.CREATED : f.max.ordinal();
        return Math.min(hostState, cap);
    }

    private void move(Fragment f) {
        int target = target(f);
        if (target == f.state) return;
        ViewGroup container = null;
        if (f.containerId != 0 && f.state < Fragment.VIEW_CREATED && target >= Fragment.VIEW_CREATED) {
            container = host.findViewById(f.containerId);
            if (container == null) throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId) + " for fragment " + f);
        }
        f.moveTo(target, host, container);
    }
}
