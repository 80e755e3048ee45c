/*
 * Wraps only the root LinearLayout of the pay no-network layout, with no child fields, so the
 * whole view is shown or hidden as one.
 */
package com.jx.jzmetronome.module_pay.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout_pay_no_net.xml, as Android's view binding generates it.
 */
public final class LayoutPayNoNetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutPayNoNetBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPayNoNetBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the view passed in is not a LinearLayout.
        return new LayoutPayNoNetBinding((LinearLayout) rootView);
    }
}
