// Stand-in for InMobi's internal Fc: plain.
package com.inmobi.media;

public final class Fc {
    // SDK-internal task; a no-op here.
    public static void b() {}
}
