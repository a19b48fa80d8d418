package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.ProductDetails;

import java.util.List;

/**
 * The outcome of a product details (inventory) query for one sku type.
 */
public interface OnQueryFinishedListener {

    void onQuerySuccess(String skuType, List<ProductDetails> productDetails);

    void onQueryFail(int responseCode, String skuType);

    /** Google Play answered OK without a details list. */
    void onQueryError();
}
