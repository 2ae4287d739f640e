// Stand-in for android.support.multidex's MultiDex: nothing to install on a single-dex host.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    /**
     * Empty body; the library loads secondary dex files on runtimes without native multidex.
     */
    public static void install(Context context) {
    }
}
