package com.jx.jzmetronome.common.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * App-wide view models: one of each class for the whole app.
 */
public class ViewModelHolder {
    private static final ViewModelProvider PROVIDER =
            new ViewModelProvider(new ViewModelStore(), new ViewModelProvider.NewInstanceFactory());

    public static <T extends ViewModel> T get(Class<T> modelClass) {
        return PROVIDER.get(modelClass);
    }
}
