package com.teldezo.electronics.Common;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

public class CommonFunctions {
    /**
     * Updates the security provider through Play services. When they can't, this logs and the
     * screen goes on with the provider it has.
     */
    public static void updateAndroidSecurityProvider(Activity activity) {
        try {
            ProviderInstaller.installIfNeeded(activity);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityProvider", "Play services could not update the security provider", e);
        }
    }
}
