/*
 * Tests product prices, purchases, consumption, the subscription check and the billing facade
 * through JniHelper. The BillingClient is scripted with payNextFlow and addOwnedPurchase, and
 * BackendServer records request bodies by path. Results are read three ways: calls sent to native
 * code through billingCalls and sent, log lines under AppActivity.TAG through logged, and the
 * facade's pay count. BillingRulesTest reuses the static helpers.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.cytenia.backend.BackendServer;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.googleiap.api.ZeusGoogleBilling;
import com.cytenia.googleiap.api.listener.OnQuerySubValidListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 17-21: prices, purchases, consume, the subscription check and the billing facade. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    static final String SUB = AppActivity.SKU_SUB_WEEK;
    static final String HINTS = "com.yunbu.sudoku.puzzle.hints_10";

    /** What native code received from billing (OnPurchased..., OnSubInValid...), in order. */
    static List<String> billingCalls() {
        // Keeps only the OnPurchased and OnSubInValid calls, in order, so an empty list means no
        // billing result reached native code.
        return ShadowJniHelper.calls().stream().filter(call -> call.startsWith("OnPurchased")
                || call.startsWith("OnSubInValid")).collect(Collectors.toList());
    }

    /** How often native code received call, e.g. "OnSubInValidNative()". */
    static long sent(String call) {
        // Matches whole strings, so the arguments must match as well.
        return billingCalls().stream().filter(call::equals).count();
    }

    /** How often AppActivity's billing listeners logged a message starting with start. */
    static long logged(String start) {
        // Matches on a prefix, so "onPurchaseFailed responseCode: 7" counts only failures with
        // that code.
        return ShadowLog.getLogsForTag(AppActivity.TAG).stream()
                .filter(log -> log.msg.startsWith(start)).count();
    }

    static void detailsLoaded(AppActivity app) throws InterruptedException {
        // An empty price means the details have not loaded yet. The test waits until both products
        // have a price.
        TestApp.runUntil(() -> !app.getProductPrice(SUB).isEmpty()
                && !app.getProductPrice(HINTS).isEmpty());
    }

    @Test
    public void productPriceIsTheCatalogPriceOnceDetailsHaveLoaded() throws Exception {
        AppActivity app = TestApp.launch();
        // The price is an empty string before the details load, and stays empty for a SKU the
        // catalog lacks.
        assertEquals("", app.getProductPrice(SUB));
        detailsLoaded(app);
        assertEquals("$2.99", app.getProductPrice(SUB));
        assertEquals("$0.99", app.getProductPrice(HINTS));
        assertEquals("", app.getProductPrice("com.yunbu.sudoku.puzzle.unknown"));
    }

    @Test
    public void unpaidPurchasesEndCanceledBeforeAndAfterDetailsLoad() throws Exception {
        AppActivity app = TestApp.launch();
        // No payment is scripted, so this flow and the later one both end canceled. Nothing
        // reaches native code and the pay count stays 0.
        JniHelper.Purchase(SUB, "shop", false);
        TestApp.runUntil(() -> logged("onPurchaseCanceled") == 1);
        detailsLoaded(app);
        JniHelper.Purchase(HINTS, "shop", false);
        TestApp.runUntil(() -> logged("onPurchaseCanceled") == 2);
        assertEquals(List.of(), billingCalls());
        assertEquals(0, ZeusGoogleBilling.getInstance().getPayCount());
    }

    @Test
    public void paidPurchasesReachNativeCodeOnceCountedAndVerified() throws Exception {
        TestApp.launch(); // before the product details load
        // payNextFlow returns the token that the next purchase flow pays with.
        String hintsToken = BillingClient.payNextFlow();
        JniHelper.Purchase(HINTS, "shop", false);
        // The one-time product is sent to native code with its token and produces a single /verify
        // request.
        TestApp.runUntil(() -> BackendServer.received("/verify").size() == 1);
        String subToken = BillingClient.payNextFlow();
        // The SUB token is marked paid before the purchase, so the backend check also counts it
        // valid.
        BackendServer.markTokenPaid(subToken);
        JniHelper.Purchase(SUB, "shop", false);
        // once on completion, once more when the backend holds it valid
        TestApp.runUntil(() -> sent("OnPurchasedNative(" + SUB + ")") == 2);
        assertEquals(List.of("OnPurchasedTokenNative(" + HINTS + ", " + hintsToken + ")",
                "OnPurchasedNative(" + SUB + ")", "OnPurchasedNative(" + SUB + ")"),
                billingCalls());
        assertEquals(2, ZeusGoogleBilling.getInstance().getPayCount());
        assertEquals(2, logged("onPurchaseCompleted"));
        JSONObject verified = BackendServer.received("/verify").get(1);
        assertEquals(subToken, verified.getString("purchaseToken"));
        assertEquals("13", verified.getString("productId"));
    }

    @Test
    public void consumeOrderConsumesThePurchaseWithThatToken() throws Exception {
        AppActivity app = TestApp.launch();
        // The product is already owned before the purchase is started.
        String token = BillingClient.addOwnedPurchase(HINTS, false);
        detailsLoaded(app);
        JniHelper.Purchase(HINTS, "shop", false);
        // ITEM_ALREADY_OWNED re-queries and hands the owned token to native code
        TestApp.runUntil(() -> sent("OnPurchasedTokenNative(" + HINTS + ", " + token + ")") == 1);
        // An empty token is expected to log no success, failure or repeat, as the assertion at the
        // end checks.
        JniHelper.ConsumeOrder("");
        JniHelper.ConsumeOrder(token);
        TestApp.runUntil(() -> logged("onConsumeSuccess") == 1);
        // After the consume, a new purchase with no scripted payment ends canceled, which shows
        // the product is no longer owned.
        JniHelper.Purchase(HINTS, "shop", false);
        TestApp.runUntil(() -> logged("onPurchaseCanceled") == 1);
        assertEquals(0, logged("onConsumeFail") + logged("onRepeatConsume"));
    }

    @Test
    public void checkSubValidWithAnAutoRenewingSubscriptionTellsNativeCode() throws Exception {
        TestApp.launch();
        // An auto-renewing subscription is enough on its own: native code gets OnPurchasedNative
        // with no backend request and no invalid call.
        BillingClient.addOwnedPurchase(SUB, true);
        JniHelper.CheckSubValid(); // before the store has connected: the query waits for it
        TestApp.runUntil(() -> sent("OnPurchasedNative(" + SUB + ")") == 1);
        assertEquals(0, sent("OnSubInValidNative()"));
        assertEquals(List.of(), BackendServer.received("/verify"));
    }

    @Test
    public void facadeAnswersHistorySubscriptionCdKeyAndPayCount() throws Exception {
        AppActivity app = TestApp.launch();
        ZeusGoogleBilling billing = ZeusGoogleBilling.getInstance();
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as "type code size". One owned in-app purchase and one paid
        // subscription give "inapp 0 1" and "subs 0 1".
        billing.setOnQueryHistoryPurchaseListener((type, code, list) ->
                answers.add(type + " " + code + " " + list.size()));
        BillingClient.addOwnedPurchase(HINTS, false);
        detailsLoaded(app);
        BillingClient.payNextFlow();
        JniHelper.Purchase(SUB, "shop", false);
        TestApp.runUntil(() -> billing.getPayCount() == 1);
        billing.queryHistoryInApp();
        billing.queryHistorySubs();
        TestApp.runUntil(() -> answers.size() == 2);
        // Only user-1 is marked paid, so user-1 is expected to be valid and user-2 invalid.
        BackendServer.markUserPaid("user-1");
        billing.isValidSubscription("user-1", SUB, new SubAnswer(answers));
        billing.isValidSubscription("user-2", SUB, new SubAnswer(answers));
        TestApp.runUntil(() -> answers.size() == 4);
        billing.useCdKey("CDK-1", "x", new RequestCallback() {
            public void onSuccess(String response) {
                answers.add("redeemed");
            }

            public void onFailure(int code, String msg) {
                answers.add("refused " + code);
            }
        });
        // The backend refuses CDK-1 with 403, which reaches onFailure.
        TestApp.runUntil(() -> answers.size() == 5);
        assertEquals(List.of("inapp 0 1", "subs 0 1", "valid true", "valid false", "refused 403"),
                answers);
        assertEquals(SUB, BackendServer.received("/subscription").get(0).getString("sku"));
        assertEquals("CDK-1", BackendServer.received("/cdkey").get(0).getString("cdkey"));
    }

    /**
     * Records "valid isValid" or "fail code" in the shared answers list.
     */
    static class SubAnswer implements OnQuerySubValidListener {
        final List<String> answers;

        SubAnswer(List<String> answers) {
            this.answers = answers;
        }

        public void onQuerySuccess(boolean isValid) {
            answers.add("valid " + isValid);
        }

        public void onQueryFail(int responseCode, String msg) {
            answers.add("fail " + responseCode);
        }
    }
}
