/*
 * Holds typed references to the pay page's views. inflate parses the layout without a parent, and
 * bind wraps its root. The constructor finds the title, loading and no-network include layouts and
 * the WebView by id. BaseBindingActivity calls inflate(LayoutInflater) by reflection, so that
 * signature must stay.
 */
package com.jx.jzmetronome.module_pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jx.jzmetronome.module_pay.R;

/**
 * View binding of activity_pay_vip.xml, as Android's view binding generates it.
 */
public final class ActivityPayVipBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LayoutPayTitleBinding payTitle;
    @NonNull
    public final LayoutPayLoadingBinding payLoading;
    @NonNull
    public final LayoutPayNoNetBinding payNoNet;
    @NonNull
    public final WebView payWeb;

    private ActivityPayVipBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.payTitle = LayoutPayTitleBinding.bind(require(rootView, R.id.pay_title));
        this.payLoading = LayoutPayLoadingBinding.bind(require(rootView, R.id.pay_loading));
        this.payNoNet = LayoutPayNoNetBinding.bind(require(rootView, R.id.pay_no_net));
        this.payWeb = require(rootView, R.id.pay_web);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPayVipBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with a null parent and false leaves the root without parent layout params
        // until setContentView attaches it.
        return bind(inflater.inflate(R.layout.activity_pay_vip, null, false));
    }

    @NonNull
    public static ActivityPayVipBinding bind(@NonNull View rootView) {
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException.
        return new ActivityPayVipBinding((LinearLayout) rootView);
    }

    /** The view with this id under root; a layout without it is an error, as in generated bindings. */
    static <T extends View> T require(View root, int id) {
        // Only the root's descendants are searched, not the root itself; an absent id fails here,
        // naming the resource.
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
