package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

import java.util.List;

/**
 * The purchases of one sku type that Google Play remembers, consumed ones included.
 */
public interface OnQueryHistoryPurchaseListener {

    void onPurchaseHistoryResponse(String skuType, int responseCode, List<PurchaseInfo> list);
}
