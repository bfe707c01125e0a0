/*
 * Helpers used by the theme screens: an app id becomes an analytics label, network state is
 * checked, and the daily reward dialog is shown. The dialog unlocks at most one reward item per 24
 * hours when it is first created, then lists the stored items as buttons. A claim saves the whole
 * list and rebuilds the rows. Items are reloaded from AppUsageUtils on every bind, so the stored
 * list stays the source of truth.
 */
package com.privolor.keyboard.theme.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.DailyLimiter;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import java.util.List;
import java.util.Locale;

public class AppUtils {

    /** An app id as an analytics label: dots become underscores, lower case; "none" for no id. */
    public static String toEventLabel(String appId) {
        // Blank or whitespace-only ids get the fixed label rather than an empty string.
        if (appId == null || appId.trim().isEmpty()) return "none";
        // Example: " com.Foo.App " gives "com_foo_app". Locale.US keeps the lower-casing the same
        // on every device locale, such as one with a dotted/dotless i.
        return appId.trim().replace('.', '_').toLowerCase(Locale.US);
    }

    public static void showDailyRewardDialog(FragmentManager fm) {
        // Showing after the state is saved would fail. A fragment already under this tag means the
        // dialog is open, so repeated calls never stack a second one.
        if (fm.isStateSaved() || fm.findFragmentByTag(DailyRewardDialog.TAG) != null) return;
        new DailyRewardDialog().show(fm, DailyRewardDialog.TAG);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network both count as offline.
        return info != null && info.isConnected();
    }

    /** Lists the reward items; one locked item unlocks per day, unlocked items can be claimed. */
    public static class DailyRewardDialog extends DialogFragment {
        static final String TAG = "DailyRewardDialog";
        private LinearLayout list;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context ctx = requireContext();
            // Only on first creation, so a dialog recreated from saved state (e.g. after rotation)
            // does not try another unlock.
            if (savedInstanceState == null) unlockDaily(ctx);
            list = new LinearLayout(ctx);
            list.setOrientation(LinearLayout.VERTICAL);
            // 16dp in pixels, e.g. density 2.0 gives 32 px. The bottom padding is left at 0.
            int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
            list.setPadding(pad, pad, pad, 0);
            bind(ctx);
            return new AlertDialog.Builder(ctx).setTitle(R.string.screens_daily_reward).setView(list)
                    .setPositiveButton(R.string.screens_close, null).create();
        }

        private static void unlockDaily(Context ctx) {
            List<RewardItem> items = AppUsageUtils.getRewardItems(ctx);
            DailyLimiter limiter = new DailyLimiter(ctx, "daily_reward_unlock", 24 * 60 * 60 * 1000L);
            // A first run (no stored time) unlocks at once; after that, 24 hours must pass since
            // the last unlock.
            if (items == null || !limiter.shouldRun()) return;
            for (RewardItem item : items) {
                if (!item.unlocked) {
                    item.unlocked = true;
                    AppUsageUtils.setRewardItems(ctx, items);
                    // The clock is marked only after an item was really unlocked and saved. When
                    // every item is already unlocked, the stored time is left as it was.
                    limiter.markRun();
                    return;
                }
            }
        }

        private void bind(Context ctx) {
            // bind runs again after each claim, so old rows are cleared first to avoid duplicates.
            list.removeAllViews();
            List<RewardItem> items = AppUsageUtils.getRewardItems(ctx);
            if (items == null || items.isEmpty()) {
                TextView empty = new TextView(ctx);
                empty.setText(R.string.screens_no_rewards);
                list.addView(empty);
                return;
            }
            for (RewardItem item : items) {
                Button row = new Button(ctx);
                String name = item.app == null ? "" : item.app.name;
                // Claimed wins over unlocked, so a claimed item always reads as claimed.
                int state = item.claimed ? R.string.screens_claimed : item.unlocked ? R.string.screens_claim : R.string.screens_locked;
                row.setText(name + " - " + ctx.getString(state));
                // Only unlocked, unclaimed rows accept clicks.
                row.setEnabled(item.unlocked && !item.claimed);
                row.setOnClickListener(v -> {
                    // Marks the item in the list loaded by this bind, writes the whole list back,
                    // then rebinds from storage so the row shows its new state.
                    item.claimed = true;
                    AppUsageUtils.setRewardItems(ctx, items);
                    bind(ctx);
                });
                list.addView(row);
            }
        }
    }
}
