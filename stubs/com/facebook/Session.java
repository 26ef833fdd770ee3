// Stand-in for Facebook's sign-in SDK, which is not rebuilt here: nobody is signed in, so there is
// no active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
    public static Session getActiveSession() {
        return null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
