package com.kongzue.dialog.util;

/**
 * Stand-in for Kongzue DialogV3's TextInfo: text style settings for dialogs (font size in dp;
 * 0 keeps the default size).
 */
public class TextInfo {

    private int fontSize;

    public TextInfo setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }
}
