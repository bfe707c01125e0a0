package com.privolor.keyboard.theme.supercolor.config;

/** Whether the daily-reward button takes the place of More Themes. */
public class CallConfig {

    private static final CallConfig INSTANCE = new CallConfig();

    public boolean dailyRewardActive = false;

    public static CallConfig getInstance() {
        return INSTANCE;
    }
}
