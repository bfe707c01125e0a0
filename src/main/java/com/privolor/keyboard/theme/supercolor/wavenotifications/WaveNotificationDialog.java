/*
 * Reads a WaveNotification from the fragment arguments and shows its title and message with a
 * close button. An open button is added only when the type is "url" or "app" and a value is
 * present; tapping it logs an "open" event and hands the value to Main, which opens either a link
 * or a theme app.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.helper.ThemeHelper;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/** Shows a notification's content; "url" and "app" notifications offer to open their value. */
public class WaveNotificationDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = requireContext();
        Bundle args = getArguments();
        WaveNotification n = args == null ? null : (WaveNotification) args.getSerializable("extra_notification_data");
        // Missing arguments or data fall back to an empty notification, whose type matches neither
        // case, so the dialog shows only the close button.
        if (n == null) n = new WaveNotification();
        // An effectively final copy, so the click lambda can capture it; n itself is reassigned
        // above.
        WaveNotification notification = n;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(n.title).setMessage(n.message)
                .setNegativeButton(R.string.screens_close, null);
        boolean url = "url".equals(n.type), app = "app".equals(n.type);
        if ((url || app) && n.value != null) {
            builder.setPositiveButton(R.string.screens_open, (d, w) -> {
                ThemeHelper.logEvent(ctx, "Notification", WaveNotificationScheduler.createEventBundle("open", notification));
                if (url) Main.openUrl(ctx, notification.value);
                else Main.openThemeApp(ctx, notification.value);
            });
        }
        return builder.create();
    }
}
