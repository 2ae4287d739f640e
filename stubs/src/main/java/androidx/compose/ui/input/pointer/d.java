// Stand-in for the obfuscated compose helper d: one step of a data-class hash.
package androidx.compose.ui.input.pointer;

public final class d {
    // Adds a long field's hash to the running hash and multiplies by m.
    public static int a(long v, int acc, int m) {
        return (acc + Long.hashCode(v)) * m;
    }
}
