package com.jx.jzmetronome.common.data;

public class APPInfo {
    public static class AppID {
        /** The backend's address, without a trailing slash; the app's start sets it. */
        public static String urlBase;
        /** The key that request signatures are made with; the backend holds the same one. */
        public static final String PBE_KEY = "jzmetronome_pay_sign_key";
    }
}
