package com.jx.jzmetronome.common.data;

import org.json.JSONObject;

/**
 * The signed-in user, as the backend's user data last gave it; empty when logged out.
 */
public class BeanUserInfo {
    private static final BeanUserInfo INSTANCE = new BeanUserInfo();
    private volatile String u_id, m_id, p_type;
    private volatile boolean forever;

    public static BeanUserInfo getInstance() {
        return INSTANCE;
    }

    /** Replaces what is held with the backend's user data; an empty object logs out. */
    public void setUserInfo(JSONObject user) {
        u_id = user.optString("u_id", null);
        m_id = user.optString("m_id", null);
        p_type = user.optString("p_type", null);
        forever = user.optBoolean("forever");
    }

    public static boolean isSuccessLogin() {
        return INSTANCE.u_id != null && !INSTANCE.u_id.isEmpty();
    }

    public static boolean isForeverVip() {
        return isSuccessLogin() && INSTANCE.forever;
    }

    public String getU_id() {
        return u_id;
    }

    public String getM_id() {
        return m_id;
    }

    public String getP_type() {
        return p_type;
    }
}
