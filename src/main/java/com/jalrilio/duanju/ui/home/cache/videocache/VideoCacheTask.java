/*
 * Downloads the first MAX_CACHE_SIZE bytes (1 MiB) of one video URL into cacheDir and reports the
 * result through callback. precache probes with a HEAD request: if the server takes byte ranges
 * and the body exceeds 1 MiB, four 256 KiB ranges run in parallel on executor and are joined in
 * order, otherwise downloadWhole streams up to 1 MiB on one connection. Either path saves through
 * saveToFile. cancel sets the shared volatile flag that every read loop checks.
 */
package com.jalrilio.duanju.ui.home.cache.videocache;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VideoCacheTask {
    /**
     * Four chunks of 262144 bytes exactly cover MAX_CACHE_SIZE, so THREAD_COUNT, CHUNK_SIZE and
     * MAX_CACHE_SIZE must change together.
     */
    public static final int CHUNK_SIZE = 262144;
    public static final int MAX_CACHE_SIZE = 1048576;
    public static final int THREAD_COUNT = 4;
    public static final String TAG = "VideoCacheTask";
    /**
     * downloadWhole checks this for null only before onProgress, so the result calls need a
     * non-null callback.
     */
    public CacheCallback callback;
    public File cacheDir;
    /**
     * Volatile so download threads see cancel() without locking.
     */
    public volatile boolean cancelled = false;
    public ExecutorService executor;
    public String url;

    public VideoCacheTask(String url, File cacheDir, CacheCallback callback) {
        this.url = url;
        this.callback = callback;
        this.cacheDir = cacheDir;
        this.executor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    public void cancel() {
        // The flag is set before shutdownNow, so a chunk thread woken by the interrupt, or a loop
        // between reads, sees it and stops.
        this.cancelled = true;
        this.executor.shutdownNow();
    }

    public final boolean supportsRange(String url) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            httpURLConnection.setRequestMethod("HEAD");
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.connect();
            String acceptRanges = httpURLConnection.getHeaderField("Accept-Ranges");
            String contentLength = httpURLConnection.getHeaderField("Content-Length");
            httpURLConnection.disconnect();
            // True only for Accept-Ranges exactly "bytes" and a length above 1048576; a body of
            // exactly 1048576 bytes goes to downloadWhole. A non-numeric length throws
            // NumberFormatException, which the catch turns into false.
            return "bytes".equals(acceptRanges) && contentLength != null && Long.parseLong(contentLength) > MAX_CACHE_SIZE;
        } catch (Exception e) {
            Log.w(TAG, "检查Range支持失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Concatenates non-null chunks in list order and returns null for a null or empty list. The
     * chunks together must hold at most totalSize bytes, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    public final byte[] mergeChunks(List<byte[]> list, int totalSize) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        byte[] merged = new byte[totalSize];
        int offset = 0;
        for (byte[] chunk : list) {
            if (chunk != null) {
                System.arraycopy(chunk, 0, merged, offset, chunk.length);
                offset += chunk.length;
            }
        }
        // Shorter input is trimmed to the bytes copied: three 262144-byte chunks with totalSize
        // 1048576 give offset 786432 and a 786432-byte result.
        if (offset < totalSize) {
            byte[] trimmed = new byte[offset];
            System.arraycopy(merged, 0, trimmed, 0, offset);
            return trimmed;
        }
        return merged;
    }

    /**
     * Fetches the inclusive byte range start..end, so 0-262143 is 262144 bytes; returns the full
     * buffer, a trimmed copy if the stream ended early, or null on cancellation, zero bytes or any
     * exception.
     */
    public final byte[] downloadRange(int start, int end) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(this.url).openConnection());
            httpURLConnection.setRequestProperty("Range", "bytes=" + start + "-" + end);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            InputStream inputStream = httpURLConnection.getInputStream();
            int length = (end - start) + 1;
            byte[] buffer = new byte[length];
            int total = 0;
            // read may return fewer bytes than asked, so the loop keeps filling from offset total
            // until the buffer is full, the stream ends or the task is cancelled.
            while (total < length && !this.cancelled) {
                int read = inputStream.read(buffer, total, length - total);
                if (read == -1) {
                    break;
                }
                total += read;
            }
            inputStream.close();
            if (this.cancelled) {
                return null;
            }
            if (total == length) {
                return buffer;
            }
            if (total > 0) {
                byte[] partial = new byte[total];
                System.arraycopy(buffer, 0, partial, 0, total);
                return partial;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "下载分块失败 [" + start + "-" + end + "]: " + e.getMessage());
            return null;
        } finally {
            // Once for every outcome, a failed read included: disconnect closes the socket.
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    /**
     * Single-connection fallback: buffers at most MAX_CACHE_SIZE bytes in memory, saves whatever
     * arrived and reports its length, or reports onFailed when cancelled, empty or failing.
     */
    public final void downloadWhole() {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(this.url).openConnection());
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int total = 0;
            while (total < MAX_CACHE_SIZE && !this.cancelled) {
                // Each read is capped at the bytes still allowed, so the total stops at exactly
                // 1048576: after 1044480 bytes the last read asks for 4096, not 8192.
                int read = inputStream.read(buffer, 0, Math.min(MAX_CACHE_SIZE - total, 8192));
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
                total += read;
                if (this.callback != null) {
                    this.callback.onProgress(this.url, total, MAX_CACHE_SIZE);
                }
            }
            inputStream.close();
            if (this.cancelled) {
                this.callback.onFailed(this.url, "任务已取消");
                return;
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            if (byteArray.length > 0) {
                // A RuntimeException from saveToFile jumps to the catch, so onSuccess is skipped
                // and onFailed gets its message.
                saveToFile(byteArray);
                this.callback.onSuccess(this.url, byteArray.length);
            } else {
                this.callback.onFailed(this.url, "下载数据为空");
            }
        } catch (Exception e) {
            this.callback.onFailed(this.url, e.getMessage() != null ? e.getMessage() : "单线程下载失败");
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Writes data to fileName.download and metadata to fileName.info in cacheDir, with fileName
     * from CustomFileNameGenerator; the info file records the url, the byte count and
     * completed=false.
     */
    public final void saveToFile(byte[] data) {
        try {
            if (!this.cacheDir.exists()) {
                // If mkdirs cannot create the directory, opening the output stream below fails and
                // reaches the catch.
                this.cacheDir.mkdirs();
            }
            String fileName = new CustomFileNameGenerator().generate(this.url);
            File dataFile = new File(this.cacheDir, fileName + ".download");
            try (FileOutputStream fileOutputStream = new FileOutputStream(dataFile)) {
                fileOutputStream.write(data);
            }
            File infoFile = new File(this.cacheDir, fileName + ".info");
            // Each try-with-resources closes its file before the next step, so the data file is
            // complete before the info file is written.
            try (Writer fileWriter = new FileWriter(infoFile)) {
                fileWriter.write("url=" + this.url + "\n");
                fileWriter.write("length=" + data.length + "\n");
                fileWriter.write("completed=false\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "保存缓存文件失败: " + e.getMessage());
            // The caller reports the failure instead of onSuccess.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void precacheAsync() {
        // A new plain thread per call, not the executor, so the caller does not block while the
        // chunk futures are awaited.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoCacheTask.this.precache();
            }
        }).start();
    }

    public final void precache() {
        try {
            Log.d(TAG, "开始预缓存视频: " + this.url);
            // Servers without byte-range support, or bodies of 1 MiB or less, take the
            // single-connection path.
            if (!supportsRange(this.url)) {
                downloadWhole();
                return;
            }
            List<Future<byte[]>> futures = new ArrayList<>();
            List<byte[]> chunks = new ArrayList<>();
            for (int index = 0; index < THREAD_COUNT; index++) {
                final int start = index * CHUNK_SIZE;
                // Chunk i covers i*262144 to (i+1)*262144-1, so index 1 is 262144-524287; the last
                // chunk ends at MAX_CACHE_SIZE-1, 1048575, the same value here.
                final int end = index == THREAD_COUNT - 1 ? MAX_CACHE_SIZE - 1 : ((index + 1) * CHUNK_SIZE) - 1;
                futures.add(this.executor.submit(new Callable<byte[]>() {
                    @Override
                    public byte[] call() throws Exception {
                        return VideoCacheTask.this.downloadRange(start, end);
                    }
                }));
            }
            for (Future<byte[]> future : futures) {
                try {
                    // Futures are awaited in order, up to 30 s each, so the worst case is about
                    // 120 s. A failed, timed-out or short chunk ends the merge, so no later bytes
                    // are saved at the wrong offset.
                    byte[] chunk = future.get(30L, TimeUnit.SECONDS);
                    if (chunk == null || chunk.length < CHUNK_SIZE) {
                        break;
                    }
                    chunks.add(chunk);
                } catch (Exception e) {
                    Log.e(TAG, "下载分块失败: " + e.getMessage());
                    break;
                }
            }
            // Cancel can arrive while the futures are pending, so this check after the waits keeps
            // partial data from being saved.
            if (this.cancelled) {
                this.callback.onFailed(this.url, "任务已取消");
                return;
            }
            byte[] merged = mergeChunks(chunks, MAX_CACHE_SIZE);
            if (merged != null && merged.length > 0) {
                saveToFile(merged);
                Log.d(TAG, "预缓存成功, 大小: " + merged.length + " bytes");
                this.callback.onSuccess(this.url, merged.length);
                return;
            }
            // Reached when no chunk was collected because the first one failed, timed out or came
            // back short.
            this.callback.onFailed(this.url, "合并数据失败");
        } catch (Exception e) {
            Log.e(TAG, "预缓存失败: " + e.getMessage());
            this.callback.onFailed(this.url, e.getMessage() != null ? e.getMessage() : "未知错误");
        } finally {
            // shutdown lets chunk jobs still running after an early break finish but rejects new
            // submissions, so a later ranged precache on this task ends in onFailed.
            this.executor.shutdown();
        }
    }
}
