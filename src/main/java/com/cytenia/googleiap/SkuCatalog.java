package com.cytenia.googleiap;

import com.android.billingclient.api.SkuDetails;
import com.cytenia.base.ZeusOSSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The products of the SDK settings ("products": id and sku each), and the Google Play details of
 * those that have loaded, by product id.
 */
public class SkuCatalog {

    private static volatile SkuCatalog mInstance;

    private final Map<String, String> mSkuById = new LinkedHashMap<>();
    private final Map<String, SkuDetails> mDetailsById = new HashMap<>();

    private SkuCatalog() {
        JSONArray products = ZeusOSSDK.getInstance().getSettings().optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            mSkuById.put(product.optString("id"), product.optString("sku"));
        }
    }

    public static SkuCatalog getInstance() {
        if (mInstance == null) {
            synchronized (SkuCatalog.class) {
                if (mInstance == null) {
                    mInstance = new SkuCatalog();
                }
            }
        }
        return mInstance;
    }

    public Set<String> getIds() {
        return mSkuById.keySet();
    }

    public String getSku(String id) {
        return mSkuById.get(id);
    }

    /** The product id of sku, or null for a sku the settings don't list. */
    public String getIdBySku(String sku) {
        for (Map.Entry<String, String> product : mSkuById.entrySet()) {
            if (product.getValue().equals(sku)) {
                return product.getKey();
            }
        }
        return null;
    }

    /** The details of product id, or null until they have loaded. */
    public SkuDetails getSkuDetail(String id) {
        return mDetailsById.get(id);
    }

    /** Keeps loaded details; returns their product id, null for a sku the settings don't list. */
    String putSkuDetail(SkuDetails details) {
        String id = getIdBySku(details.getSku());
        if (id != null) {
            mDetailsById.put(id, details);
        }
        return id;
    }
}
