// Stand-in for RestVolley's GET request (shrunk name a.a_2): a real HTTP GET on a background thread;
// the body comes back to the callback on the main thread.
package com.hujiang.restvolley.webapi.a;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class a_2 {

    private final Handler mainHandler;
    private String url;

    public a_2(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /** The address to fetch. */
    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    /** Runs the request; the callback is called once, on the main thread. */
    public void a(final com.hujiang.restvolley.webapi.a_2 callback) {
        final String address = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                final String logId = UUID.randomUUID().toString();
                int code = 0;
                String body;
                final Map<String, String> headers = new HashMap<String, String>();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    code = connection.getResponseCode();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null && !header.getValue().isEmpty()) {
                            headers.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    body = in == null ? connection.getResponseMessage() : read(in);
                } catch (Exception e) {
                    code = 0;
                    body = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int status = code;
                final String text = body;
                final long cost = System.currentTimeMillis() - start;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status >= 200 && status < 300) {
                            callback.b(status, text, headers, false, cost, logId);
                        } else {
                            callback.a(status, text, headers, false, cost, logId);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
