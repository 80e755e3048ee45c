package com.jx.jzmetronome.common.config;

/**
 * App-wide flags and counters.
 */
public class AppAllSingConfig {
    /** How often the VIP centre was entered; sent as isTwice. */
    public static int intoVipPayTimes;
    /** How often the sale page was opened; sent as isTwice. */
    public static int openUninstallTimes;
    /** Set while the WeChat pay app is open, so that coming back closes the waiting dialog. */
    public static volatile boolean isStartWXPay;
}
