/*
 * Stand-in for Play Billing's PurchaseHistoryResponseListener (com.android.billingclient.api): the
 * purchase history.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult,
                                   List<PurchaseHistoryRecord> records);
}
