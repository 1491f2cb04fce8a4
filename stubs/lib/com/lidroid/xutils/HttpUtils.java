package com.lidroid.xutils;

/*
 * Stand-in for the xUtils 2 HTTP client (HttpUtils): a small working replacement, written from this app's calls,
 * since no package registry serves xUtils 2. Real HTTP over java.net.HttpURLConnection:
 * - query parameters are appended to the URL (which may already hold "?action=..."), POST parameters go in a
 *   UTF-8 application/x-www-form-urlencoded body (see RequestParams);
 * - each request runs on one static background executor; every callback runs on the main thread
 *   (onStart before the request, then onLoading + onSuccess, or onFailure on a transport error or an HTTP status
 *   of 300 or more, with an HttpException carrying that status);
 * - GET answers are kept per URL (with its query) and reused while younger than the request's cache expiry, in
 *   ms of real time. A new HttpUtils takes the static default expiry (60 s); configDefaultHttpCacheExpiry changes
 *   it for this instance and later ones, configCurrentHttpCacheExpiry for this instance only.
 * For tests only: inFlight() and clearCache().
 */

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    /** GET 缓存: URL -> {答案, 取得时刻} */
    private static final Map<String, Object[]> CACHE = new HashMap<>();
    private static volatile long defaultExpiry = 60 * 1000;
    private static int inFlight;
    private static int generation;

    private long currentExpiry = defaultExpiry;

    public void configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
        currentExpiry = expiry;
    }

    public void configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing and takes only String callbacks, unlike xUtils 2, whose send is generic and
     * hands back an HttpHandler for cancelling.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        final boolean get = method == HttpRequest.HttpMethod.GET;
        final String fullUrl = params == null ? url : params.appendQuery(url);
        final byte[] body = get ? null : params == null ? new byte[0] : params.formBody();
        final long expiry = currentExpiry;
        final Handler main = new Handler(Looper.getMainLooper());
        final int gen;
        synchronized (HttpUtils.class) {
            inFlight++;
            gen = generation;
        }
        main.post(() -> {
            // Requests sent before a clearCache() call get no callback at all, not even onStart;
            // xUtils 2 has no such reset.
            if (stale(gen)) {
                return;
            }
            callBack.onStart();
            EXECUTOR.execute(() -> {
                String result = get ? cached(fullUrl, expiry) : null;
                HttpException error = null;
                if (result == null) {
                    try {
                        result = fetch(method.name(), fullUrl, body);
                        if (get) {
                            synchronized (HttpUtils.class) {
                                CACHE.put(fullUrl, new Object[]{result, now()});
                            }
                        }
                    } catch (HttpException e) {
                        error = e;
                    }
                }
                final String answer = result;
                final HttpException failure = error;
                main.post(() -> deliver(gen, callBack, answer, failure));
            });
        });
    }

    private static void deliver(int gen, RequestCallBack<String> callBack, String result, HttpException error) {
        if (stale(gen)) {
            return;
        }
        try {
            if (error != null) {
                callBack.onFailure(error, error.getMessage());
            } else {
                long n = result.getBytes(StandardCharsets.UTF_8).length;
                // Reported once, after the whole answer has arrived, with total and current both
                // the UTF-8 byte length of the decoded text ("ok" gives 2, 2). xUtils 2 instead
                // reports progress as bytes come in.
                callBack.onLoading(n, n, false);
                callBack.onSuccess(new ResponseInfo<>(result));
            }
        } finally {
            synchronized (HttpUtils.class) {
                if (gen == generation) {
                    inFlight--;
                }
            }
        }
    }

    private static String fetch(String method, String url, byte[] body) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, code + " " + conn.getResponseMessage());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return new String(bytes.toByteArray(), charset(conn.getContentType()));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Charset charset(String contentType) {
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        try {
            return i < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(i + 8).split(";")[0].trim());
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static synchronized String cached(String url, long expiry) {
        Object[] entry = CACHE.get(url);
        return entry != null && now() - (Long) entry[1] < expiry ? (String) entry[0] : null;
    }

    private static synchronized boolean stale(int gen) {
        return gen != generation;
    }

    /** 真实时间 (Robolectric 把本类里的 System.currentTimeMillis 换成它的假时钟, new Date() 不受影响) */
    private static long now() {
        return new Date().getTime();
    }

    /** For tests only: requests sent whose callbacks have not all run yet. */
    public static synchronized int inFlight() {
        return inFlight;
    }

    /**
     * For tests only: drops the cached GET answers and forgets the requests sent so far (inFlight() becomes 0;
     * callbacks of those requests that are still pending no longer run), so that a test starts clean.
     */
    public static synchronized void clearCache() {
        CACHE.clear();
        inFlight = 0;
        generation++;
    }
}
