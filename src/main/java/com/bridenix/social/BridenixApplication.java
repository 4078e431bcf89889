package com.bridenix.social;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.bridenix.social.constants.BridenixConstants;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class BridenixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // RELEASE selects the prod-prefixed tables and the release topic; the getters return null
        // until init runs.
        ParseTableSelect.init(BridenixConstants.DataBase.RELEASE);

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }
}
