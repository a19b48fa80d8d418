package com.cytenia.googleiap;

import com.cytenia.base.common.net.BackendRequest;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.base.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a CD key at the SDK's backend; the backend's answer goes to the callback as it is.
 */
public class CdKeyRedeemer {

    private static final String TAG = "com.cytenia.googleiap";

    public static void redeem(String cdk, String extra, RequestCallback callback) {
        JSONObject body;
        try {
            body = new JSONObject().put("cdkey", cdk).put("extra", extra);
        } catch (JSONException e) {
            LogUtils.e(TAG, "[redeem] " + e);
            callback.onFailure(-1, String.valueOf(e.getMessage()));
            return;
        }
        BackendRequest.post("/cdkey", body, callback);
    }
}
