package com.cytenia.googleiap.api.listener;

/**
 * The backend's answer whether a user holds a valid subscription.
 */
public interface OnQuerySubValidListener {

    void onQuerySuccess(boolean isValid);

    /** The backend refused or could not be reached (-1). */
    void onQueryFail(int responseCode, String msg);
}
