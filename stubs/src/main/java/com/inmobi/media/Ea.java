// Stand-in for InMobi's internal Ea: plain.
package com.inmobi.media;

public final class Ea {
    // SDK-internal task; a no-op here.
    public static void a() {}
    // SDK-internal task; a no-op here.
    public static void c() {}
}
