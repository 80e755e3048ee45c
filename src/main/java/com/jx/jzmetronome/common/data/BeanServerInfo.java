/*
 * Process-wide holder of the app's version name, which PayApplication sets at start and
 * UtilsUrlParam sends as version_information.
 */
package com.jx.jzmetronome.common.data;

public class BeanServerInfo {
    private static final BeanServerInfo INSTANCE = new BeanServerInfo();
    private String version_information;

    public static BeanServerInfo getInstance() {
        return INSTANCE;
    }

    public String getVersion_information() {
        return version_information;
    }

    public void setVersion_information(String version_information) {
        this.version_information = version_information;
    }
}
