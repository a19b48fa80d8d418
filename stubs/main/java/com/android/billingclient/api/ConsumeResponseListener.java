/*
 * Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient.api): the answer
 * to a consume.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
