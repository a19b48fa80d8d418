/*
 * Sends purchase tokens and subscription queries to the SDK's backend and turns its JSON answers
 * into listener calls. Each public request builds a JSON body and hands it to post, which sends
 * code 0 to Answer.onAnswer and every other outcome to Answer.onError. verifyPurchase reads the
 * product id and type from SkuCatalog, so a product's details must have loaded before its purchase
 * is verified. Results of verifyPurchase go to the single listener set through
 * setOnVerifyPurchaseListener, which every call shares, while each subscription query carries its
 * own listener.
 */
package com.cytenia.googleiap;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.net.BackendRequest;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.api.GooglePurchase;
import com.cytenia.googleiap.api.listener.OnQuerySubValidListener;
import com.cytenia.googleiap.api.listener.OnVerifyPurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the SDK's backend whether purchases and subscriptions are valid. The backend answers
 * {"code": 0, "valid": ...}; any other code, HTTP error or unreadable answer is an error.
 */
public class VerificationManager {

    private static final String TAG = "com.cytenia.googleiap";

    private static volatile VerificationManager mInstance;

    /**
     * One listener for every verifyPurchase call; each set replaces it, and while it is null
     * answers are dropped and errors are only logged.
     */
    private OnVerifyPurchaseListener mOnVerifyPurchaseListener;

    private VerificationManager() {
    }

    public static VerificationManager getInstance() {
        if (mInstance == null) {
            synchronized (VerificationManager.class) {
                if (mInstance == null) {
                    mInstance = new VerificationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only logs the backend URL taken from the SDK settings.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[VerificationManager.init] backend "
                + ZeusOSSDK.getInstance().getSettings().optString("serverUrl"));
    }

    public void setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        mOnVerifyPurchaseListener = listener;
    }

    /** Needs the product's loaded details: the backend is told its id and type. */
    public void verifyPurchase(Purchase purchase, String userId) {
        // Only the first sku is sent. A purchase without skus gets a null sku, which getIdBySku
        // maps to no id, so no details are found and the call ends in verifyError.
        String sku = purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
        String id = SkuCatalog.getInstance().getIdBySku(sku);
        SkuDetails details = SkuCatalog.getInstance().getSkuDetail(id);
        if (details == null) {
            verifyError(-1, "no product details for " + sku);
            return;
        }
        // Captured for the answer below: an in-app product is always reported with
        // validSubscription false, whatever the backend says.
        boolean subs = BillingClient.SkuType.SUBS.equals(details.getType());
        try {
            JSONObject body = new JSONObject().put("purchaseToken", purchase.getPurchaseToken())
                    .put("productId", id).put("sku", sku).put("type", details.getType())
                    .put("orderId", purchase.getOrderId()).put("userId", userId);
            post("/verify", body, new Answer() {
                @Override
                public void onAnswer(JSONObject answer) {
                    if (mOnVerifyPurchaseListener != null) {
                        // The GooglePurchase takes productId and purchaseToken from the backend's
                        // answer, not from the request; a missing field becomes an empty string.
                        mOnVerifyPurchaseListener.onVerifyFinish(new GooglePurchase(
                                answer.optString("productId"), answer.optString("purchaseToken"),
                                subs && answer.optBoolean("valid")));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    verifyError(code, msg);
                }
            });
        } catch (JSONException e) {
            verifyError(-1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Every path calls the listener, so it must not be null; an answer without "valid" counts as
     * false.
     */
    public void queryValidSubscription(String userId, String sku, OnQuerySubValidListener listener) {
        try {
            JSONObject body = new JSONObject().put("userId", userId).put("sku", sku);
            post("/subscription", body, new Answer() {
                @Override
                public void onAnswer(JSONObject answer) {
                    listener.onQuerySuccess(answer.optBoolean("valid"));
                }

                @Override
                public void onError(int code, String msg) {
                    listener.onQueryFail(code, msg);
                }
            });
        } catch (JSONException e) {
            listener.onQueryFail(-1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Every verifyPurchase failure passes through here, so it is logged even when no listener is
     * set.
     */
    private void verifyError(int code, String msg) {
        LogUtils.e(TAG, "[verifyPurchase] " + code + " " + msg);
        if (mOnVerifyPurchaseListener != null) {
            mOnVerifyPurchaseListener.onVerifyError(code, msg);
        }
    }

    private interface Answer {
        void onAnswer(JSONObject answer);

        void onError(int code, String msg);
    }

    /**
     * Example: {"code":0,"valid":true} reaches onAnswer; {"code":3,"msg":"x"} gives onError(3,
     * "x"); an answer without a code is read as -1 and is also an error.
     */
    private static void post(String path, JSONObject body, Answer answer) {
        BackendRequest.post(path, body, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        answer.onAnswer(json);
                    } else {
                        answer.onError(code, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not a JSON object, such as an empty or HTML body, ends as
                    // code -1 with the raw text in the message.
                    answer.onError(-1, "unreadable answer: " + response);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport failures are passed on with the code and message that BackendRequest
                // gave.
                answer.onError(code, msg);
            }
        });
    }
}
