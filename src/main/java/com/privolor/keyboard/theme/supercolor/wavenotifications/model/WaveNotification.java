package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

/** A notification's content: type ("app_screen", "url", ...), value (screen, url or app), title and message. */
public class WaveNotification implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String value;
    public String title;
    public String message;

    public WaveNotification() {
    }

    public WaveNotification(String type, String value, String title, String message) {
        this.type = type;
        this.value = value;
        this.title = title;
        this.message = message;
    }
}
