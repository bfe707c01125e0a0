package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/** The reward UI state: a state with showRewardPopup asks Main to refresh its reward views once. */
public class RewardsViewModel extends AndroidViewModel {
    private final BehaviorSubject<UiState> uiState;

    public RewardsViewModel(@NonNull Application application) {
        super(application);
        uiState = BehaviorSubject.createDefault(new UiState(hasClaimableReward(application)));
    }

    public Observable<UiState> getUiStateStream() {
        return uiState;
    }

    /** The pending reward action was taken: publish a fresh state so the reward views refresh. */
    public void consumeRewardAction() {
        uiState.onNext(new UiState(true));
    }

    private static boolean hasClaimableReward(Application app) {
        List<RewardItem> items = AppUsageUtils.getRewardItems(app);
        if (items == null) return false;
        for (RewardItem item : items) {
            if (item.unlocked && !item.claimed) return true;
        }
        return false;
    }

    public static class UiState {
        public boolean handled;
        public final boolean showRewardPopup;

        public UiState(boolean showRewardPopup) {
            this.showRewardPopup = showRewardPopup;
        }
    }
}
