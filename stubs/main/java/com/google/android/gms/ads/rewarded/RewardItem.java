/* Stand-in for Google Mobile Ads' RewardItem (its amount and type are not read here). */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
