/*
 * Performs one blocking HTTP exchange with HttpURLConnection and returns the whole reply body in
 * memory. Every failure, from a bad URL to a timeout or a status outside 2xx, comes back as null
 * and is only logged, and the connection is disconnected on every path.
 */
package com.huawei.android.ttshare.magicbox.util;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP exchange with the gateway's web API: one request, the whole reply body as bytes.
 */
public class HttpConnectUtil {
    private static final String TAG = "HttpConnectUtil";

    private static final int CONNECT_TIMEOUT = 5000;

    private static final int READ_TIMEOUT = 10000;

    /**
     * Sends one request and reads the reply.
     *
     * @param url the request address
     * @param method "GET" or "POST"
     * @param jsonBody the JSON body to send, or null for none
     * @return the reply body, or null when the request fails or the reply is not 2xx
     */
    public byte[] getUrlByteDatas(String url, String method, String jsonBody) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod(method);
            con.setUseCaches(false);
            con.setDoInput(true);
            if (jsonBody != null) {
                // Encoded once so the byte length, not the character count, sets the fixed length:
                // a body with a single "é" is 1 character but 2 bytes here.
                byte[] body = jsonBody.getBytes("UTF-8");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends a Content-Length header and streams the body instead of
                // buffering it.
                con.setFixedLengthStreamingMode(body.length);
                OutputStream out = con.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            // getResponseCode sends the request if it has not gone yet, so for a GET this is where
            // the connect and read timeouts first apply.
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtil.d(TAG, "getUrlByteDatas " + url + " reply code " + code);
                return null;
            }
            InputStream in = con.getInputStream();
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                // Reads in 4096-byte steps until the end of the stream; a reply with no body gives
                // an empty array, not null.
                while ((len = in.read(buf)) != -1) {
                    data.write(buf, 0, len);
                }
                return data.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "getUrlByteDatas " + url + " failed: " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
