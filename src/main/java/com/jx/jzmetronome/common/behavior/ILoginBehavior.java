/*
 * Callback run once a login succeeds; LoginConfig holds the one in use.
 */
package com.jx.jzmetronome.common.behavior;

public interface ILoginBehavior {
    void loginSuccess();
}
