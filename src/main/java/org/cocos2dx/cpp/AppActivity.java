/*
 * Connects the Cocos2d-x game to Android services: Google Play billing through the
 * ZeusGoogleBilling wrapper, the ads SDK, local push alarms, vibration, email, rating and image
 * sharing. Results go back to native code through JniHelper. onCreate sets everything up once and
 * publishes this instance in the static app field. A purchase starts in Purchase, sometimes after
 * a catalog query, and finishes in the billing listeners. Those listeners report the subscription
 * as active or invalid, and they hand in-app purchase tokens to native code while keeping each
 * PurchaseInfo in purchaseInfos until ConsumeOrder consumes it by token. Local pushes are
 * AlarmManager broadcasts with request codes 1 to 5, and CancelLocalPush cancels all five.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.cytenia.ads.api.CyteNiaAds;
import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.api.listener.InitListener;
import com.cytenia.ads.api.listener.InterstitialAdListener;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.base.api.CyteNiaPlatform;
import com.cytenia.googleiap.api.GooglePurchase;
import com.cytenia.googleiap.api.ProductDetails;
import com.cytenia.googleiap.api.PurchaseInfo;
import com.cytenia.googleiap.api.ZeusGoogleBilling;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnPurchaseFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryHistoryPurchaseListener;
import com.cytenia.googleiap.api.listener.OnQueryPurchaseAsyncListener;
import com.cytenia.googleiap.api.listener.OnStartSetupFinishedListener;
import com.cytenia.googleiap.api.listener.OnVerifyPurchaseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity  {
    static final String TAG = "SudokuPuzzle";
    /**
     * Replaced in onCreate by the installed version name. This default stays only if onCreate
     * stops early.
     */
    public static String AppVersion = "1.0.0";

    //google billing
    static final String SKU_SUB_WEEK = "com.yunbu.sudoku.puzzle.sub_week";
    /**
     * Registered in InitIap as the only subscription product id. The rest of the code works with
     * skus and converts them to ids through getIdBySku.
     */
    static final String PRODUCTID_SUB_WEEK = "13";
    /**
     * Sku whose purchase is waiting for catalog details. Purchase sets it when the details are
     * missing, and onQuerySuccess clears it once the flow starts. Only one pending sku is held, so
     * a second Purchase call made before the query returns replaces the first.
     */
    private String mPurchasingSkuWithQuery;
    /**
     * Non-subscription purchases whose tokens were sent to native code. ConsumeOrder looks them up
     * by token to consume them.
     */
    private List<PurchaseInfo> purchaseInfos = new ArrayList<>();
    /**
     * Setup results are only logged. Nothing here retries setup or tells native code.
     */
    private final OnStartSetupFinishedListener onStartSetupFinishedListener = new OnStartSetupFinishedListener() {
        @Override
        public void onSetupSuccess() {
            Log.d(TAG, "onSetupSuccess ");
        }

        @Override
        public void onSetupFail(int responseCode) {
            Log.d(TAG, "onSetupFail responseCode= " + responseCode );
        }

        @Override
        public void onSetupError() {
            Log.d(TAG, "onSetupError ");
        }
    };

    private final OnQueryFinishedListener onQueryFinishedListener = new OnQueryFinishedListener() {
        @Override
        public void onQuerySuccess(String skuType, List<ProductDetails> productDetails) {
            Log.d(TAG, "onQuerySuccess skuType= " + skuType + " " + productDetails.toString());
            // The first query that has loaded this sku's details starts its purchase, once. The
            // sku alone picks the subscription or in-app flow.
            if (null != mPurchasingSkuWithQuery) {
                String id = ZeusGoogleBilling.getInstance().getIdBySku(mPurchasingSkuWithQuery);
                // Purchase starts two queries, and the first one to return may not have loaded
                // this sku's details. The pending sku is kept in that case, so the other query's
                // success can still start the purchase.
                if (null == ZeusGoogleBilling.getInstance().getSkuDetailById(id)) {
                    return;
                }
                if (mPurchasingSkuWithQuery.equals(SKU_SUB_WEEK)) {
                    ZeusGoogleBilling.getInstance().purchaseSubs(AppActivity.this, id, "");
                } else {
                    ZeusGoogleBilling.getInstance().purchaseInApp(AppActivity.this, id, "");
                }
                // Cleared so that later catalog refreshes do not open the purchase flow again.
                mPurchasingSkuWithQuery = null;
            }
        }

        @Override
        public void onQueryFail(int responseCode, String skuType) {
            Log.d(TAG, "onQueryFail skuType= " + skuType +"; responseCode= "+  responseCode);
        }

        @Override
        public void onQueryError() {
            Log.d(TAG, "onQueryError");
        }
    };

    private final OnPurchaseFinishedListener onPurchaseFinishedListener = new OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCompleted(int responseCode, PurchaseInfo purchaseInfo) {
            Log.d(TAG, "onPurchaseCompleted responseCode: " + responseCode);
            // A purchase can carry several skus. The weekly subscription is only reported as owned
            // and is never stored, because it is not consumed. Every other sku adds the
            // PurchaseInfo to purchaseInfos and sends its token to native code, so one purchase
            // with two such skus is added twice.
            for (String sku : purchaseInfo.getPurchase().getSkus()) {
                if (sku.equals(SKU_SUB_WEEK)) {
                    JniHelper.OnPurchased(sku);
                    continue;
                }
                purchaseInfos.add(purchaseInfo);
                JniHelper.OnPurchasedToken(sku, purchaseInfo.getPurchase().getPurchaseToken());
            }
        }

        @Override
        public void onPurchasePending(int responseCode, PurchaseInfo purchaseInfo) {
            Log.d(TAG, "onPurchasePending responseCode: " + responseCode);
        }

        @Override
        public void onPurchaseCanceled() {
            Log.d(TAG, "onPurchaseCanceled");
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            Log.d(TAG, "onPurchaseFailed responseCode: " + responseCode);
            // An already-owned item has not been consumed yet. Re-querying in-app purchases
            // reports its token again through onQueryPurchaseAsyncListener, so it can be consumed.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                runOnUiThread(() -> QueryPurchased());
            }
        }

        @Override
        public void onPurchaseError(String msg) {
            Log.d(TAG, "onPurchaseError:" + msg );
        }
    };

    /**
     * Consume results are only logged. Native code already got the purchase through
     * OnPurchasedToken before consuming.
     */
    private OnConsumeFinishedListener mOnConsumeFinishedListener = new OnConsumeFinishedListener() {
        @Override
        public void onConsumeSuccess(PurchaseInfo purchaseInfo) {
            Log.d(TAG, "onConsumeSuccess:" + purchaseInfo.toString());
        }

        @Override
        public void onConsumeFail(int responseCode, PurchaseInfo purchaseInfo) {
            Log.d(TAG, "onConsumeFail:" + purchaseInfo.toString() + "; responseCode= "+ responseCode );
        }

        @Override
        public void onRepeatConsume(PurchaseInfo purchaseInfo) {
            Log.d(TAG, "onRepeatConsume: " + purchaseInfo.toString());
        }
    };

    /**
     * History results are only logged. Nothing is granted from history.
     */
    private OnQueryHistoryPurchaseListener mOnQueryHistoryPurchaseListener = new OnQueryHistoryPurchaseListener() {
        @Override
        public void onPurchaseHistoryResponse(String skuType, int responseCode, List<PurchaseInfo> list) {
            Log.d(TAG, "onPurchaseHistoryResponse skuType: " + skuType + "; responseCode= "+ responseCode +"; purchasesList" + ((null == list || list.isEmpty()) ? " is empty!" : list.size()));
        }
    };

    private OnVerifyPurchaseListener mOnVerifyPurchaseListener = new OnVerifyPurchaseListener() {
        @Override
        public void onVerifyFinish(GooglePurchase purchase) {
            Log.d(TAG, "onVerifyFinish: " + purchase.toString());
            // Verification reports a product id, so the cached details are used to recover the
            // sku. Only the weekly subscription is acted on: a valid one is reported as purchased,
            // and any other result marks the subscription invalid.
            SkuDetails skuDetail = ZeusGoogleBilling.getInstance().getSkuDetailById(purchase.getProductId());
            if (skuDetail.getSku().equals(SKU_SUB_WEEK)) {
                if (purchase.isValidSubscription()) {
                    JniHelper.OnPurchased(SKU_SUB_WEEK);
                } else {
                    JniHelper.OnSubInValid();
                }
            }
        }

        @Override
        public void onVerifyError(int responseCode, String msg) {
            Log.d(TAG, "onVerifyError：" + msg +"; responseCode: "+responseCode);
        }
    };

    /**
     * Receives the results of both async purchase queries. For subscriptions, an empty list means
     * no active subscription, and native code is told it is invalid.
     */
    private final OnQueryPurchaseAsyncListener onQueryPurchaseAsyncListener = (skuType, responseCode, purchases) -> {
        Log.d(TAG, "onQueryPurchaseFinish skuType: " + skuType + " list:" + purchases.toString());
        if (skuType.equals(BillingClient.SkuType.SUBS)) {
            if (purchases.isEmpty()) {
                JniHelper.OnSubInValid();
            } else {
                // Only the first subscription purchase is examined. An auto-renewing one counts as
                // active at once. One that no longer renews is sent to verification, whose answer
                // arrives in onVerifyFinish.
                PurchaseInfo purchaseInfo = purchases.get(0);
                if (purchaseInfo.getPurchase().isAutoRenewing()){
                    JniHelper.OnPurchased(SKU_SUB_WEEK);
                } else {
                    ZeusGoogleBilling.getInstance().verifyPurchase(purchaseInfo.getPurchase(), "");
                }
            }
        } else {
            // The in-app branch mirrors onPurchaseCompleted: the subscription sku is skipped, and
            // every other sku's purchase is stored and its token sent to native code.
            for (PurchaseInfo purchaseInfo : purchases) {
                for (String sku : purchaseInfo.getPurchase().getSkus()) {
                    if (sku.equals(SKU_SUB_WEEK)) {
                        continue;
                    }
                    purchaseInfos.add(purchaseInfo);
                    JniHelper.OnPurchasedToken(sku, purchaseInfo.getPurchase().getPurchaseToken());
                }
            }
        }
    };

    //ads
    private boolean is_adbanner_loaded = false;
    /**
     * Wall-clock second at which the current rewarded video was shown. onAdShow sets it, and
     * onAdClose reads it for the 20-second fallback.
     */
    private long mRVStartTimeSec = 0;
    /**
     * Scene of the latest ShowAdVideo call, passed to the reward tracking event when the reward is
     * granted.
     */
    private String mRVScene;

    /**
     * Looked up on the first ShakePhone call and reused after that.
     */
    Vibrator mVibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it stops right after super.onCreate. In
        // that case billing, ads, local push, the static app reference and push_id handling are
        // all skipped for this instance.
        if (!isTaskRoot()) {
            return;
        }
        // On API 28 and later, the game may draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Support notched display
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getGLSurfaceView().setKeepScreenOn(true);
        CyteNiaPlatform.Lifecycle.onCreate(this);
        // Published before the init calls so that static callers such as JniHelper can reach this
        // activity.
        app = this;
        JniHelper.app = app;

        // google billing
        InitIap();
        // cytenia ads
        InitAds();
        // local push
        InitLocalPush();

        AppVersion = getLocalVersionName();

        Intent intent = getIntent();
        if (null != intent) {
            // A normal launch has no push_id, which reads as -1. Any other id is logged as a
            // push_open event. Only id 4, the tag SetLocalPush gives the weekly alarms, is also
            // passed to native code.
            int pushId = intent.getIntExtra("push_id", -1);
            Log.d(TAG, "AppActivity:onCreate pushId:" + pushId);
            if (pushId != -1) {
                JniHelper.tjEventS("push_open", "push_id", pushId + "");
                if (pushId == 4) {
                    JniHelper.OnOpenByNotification(pushId);
                }
            }
        }
    }

    /**
     * Each overridden callback from here on calls the superclass first and then forwards the same
     * event to the platform SDK's Lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CyteNiaPlatform.Lifecycle.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CyteNiaPlatform.Lifecycle.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CyteNiaPlatform.Lifecycle.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CyteNiaPlatform.Lifecycle.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        CyteNiaPlatform.Lifecycle.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CyteNiaPlatform.Lifecycle.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CyteNiaPlatform.Lifecycle.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CyteNiaPlatform.Lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a notification tap while the activity already exists, with the same push_id handling
     * as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CyteNiaPlatform.Lifecycle.onNewIntent(intent);
        int pushId = intent.getIntExtra("push_id", -1);
        Log.d(TAG, "AppActivity:onNewIntent pushId:" + pushId);
        if (pushId != -1) {
            JniHelper.tjEventS("push_open", "push_id", pushId + "");
            if (pushId == 4) {
                JniHelper.OnOpenByNotification(pushId);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CyteNiaPlatform.Lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CyteNiaPlatform.Lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets up the wrapper with auto-verification on, the subscription id list and every listener
     * above. build(this) is called last, after all listeners are in place.
     */
    private void InitIap(){
        ZeusGoogleBilling.getInstance()
                .setAutoVerify(true)
                .setSubProductIds(new String[]{PRODUCTID_SUB_WEEK})
                .setOnPurchaseFinishedListener(onPurchaseFinishedListener)
                .setOnQueryFinishedListener(onQueryFinishedListener)
                .setOnQueryHistoryPurchaseListener(mOnQueryHistoryPurchaseListener)
                .setOnQueryPurchaseAsyncListener(onQueryPurchaseAsyncListener)
                .setOnVerifyPurchaseListener(mOnVerifyPurchaseListener)
                .setOnConsumeFinishedListener(mOnConsumeFinishedListener)
                .setOnStartSetupFinishedListener(onStartSetupFinishedListener)
                .build(this);
    }

    /**
     * Returns the localized price from cached catalog details. It returns an empty string while
     * those details are not loaded yet, so callers can poll again after a query succeeds.
     */
    public String getProductPrice(String sku){
        Log.d(TAG, "getProductPrice " + sku);
        String id = ZeusGoogleBilling.getInstance().getIdBySku(sku);
        SkuDetails detail = ZeusGoogleBilling.getInstance().getSkuDetailById(id);
		if (null != detail) {
            return detail.getPrice();
        }
        return "";
    }

    /**
     * With cached details, opens the subscription flow for the weekly sku and the in-app flow for
     * any other sku. Without details, it remembers the sku and queries both catalogs.
     * onQuerySuccess then starts the flow, so the purchase begins asynchronously and this call
     * returns at once.
     */
    public void Purchase(String sku, String payload, boolean hasSubs) {
        Log.d(TAG, "Purchase: " + sku );
        String id = ZeusGoogleBilling.getInstance().getIdBySku(sku);
        SkuDetails skuDetail = ZeusGoogleBilling.getInstance().getSkuDetailById(id);
        if (null == skuDetail) {
            mPurchasingSkuWithQuery = sku;
            ZeusGoogleBilling.getInstance().queryInventoryInApp();
            ZeusGoogleBilling.getInstance().queryInventorySubs();
        } else {
            if (sku.equals(SKU_SUB_WEEK)){
                ZeusGoogleBilling.getInstance().purchaseSubs(this, id, "");
            } else {
                ZeusGoogleBilling.getInstance().purchaseInApp(this, id, "");
            }
        }
    }

    //consume product
    public void ConsumeOrder(String sku) {
        Log.d(TAG, "ConsumeOrder: " + sku );
        if (sku.isEmpty()) {
            return;
        }
        // The argument is compared against purchase tokens. The search runs from the newest entry
        // backwards, and only the first match is consumed. An empty argument or an unknown token
        // does nothing.
        for (int i=purchaseInfos.size()-1; i >= 0; --i) {
            PurchaseInfo purchaseInfo = purchaseInfos.get(i);
            if (purchaseInfo.getPurchase().getPurchaseToken().equals(sku)) {
                Log.d(TAG, "ConsumeOrder: " + purchaseInfo.toString() );
                ZeusGoogleBilling.getInstance().consumeAsync(purchaseInfo);
                break;
            }
        }
    }

    /**
     * Results arrive in the in-app branch of onQueryPurchaseAsyncListener.
     */
    private void QueryPurchased(){
        Log.d(TAG, "QueryPurchased");
        ZeusGoogleBilling.getInstance().queryPurchasesInAppAsync();
    }

    /**
     * Starts both the subscription and the in-app query. The subscription answer decides between
     * OnPurchased and OnSubInValid, and the in-app answer resends the stored tokens.
     */
    public void CheckSubValid() {
        Log.d(TAG, "CheckSubValid");
        ZeusGoogleBilling.getInstance().queryPurchasesSubsAsync();
        QueryPurchased();
    }

    /**
     * Only reward-video readiness reaches native code, through OnAdVideoLoaded. The init outcome
     * and load failures are only logged.
     */
    public void InitAds() {
        CyteNiaAds.getInstance().setInitListener(new InitListener() {
            @Override
            public void onFinish() {
                Log.d(TAG, "CyteNiaAds init success!");
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.d(TAG, "CyteNiaAds init onFailed!" + errorMsg);
            }
        }).setRewardAdLoadListener(new RewardAdLoadListener() {
            @Override
            public void onRewardAdReady() {
                Log.d(TAG, "onRewardAdReady");
                JniHelper.OnAdVideoLoaded();
            }

            @Override
            public void onRewardAdLoadFailed(int errorCode, String errorMsg) {
                Log.d(TAG, "onRewardAdLoadFailed, code:" + errorCode + ", msg:" + errorMsg);
            }
        }).init(this);
    }

    /**
     * Shows the banner anchored at the bottom. is_adbanner_loaded lets OnAdBannerLoaded fire only
     * on the first onAdShow for this activity instance, even when the banner is shown again after
     * HideAdBanner.
     */
    public void ShowAdBanner() {
        CyteNiaAds.getInstance().showBannerAd(this, Gravity.BOTTOM, new BannerAdListener() {
            @Override
            public void onAdHide() {
                Log.d(TAG, "[AdBanner]=>onAdHide");
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "[AdBanner]=>onAdShow");
                if (!is_adbanner_loaded) {
                    is_adbanner_loaded = true;
                    JniHelper.OnAdBannerLoaded();
                }
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                Log.d(TAG, "[AdBanner]=>onAdError, code:" + errorCode + ", msg:" + errorMsg);
            }
        });
    }

    public void HideAdBanner() {
        CyteNiaAds.getInstance().hideBanner();
    }

    public boolean IsAdInterstitialReady() {
        return CyteNiaAds.getInstance().getAdsManager().hasInterstitialAd();
    }

    /**
     * Asks the SDK's loadInterstitialAd for an interstitial with an empty placement. Its callbacks
     * are only logged, and nothing is sent to native code.
     */
    public void ShowAdInterstitial() {
        CyteNiaAds.getInstance().getAdsManager().loadInterstitialAd(this, "", new InterstitialAdListener() {
            @Override
            public void onAdShow() {
                Log.d(TAG, "[AdInterstitial]=>onAdShow");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "[AdInterstitial]=>onAdClose");
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                Log.d(TAG, "[AdInterstitial]=>onAdError, code:" + errorCode + ", msg:" + errorMsg);
            }
        });
    }

    public boolean IsAdVideoReady() {
        return CyteNiaAds.getInstance().hasRewardVideoAd();
    }

    /**
     * Stores the scene before showing, so the close callback can tag the reward event with it.
     */
    public void ShowAdVideo(String scene) {
        mRVScene = scene;
        CyteNiaAds.getInstance().showRewardVideoAd(this, scene, new RewardVideoAdListener() {
            @Override
            public void onVideoPlayStart() {
                Log.d(TAG, "[AdVideo]=>onVideoPlayStart");
            }

            @Override
            public void onVideoPlayFinish() {
                Log.d(TAG, "[AdVideo]=>onVideoPlayFinish");
            }

            @Override
            public void onAdClose(boolean enoughReward) {
                Log.d(TAG, "[AdVideo]=>onAdClose:" + enoughReward);
                // reward anyway if the video was shown for at least 20 seconds
                if (!enoughReward) {
                    // Example: onAdShow records 1000 and the close happens at 1025. The gap of 25
                    // s is at least 20, so the reward is granted even though the SDK reported it
                    // as not earned.
                    enoughReward = ((System.currentTimeMillis() / 1000L -  mRVStartTimeSec) >= 20);
                }
                if (enoughReward) {
                    JniHelper.OnCompleteAdVideo();
                    JniHelper.tjRVGameRewarded(mRVScene);
                }
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "[AdVideo]=>onAdShow");
                mRVStartTimeSec = System.currentTimeMillis() / 1000L;
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                Log.d(TAG, "[AdVideo]=>onAdError, code:" + errorCode + ", msg:" + errorMsg);
            }
        });
    }

    //handle local push start
    public void InitLocalPush() {
        // Channels exist only on API 26 and later. The channel is created once and then found on
        // later launches by its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "sudoku-notification-channel-default";
            String channelName = "Default";
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Schedules a broadcast to LocalPushAlarmReceiver with the push tag in the "pushId" extra. The
     * trigger is in wall-clock milliseconds (RTC_WAKEUP). The request code tells alarms apart, so
     * registering again with the same code replaces the earlier alarm.
     */
    public void RegisterLocalPushAlarm(Context context, int intentTag, long trigger, long repeat, int requestCode) {
        Log.d(TAG,"RegisterLocalPushAlarm, pushId:"+intentTag+", triggerMillis:"+trigger+", intervalMillis:"+repeat+", requestCode:"+requestCode);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (null == am) {
            return;
        }
        Intent in = new Intent(context, LocalPushAlarmReceiver.class);
        in.putExtra("pushId", intentTag);
        in.setAction("android.intent.action.sudoku.push.local");
        in.addCategory("android.intent.category.DEFAULT");
        PendingIntent pi = null;
        try {
            // API 31 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT makes a
            // reused PendingIntent carry the new extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(context, requestCode, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = PendingIntent.getBroadcast(context, requestCode, in, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // A positive repeat sets a repeating alarm with that interval. Otherwise a one-shot
            // exact alarm is set, using the strongest exact API the platform level offers.
            if (repeat > 0) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, trigger, repeat, pi);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(trigger, pi), pi);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, trigger, pi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PendingIntent matching ignores extras, so the "tag" extra has no effect. Request code
     * alarmTag, together with the same receiver, action and category, selects the alarm that
     * RegisterLocalPushAlarm set with that code.
     */
    public void UnRegisterLocalPushAlarm(Context context, int alarmTag) {
        Log.d(TAG,"UnRegisterLocalPushAlarm, alarmTag:"+alarmTag);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (null == am) {
            return;
        }
        Intent in = new Intent(context, LocalPushAlarmReceiver.class);
        in.putExtra("tag", alarmTag);
        in.setAction("android.intent.action.sudoku.push.local");
        in.addCategory("android.intent.category.DEFAULT");
        try {
            PendingIntent pi =  null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(context, alarmTag, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = PendingIntent.getBroadcast(context, alarmTag, in, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            am.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 12:00:00 on the given weekday of the current calendar week. If that moment is more
     * than 3 s in the past, it moves a week ahead. Example: called on a Thursday for Wednesday, it
     * returns next Wednesday noon.
     */
    private Calendar getPushWeekCalendar(int weekday) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, weekday);
        long cur_time = System.currentTimeMillis();
        long daily_time = calendar.getTimeInMillis();
        if (daily_time  < cur_time - 3000) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }
        return calendar;
    }

    /**
     * Reads four states from native code. State 0 set to 1 means a one-shot push. State 1 above 0
     * means a daily push. State 2 is a delay in seconds. State 3 set to 1 means the weekly pushes.
     * Push tags 1 to 4 are used with request codes 1 to 5.
     */
    public void SetLocalPush() {
        int[] states = JniHelper.GetLocalPushStatesNative();
        Log.d(TAG, "SetLocalPush:" + states[0] + " " + states[1] + " " + states[2] + " " + states[3]);
        long current_time = System.currentTimeMillis();
        // Fires once, 600 000 ms (10 minutes) from now.
        if (1 == states[0]) {
            RegisterLocalPushAlarm(this, 1, current_time + 600 * 1000, 0, 1);
        }
        if (states[1] > 0) {
            // daily at 20:00
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A state of 2 always starts tomorrow. Otherwise it starts tomorrow once now is within
            // 5 s of today's 20:00 or past it. Example: at 20:30 the first alarm is tomorrow
            // 20:00, then it repeats every day.
            if (2 == states[1] || current_time > calendar.getTimeInMillis() - 5 * 1000) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            RegisterLocalPushAlarm(this, 2, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, 2);
        }
        if (states[2] > 0) {
            int delaySec = states[2];
            // Delays under 3 minutes are raised to 180 s. For example, 60 becomes a trigger 180
            // 000 ms ahead. The 1000L multiplier keeps the product in long range.
            if (delaySec < 180) {
                delaySec = 180;
            }
            RegisterLocalPushAlarm(this, 3, current_time +  delaySec * 1000L, 0, 3);
        }
        // weekly push on Wednesday and Saturday
        if (states[3] == 1) {
            // Both weekly alarms carry push tag 4, but their request codes are 4 and 5, so the
            // Saturday alarm does not replace the Wednesday one. Each alarm fires once, so
            // SetLocalPush has to run again to schedule the next week.
            RegisterLocalPushAlarm(this, 4, getPushWeekCalendar(Calendar.WEDNESDAY).getTimeInMillis(), 0, 4);
            RegisterLocalPushAlarm(this, 4, getPushWeekCalendar(Calendar.SATURDAY).getTimeInMillis(), 0, 5);
        }
    }

    /**
     * Cancels request codes 1 to 5, matching every alarm SetLocalPush can set. It also removes any
     * notifications already shown.
     */
    public void CancelLocalPush() {
        Log.d(TAG, "CancelLocalPush" );
        UnRegisterLocalPushAlarm(this, 1);
        UnRegisterLocalPushAlarm(this, 2);
        UnRegisterLocalPushAlarm(this, 3);
        UnRegisterLocalPushAlarm(this, 4);
        UnRegisterLocalPushAlarm(this, 5);
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.cancelAll();
        }
    }
    //handle local push finished

    public String getLocalVersionName() {
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo info;
        // Used when the package lookup fails.
        String version = "1.0";
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public String getLocalVersionCode() {
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo info;
        // versionCode is turned into a string. "1" is used if the package lookup fails.
        String version = "1";
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            version = "" +  info.versionCode ;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Builds a subject line containing the version name and code. The address goes in both the
     * mailto URI and CC.
     */
    public void SendEmail() {
        String subject = "SudokuPuzzle-android-feedback-" + getLocalVersionName() + "-" + getLocalVersionCode();
        String emailAddress = "feedback@sudoku-app.example";
        Uri uri = Uri.parse("mailto:"+emailAddress);
        String[] mailToCc = {emailAddress};
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_CC, mailToCc);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Opens the chooser only when some app can handle mailto. Otherwise a toast reports the
        // failure instead of a crash.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Choose Email Client"));
        }
        else {
            Toast.makeText(this, "Open email client failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives one short haptic tick. API 31 and later get the default vibrator from VibratorManager.
     * Older levels use the predefined click on API 29 and later, a 15 ms one-shot on API 26 to 28,
     * and the legacy 15 ms call below that. Exceptions are printed and ignored.
     */
    public void ShakePhone() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (null == mVibrator) {
                    VibratorManager vm = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    mVibrator = vm.getDefaultVibrator();
                }
                if (null != mVibrator && mVibrator.hasVibrator()) {
                    mVibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                }
            } else {
                if (null == mVibrator) {
                    mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (null != mVibrator && mVibrator.hasVibrator()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        mVibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        VibrationEffect effect = VibrationEffect.createOneShot(15, VibrationEffect.DEFAULT_AMPLITUDE);
                        mVibrator.vibrate(effect);
                    } else {
                        mVibrator.vibrate(15);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity and then ends the whole process, so native state does not survive to a
     * relaunch.
     */
    public void ExitGame() {
        AppActivity.this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Opens the store page for this package, restricted to the Play Store app.
     */
    public void RateUS() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    /**
     * Shares an existing image file and returns silently if the path does not exist.
     * FLAG_ACTIVITY_NEW_TASK lets the share target start in its own task.
     */
    public void ShareJigsawImage(String file) {
        File image = new File(file);
        if (!image.exists()) {
            return;
        }
        // Intent
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageIntent.setType("image/*");
        // FileProvider
        try {
            // On API 24 and later, a file URI given to another app throws, so a FileProvider
            // content URI is used instead. The authority string has to match a provider declared
            // for this app. Read and write access is granted to every app that resolves the
            // chooser.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, "com.yunbu.sudoku.puzzle.provider", image);
                imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(imageIntent, "Share Image");
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                        chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo r : resInfoList) {
                    String packageName = r.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(chooser);
            } else {
                imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                startActivity(Intent.createChooser(imageIntent, "Share Image"));
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing share target is caught, and it is reported with a toast.
            Toast.makeText(app, "Can't find share component", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This activity, set in onCreate for static callers such as JniHelper. It stays null if
     * onCreate stops early.
     */
    public static AppActivity app;
}
