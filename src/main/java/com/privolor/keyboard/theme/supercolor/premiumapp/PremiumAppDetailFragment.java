/*
 * Builds an alert dialog whose message is the premium app id from InstallReferrerSaver, which
 * falls back to the keyboard package when none is stored. The positive button calls
 * Main.openPremiumApp.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.helper.InstallReferrerSaver;

/** The promoted premium app with a button to its store page. */
public class PremiumAppDetailFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached, and the same context is captured
        // by the button listener.
        Context ctx = requireContext();
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.screens_premium_title)
                .setMessage(InstallReferrerSaver.getPremiumAppId(ctx))
                .setPositiveButton(R.string.screens_get_it, (d, w) -> Main.openPremiumApp(ctx))
                .setNegativeButton(R.string.screens_close, null)
                .create();
    }
}
