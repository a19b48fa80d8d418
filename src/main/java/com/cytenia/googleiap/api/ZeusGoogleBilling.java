/*
 * Exposes one shared entry point for in-app billing that forwards each call to the billing,
 * verification, catalog or redeem helpers and adds a debug log line. getInstance creates the
 * single object lazily. build then hands the context to BillingManager and VerificationManager,
 * which the purchase, query, consume and verify methods delegate to. The listener and option
 * setters store their argument in those managers rather than in this class, and they return the
 * same instance, so setup can be written as one chained call after getInstance. The purchase,
 * query and verify methods return nothing, and the work runs inside the managers.
 */
package com.cytenia.googleiap.api;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.CdKeyRedeemer;
import com.cytenia.googleiap.SkuCatalog;
import com.cytenia.googleiap.BillingManager;
import com.cytenia.googleiap.VerificationManager;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnPurchaseFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryHistoryPurchaseListener;
import com.cytenia.googleiap.api.listener.OnQueryPurchaseAsyncListener;
import com.cytenia.googleiap.api.listener.OnQuerySubValidListener;
import com.cytenia.googleiap.api.listener.OnStartSetupFinishedListener;
import com.cytenia.googleiap.api.listener.OnVerifyPurchaseListener;

public class ZeusGoogleBilling {

    private static final String TAG = ZeusGoogleBilling.class.getCanonicalName();

    /**
     * Guards only the creation of mInstance in getInstance; nothing else here takes this lock.
     */
    private static final Object LOCK = new Object();
    private static ZeusGoogleBilling mInstance;

    private ZeusGoogleBilling() {
    }

    public static ZeusGoogleBilling getInstance() {
        // The outer null check skips locking once the instance exists; the inner check, made under
        // LOCK, stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null)
                    mInstance = new ZeusGoogleBilling();
            }
        }
        return mInstance;
    }

    /**
     * Passes the context to both managers and returns the singleton, so a chain such as
     * getInstance().build(ctx).setAutoVerify(true) keeps working on the same object.
     */
    public ZeusGoogleBilling build(Context context) {
        BillingManager.getInstance().init(context);
        VerificationManager.getInstance().init(context);
        return mInstance;
    }

    //消耗订单
    public void consumeAsync(PurchaseInfo purchaseInfo) {
        // The log runs before the null check, so a null argument still writes a log line and then
        // returns without reaching BillingManager.
        LogUtils.d(TAG, "[consumeAsync] purchaseToken" + purchaseInfo);
        if (purchaseInfo == null) return;
        BillingManager.getInstance().consume(purchaseInfo);
    }

    //通过Sku获取id
    public String getIdBySku(String sku) {
        LogUtils.d(TAG, "[getIdBySku] sku = " + sku);
        // SkuCatalog does the lookup; this method only adds the log line and passes the result
        // through.
        return SkuCatalog.getInstance().getIdBySku(sku);
    }

    public int getPayCount() {
        // Read from the base SDK singleton, not from the billing or verification managers.
        return ZeusOSSDK.getInstance().getPayCount();
    }

    public int getSdkVersionCode() {
        // A constant returned without any lookup; getSdkVersionName gives the text form.
        return 130;
    }

    public String getSdkVersionName() {
        return "v1.3.0";
    }

    //通过Sku获取详情
    public SkuDetails getSkuDetailById(String productId) {
        LogUtils.d(TAG, "[getSkuDetail] productId = " + productId);
        return SkuCatalog.getInstance().getSkuDetail(productId);
    }

    public void isValidSubscription(String userId, String sku, OnQuerySubValidListener listener) {
        LogUtils.d(TAG, "[isValidSubscription]");
        // The listener is handed straight to VerificationManager together with the user and sku,
        // instead of being stored by a setter like the other listeners.
        VerificationManager.getInstance().queryValidSubscription(userId, sku, listener);
    }

    //游戏内购买
    public void purchaseInApp(Activity activity, String productId, String extra) {
        LogUtils.d(TAG, "[purchaseInApp] productId = " + productId + "; extra = " + extra);
        // One-time products go to startPurchase, while purchaseSubs below uses startSubsPurchase
        // for subscriptions; extra is passed along with the product id in both.
        BillingManager.getInstance().startPurchase(activity, productId, extra);
    }

    //游戏内购买（订阅）
    public void purchaseSubs(Activity activity, String productId, String extra) {
        LogUtils.d(TAG, "[purchaseSubs] productId = " + productId + "; extra = " + extra);
        BillingManager.getInstance().startSubsPurchase(activity, productId, extra);
    }

    public void queryHistoryInApp() {
        LogUtils.d(TAG, "[queryHistoryInApp]");
        // The history and inventory queries are split by product type into separate no-argument
        // BillingManager methods, one for in-app products and one for subscriptions.
        BillingManager.getInstance().queryHistoryInApp();
    }

    public void queryHistorySubs() {
        LogUtils.d(TAG, "[queryHistorySubs]");
        BillingManager.getInstance().queryHistorySubs();
    }

    public void queryInventoryInApp() {
        LogUtils.d(TAG, "[queryInventoryInApp]");
        BillingManager.getInstance().queryInventoryInApp();
    }

    public void queryInventorySubs() {
        LogUtils.d(TAG, "[queryInventorySubs]");
        BillingManager.getInstance().queryInventorySubs();
    }

    public void queryPurchasesInAppAsync() {
        LogUtils.d(TAG, "[queryPurchasesInApp]");
        // Both async queries share one BillingManager method and differ only in the
        // BillingClient.SkuType constant: INAPP here, SUBS in queryPurchasesSubsAsync.
        BillingManager.getInstance().queryPurchasesAsync(BillingClient.SkuType.INAPP);
    }

    public void queryPurchasesSubsAsync() {
        LogUtils.d(TAG, "[queryPurchasesSubs]");
        BillingManager.getInstance().queryPurchasesAsync(BillingClient.SkuType.SUBS);
    }

    //兑换码兑换
    public void useCdKey(String cdk, String extra, RequestCallback callback) {
        LogUtils.d(TAG, "[useCdKey] cdkey = " + cdk + "; extra = " + extra);
        // Redemption goes to the static CdKeyRedeemer instead of BillingManager, and the callback
        // is handed on with the code and extra.
        CdKeyRedeemer.redeem(cdk, extra, callback);
    }

    public ZeusGoogleBilling setAutoVerify(boolean autoVerify) {
        LogUtils.d(TAG, "[setAutoVerify] " + autoVerify);
        // Only stored in BillingManager; how the flag affects purchase handling is decided there.
        BillingManager.getInstance().setAutoVerify(autoVerify);
        return mInstance;
    }

    //注册消耗回调
    public ZeusGoogleBilling setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        LogUtils.d(TAG, "[setOnConsumeFinishedListener]");
        // The consume, purchase, query, history, async-query and setup listeners all go to
        // BillingManager; only the verify listener goes to VerificationManager.
        BillingManager.getInstance().setOnConsumeFinishedListener(listener);
        return mInstance;
    }

    //注册购买回调
    public ZeusGoogleBilling setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        LogUtils.d(TAG, "[setOnPurchaseFinishedListener]");
        BillingManager.getInstance().setOnPurchaseFinishedListener(listener);
        return mInstance;
    }

    public ZeusGoogleBilling setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        LogUtils.d(TAG, "[setOnQueryFinishedListener]");
        BillingManager.getInstance().setOnQueryFinishedListener(listener);
        return mInstance;
    }

    public ZeusGoogleBilling setOnQueryHistoryPurchaseListener(OnQueryHistoryPurchaseListener listener) {
        LogUtils.d(TAG, "[setOnQueryHistoryPurchaseListener]");
        BillingManager.getInstance().setOnQueryHistoryPurchaseListener(listener);
        return mInstance;
    }

    public ZeusGoogleBilling setOnQueryPurchaseAsyncListener(OnQueryPurchaseAsyncListener listener) {
        LogUtils.d(TAG, "[setOnQueryPurchaseAsyncListener]");
        BillingManager.getInstance().setOnQueryPurchaseAsyncListener(listener);
        return mInstance;
    }

    public ZeusGoogleBilling setOnQueryUnConsumeOrderListener() {
        LogUtils.d(TAG, "[setOnQueryUnConsumeOrderListener]");
        return mInstance;
    }

    public ZeusGoogleBilling setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        LogUtils.d(TAG, "[setOnStartSetupFinishedListener]");
        BillingManager.getInstance().setOnStartSetupFinishedListener(listener);
        return mInstance;
    }

    public ZeusGoogleBilling setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        LogUtils.d(TAG, "[setOnVerifyPurchaseListener] ");
        VerificationManager.getInstance().setOnVerifyPurchaseListener(listener);
        return mInstance;
    }

    public ZeusGoogleBilling setSubProductIds(String[] productIds) {
        LogUtils.d(TAG, "[setSubProductIds] " + productIds);
        // The array is passed to BillingManager, and this class keeps no field of its own for it.
        BillingManager.getInstance().setSubProductIds(productIds);
        return mInstance;
    }

    public void verifyPurchase(Purchase purchase, String userId) {
        // purchase must be non-null, because toString is called for the log before
        // VerificationManager sees it, so a null argument throws NullPointerException here.
        LogUtils.d(TAG, "verifyPurchase purchase = " + purchase.toString());
        VerificationManager.getInstance().verifyPurchase(purchase, userId);
    }
}
