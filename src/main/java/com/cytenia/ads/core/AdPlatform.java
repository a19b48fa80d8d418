/*
 * Ad platforms the settings may name; ADMOB is the only constant.
 */
package com.cytenia.ads.core;

public enum AdPlatform {
    ADMOB
}
