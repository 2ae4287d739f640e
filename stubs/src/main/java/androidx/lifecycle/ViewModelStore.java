// Stand-in for androidx.lifecycle's ViewModelStore: view models by key, cleared when the owner is finally destroyed.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
    private final Map<String, ViewModel> map = new HashMap<>();

    ViewModel get(String key) {
        return map.get(key);
    }

    void put(String key, ViewModel vm) {
        ViewModel old = map.put(key, vm);
        if (old != null && old != vm) old.clear();
    }

    public void clear() {
        for (ViewModel vm : map.values()) vm.clear();
        map.clear();
    }
}
