/*
 * Gives typed access to the shared pay title bar: its container, its title text, the back icon and
 * a second icon on the right. bind takes an inflated root, and the constructor looks up each child
 * once by id, so the fields stay final after construction.
 */
package com.jx.jzmetronome.module_pay.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.jx.jzmetronome.module_pay.R;

/**
 * View binding of layout_pay_title.xml, as Android's view binding generates it.
 */
public final class LayoutPayTitleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout llCommonTitleView;
    @NonNull
    public final TextView tvCommonTitle;
    @NonNull
    public final ImageView ivCommonTitleBack;
    @NonNull
    public final ImageView ivCommonTitleKefu;

    /**
     * The container llCommonTitleView is looked up by its own id and is kept as a separate field
     * from rootView.
     */
    private LayoutPayTitleBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.llCommonTitleView = ActivityPayVipBinding.require(rootView, R.id.ll_common_title_view);
        this.tvCommonTitle = ActivityPayVipBinding.require(rootView, R.id.tv_common_title);
        this.ivCommonTitleBack = ActivityPayVipBinding.require(rootView, R.id.iv_common_title_back);
        this.ivCommonTitleKefu = ActivityPayVipBinding.require(rootView, R.id.iv_common_title_kefu);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPayTitleBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the root view is not a LinearLayout.
        return new LayoutPayTitleBinding((LinearLayout) rootView);
    }
}
