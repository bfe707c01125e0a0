package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.helper.ThemeHelper;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

/** "You forgot to apply the keyboard": opens the keyboard detail or the keyboard (store); exit when from back press. */
public class ForgotApplyKeyboardDialog extends DialogFragment {

    public enum NextScreen { KEYBOARD_DETAIL, KEYBOARD_DOWNLOAD }

    public static ForgotApplyKeyboardDialog newInstance(NextScreen screen, String reminderCase, boolean fromExit) {
        return newInstance(screen, reminderCase, fromExit, false, null);
    }

    /** withTheme: the keyboard opens with selectedLW applied. */
    public static ForgotApplyKeyboardDialog newInstance(NextScreen screen, String reminderCase, boolean fromExit,
                                                        boolean withTheme, String selectedLW) {
        Bundle args = new Bundle();
        args.putSerializable("next_screen", screen);
        args.putString("reminder_case", reminderCase);
        args.putBoolean("from_exit", fromExit);
        args.putString("selected_lw", withTheme ? selectedLW : null);
        ForgotApplyKeyboardDialog dialog = new ForgotApplyKeyboardDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        NextScreen screen = (NextScreen) args.getSerializable("next_screen");
        boolean detail = screen == NextScreen.KEYBOARD_DETAIL;
        if (savedInstanceState == null) logEvent("open");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.screens_forgot_kb_title)
                .setMessage(detail ? R.string.screens_forgot_kb_detail : R.string.screens_forgot_kb_download)
                .setPositiveButton(detail ? R.string.screens_apply_now : R.string.screens_get_keyboard, (d, w) -> onAction(detail))
                .setNeutralButton(R.string.screens_later, (d, w) -> logEvent("later"));
        if (args.getBoolean("from_exit")) {
            builder.setNegativeButton(R.string.screens_exit, (d, w) -> {
                logEvent("exit");
                EventBus.getInstance().post(new Main.ExitAppEvent());
            });
        }
        return builder.create();
    }

    private void onAction(boolean detail) {
        FragmentActivity activity = requireActivity();
        logEvent("apply");
        if (detail) {
            startActivity(new Intent(activity, CustomizationActivity.class));
            return;
        }
        String selectedLW = getArguments().getString("selected_lw");
        if (Main.isWaveKeyboardInstalled(activity)) {
            if (selectedLW != null) Main.applyTheme(activity, selectedLW);
            else Main.applyTheme(activity);
        } else {
            AppUsageUtils.setGetKeyboardClicked(activity);
            Main.openKeyboardMarket(activity);
        }
    }

    private void logEvent(String action) {
        Context ctx = getContext();
        if (ctx == null) return;
        Bundle params = new Bundle();
        params.putString("case", getArguments().getString("reminder_case"));
        params.putString("screen", String.valueOf(getArguments().getSerializable("next_screen")));
        params.putString("action", action);
        ThemeHelper.logEvent(ctx, "Popup_Forgot_Kb", params);
    }
}
