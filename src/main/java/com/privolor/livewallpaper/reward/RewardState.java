package com.privolor.livewallpaper.reward;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.config.RewardConfig;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import java.util.List;

public class RewardState {

    /** A reward can be claimed: the feature is on and a stored item is unlocked but not claimed. */
    public static boolean isRewardAvailable(Context ctx) {
        if (!RewardConfig.getInstance().enabled) return false;
        List<RewardItem> items = AppUsageUtils.getRewardItems(ctx);
        if (items == null) return false;
        for (RewardItem item : items) {
            if (item != null && item.unlocked && !item.claimed) return true;
        }
        return false;
    }
}
