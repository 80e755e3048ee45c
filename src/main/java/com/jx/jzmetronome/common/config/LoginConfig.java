package com.jx.jzmetronome.common.config;

import com.jx.jzmetronome.common.behavior.ILoginBehavior;

/**
 * Holds what the login screen calls when a login succeeds.
 */
public class LoginConfig {
    private static ILoginBehavior iLoginBehavior;

    public static void setILoginBehavior(ILoginBehavior behavior) {
        iLoginBehavior = behavior;
    }

    public static ILoginBehavior getILoginBehavior() {
        return iLoginBehavior;
    }
}
