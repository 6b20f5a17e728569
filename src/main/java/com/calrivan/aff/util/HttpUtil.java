/*
 * Sends a JSON body by POST off the main thread and reports back through an Android Handler, so
 * the reply is handled on whichever thread owns that handler's looper. Each call starts its own
 * thread and shares nothing with other calls. Exactly one Message is sent per call, whether the
 * request succeeds or fails.
 */
package com.calrivan.aff.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Posts json on a worker thread and sends handler a Message whose obj is the reply body, or
     * null when the request fails. When the system property aff.server is set, its scheme, host
     * and port replace the url's and the path is kept.
     */
    public static void doJsonPost(final Handler handler, final String url, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless a 2xx reply is read in full, so an exception or a non-2xx
                // status reaches the handler as null.
                String result = null;
                try {
                    URL u = new URL(url);
                    String server = System.getProperty("aff.server");
                    if (server != null && !server.isEmpty()) {
                        URL s = new URL(server);
                        // getFile keeps both the path and the query. getPort returns -1 when the
                        // override has no port, which URL treats as the scheme's default port.
                        u = new URL(s.getProtocol(), s.getHost(), s.getPort(), u.getFile());
                    }
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    // Connecting and reading each wait at most 10 seconds. A timeout throws and
                    // ends as a null result.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(json.getBytes("UTF-8"));
                    // The body must be written and closed before getResponseCode, which sends the
                    // request and blocks until the status line arrives.
                    os.close();
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            bos.write(buf, 0, n);
                        }
                        is.close();
                        // The bytes are collected first and decoded once. A UTF-8 character split
                        // across two 4096-byte reads therefore stays intact.
                        result = bos.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // obtainMessage returns a Message already targeted at this handler. sendMessage
                // queues it, so handleMessage runs later on the handler's own thread.
                Message msg = handler.obtainMessage();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
