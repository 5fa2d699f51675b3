/*
 * Holds SDK-wide settings as static state: public timeout values with fixed defaults, a provider
 * authority, an app channel, and three lazily loaded values. The SDK version and fingerprint are
 * read from the "torch_sdk_config" SharedPreferences on first use and then cached in memory; the
 * fingerprint is also derived from DeviceIdStore and persisted when absent. The provider name is
 * resolved once through AdBlacklist. None of the lazy getters synchronize, so concurrent first
 * calls may each do the lookup.
 */
package com.ak.torch.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.filter.AdBlacklist;
import com.ak.util.AppContext;
import com.ak.device.DeviceIdStore;

public final class SdkConfig {
    public static int connectTimeout;
    public static int readTimeout;
    public static int splashConnectTimeout;
    public static int splashReadTimeout;
    public static int writeTimeout;
    public static int pollTimeout;
    public static int requestTimeout;
    public static String providerName;
    private static String sdkVersion;
    private static String fingerPrint;
    public static String appChannel;

    public static String getSdkVersion() {
        // Uses empty as the not-loaded marker, so a stored empty value is reread on every call; a
        // missing key yields "3.9".
        if (TextUtils.isEmpty(SdkConfig.sdkVersion)) {
            final SharedPreferences mPrefer = AppContext.getPreferences("torch_sdk_config");
            SdkConfig.sdkVersion = mPrefer.getString("sdkv", "3.9");
        }
        return SdkConfig.sdkVersion;
    }

    public static String getFingerPrint() {
        // Uses null as the not-loaded marker, so even an empty fingerprint is cached after the
        // first call and not looked up again in this process.
        if (SdkConfig.fingerPrint == null) {
            final SharedPreferences mPrefer = AppContext.getPreferences("torch_sdk_config");
            String tmpStr = mPrefer.getString("finger_print", "");
            if (TextUtils.isEmpty(tmpStr)) {
                // Saves the device id before reading it, so the read sees a freshly stored id.
                // Only a non-empty id is persisted, so a later process retries when this one found
                // none.
                DeviceIdStore.saveDeviceId();
                tmpStr = DeviceIdStore.getDeviceId();
                if (!TextUtils.isEmpty(tmpStr)) {
                    final SharedPreferences.Editor editor = mPrefer.edit();
                    editor.putString("finger_print", tmpStr);
                    editor.commit();
                } else {
                    // Turns a null id from DeviceIdStore into "", so the cached value is never
                    // null after the first call.
                    tmpStr = "";
                }
            }
            SdkConfig.fingerPrint = tmpStr;
        }
        return SdkConfig.fingerPrint;
    }

    public static String getProviderName() {
        if (TextUtils.isEmpty(SdkConfig.providerName)) {
            // Resolved only while the field is empty; since the field is public, a value assigned
            // directly is returned without resolving.
            SdkConfig.providerName = AdBlacklist.resolveProviderAuthority("com.ak.torch.shell.provider.TorchProvider", ".torchadsdkprovider");
        }
        return SdkConfig.providerName;
    }

    static {
        // Runs before any getter, giving the lazy fields their not-loaded markers and the timeouts
        // their defaults.
        SdkConfig.sdkVersion = "";
        SdkConfig.fingerPrint = null;
        SdkConfig.connectTimeout = 1500;
        SdkConfig.readTimeout = 1500;
        SdkConfig.splashConnectTimeout = 1500;
        SdkConfig.splashReadTimeout = 1500;
        SdkConfig.writeTimeout = 5000;
        SdkConfig.pollTimeout = 5000;
        SdkConfig.requestTimeout = 2000;
        SdkConfig.providerName = "";
        SdkConfig.appChannel = "";
    }
}
