// Stand-in for androidx.lifecycle's ViewModel: kept by a ViewModelStore, told onCleared when the store is cleared.
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
