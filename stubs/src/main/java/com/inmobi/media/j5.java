// Stand-in for InMobi's internal j5: plain.
package com.inmobi.media;

public final class j5 {
    // SDK-internal task; a no-op here.
    public static void c() {}
}
