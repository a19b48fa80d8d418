/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient, Play
 * Billing Library 4), which needs the Play Store of a device. It keeps only what BillingManager
 * calls, with the real constants. It connects, sells the products of its small catalogue
 * (play_billing_catalog.json on the class path) and answers unpaid: a billing flow ends
 * USER_CANCELED and nothing is owned, unless a test's own call made the next flow pay
 * (payNextFlow, payNextFlowPending) or added an owned purchase (addOwnedPurchase). A flow for an
 * owned product answers ITEM_ALREADY_OWNED; consume removes an owned purchase (ITEM_NOT_OWNED
 * otherwise); the history lists everything bought. Requests before the connection is up answer
 * SERVICE_DISCONNECTED. Every answer arrives 100 ms later on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String CATALOG = "play_billing_catalog.json";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Map<String, JSONObject> catalog;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> bought = new ArrayList<>();
    private static int nextFlowState;
    private static String nextFlowToken;
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test hook: the next billing flow pays; returns the token its purchase will carry. */
    public static String payNextFlow() {
        return nextFlow(Purchase.PurchaseState.PURCHASED);
    }

    /** Test hook: the next billing flow ends with a purchase still awaiting payment. */
    public static String payNextFlowPending() {
        return nextFlow(Purchase.PurchaseState.PENDING);
    }

    /** Test hook: the user owns a paid purchase of sku; returns its token. */
    public static String addOwnedPurchase(String sku, boolean autoRenewing) {
        return buy(sku, newToken(), Purchase.PurchaseState.PURCHASED, autoRenewing, null)
                .getPurchaseToken();
    }

    /** Test hook: nothing owned, nothing bought, the next flow unpaid. */
    public static void reset() {
        owned.clear();
        bought.clear();
        nextFlowState = 0;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        answer(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params,
                                     SkuDetailsResponseListener detailsListener) {
        BillingResult status = status();
        List<SkuDetails> details = connected ? new ArrayList<>() : null;
        for (String sku : connected ? params.getSkusList() : new ArrayList<String>()) {
            JSONObject item = catalog().get(sku);
            if (item != null && item.optString("type").equals(params.getSkuType())) {
                details.add(parse(() -> new SkuDetails(item.toString())));
            }
        }
        answer(() -> detailsListener.onSkuDetailsResponse(status, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return status();
        }
        String sku = params.getSkuDetails().getSku();
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (find(sku, null) != null) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (nextFlowState != 0) {
            boolean subs = SkuType.SUBS.equals(params.getSkuDetails().getType());
            purchases = Collections.singletonList(buy(sku, nextFlowToken, nextFlowState, subs,
                    params.getObfuscatedAccountId()));
            code = BillingResponseCode.OK;
            nextFlowState = 0;
        }
        BillingResult flowResult = result(code);
        List<Purchase> flowPurchases = purchases;
        answer(() -> listener.onPurchasesUpdated(flowResult, flowPurchases));
        return status();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = connected ? find(null, params.getPurchaseToken()) : null;
        owned.remove(purchase);
        BillingResult status = !connected || purchase != null ? status()
                : result(BillingResponseCode.ITEM_NOT_OWNED);
        answer(() -> consumeListener.onConsumeResponse(status, params.getPurchaseToken()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        BillingResult status = status();
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (connected && typeOf(purchase).equals(skuType)) {
                purchases.add(purchase);
            }
        }
        answer(() -> purchasesListener.onQueryPurchasesResponse(status, purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType,
                                          PurchaseHistoryResponseListener historyListener) {
        BillingResult status = status();
        List<PurchaseHistoryRecord> records = connected ? new ArrayList<>() : null;
        for (Purchase purchase : connected ? bought : new ArrayList<Purchase>()) {
            if (typeOf(purchase).equals(skuType)) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(),
                        purchase.getSignature()));
            }
        }
        answer(() -> historyListener.onPurchaseHistoryResponse(status, records));
    }

    /** Answers come from the store's service a moment later, as on a device. */
    private static void answer(Runnable answer) {
        MAIN.postDelayed(answer, 100);
    }

    private static String nextFlow(int state) {
        nextFlowState = state;
        nextFlowToken = newToken();
        return nextFlowToken;
    }

    private static String newToken() {
        return "token." + UUID.randomUUID();
    }

    /** A new purchase of sku, owned and in the history; Play's JSON writes pending as state 4. */
    private static Purchase buy(String sku, String token, int state, boolean autoRenewing,
                                String accountId) {
        Purchase purchase = parse(() -> new Purchase(new JSONObject()
                .put("orderId", "GPA.0000-" + (++orders))
                .put("productIds", new JSONArray().put(sku))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0)
                .put("purchaseToken", token)
                .put("autoRenewing", autoRenewing)
                .put("obfuscatedAccountId", accountId)
                .toString(), ""));
        owned.add(purchase);
        bought.add(purchase);
        return purchase;
    }

    /** The owned purchase of sku or with token (whichever is given), or null. */
    private static Purchase find(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static String typeOf(Purchase purchase) {
        return catalog().get(purchase.getSkus().get(0)).optString("type");
    }

    private BillingResult status() {
        return result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "store answer " + code);
    }

    private static synchronized Map<String, JSONObject> catalog() {
        if (catalog == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("/" + CATALOG)) {
                JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                catalog = new HashMap<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    catalog.put(item.getString("productId"), item);
                }
            } catch (Exception e) {
                throw new IllegalStateException("can't read " + CATALOG, e);
            }
        }
        return catalog;
    }

    private interface JsonSource<T> {
        T get() throws JSONException;
    }

    private static <T> T parse(JsonSource<T> source) {
        try {
            return source.get();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
