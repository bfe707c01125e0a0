package com.privolor.keyboard.theme.supercolor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.helper.ThemeHelper;

/** What both forgot-to-apply popups share: their analytics event and the later / exit buttons. */
public abstract class ForgotApplyDialog extends DialogFragment {

    /** The analytics event name of this popup. */
    protected abstract String eventName();

    /** Adds "later" and, when opened from back press, "exit" (posts Main.ExitAppEvent), then builds the dialog. */
    protected Dialog create(AlertDialog.Builder builder) {
        builder.setNeutralButton(R.string.screens_later, (d, w) -> logEvent("later"));
        if (getArguments().getBoolean("from_exit")) {
            builder.setNegativeButton(R.string.screens_exit, (d, w) -> {
                logEvent("exit");
                EventBus.getInstance().post(new Main.ExitAppEvent());
            });
        }
        return builder.create();
    }

    protected void logEvent(String action) {
        Context ctx = getContext();
        if (ctx == null) return;
        Bundle params = new Bundle();
        params.putString("case", getArguments().getString("reminder_case"));
        params.putString("screen", String.valueOf(getArguments().getSerializable("next_screen")));
        params.putString("action", action);
        ThemeHelper.logEvent(ctx, eventName(), params);
    }
}
