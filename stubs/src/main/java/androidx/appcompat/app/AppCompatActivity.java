// Stand-in for androidx.appcompat's AppCompatActivity: a FragmentActivity (android.app.Activity underneath).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
