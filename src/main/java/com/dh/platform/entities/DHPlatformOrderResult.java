package com.dh.platform.entities;

/** The channel server's order: price in fen, sig over the channel's pay fields. */
public class DHPlatformOrderResult {
    private String dh_order;
    private String notify_url;
    private int price;
    private String sig;

    public String getDh_order() {
        return dh_order;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public int getPrice() {
        return price;
    }

    public String getSig() {
        return sig;
    }
}
