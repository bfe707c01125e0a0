/*
 * Shows a plain dialog with the app's version name from the package manager and a close button.
 */
package com.privolor.keyboard.theme.supercolor.about;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

/** The About screen: app name and version. */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_about);
        // Stays empty when the package lookup fails; a null versionName is also turned into an
        // empty string below.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(context.getString(R.string.screens_version, version == null ? "" : version));
        // Closing only dismisses; the dialog keeps no other state.
        findViewById(R.id.about_close).setOnClickListener(v -> dismiss());
    }
}
