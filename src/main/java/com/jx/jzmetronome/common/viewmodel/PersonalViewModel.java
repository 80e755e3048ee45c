package com.jx.jzmetronome.common.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The personal page's state: whether the user is logged in.
 */
public class PersonalViewModel extends ViewModel {
    private final MutableLiveData<Boolean> login = new MutableLiveData<>();

    /** May be called from any thread. */
    public void setLogin(boolean isLogin) {
        login.postValue(isLogin);
    }

    public LiveData<Boolean> getLogin() {
        return login;
    }
}
