package com.jx.jzmetronome.common.pay;

/**
 * The order being paid: its o_id from the backend, until the payment is confirmed.
 */
public class OrderInfo {
    private static final OrderInfo INSTANCE = new OrderInfo();
    private volatile String o_id;

    public static OrderInfo getInstance() {
        return INSTANCE;
    }

    public String getO_id() {
        return o_id;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public void resetOrder() {
        o_id = null;
    }
}
