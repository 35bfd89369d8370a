package com.dh.platform.entities;

/** The channel server's answer to a login; memo is the channel account's id. */
public class DHPlatformLoginResult {
    public String memo;
}
