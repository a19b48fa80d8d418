package com.cytenia.base.common.net;

/**
 * The result of one request to the SDK's backend, delivered on the main thread.
 */
public interface RequestCallback {

    /**
     * The backend answered with HTTP 200; response is its body.
     */
    void onSuccess(String response);

    /**
     * The backend refused the request (its HTTP code) or could not be reached (-1).
     */
    void onFailure(int code, String msg);
}
