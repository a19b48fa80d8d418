package com.cytenia.ads.core.listener;

/**
 * Told by an ad plugin once its platform has initialized.
 */
public interface IInitListener {
    void onPlatformInitComplete();
}
