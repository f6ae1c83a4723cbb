// Stand-in for the StatusBarUtil status-bar library (com.jaeger.library), which no registry serves.
// Only the calls the app makes; it colours the window's own status bar and sets its light-icon flag.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar with color darkened by statusBarAlpha (0 keeps the colour, 255 is black).
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        float keep = 1 - statusBarAlpha / 255f;
        int shaded = Color.argb(255, (int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5),
                (int) (Color.blue(color) * keep + 0.5));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The library also sets fitsSystemWindows on the content view's first child, but this one
        // leaves the layout as it is.
        window.setStatusBarColor(shaded);
    }

    /**
     * Dark status-bar icons, for light bar colours.
     */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * setColor colours the window's own bar and adds no fake bar view, so there is nothing to hide.
     */
    public static void hideFakeStatusBarView(Activity activity) {
    }
}
