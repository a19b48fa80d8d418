/*
 * Tests the edge rules behind the billing jobs. A pending purchase delivers nothing. A token whose
 * consume has started or finished answers as a repeat consume. A subscription check without a
 * subscription, or with a non-renewing one, reports invalid; the non-renewing case also sends its
 * token to the backend, and only a token the backend holds paid delivers the subscription. It
 * reuses the helpers and constants of BillingJobsTest.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.BillingJobsTest.HINTS;
import static org.cocos2dx.cpp.BillingJobsTest.billingCalls;
import static org.cocos2dx.cpp.BillingJobsTest.SUB;
import static org.cocos2dx.cpp.BillingJobsTest.detailsLoaded;
import static org.cocos2dx.cpp.BillingJobsTest.logged;
import static org.cocos2dx.cpp.BillingJobsTest.sent;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.cytenia.backend.BackendServer;
import com.cytenia.googleiap.api.ZeusGoogleBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the billing jobs rest on: purchase results, repeat consume, subscription checks. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    @Test
    public void aPendingPurchaseIsNeitherDeliveredNorCountedNorVerified() throws Exception {
        AppActivity app = TestApp.launch();
        detailsLoaded(app);
        // The next purchase flow ends pending rather than paid.
        BillingClient.payNextFlowPending();
        JniHelper.Purchase(HINTS, "shop", false);
        TestApp.runUntil(() -> logged("onPurchasePending") == 1);
        // still owned, still unpaid: a new flow and a re-query deliver nothing either
        JniHelper.Purchase(HINTS, "shop", false);
        TestApp.runUntil(() -> logged("onQueryPurchaseFinish skuType: inapp list:[]") == 1);
        assertEquals(1, logged("onPurchaseFailed responseCode: 7"));
        assertEquals(List.of(), billingCalls());
        assertEquals(0, ZeusGoogleBilling.getInstance().getPayCount());
        assertEquals(List.of(), BackendServer.received("/verify"));
    }

    @Test
    public void aTokenConsumedBeforeAnswersRepeatEvenWhileTheFirstConsumeRuns() throws Exception {
        TestApp.launch();
        String token = BillingClient.addOwnedPurchase(HINTS, false);
        // Called here only to surface the owned in-app token: native code gets
        // OnPurchasedTokenNative even though no purchase was started.
        JniHelper.CheckSubValid();
        TestApp.runUntil(() -> sent("OnPurchasedTokenNative(" + HINTS + ", " + token + ")") == 1);
        // Two consumes in a row must give one success and one repeat between them, in either
        // order.
        JniHelper.ConsumeOrder(token);
        JniHelper.ConsumeOrder(token);
        TestApp.runUntil(() -> logged("onConsumeSuccess") + logged("onRepeatConsume") == 2);
        // A consume after success is also a repeat, which brings repeats to 2 while successes stay
        // at 1.
        JniHelper.ConsumeOrder(token);
        TestApp.runUntil(() -> logged("onRepeatConsume") == 2);
        assertEquals(1, logged("onConsumeSuccess"));
        assertEquals(0, logged("onConsumeFail"));
    }

    @Test
    public void subscriptionCheckWithoutOrWithANonRenewingSubscriptionAsksTheBackend() throws Exception {
        TestApp.launch();
        // With nothing owned, the check reports invalid without asking the backend.
        JniHelper.CheckSubValid();
        TestApp.runUntil(() -> sent("OnSubInValidNative()") == 1);
        assertEquals(List.of(), BackendServer.received("/verify"));

        // A non-renewing subscription is sent to /verify with its token, and is still invalid
        // while unpaid.
        String token = BillingClient.addOwnedPurchase(SUB, false);
        JniHelper.CheckSubValid();
        TestApp.runUntil(() -> sent("OnSubInValidNative()") == 2);
        assertEquals(token, BackendServer.received("/verify").get(0).getString("purchaseToken"));

        // Once the token is marked paid, the same check delivers the subscription and the invalid
        // count stays at 2.
        BackendServer.markTokenPaid(token);
        JniHelper.CheckSubValid();
        TestApp.runUntil(() -> sent("OnPurchasedNative(" + SUB + ")") == 1);
        assertEquals(2, sent("OnSubInValidNative()"));
    }
}
