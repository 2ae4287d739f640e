// Stand-in for InMobi's internal u2: plain.
package com.inmobi.media;

public final class u2 {
    // SDK-internal task; a no-op here.
    public static void a() {}
}
