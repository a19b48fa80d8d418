/*
 * post builds the URL from the settings' serverUrl plus a path on the caller's thread. It then
 * queues the request on a single worker that writes the JSON body, reads the answer, logs it and,
 * when a callback is given, posts the result to the main thread. read also serves ZeusOSSDK for
 * the assets settings file.
 */
package com.cytenia.base.common.net;

import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the SDK's backend, whose address is the settings' serverUrl. Requests run one at a
 * time off the main thread; the callback, if any, runs on the main thread.
 */
public class BackendRequest {
    private static final String TAG = "com.cytenia.base.net";
    /**
     * A single thread sends requests in submission order, each finishing before the next starts.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void post(String path, JSONObject body, RequestCallback callback) {
        // An empty serverUrl leaves a bare path such as "/event". new URL then throws, the
        // exception is caught and the callback sees -1.
        String url = ZeusOSSDK.getInstance().getSettings().optString("serverUrl") + path;
        EXECUTOR.execute(() -> {
            // Stays -1 when the connection, the write or the response read throws; callers see
            // this as the unreachable case.
            int code = -1;
            String answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                // 10 seconds each for connecting and for reading.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                // Codes of 400 and above carry their body in the error stream. If that stream is
                // null, read gives "".
                answer = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                conn.disconnect();
            } catch (Exception e) {
                // getMessage may be null; valueOf turns that into the text "null".
                answer = String.valueOf(e.getMessage());
            }
            LogUtils.d(TAG, "POST " + path + " " + body + " -> " + code + " " + answer);
            if (callback == null) {
                return;
            }
            // Copied into final locals so the main-thread lambda can capture them.
            final int resultCode = code;
            final String result = answer;
            ZeusOSSDK.getInstance().runOnMainThread(() -> {
                // Only 200 counts as success; for example, 201 or 204 reach onFailure with their
                // code.
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(resultCode, result);
                }
            });
        });
    }

    /** The whole stream as UTF-8 text, closing it; "" for none. */
    public static String read(InputStream in) throws java.io.IOException {
        // A null stream, such as an absent error stream, gives "".
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream the caller passed, even though the caller opened
        // it.
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Each read fills up to 4096 bytes, and only the n bytes read are copied; -1 marks the
            // end.
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding after the whole stream is collected keeps multi-byte UTF-8 characters
            // intact when they straddle two chunks.
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
