/*
 * Shows a message as a toast at the given gravity with no offset, either plain or as white text on
 * a green or red label.
 */
package com.jx.jzmetronome.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class UtilsToast {
    private final Context context;
    private final String message;

    public UtilsToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void show(int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /** success shows the message on green, a failure on red. */
    public void show(int duration, int gravity, boolean success) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(success ? Color.parseColor("#07A35A") : Color.parseColor("#D93A30"));
        // These values are raw pixels, not dp, so the label's inset changes with screen density.
        view.setPadding(40, 24, 40, 24);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
