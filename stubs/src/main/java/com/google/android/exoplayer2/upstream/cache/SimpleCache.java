// Stand-in for ExoPlayer's SimpleCache: spans kept as files in its folder, indexed in SQLite (the DatabaseProvider).
// One live instance per folder, as in the real class.
package com.google.android.exoplayer2.upstream.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class SimpleCache implements Cache {
    private static final Set<String> lockedFolders = new HashSet<>();

    private final File folder;
    private final String dir;
    private final CacheEvictor evictor;
    private final SQLiteDatabase db;
    private final Map<String, TreeMap<Long, CacheSpan>> spans = new HashMap<>();
    private final Map<String, Long> contentLengths = new HashMap<>();
    private long used;
    private boolean released;

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        dir = cacheDir.getAbsolutePath();
        synchronized (lockedFolders) {
            if (!lockedFolders.add(dir)) throw new IllegalStateException("Another SimpleCache instance uses the folder: " + dir);
        }
        folder = cacheDir;
        this.evictor = evictor;
        db = databaseProvider.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_spans (dir TEXT, cache_key TEXT, position INTEGER, length INTEGER, touched INTEGER, file TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_lengths (dir TEXT, cache_key TEXT, length INTEGER, PRIMARY KEY (dir, cache_key))");
        loadIndex();
    }

    private synchronized void loadIndex() {
        Set<String> indexed = new HashSet<>();
        String[] args = {dir};
        try (Cursor c = db.rawQuery("SELECT cache_key, position, length, file FROM cache_spans WHERE dir = ? ORDER BY touched", args)) {
            while (c.moveToNext()) {
                CacheSpan span = new CacheSpan(c.getString(0), c.getLong(1), c.getLong(2), new File(folder, c.getString(3)));
                if (span.file.length() < span.length) {
                    db.execSQL("DELETE FROM cache_spans WHERE dir = ? AND file = ?", new Object[] {dir, span.file.getName()});
                } else {
                    indexed.add(span.file.getName());
                    addSpan(span);
                }
            }
        }
        try (Cursor c = db.rawQuery("SELECT cache_key, length FROM cache_lengths WHERE dir = ?", args)) {
            while (c.moveToNext()) contentLengths.put(c.getString(0), c.getLong(1));
        }
        File[] files = folder.listFiles((d, name) -> name.endsWith(".span") && !indexed.contains(name));
        if (files != null) for (File f : files) f.delete(); // left by an unfinished write
    }

    @Override
    public synchronized boolean isCached(String key, long position, long length) {
        return getCachedLength(key, position, length) >= length;
    }

    @Override
    public synchronized long getCachedLength(String key, long position, long length) {
        long end = length == C.LENGTH_UNSET ? Long.MAX_VALUE : position + length;
        TreeMap<Long, CacheSpan> map = spans.getOrDefault(key, new TreeMap<>());
        Map.Entry<Long, CacheSpan> floor = map.floorEntry(position);
        if (floor == null || end(floor.getValue()) <= position) {
            Long next = map.higherKey(position);
            return -((next == null ? end : Math.min(next, end)) - position);
        }
        long covered = end(floor.getValue());
        for (CacheSpan s : map.tailMap(floor.getKey(), false).values()) {
            if (s.position > covered) break;
            covered = Math.max(covered, end(s));
        }
        return Math.min(covered, end) - position;
    }

    @Override
    public synchronized void removeResource(String key) {
        for (CacheSpan span : new ArrayList<>(spans.getOrDefault(key, new TreeMap<>()).values())) removeSpan(span);
        contentLengths.remove(key);
        db.execSQL("DELETE FROM cache_lengths WHERE dir = ? AND cache_key = ?", new Object[] {dir, key});
    }

    @Override
    public synchronized long getCacheSpace() { return used; }

    @Override
    public synchronized Set<String> getKeys() { return new HashSet<>(spans.keySet()); }

    /**
     * Once released, only commitFile behaves differently here, by dropping new files, whereas
     * ExoPlayer's SimpleCache fails its other calls with an IllegalStateException.
     */
    @Override
    public synchronized void release() {
        if (released) return;
        released = true;
        synchronized (lockedFolders) {
            lockedFolders.remove(dir);
        }
    }

    /**
     * Holes are not locked, so two callers may write the same range; ExoPlayer's startReadWrite
     * blocks until the hole is free, and the writer must later call releaseHoleSpan.
     */
    @Override
    public synchronized CacheSpan startReadWrite(String key, long position, long length) {
        TreeMap<Long, CacheSpan> map = spans.getOrDefault(key, new TreeMap<>());
        Map.Entry<Long, CacheSpan> floor = map.floorEntry(position);
        if (floor != null && end(floor.getValue()) > position) {
            CacheSpan span = floor.getValue();
            db.execSQL("UPDATE cache_spans SET touched = ? WHERE dir = ? AND file = ?", new Object[] {System.currentTimeMillis(), dir, span.file.getName()});
            evictor.onSpanTouched(this, span);
            return span;
        }
        Long next = map.higherKey(position);
        long hole = next == null ? length : length == C.LENGTH_UNSET ? next - position : Math.min(length, next - position);
        return new CacheSpan(key, position, hole, null);
    }

    @Override
    public File startFile(String key, long position) {
        folder.mkdirs();
        return new File(folder, UUID.randomUUID() + ".span");
    }

    @Override
    public synchronized void commitFile(String key, long position, File file) {
        long length = file.length();
        TreeMap<Long, CacheSpan> map = spans.getOrDefault(key, new TreeMap<>());
        Map.Entry<Long, CacheSpan> floor = map.floorEntry(position);
        Long next = map.higherKey(position);
        // The file is trimmed where the next span begins, and it is dropped if its start was
        // cached meanwhile, whereas ExoPlayer's commitFile relies on the writer holding the hole's
        // lock.
        if (next != null) length = Math.min(length, next - position);
        boolean keep = !released && length > 0 && (floor == null || end(floor.getValue()) <= position);
        if (keep && length < file.length()) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(length);
            } catch (IOException e) {
                keep = false;
            }
        }
        if (!keep) { // empty, or cached meanwhile by another reader
            file.delete();
            return;
        }
        db.execSQL("INSERT INTO cache_spans VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {dir, key, position, length, System.currentTimeMillis(), file.getName()});
        addSpan(new CacheSpan(key, position, length, file));
    }

    private void addSpan(CacheSpan span) {
        spans.computeIfAbsent(span.key, k -> new TreeMap<>()).put(span.position, span);
        used += span.length;
        evictor.onSpanAdded(this, span);
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) {
        TreeMap<Long, CacheSpan> map = spans.get(span.key);
        if (map != null && map.remove(span.position, span)) {
            if (map.isEmpty()) spans.remove(span.key);
            used -= span.length;
            span.file.delete();
            db.execSQL("DELETE FROM cache_spans WHERE dir = ? AND file = ?", new Object[] {dir, span.file.getName()});
        }
        // This is called even when the span was not in the index, whereas ExoPlayer's SimpleCache
        // notifies only when a span is actually removed.
        evictor.onSpanRemoved(this, span);
    }

    @Override
    public synchronized long getContentLength(String key) { return contentLengths.getOrDefault(key, (long) C.LENGTH_UNSET); }

    @Override
    public synchronized void setContentLength(String key, long length) {
        contentLengths.put(key, length);
        db.execSQL("INSERT OR REPLACE INTO cache_lengths VALUES (?, ?, ?)", new Object[] {dir, key, length});
    }

    private static long end(CacheSpan span) { return span.position + span.length; }
}
