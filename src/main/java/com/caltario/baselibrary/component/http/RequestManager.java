/*
 * Runs HTTP form posts and file downloads with HttpURLConnection on a shared thread pool, then
 * hands every result back on the main thread through one Handler. post builds a URL-encoded body,
 * checks the status and returns the whole response as a string. downFile streams the response to
 * disk, posting a progress call each time the whole percent changes. Any exception on the way,
 * including runtime ones, is posted to the callback's onFailure instead.
 */
package com.caltario.baselibrary.component.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求：后台线程执行，结果回到主线程
 */
public class RequestManager {
    /**
     * Milliseconds: connecting for over 15 s, or waiting 30 s for data on a read, fails the
     * request.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Unbounded cached pool: each call runs on an idle thread or a new one, so requests overlap.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every callback is posted here, so callers' callbacks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * POST 表单（application/x-www-form-urlencoded, UTF-8），值为 null 的字段不发送
     */
    public void post(final String url, final RequestParams params, final StringRequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; the result or any Throwable is then posted to the
                    // main thread.
                    final String body = doPost(url, params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final Throwable t) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(t);
                        }
                    });
                }
            }
        });
    }

    private String doPost(String url, RequestParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            // With entries a=1, b=null and c="x y", the body is a=1&c=x+y; the order follows the
            // map's iteration order.
            for (Map.Entry<String, String> e : params.params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        // Null params or all-null values give an empty body, still sent as a POST of length 0.
        byte[] out = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The exact byte count is declared up front, so the body streams without being
            // buffered and Content-Length matches it.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            // Checked before reading, so a non-2xx reply fails with its code and the server's
            // message, such as HTTP 404.
            checkStatus(conn);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // The whole response is collected in memory before decoding.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // Decoded as UTF-8, whatever charset the server declares.
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and failure alike.
            conn.disconnect();
        }
    }

    /**
     * 下载 url 到 path/fileName（目录不存在则创建），进度为 0-100
     */
    public void downFile(final String url, final DownFileCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(callBack.path, callBack.fileName);
                try {
                    HttpURLConnection conn = open(url);
                    try {
                        // The status is checked before the directory and file are created, so a
                        // failed response leaves nothing on disk.
                        checkStatus(conn);
                        File dir = file.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new IOException("无法创建目录 " + dir);
                        }
                        // getContentLength gives -1 when the length is unknown, and progress then
                        // stays 0 until the end.
                        final long total = conn.getContentLength();
                        InputStream in = conn.getInputStream();
                        OutputStream os = new FileOutputStream(file);
                        boolean ok = false;
                        try {
                            byte[] b = new byte[8192];
                            long current = 0;
                            int last = -1;
                            int n;
                            while ((n = in.read(b)) != -1) {
                                os.write(b, 0, n);
                                current += n;
                                // For total 20000 and 8192-byte reads, progress goes 40, 81, 100.
                                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                                // Posts only when the whole percent changes, so the main thread
                                // gets one call per percent step rather than one per read.
                                if (progress != last) {
                                    last = progress;
                                    progress(callBack, progress, current, total);
                                }
                            }
                            // Ensures a final 100. With length -1 and 5000 bytes read in one go,
                            // the calls are (0, 5000, -1) and then (100, 5000, 5000).
                            if (last != 100) {
                                progress(callBack, 100, current, current);
                            }
                            ok = true;
                        } finally {
                            os.close();
                            in.close();
                            // A copy that fails part way deletes the partial file before the
                            // exception reaches the failure post.
                            if (!ok) {
                                file.delete();
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // Posted after every progress call on the same Handler, so onSuccess arrives
                    // after the last onProgress.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final Throwable t) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(t);
                        }
                    });
                }
            }
        });
    }

    private void progress(final DownFileCallBack callBack, final int progress, final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onProgress(progress, current, total);
            }
        });
    }

    /**
     * Only configures the connection; it connects at the first getOutputStream or getResponseCode
     * call.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Only 200 to 299 pass; a 304 or a 500, for example, becomes an IOException.
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
        }
    }
}
