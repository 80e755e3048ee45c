package com.example.router.core;

import android.app.Activity;

import java.util.Map;

/**
 * A module's routes. Each module lists its implementation in
 * META-INF/services/com.example.router.core.IRouteGroup; Router.init loads them all.
 */
public interface IRouteGroup {
    void loadInto(Map<String, Class<? extends Activity>> routes);
}
