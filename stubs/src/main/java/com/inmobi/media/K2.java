// Stand-in for InMobi's internal K2: plain.
package com.inmobi.media;

public final class K2 {
    // SDK-internal task; a no-op here.
    public static void a() {}
}
