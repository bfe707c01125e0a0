package com.privolor.livewallpaper.data;

/** A live-wallpaper app: short name, display name, portrait preview image and preview video file names. */
public class AppAttrib {
    public String shortname;
    public String name;
    public String preview_por;
    public String preview_video;
}
