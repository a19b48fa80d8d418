/*
 * Ad formats a plugin reports support for through isSupport.
 */
package com.cytenia.ads.core;

public enum AdType {
    BANNER, INTERSTITIAL, REWARD_VIDEO
}
