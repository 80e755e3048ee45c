/*
 * Wraps only the root LinearLayout of the pay loading layout and exposes no children, so callers
 * show or hide the overlay as a whole.
 */
package com.jx.jzmetronome.module_pay.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout_pay_loading.xml, as Android's view binding generates it.
 */
public final class LayoutPayLoadingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutPayLoadingBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPayLoadingBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the view passed in is not a LinearLayout.
        return new LayoutPayLoadingBinding((LinearLayout) rootView);
    }
}
