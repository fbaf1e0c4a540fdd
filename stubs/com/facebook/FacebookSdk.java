// Stand-in for the Facebook SDK (com.facebook.FacebookSdk), a sign-in service that cannot be
// reached here. There is nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }
}
