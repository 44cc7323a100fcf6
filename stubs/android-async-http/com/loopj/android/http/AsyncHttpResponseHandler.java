package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.Header;

import java.io.IOException;

/**
 * The project's stand-in for the android-async-http library, written from the app's calls:
 * receives one request's outcome; every callback runs on the main thread.
 */
public class AsyncHttpResponseHandler {

    /**
     * Callbacks are always posted to the main looper here, unlike the library, which posts them to
     * the looper of the thread that created the handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onProgress(int bytesWritten, int totalSize) {
    }

    /** Called on the main thread when the request fails; responseBody is null when none came. */
    protected void sendFailureMessage(Throwable e, String responseBody) {
        Log.w("AsyncHttpClient", "request failed", e);
    }

    /** Called on the main thread with a 2xx reply. */
    protected void handleSuccess(int statusCode, Header[] headers, String responseBody) {
    }

    void postProgress(final int bytesWritten, final int totalSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(bytesWritten, totalSize);
            }
        });
    }

    void postResponse(final int statusCode, final Header[] headers, final String responseBody) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCode >= 200 && statusCode < 300) {
                    handleSuccess(statusCode, headers, responseBody);
                } else {
                    sendFailureMessage(new IOException("HTTP status " + statusCode), responseBody);
                }
            }
        });
    }

    void postFailure(final Throwable e, final String responseBody) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendFailureMessage(e, responseBody);
            }
        });
    }
}
