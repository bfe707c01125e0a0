/*
 * Immutable pair of color and screen labels made through AdConfigBuilder. Builder fields left
 * unset stay null, so DEFAULT holds null for both, and the ad classes fall back to it when they
 * get no config.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public class AdConfig {

    public static final AdConfig DEFAULT = newBuilder().build();
    public final String color;
    public final String screen;

    private AdConfig(AdConfigBuilder builder) {
        screen = builder.screen;
        color = builder.color;
    }

    public static AdConfigBuilder newBuilder() {
        return new AdConfigBuilder();
    }

    public static final class AdConfigBuilder {
        private String color;
        private String screen;

        private AdConfigBuilder() {
        }

        public AdConfigBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public AdConfigBuilder setScreen(String screen) {
            this.screen = screen;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
