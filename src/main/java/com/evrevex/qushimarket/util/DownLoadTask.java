/*
 * Downloads one URL into a local file in parallel. run() first checks the status and length and
 * sizes the file to that length. It then starts one worker per part and joins them all, so it
 * blocks its calling thread until every part ends. The workers write separate byte ranges of the
 * shared file, each through its own RandomAccessFile. setListener must be called before run,
 * because the posted events call the listener without a null check.
 */
package com.evrevex.qushimarket.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：把文件按字节分成 threadCount 段，每段一个线程用 HTTP Range 请求下载，
 * 写入本地文件中自己的字节范围。回调都在主线程执行；cancel() 之后不再回调。
 */
public class DownLoadTask implements Runnable {

    // 取不到文件大小或建不了本地文件
    private static final int ERROR_FILE = 1;
    // 某一段下载失败
    private static final int ERROR_PART = 2;

    public interface DownlaodListener {
        /**
         * 进度：total 文件总大小，len 第 threadid 段刚写入的字节数
         */
        void update(int total, int len, int threadid);

        /**
         * 下载结束：totalSucess 成功下载完的段数
         */
        void downLoadFinish(int totalSucess);

        void downLoadError(int type);
    }

    private final String remoteUrl;
    private final String localFilePath;
    private final int threadCount;
    private DownlaodListener listener;
    /**
     * Written by cancel() or by an interrupted join, and read by the workers and by the
     * main-thread callbacks, so it is volatile.
     */
    private volatile boolean cancelled;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownLoadTask(String remoteUrl, String localFilePath, int threadCount) {
        this.remoteUrl = remoteUrl;
        this.localFilePath = localFilePath;
        this.threadCount = threadCount;
    }

    public void setListener(DownlaodListener listener) {
        this.listener = listener;
    }

    /**
     * 取消下载：各段停止，之后不再回调
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final int total;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // getContentLength is -1 when the length is unknown or too large for an int, and the
            // check below turns that into a file error.
            total = conn.getContentLength();
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK || total <= 0) {
                throw new IOException("HTTP " + code + ", length " + total);
            }
            RandomAccessFile file = new RandomAccessFile(localFilePath, "rw");
            // Setting the full length first lets each part seek to its offset and write in any
            // order.
            file.setLength(total);
            file.close();
        } catch (IOException e) {
            // A failed check reports ERROR_FILE and then a finish with zero parts, and no workers
            // are started.
            postError(ERROR_FILE);
            postFinish(0);
            return;
        }

        // 每段的长度，最后一段包括余下的字节
        int block = total / threadCount;
        Thread[] threads = new Thread[threadCount];
        // Each worker writes only its own slot, and join() makes that write visible to this thread
        // before it is read.
        final boolean[] done = new boolean[threadCount];
        for (int i = 0; i < threadCount; i++) {
            final int threadid = i;
            final int start = i * block;
            final int end = (i == threadCount - 1) ? total - 1 : start + block - 1;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    done[threadid] = downloadPart(total, start, end, threadid);
                }
            });
            threads[i].start();
        }
        int totalSucess = 0;
        for (int i = 0; i < threadCount; i++) {
            try {
                threads[i].join();
            } catch (InterruptedException e) {
                // An interrupt marks the task cancelled, so the workers stop at their next read
                // and the finish event is dropped; the remaining joins still run.
                cancelled = true;
            }
            if (done[i]) {
                totalSucess++;
            }
        }
        postFinish(totalSucess);
    }

    /**
     * 下载 [start, end] 这段字节，写到本地文件的同一位置
     */
    private boolean downloadPart(int total, int start, int end, int threadid) {
        HttpURLConnection conn = null;
        RandomAccessFile file = null;
        try {
            conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            // Only 206 is accepted, so a server that ignores Range and sends the whole file with
            // 200 fails the part.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            file = new RandomAccessFile(localFilePath, "rw");
            file.seek(start);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int remaining = end - start + 1;
            int len;
            // Each read is capped at remaining, so a part never writes past end even if the server
            // sends more.
            while (remaining > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                // A cancelled part returns false without posting an error and is not counted as a
                // success.
                if (cancelled) {
                    return false;
                }
                file.write(buffer, 0, len);
                remaining -= len;
                // len is this read's byte count, not a running total; the listener must add them
                // up.
                postUpdate(total, len, threadid);
            }
            // The stream ended before the range was filled.
            if (remaining > 0) {
                throw new IOException("part " + threadid + " ended early");
            }
            return true;
        } catch (IOException e) {
            // Each failing part posts its own ERROR_PART, so one download can raise several errors
            // before its finish.
            postError(ERROR_PART);
            return false;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postUpdate(final int total, final int len, final int threadid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the event runs, so events queued before cancel() are dropped too.
                if (!cancelled) {
                    listener.update(total, len, threadid);
                }
            }
        });
    }

    private void postFinish(final int totalSucess) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.downLoadFinish(totalSucess);
                }
            }
        });
    }

    private void postError(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.downLoadError(type);
                }
            }
        });
    }
}
