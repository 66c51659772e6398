/*
 * Passes each application lifecycle event to the shared `AppLife`, always after the framework's
 * own super call.
 */
package com.dorbebex.platform;

import android.app.Application;
import android.content.Context;

public class HpApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        HonorSDK.appLife().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HonorSDK.appLife().onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HonorSDK.appLife().onTerminate(this);
    }
}
