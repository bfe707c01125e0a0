package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.Intent;

/** Ties the call service to Main: stop() ends it when neither the caller nor the call screen is on. */
public class CallScreenManager {
    private final Context context;

    public CallScreenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void stop() {
        if (!CallServicePrefs.isCallerActivated(context) && !CallServicePrefs.isCallScreenEnabled(context)) {
            context.stopService(new Intent(context, PhoneCallService.class));
        }
    }
}
