// Stand-in for InMobi's internal E3: plain.
package com.inmobi.media;

public final class E3 {
    // SDK-internal task; a no-op here.
    public static void L() {}
    // SDK-internal task; a no-op here.
    public static void N() {}
    // SDK-internal task; a no-op here.
    public static void P() {}
    // SDK-internal task; a no-op here.
    public static void R() {}
}
