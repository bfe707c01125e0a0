package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.widget.Toast;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

/** Reactions to privacy choices. */
public class PrivacyHelper {

    /** Explains why the policy is needed; the dialog stays on the policy step. */
    public static void onPolicyDeclined(Context context) {
        Toast.makeText(context, R.string.screens_policy_declined, Toast.LENGTH_LONG).show();
    }
}
