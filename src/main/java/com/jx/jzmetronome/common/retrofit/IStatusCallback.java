/*
 * Reports a request's outcome: success, or error with a message.
 */
package com.jx.jzmetronome.common.retrofit;

public interface IStatusCallback {
    void success();

    void error(String errorMessage);
}
