/*
 * Keeps one process-wide table from path strings to Activity classes and starts the matching
 * Activity on request. init asks each IRouteGroup found by ServiceLoader to add its entries, so it
 * has to run before navigation or every path misses. request wraps a path in a Postcard, build
 * hands back that same Postcard, and navigation looks the path up.
 */
package com.example.router.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens screens by path: Router.request(path).build().navigation(context).
 */
public class Router {
    private static final String TAG = "Router";
    private static final Map<String, Class<? extends Activity>> ROUTES = new ConcurrentHashMap<>();

    /** Fills the route table from every module's IRouteGroup. */
    public static void init() {
        for (IRouteGroup group : ServiceLoader.load(IRouteGroup.class, Router.class.getClassLoader())) {
            group.loadInto(ROUTES);
        }
    }

    public static Postcard request(String path) {
        return new Postcard(path);
    }

    public static class Postcard {
        private final String path;

        Postcard(String path) {
            this.path = path;
        }

        public Postcard build() {
            return this;
        }

        /** Opens the screen registered under the path; an unknown path opens nothing. */
        public void navigation(Context context) {
            // ConcurrentHashMap.get throws NullPointerException on a null key, so a null path
            // fails here instead of being logged.
            Class<? extends Activity> target = ROUTES.get(path);
            if (target == null) {
                Log.w(TAG, "no screen is registered under " + path);
                return;
            }
            Intent intent = new Intent(context, target);
            // Starting an Activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
