package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

import java.util.List;

/**
 * The paid purchases of one sku type that the user owns now (never null).
 */
public interface OnQueryPurchaseAsyncListener {

    void onQueryPurchaseFinish(String skuType, int responseCode, List<PurchaseInfo> purchases);
}
