// Stand-in for the obfuscated compose helper b: one step of a data-class hash.
package androidx.compose.foundation.layout;

public final class b {
    // Adds an int field to the running hash and multiplies by m.
    public static int a(int v, int acc, int m) {
        return (acc + v) * m;
    }
}
