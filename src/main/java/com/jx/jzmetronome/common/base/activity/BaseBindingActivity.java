package com.jx.jzmetronome.common.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;

/**
 * A screen shown through its view binding B: inflates B, sets it as the content view, then calls
 * initView and initData.
 */
public abstract class BaseBindingActivity<B extends ViewBinding> extends AppCompatActivity {
    protected B binding;

    /** The layout's id; 0 where the binding type gives the layout. */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<B> bindingClass = (Class<B>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            binding = (B) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot inflate " + bindingClass, e);
        }
        setContentView(binding.getRoot());
        initView();
        initData();
    }
}
