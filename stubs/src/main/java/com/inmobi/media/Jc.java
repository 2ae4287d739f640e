// Stand-in for InMobi's internal Jc: plain.
package com.inmobi.media;

public final class Jc {
    // SDK-internal task; a no-op here.
    public static void f() {}
}
