package com.jx.jzmetronome.stubs.login;

import android.app.Activity;

import com.example.router.core.IRouteGroup;

import java.util.Map;

/**
 * The login stand-in's route, listed in META-INF/services for Router.init.
 */
public class LoginRoutes implements IRouteGroup {
    @Override
    public void loadInto(Map<String, Class<? extends Activity>> routes) {
        routes.put("/login/LoginActivity", LoginActivity.class);
    }
}
