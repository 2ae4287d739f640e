// Stand-in for androidx.lifecycle's LifecycleRegistry: holds a state and brings each observer to it event by event.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, Entry> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    /**
     * No main-thread check in this class; androidx's LifecycleRegistry throws
     * IllegalStateException when these methods run off the main thread.
     */
    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) return;
        Entry e = new Entry(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, e);
        e.sync();
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void setCurrentState(State next) {
        if (state == next || state == State.DESTROYED) return;
        boolean down = next.compareTo(state) < 0;
        state = next;
        List<Entry> all = new ArrayList<>(observers.values());
        if (down) Collections.reverse(all);
        for (Entry e : all) e.sync();
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    private final class Entry {
        final LifecycleObserver key;
        final LifecycleEventObserver observer;
        State at;

        Entry(LifecycleObserver key, State at) {
            this.key = key;
            this.observer = Lifecycling.lifecycleEventObserver(key);
            this.at = at;
        }

        void sync() {
            while (at != state && observers.get(key) == this) {
                Event ev = at.compareTo(state) < 0 ? Event.upFrom(at) : Event.downFrom(at);
                if (ev == null) { at = state; return; }
                at = ev.getTargetState();
                observer.onStateChanged(owner, ev);
            }
        }
    }
}
