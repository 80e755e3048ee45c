/*
 * Process-wide holder of the app's package name, which PayApplication sets at start and
 * UtilsUrlParam sends as package_name.
 */
package com.jx.jzmetronome.common.data;

public class ProServiceInfo {
    private static final ProServiceInfo INSTANCE = new ProServiceInfo();
    private String pack_name;

    public static ProServiceInfo getInstance() {
        return INSTANCE;
    }

    public String getPack_name() {
        return pack_name;
    }

    public void setPack_name(String pack_name) {
        this.pack_name = pack_name;
    }
}
