/*
 * Singleton around one BillingClient, with this object as the purchase listener. Every request
 * goes through whenConnected: it runs at once when connected, or waits in mWaiting until setup
 * succeeds. SkuCatalog maps the SDK's product ids to store skus and holds the loaded SkuDetails
 * that purchases need. Paid purchases raise ZeusOSSDK's pay count and, with auto-verify, go to
 * VerificationManager. Each kind of result has one listener slot, so a later setter replaces the
 * earlier listener.
 */
package com.cytenia.googleiap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.api.ProductDetails;
import com.cytenia.googleiap.api.PurchaseInfo;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnPurchaseFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryHistoryPurchaseListener;
import com.cytenia.googleiap.api.listener.OnQueryPurchaseAsyncListener;
import com.cytenia.googleiap.api.listener.OnStartSetupFinishedListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's side of Google Play Billing: one client, connected by init. Requests made before the
 * connection is up wait for it. Products are those of SkuCatalog; the ids set by setSubProductIds
 * are subscriptions, the others in-app products. Results reach the listeners on the main thread.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "com.cytenia.googleiap";

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile BillingManager mInstance;

    private BillingClient mClient;
    /**
     * Set true only by a successful setup and false on disconnect. While false, new requests queue
     * instead of reaching the client.
     */
    private boolean mConnected;
    /**
     * Requests made while not connected. They run in order and the list is cleared after a
     * successful setup.
     */
    private final List<Runnable> mWaiting = new ArrayList<>();
    /**
     * Should be filled before init: the inventory queries that follow setup use typeOf, and an id
     * not yet listed here counts as in-app.
     */
    private final Set<String> mSubProductIds = new HashSet<>();
    /**
     * Tokens this process consumed successfully. Kept in memory only, so a restart forgets them.
     */
    private final Set<String> mConsumedTokens = new HashSet<>();
    /**
     * Off until setAutoVerify(true).
     */
    private boolean mAutoVerify;

    private OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private OnQueryFinishedListener mOnQueryFinishedListener;
    private OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private OnConsumeFinishedListener mOnConsumeFinishedListener;
    private OnQueryPurchaseAsyncListener mOnQueryPurchaseAsyncListener;
    private OnQueryHistoryPurchaseListener mOnQueryHistoryPurchaseListener;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        if (mInstance == null) {
            synchronized (BillingManager.class) {
                if (mInstance == null) {
                    mInstance = new BillingManager();
                }
            }
        }
        return mInstance;
    }

    /** Connects to Google Play, then loads the details of every catalogue product. */
    public void init(Context context) {
        // With pending purchases enabled, a purchase awaiting payment arrives in
        // onPurchasesUpdated in a non-PURCHASED state and is handled there.
        mClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases()
                .build();
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogUtils.d(TAG, "[onBillingSetupFinished] " + result.getResponseCode());
                // On failure mConnected stays false, so the queued requests keep waiting and the
                // listener gets the response code.
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    if (mOnStartSetupFinishedListener != null) {
                        mOnStartSetupFinishedListener.onSetupFail(result.getResponseCode());
                    }
                    return;
                }
                mConnected = true;
                if (mOnStartSetupFinishedListener != null) {
                    mOnStartSetupFinishedListener.onSetupSuccess();
                }
                // Both catalogue queries start before the queued requests run.
                queryInventoryInApp();
                queryInventorySubs();
                // mConnected is already true, so each queued request calls the client directly
                // instead of re-queueing. The list therefore does not grow while it is iterated.
                for (Runnable request : mWaiting) {
                    request.run();
                }
                mWaiting.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.e(TAG, "[onBillingServiceDisconnected]");
                // Requests made from now on queue until another setup succeeds.
                mConnected = false;
                if (mOnStartSetupFinishedListener != null) {
                    mOnStartSetupFinishedListener.onSetupError();
                }
            }
        });
    }

    public void setAutoVerify(boolean autoVerify) {
        mAutoVerify = autoVerify;
    }

    public void setSubProductIds(String[] productIds) {
        // Adds to the ids already set and never removes any; a repeated id is kept once.
        mSubProductIds.addAll(Arrays.asList(productIds));
    }

    public void setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
    }

    public void setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
    }

    public void setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
    }

    public void setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        mOnConsumeFinishedListener = listener;
    }

    public void setOnQueryPurchaseAsyncListener(OnQueryPurchaseAsyncListener listener) {
        mOnQueryPurchaseAsyncListener = listener;
    }

    public void setOnQueryHistoryPurchaseListener(OnQueryHistoryPurchaseListener listener) {
        mOnQueryHistoryPurchaseListener = listener;
    }

    public void queryInventoryInApp() {
        queryInventory(SkuType.INAPP);
    }

    public void queryInventorySubs() {
        queryInventory(SkuType.SUBS);
    }

    /** Loads the details of the catalogue products of skuType into SkuCatalog. */
    private void queryInventory(String skuType) {
        // Collects the store skus of catalogue ids of this type. For example, an id not set by
        // setSubProductIds contributes its sku to the INAPP list only.
        List<String> skus = new ArrayList<>();
        for (String id : SkuCatalog.getInstance().getIds()) {
            if (skuType.equals(typeOf(id))) {
                skus.add(SkuCatalog.getInstance().getSku(id));
            }
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType)
                .build();
        // The params are fixed now, but the query itself waits for a connection.
        whenConnected(() -> mClient.querySkuDetailsAsync(params, (result, detailsList) -> {
            int code = result.getResponseCode();
            List<ProductDetails> products = new ArrayList<>();
            // A null details list counts as empty. Each returned detail is stored in SkuCatalog,
            // which returns the SDK id paired with it in ProductDetails.
            for (SkuDetails details : detailsList == null ? new ArrayList<SkuDetails>() : detailsList) {
                String id = SkuCatalog.getInstance().putSkuDetail(details);
                products.add(new ProductDetails(id, details));
            }
            // SkuCatalog is filled before this check, so details are stored even when no listener
            // is set.
            if (mOnQueryFinishedListener == null) {
                return;
            }
            // A failure code wins. An OK code with a null list gives onQueryError. Otherwise
            // onQuerySuccess gets the products, which may be empty.
            if (code != BillingResponseCode.OK) {
                mOnQueryFinishedListener.onQueryFail(code, skuType);
            } else if (detailsList == null) {
                mOnQueryFinishedListener.onQueryError();
            } else {
                mOnQueryFinishedListener.onQuerySuccess(skuType, products);
            }
        }));
    }

    public void startPurchase(Activity activity, String productId, String extra) {
        launchBillingFlow(activity, productId, extra, SkuType.INAPP);
    }

    public void startSubsPurchase(Activity activity, String productId, String extra) {
        launchBillingFlow(activity, productId, extra, SkuType.SUBS);
    }

    /** Needs the product's loaded details; extra goes with the flow as the account id. */
    private void launchBillingFlow(Activity activity, String productId, String extra,
                                   String skuType) {
        whenConnected(() -> {
            SkuDetails details = SkuCatalog.getInstance().getSkuDetail(productId);
            // The product's details must be loaded and of the matching type. For example, a
            // subscription id passed to startPurchase ends in purchaseError.
            if (details == null || !skuType.equals(details.getType())) {
                purchaseError("no " + skuType + " product details for id " + productId);
                return;
            }
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details);
            // A null or empty extra adds no account id.
            if (extra != null && !extra.isEmpty()) {
                params.setObfuscatedAccountId(extra);
            }
            BillingResult result = mClient.launchBillingFlow(activity, params.build());
            // A refused launch goes through onPurchasesUpdated with no purchases: USER_CANCELED
            // reaches onPurchaseCanceled and any other code onPurchaseFailed.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                onPurchasesUpdated(result, null);
            }
        });
    }

    /**
     * The result of every billing flow. A paid purchase is counted, reported and, with auto-verify
     * on, verified; a pending one is only reported.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        LogUtils.d(TAG, "[onPurchasesUpdated] " + code + " " + purchases);
        // Cancel is checked first, then any other non-OK code. Only an OK code with purchases
        // reaches the loop.
        if (code == BillingResponseCode.USER_CANCELED) {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseCanceled();
            }
        } else if (code != BillingResponseCode.OK) {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseFailed(code);
            }
        } else if (purchases == null || purchases.isEmpty()) {
            // An OK code with no purchases is treated as an error, not a success.
            purchaseError("OK without purchases: " + result.getDebugMessage());
        } else {
            for (Purchase purchase : purchases) {
                PurchaseInfo info = new PurchaseInfo(purchase);
                // Any state other than PURCHASED is reported as pending and skipped: it is neither
                // counted nor verified.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onPurchasePending(code, info);
                    }
                    continue;
                }
                // Counted once per paid purchase in each callback, before the listener is told.
                ZeusOSSDK.getInstance().savePayCount();
                if (mOnPurchaseFinishedListener != null) {
                    mOnPurchaseFinishedListener.onPurchaseCompleted(code, info);
                }
                if (mAutoVerify) {
                    // The second argument is always an empty string here.
                    VerificationManager.getInstance().verifyPurchase(purchase, "");
                }
            }
        }
    }

    private void purchaseError(String msg) {
        LogUtils.e(TAG, "[purchase] " + msg);
        if (mOnPurchaseFinishedListener != null) {
            mOnPurchaseFinishedListener.onPurchaseError(msg);
        }
    }

    /** A token consumed before answers repeat at once, without asking Google Play again. */
    public void consume(PurchaseInfo purchaseInfo) {
        String token = purchaseInfo.getPurchase().getPurchaseToken();
        // A token recorded as consumed short-circuits to consumed with ITEM_NOT_OWNED. That ends
        // in onRepeatConsume.
        if (mConsumedTokens.contains(token)) {
            consumed(BillingResponseCode.ITEM_NOT_OWNED, purchaseInfo);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        whenConnected(() -> mClient.consumeAsync(params,
                (result, purchaseToken) -> consumed(result.getResponseCode(), purchaseInfo)));
    }

    /** A token consumed before is a repeat, also when a second consume was already under way. */
    private void consumed(int code, PurchaseInfo purchaseInfo) {
        // Checked again when the result arrives. If two consumes of one token start before either
        // finishes, both reach Google Play; the first OK records the token and the second sees it
        // as a repeat.
        String token = purchaseInfo.getPurchase().getPurchaseToken();
        boolean repeat = mConsumedTokens.contains(token);
        LogUtils.d(TAG, "[consume] " + code + (repeat ? " repeat " : " ") + token);
        // Only the first OK result records the token.
        if (code == BillingResponseCode.OK && !repeat) {
            mConsumedTokens.add(token);
        }
        if (mOnConsumeFinishedListener == null) {
            return;
        }
        // A repeat is reported as such whatever the code, ahead of success or failure.
        if (repeat) {
            mOnConsumeFinishedListener.onRepeatConsume(purchaseInfo);
        } else if (code == BillingResponseCode.OK) {
            mOnConsumeFinishedListener.onConsumeSuccess(purchaseInfo);
        } else {
            mOnConsumeFinishedListener.onConsumeFail(code, purchaseInfo);
        }
    }

    /** The paid purchases of skuType owned now; pending ones are left out. */
    public void queryPurchasesAsync(String skuType) {
        whenConnected(() -> mClient.queryPurchasesAsync(skuType, (result, purchases) -> {
            List<PurchaseInfo> infos = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Pending purchases are left out; only PURCHASED ones are wrapped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    infos.add(new PurchaseInfo(purchase));
                }
            }
            if (mOnQueryPurchaseAsyncListener != null) {
                // The response code is passed on even when it is not OK, and the list may be
                // empty.
                mOnQueryPurchaseAsyncListener.onQueryPurchaseFinish(skuType,
                        result.getResponseCode(), infos);
            }
        }));
    }

    public void queryHistoryInApp() {
        queryHistory(SkuType.INAPP);
    }

    public void queryHistorySubs() {
        queryHistory(SkuType.SUBS);
    }

    private void queryHistory(String skuType) {
        whenConnected(() -> mClient.queryPurchaseHistoryAsync(skuType, (result, records) -> {
            List<PurchaseInfo> infos = new ArrayList<>();
            // A null records list counts as empty.
            for (PurchaseHistoryRecord record
                    : records == null ? new ArrayList<PurchaseHistoryRecord>() : records) {
                try {
                    // Rebuilding a Purchase from the record's JSON and signature gives the
                    // listener the same PurchaseInfo type as live purchases. A record whose JSON
                    // fails to parse is logged and skipped, and the others are kept.
                    infos.add(new PurchaseInfo(
                            new Purchase(record.getOriginalJson(), record.getSignature())));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "[queryHistory] unreadable record " + record.getOriginalJson());
                }
            }
            if (mOnQueryHistoryPurchaseListener != null) {
                mOnQueryHistoryPurchaseListener.onPurchaseHistoryResponse(skuType,
                        result.getResponseCode(), infos);
            }
        }));
    }

    private String typeOf(String productId) {
        // Any id not set as a subscription counts as in-app.
        return mSubProductIds.contains(productId) ? SkuType.SUBS : SkuType.INAPP;
    }

    /**
     * When connected, the request runs inline on the caller's thread. Otherwise it is queued for
     * the next successful setup.
     */
    private void whenConnected(Runnable request) {
        if (mConnected) {
            request.run();
        } else {
            mWaiting.add(request);
        }
    }
}
