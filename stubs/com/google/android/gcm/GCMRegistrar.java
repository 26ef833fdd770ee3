// Stand-in for Google's GCM client library, which no registry serves: it reads the registration id
// that GCM registration stored in the app's shared preferences.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    public static final String PREFERENCES = "com.google.android.gcm";
    public static final String PROPERTY_REG_ID = "regId";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }
}
