/*
 * Shows two switches mirroring the call-screen and caller flags in CallServicePrefs; each change
 * is saved at once. Turning either switch on also starts PhoneCallService, while turning one off
 * only saves the flag and leaves the service running.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

/** Switches for the call screen and the caller animations; turning one on starts the service. */
public class CallScreenAnimationsSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen_animations_settings);
        CompoundButton callScreen = findViewById(R.id.csa_call_screen);
        CompoundButton caller = findViewById(R.id.csa_caller);
        // The switches are set before the listeners are attached, so the initial state neither
        // writes prefs nor starts the service.
        callScreen.setChecked(CallServicePrefs.isCallScreenEnabled(this));
        caller.setChecked(CallServicePrefs.isCallerActivated(this));
        callScreen.setOnCheckedChangeListener((b, on) -> {
            CallServicePrefs.setCallScreenEnabled(this, on);
            if (on) PhoneCallService.start(this);
        });
        caller.setOnCheckedChangeListener((b, on) -> {
            CallServicePrefs.setCallerActivated(this, on);
            if (on) PhoneCallService.start(this);
        });
    }
}
