// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger). App events go nowhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
