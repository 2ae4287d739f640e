/*
 * Immutable snapshot of cache figures: three byte sizes, an item count and a hit rate, fixed at
 * construction and exposed through public final fields, getters and positional component
 * accessors. copy and copy$default build new snapshots with some fields replaced, and equals,
 * hashCode and toString cover all five fields in constructor order.
 */
package com.jalrilio.duanju.ui.home.cache.cache2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 缓存统计信息
public final class CacheStats {
    // 总缓存大小（字节）
    public final long totalCacheSize;
    
    // 已使用缓存大小（字节）
    public final long usedCacheSize;
    
    // 可用缓存大小（字节）
    public final long availableCacheSize;
    
    // 缓存项数量
    public final int cachedItemCount;
    
    // 缓存命中率
    public final float cacheHitRate;
    
    /**
     * Stores each value as given; nothing checks that used plus available equals total, or that
     * the hit rate lies in any range.
     */
    public CacheStats(long totalCacheSize, long usedCacheSize, long availableCacheSize, int cachedItemCount, float cacheHitRate) {
        this.totalCacheSize = totalCacheSize;
        this.usedCacheSize = usedCacheSize;
        this.availableCacheSize = availableCacheSize;
        this.cachedItemCount = cachedItemCount;
        this.cacheHitRate = cacheHitRate;
    }

    /**
     * component1 through component5 return the fields in constructor order, so position 3 is
     * availableCacheSize and position 5 is cacheHitRate.
     */
    public final long component1() {
        return this.totalCacheSize;
    }

    public final long component2() {
        return this.usedCacheSize;
    }

    public final long component3() {
        return this.availableCacheSize;
    }

    public final int component4() {
        return this.cachedItemCount;
    }

    public final float component5() {
        return this.cacheHitRate;
    }

    @NotNull
    public final CacheStats copy(long totalCacheSize, long usedCacheSize, long availableCacheSize, int cachedItemCount, float cacheHitRate) {
        return new CacheStats(totalCacheSize, usedCacheSize, availableCacheSize, cachedItemCount, cacheHitRate);
    }

    /**
     * Each set bit in mask keeps the matching field of cacheStats instead of the passed value: 1
     * total, 2 used, 4 available, 8 item count, 16 hit rate. With mask 6, used and available come
     * from cacheStats and the other three from the arguments; obj is never read.
     */
    public static /* synthetic */ CacheStats copy$default(CacheStats cacheStats, long totalCacheSize, long usedCacheSize, long availableCacheSize, int cachedItemCount, float cacheHitRate, int mask, Object obj) {
        if ((mask & 1) != 0) {
            totalCacheSize = cacheStats.totalCacheSize;
        }
        if ((mask & 2) != 0) {
            usedCacheSize = cacheStats.usedCacheSize;
        }
        if ((mask & 4) != 0) {
            availableCacheSize = cacheStats.availableCacheSize;
        }
        if ((mask & 8) != 0) {
            cachedItemCount = cacheStats.cachedItemCount;
        }
        if ((mask & 16) != 0) {
            cacheHitRate = cacheStats.cacheHitRate;
        }
        // Dereferences cacheStats so a null source throws NullPointerException even when mask is 0
        // and no field was read.
        cacheStats.getClass();
        return new CacheStats(totalCacheSize, usedCacheSize, availableCacheSize, cachedItemCount, cacheHitRate);
    }

    public final long getTotalCacheSize() {
        return this.totalCacheSize;
    }

    public final long getUsedCacheSize() {
        return this.usedCacheSize;
    }

    public final long getAvailableCacheSize() {
        return this.availableCacheSize;
    }

    public final int getCachedItemCount() {
        return this.cachedItemCount;
    }

    public final float getCacheHitRate() {
        return this.cacheHitRate;
    }

    @Override
    public int hashCode() {
        // Combines the fields in constructor order with multiplier 31, so snapshots that are equal
        // by equals always hash alike.
        int result = Long.hashCode(this.totalCacheSize);
        result = result * 31 + Long.hashCode(this.usedCacheSize);
        result = result * 31 + Long.hashCode(this.availableCacheSize);
        result = result * 31 + this.cachedItemCount;
        return result * 31 + Float.hashCode(this.cacheHitRate);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheStats)) {
            return false;
        }
        CacheStats cacheStats = (CacheStats) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Float.hashCode and keeps equals consistent with hashCode.
        return this.totalCacheSize == cacheStats.totalCacheSize && this.usedCacheSize == cacheStats.usedCacheSize && this.availableCacheSize == cacheStats.availableCacheSize && this.cachedItemCount == cacheStats.cachedItemCount && Float.compare(this.cacheHitRate, cacheStats.cacheHitRate) == 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "CacheStats(totalCacheSize=" + this.totalCacheSize + ", usedCacheSize=" + this.usedCacheSize + ", availableCacheSize=" + this.availableCacheSize + ", cachedItemCount=" + this.cachedItemCount + ", cacheHitRate=" + this.cacheHitRate + ")";
    }
}
