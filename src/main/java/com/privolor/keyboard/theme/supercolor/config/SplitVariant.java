/*
 * One shared instance holds variant "A" with all popups and reminders on. Its fields are public
 * and can be changed, and getInstance and getCurrent return the same object.
 */
package com.privolor.keyboard.theme.supercolor.config;

/** The A/B variant: forgot-to-apply popups and the leave-app reminders. */
public class SplitVariant {

    private static final SplitVariant INSTANCE = new SplitVariant();

    public String name = "A";
    public boolean forgotEnabled = true;
    public boolean hasWallpaperReminder = true;
    public boolean hasKeyboardReminder = true;

    public static SplitVariant getInstance() {
        return INSTANCE;
    }

    public static SplitVariant getCurrent() {
        return INSTANCE;
    }
}
