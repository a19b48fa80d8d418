/*
 * Runs the Google UMP consent flow. init builds request parameters, forcing the EEA debug
 * geography and adding any stored test device hashes, then requests a consent info update. When a
 * form is available, loadForm loads it and shows it while the status is REQUIRED. Because
 * dismissing the form loads it again, the form reappears until the status leaves REQUIRED or a
 * load fails. All state is static, and setTestDeviceHashId must be called before init for its list
 * to be used.
 */
package com.cytenia.adapter.admob.gdpr;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.cytenia.base.common.utils.LogUtils;

import java.util.List;

public class AdMobGdpr {
    private static final String TAG = AdMobGdpr.class.getName();

    /**
     * Static fields are shared across calls; a second init replaces the activity and consent
     * information that later callbacks use.
     */
    private static Activity mActivity;
    private static ConsentForm mConsentForm;
    private static ConsentInformation mConsentInformation;
    private static List<String> mDeviceHashIds;

    public static void init(Activity activity) {
        LogUtils.d(TAG, "[gdpr init]");
        mActivity = activity;

        ConsentDebugSettings.Builder builder = new ConsentDebugSettings.Builder(activity);
        builder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        // A null or empty list adds no test devices, and the debug geography is still set.
        if (mDeviceHashIds != null && mDeviceHashIds.size() > 0) {
            for (String deviceHashId : mDeviceHashIds) {
                builder.addTestDeviceHashedId(deviceHashId);
            }
        }
        ConsentDebugSettings debugSettings = builder.build();
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        // 获取 ConsentInformation 实例
        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // 请求更新同意信息
        mConsentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        LogUtils.d(TAG, "[gdpr] onConsentInfoUpdateSuccess");
                        // If no form is available the flow stops here without loading or showing
                        // anything.
                        if (mConsentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // A failed update is only logged, with no retry and no further callback.
                        LogUtils.d(TAG, "[gdpr] onConsentInfoUpdateFailure :" + formError.getMessage());
                    }
                });
    }

    private static void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                mActivity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        LogUtils.d(TAG, "[gdpr] onConsentFormLoadSuccess");
                        mConsentForm = consentForm;
                        LogUtils.d(TAG, "[gdpr] ConsentStatus :" + mConsentInformation.getConsentStatus());
                        // The status is read after the form loads, so it reflects the update
                        // requested in init.
                        switch (mConsentInformation.getConsentStatus()) {
                            // 显示同意表单
                            case ConsentInformation.ConsentStatus.REQUIRED:
                                mConsentForm.show(
                                        mActivity,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(@Nullable FormError formError) {
                                                // Reloading after dismissal re-checks the status,
                                                // and the dismissal error is ignored.
                                                loadForm();
                                            }
                                        }
                                );
                                break;
                            // For these statuses the loaded form is kept in mConsentForm but not
                            // shown.
                            case ConsentInformation.ConsentStatus.UNKNOWN:
                            case ConsentInformation.ConsentStatus.OBTAINED:
                            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                                break;
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A load failure is only logged, which also ends the REQUIRED reload loop.
                        LogUtils.d(TAG, "[gdpr] onConsentFormLoadFailure :" + formError.getMessage());
                    }
                }
        );
    }

    /**
     * 设置测试设备的哈希Id
     */
    public static void setTestDeviceHashId(List<String> deviceIds) {
        // Stores the list reference as given; it is read only when init builds the debug settings.
        AdMobGdpr.mDeviceHashIds = deviceIds;
    }
}
