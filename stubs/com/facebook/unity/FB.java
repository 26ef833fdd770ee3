// Stand-in for Facebook's Unity bridge, which is not rebuilt here: it keeps the intent it is given.
package com.facebook.unity;

import android.content.Intent;

public class FB {
    public static Intent intent;

    public static void SetIntent(Intent intent) {
        FB.intent = intent;
    }
}
