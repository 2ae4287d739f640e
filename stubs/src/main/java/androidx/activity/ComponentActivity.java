// Stand-in for androidx.activity's ComponentActivity: an Activity that is a LifecycleOwner, a ViewModelStoreOwner kept
// across configuration changes, and a host of activity-result launchers for the one contract used, RequestPermission.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class ComponentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner {
    private static final int FIRST_REQUEST_CODE = 0xA000;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final List<BiConsumer<Integer, Intent>> results = new ArrayList<>();
    private ViewModelStore store;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (getApplication() == null) throw new IllegalStateException("Your activity is not yet attached to the Application instance.");
        if (store == null) {
            store = getLastNonConfigurationInstance() instanceof ViewModelStore last ? last : new ViewModelStore();
        }
        return store;
    }

    /**
     * Overridable here and returns the bare store; in androidx this method is final and wraps the
     * store together with onRetainCustomNonConfigurationInstance's value.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return store != null ? store : getLastNonConfigurationInstance();
    }

    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.getCurrentState() + ". LifecycleOwners must call register before they are STARTED.");
        }
        int code = FIRST_REQUEST_CODE + results.size();
        results.add((resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                // Every contract is launched as a permission request, and the system is always
                // asked; androidx starts other contracts' intents as activities and reports an
                // already granted permission at once.
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                requestPermissions(intent.getStringArrayExtra(RequestPermission.EXTRA_PERMISSIONS), code);
            }
        };
    }

    /**
     * Results reach the callback at once, even below STARTED; androidx holds them until the
     * registering owner is started.
     */
    private boolean deliver(int requestCode, int resultCode, Intent data) {
        int i = requestCode - FIRST_REQUEST_CODE;
        if (i < 0 || i >= results.size()) return false;
        results.get(i).accept(resultCode, data);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent().putExtra(RequestPermission.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!deliver(requestCode, RESULT_OK, data)) super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (store != null && !isChangingConfigurations()) store.clear();
        super.onDestroy();
    }
}
