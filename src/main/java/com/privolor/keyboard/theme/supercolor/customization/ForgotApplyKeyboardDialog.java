/*
 * Builds the forgot-to-apply-keyboard popup from its arguments and routes the positive button to
 * one of two outcomes. newInstance packs the next screen, the reminder case, the exit flag and an
 * optional wallpaper id into the fragment arguments, so they survive recreation. onCreateDialog
 * reads them back and picks the texts. onAction then opens the keyboard detail, applies the theme,
 * or sends the user to the store.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ForgotApplyDialog;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

/** "You forgot to apply the keyboard": opens the keyboard detail or the keyboard (store); exit when from back press. */
public class ForgotApplyKeyboardDialog extends ForgotApplyDialog {

    public enum NextScreen { KEYBOARD_DETAIL, KEYBOARD_DOWNLOAD }

    /**
     * Shortcut with no theme: selected_lw is stored as null, so onAction later calls the
     * one-argument applyTheme.
     */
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
        // When withTheme is false the id is dropped even if one is given, so onAction treats it as
        // absent.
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
        // savedInstanceState is null only on first creation, so the open event is logged once and
        // not again after rotation.
        if (savedInstanceState == null) logEvent("open");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.screens_forgot_kb_title)
                .setMessage(detail ? R.string.screens_forgot_kb_detail : R.string.screens_forgot_kb_download)
                .setPositiveButton(detail ? R.string.screens_apply_now : R.string.screens_get_keyboard, (d, w) -> onAction(detail));
        return create(builder);
    }

    private void onAction(boolean detail) {
        FragmentActivity activity = requireActivity();
        logEvent("apply");
        if (detail) {
            // The detail route ends here and never reads selected_lw.
            ViewModelProviders.of(activity).get(MainViewModel.class).openKeyboardDetail(false);
            return;
        }
        String selectedLW = getArguments().getString("selected_lw");
        if (Main.isWaveKeyboardInstalled(activity)) {
            // A stored wallpaper id picks the two-argument applyTheme; a null id falls back to the
            // plain one.
            if (selectedLW != null) Main.applyTheme(activity, selectedLW);
            else Main.applyTheme(activity);
        } else {
            AppUsageUtils.setGetKeyboardClicked(activity);
            Main.openKeyboardMarket(activity);
        }
    }

    @Override
    protected String eventName() {
        return "Popup_Forgot_Kb";
    }
}
