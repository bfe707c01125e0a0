/*
 * Runs as a started service that registers a phone-state listener and logs when a call starts
 * ringing. start() launches it. Each start command checks READ_PHONE_STATE and stops the service
 * at once without it; otherwise it registers the listener, but only on the first granted start.
 * onDestroy removes the listener again.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/** Listens to the phone state for the caller animations; stops itself without READ_PHONE_STATE. */
public class PhoneCallService extends Service {
    private static final String TAG = "PhoneCallService";
    private TelephonyManager telephonyManager;
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.d(TAG, "incoming call - caller animation");
            }
        }
    };

    /**
     * startService throws IllegalStateException when the system refuses a start from the
     * background, as on Android O and later; the failure is only logged.
     */
    public static void start(Context context) {
        try {
            context.startService(new Intent(context, PhoneCallService.class));
        } catch (IllegalStateException e) {
            Log.e(TAG, "start", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Log.d(TAG, "READ_PHONE_STATE not granted. Stopping.");
            stopSelf();
            return START_NOT_STICKY;
        }
        // onStartCommand runs on every start, so this null check keeps the listener registered
        // once.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // permission is then checked again on the next start command.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
