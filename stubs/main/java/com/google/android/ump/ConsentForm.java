/*
 * Stand-in for UMP's ConsentForm: a dialog asking for consent; dismissing it gives consent
 * (OBTAINED) and tells the listener.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("We and our partners use your data to show personalised ads.")
                .setPositiveButton("Consent", null)
                .setOnDismissListener(dialog -> {
                    // Any dismissal counts as consent here; the real form stores the user's own
                    // choice.
                    consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
