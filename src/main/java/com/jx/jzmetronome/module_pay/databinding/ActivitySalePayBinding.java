/*
 * Holds typed references to the views of the sale-pay screen's layout: the header view, the title
 * text, the back icon, the web view, and the loading and no-internet overlays. A caller either
 * calls inflate, which hands the new tree to bind, or passes an already inflated root to bind. The
 * private constructor then resolves every child once by its resource id, so each field is final
 * and set from then on.
 */
package com.jx.jzmetronome.module_pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.jx.jzmetronome.module_pay.R;

/**
 * View binding of activity_sale_pay.xml, as Android's view binding generates it.
 */
public final class ActivitySalePayBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final View spFullHeadView;
    @NonNull
    public final TextView tvSalePayWebTitle;
    @NonNull
    public final ImageView ivSalePayWebBack;
    @NonNull
    public final WebView webSalePay;
    @NonNull
    public final RelativeLayout rlSalePayLoading;
    @NonNull
    public final RelativeLayout rlSalePayNoInternet;

    /**
     * Each child is looked up through ActivityPayVipBinding.require with an id from this module's
     * R class, in the order the fields are declared.
     */
    private ActivitySalePayBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
        this.spFullHeadView = ActivityPayVipBinding.require(rootView, R.id.sp_full_head_view);
        this.tvSalePayWebTitle = ActivityPayVipBinding.require(rootView, R.id.tv_sale_pay_web_title);
        this.ivSalePayWebBack = ActivityPayVipBinding.require(rootView, R.id.iv_sale_pay_web_back);
        this.webSalePay = ActivityPayVipBinding.require(rootView, R.id.web_sale_pay);
        this.rlSalePayLoading = ActivityPayVipBinding.require(rootView, R.id.rl_sale_pay_loading);
        this.rlSalePayNoInternet = ActivityPayVipBinding.require(rootView, R.id.rl_sale_pay_no_internet);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySalePayBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the tree detached, so the caller must still
        // attach getRoot(), typically through setContentView.
        return bind(inflater.inflate(R.layout.activity_sale_pay, null, false));
    }

    @NonNull
    public static ActivitySalePayBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the root view is not a RelativeLayout.
        return new ActivitySalePayBinding((RelativeLayout) rootView);
    }
}
