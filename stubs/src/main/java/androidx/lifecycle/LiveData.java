// Stand-in for androidx.lifecycle's LiveData: hands the latest value to observers whose owner is at least STARTED.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<? super T>, Binding> observers = new LinkedHashMap<>();
    private final Object lock = new Object();
    private volatile Object data;
    private Object pending = NOT_SET;
    private int version;

    public LiveData(T value) {
        data = value;
    }

    public LiveData() {
        data = NOT_SET;
        version = -1;
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        checkMain("observe");
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        Binding existing = observers.get(observer);
        if (existing != null) {
            if (existing.owner != owner) throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            return;
        }
        Binding b = new Binding(owner, observer);
        observers.put(observer, b);
        owner.getLifecycle().addObserver(b);
    }

    public void removeObserver(Observer<? super T> observer) {
        checkMain("removeObserver");
        Binding b = observers.remove(observer);
        if (b == null) return;
        b.owner.getLifecycle().removeObserver(b);
        b.active = false;
    }

    public T getValue() {
        Object d = data;
        @SuppressWarnings("unchecked") T t = d == NOT_SET ? null : (T) d;
        return t;
    }

    protected void postValue(T value) {
        boolean post;
        synchronized (lock) {
            post = pending == NOT_SET;
            pending = value;
        }
        if (post) new Handler(Looper.getMainLooper()).post(() -> {
            Object v;
            synchronized (lock) {
                v = pending;
                pending = NOT_SET;
            }
            @SuppressWarnings("unchecked") T t = (T) v;
            setValue(t);
        });
    }

    protected void setValue(T value) {
        checkMain("setValue");
        version++;
        data = value;
        for (Binding b : new ArrayList<>(observers.values())) {
            if (observers.get(b.observer) == b) b.notifyIfNew();
        }
    }

    private static void checkMain(String method) {
        if (!Looper.getMainLooper().isCurrentThread()) throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
    }

    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int seen = -1;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State s = owner.getLifecycle().getCurrentState();
            if (s == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            boolean now = s.isAtLeast(Lifecycle.State.STARTED);
            if (now == active) return;
            // No onActive or onInactive call when the number of active observers changes, unlike
            // androidx's LiveData.
            active = now;
            if (active) notifyIfNew();
        }

        @SuppressWarnings("unchecked")
        void notifyIfNew() {
            if (!active || seen >= version) return;
            seen = version;
            observer.onChanged((T) data);
        }
    }
}
