package com.kongzue.dialog.util;

/**
 * Stand-in for Kongzue DialogV3's DialogSettings: app-wide settings read by dialogs shown after
 * they are set. The TipDialog stand-in uses tipTheme and contentTextInfo.
 */
public class DialogSettings {

    public enum STYLE {
        STYLE_MATERIAL, STYLE_IOS
    }

    public enum THEME {
        LIGHT, DARK
    }

    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;
    public static THEME tipTheme = THEME.DARK;
    public static TextInfo menuTextInfo;
    public static TextInfo contentTextInfo;
    public static TextInfo buttonTextInfo;
    public static String defaultCancelButtonText = "Cancel";
}
