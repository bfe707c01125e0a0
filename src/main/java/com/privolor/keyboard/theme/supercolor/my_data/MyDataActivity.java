/*
 * Binds two switches to ConsentHelper, one for personalized ads and one for data tracking. A
 * button revokes all consent and confirms with a toast.
 */
package com.privolor.keyboard.theme.supercolor.my_data;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/** Privacy controls: personalized ads, tracking, and deleting the analytics data. */
public class MyDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        CompoundButton ads = findViewById(R.id.my_data_ads);
        CompoundButton tracking = findViewById(R.id.my_data_tracking);
        // Initial states are set before the listeners are attached, so these setChecked calls do
        // not reach ConsentHelper.
        ads.setChecked(ConsentHelper.hasConsent(this));
        tracking.setChecked(ConsentHelper.isDataTrackingEnabled(this));
        // Each toggle is passed to ConsentHelper at once, with no confirmation step.
        ads.setOnCheckedChangeListener((b, on) -> {
            if (on) ConsentHelper.allowPersonalizedAds(this);
            else ConsentHelper.denyPersonalizedAds(this);
        });
        tracking.setOnCheckedChangeListener((b, on) -> {
            if (on) ConsentHelper.enableTracking(this);
            else ConsentHelper.disableTracking(this);
        });
        findViewById(R.id.my_data_revoke).setOnClickListener(v -> {
            ConsentHelper.revokeAllConsent(this);
            Toast.makeText(this, R.string.screens_consent_revoked, Toast.LENGTH_SHORT).show();
        });
    }
}
