package com.privolor.keyboard.theme.supercolor.config;

/** Server switch for the reward feature. */
public class RewardConfig {

    private static final RewardConfig INSTANCE = new RewardConfig();

    public boolean enabled = true;

    public static RewardConfig getInstance() {
        return INSTANCE;
    }
}
