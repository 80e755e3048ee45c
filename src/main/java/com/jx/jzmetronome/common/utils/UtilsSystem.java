/*
 * Window helpers for drawing under the status bar. setTranslucentStatus makes the bar transparent
 * with the content behind it, and setTopView pushes a view down by the bar's height so the bar
 * does not cover it.
 */
package com.jx.jzmetronome.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class UtilsSystem {
    public static int getStatusHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name; an id of 0 means it is absent, and the
        // height then falls back to 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Lays the content out behind a transparent status bar. */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Puts the view just below the status bar. */
    public static void setTopView(View view, Activity activity) {
        // The cast needs the parent to give margin layout params; any other kind throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = getStatusHeight(activity);
        view.setLayoutParams(params);
    }
}
