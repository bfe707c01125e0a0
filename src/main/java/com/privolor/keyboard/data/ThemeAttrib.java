package com.privolor.keyboard.data;

/** A keyboard theme: preview image file name and short name. */
public class ThemeAttrib {
    public String preview;
    public String shortname;
}
