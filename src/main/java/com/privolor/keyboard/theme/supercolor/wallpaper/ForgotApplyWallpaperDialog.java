/*
 * Shows a reminder dialog whose single positive button either sends the user to the wallpaper
 * detail screen or straight into the system wallpaper picker, depending on the NextScreen
 * argument. newInstance packs its four values into the fragment arguments, which survive
 * recreation, and onCreateDialog reads them back. On the picker path the dialog records the click
 * and the wallpaper short name, then starts the picker from the host activity, so the result
 * returns to that activity rather than to this fragment.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ForgotApplyDialog;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.utils.StringUtils;

/** "You forgot to apply the wallpaper": opens the wallpaper detail or the system wallpaper flow; exit when from back press. */
public class ForgotApplyWallpaperDialog extends ForgotApplyDialog {
    /**
     * Request codes passed to startActivityForResult. They are public so the activity that
     * receives the result can match them; REQUEST_LIVE is used when the config has a paired live
     * wallpaper, REQUEST_STATIC otherwise.
     */
    public static final int REQUEST_STATIC = 1234;
    public static final int REQUEST_LIVE = 4321;

    public enum NextScreen { WALLPAPER_DETAIL, WALLPAPER_APPLY }

    public static ForgotApplyWallpaperDialog newInstance(String wallpaperShortName, NextScreen screen, boolean fromExit,
                                                         String reminderCase) {
        Bundle args = new Bundle();
        args.putString("short_name", wallpaperShortName);
        args.putSerializable("next_screen", screen);
        args.putBoolean("from_exit", fromExit);
        args.putString("reminder_case", reminderCase);
        ForgotApplyWallpaperDialog dialog = new ForgotApplyWallpaperDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Compares the argument by identity against the enum constant; a missing argument gives
        // null and so selects the apply path.
        boolean detail = args.getSerializable("next_screen") == NextScreen.WALLPAPER_DETAIL;
        // savedInstanceState is non-null when the dialog is recreated, for example after rotation,
        // so "open" is logged only when the dialog is first created.
        if (savedInstanceState == null) logEvent("open");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.screens_forgot_lw_title)
                .setMessage(R.string.screens_forgot_lw_text)
                .setPositiveButton(detail ? R.string.screens_open : R.string.screens_apply_now, (d, w) -> onAction(detail));
        return create(builder);
    }

    private void onAction(boolean detail) {
        FragmentActivity activity = requireActivity();
        logEvent("apply");
        if (detail) {
            // Hands navigation to the activity-scoped MainViewModel shared with the host and
            // returns at once, so this path stores neither the click flag nor the short name.
            ViewModelProviders.of(activity).get(MainViewModel.class).openWallpaperDetail(false);
            return;
        }
        AppUsageUtils.setPopupExitApplyLwClicked(activity);
        String shortName = getArguments().getString("short_name");
        if (StringUtils.isNotEmpty(shortName)) {
            AppUsageUtils.putString(activity, "wallpaper_shortname", shortName);
        }
        // The result goes to the activity (Main), which records the set wallpaper.
        ConfigResponse config = ConfigResponse.load(activity);
        // An empty config counts as having no paired live wallpaper, so the static
        // ACTION_SET_WALLPAPER chooser is used instead of the live wallpaper chooser.
        boolean live = !config.isEmpty() && config.hasPairedLW();
        Intent intent = live ? new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                : Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), getString(R.string.screens_set_wallpaper));
        try {
            // Started on the activity rather than the fragment, so the request code arrives there
            // unchanged. When no app can handle the intent, the error is only logged.
            activity.startActivityForResult(intent, live ? REQUEST_LIVE : REQUEST_STATIC);
        } catch (ActivityNotFoundException e) {
            Log.e("ForgotApplyWallpaper", "no wallpaper picker", e);
        }
    }

    @Override
    protected String eventName() {
        return "Popup_Forgot_Lw";
    }
}
