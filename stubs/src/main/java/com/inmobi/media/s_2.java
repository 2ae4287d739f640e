// Stand-in for InMobi's internal s_2: plain.
package com.inmobi.media;

public final class s_2 {
    // SDK-internal task; a no-op here.
    public static void d() {}
    // SDK-internal task; a no-op here.
    public static void e() {}
}
