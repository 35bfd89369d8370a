package com.dh.platform.entities;

/** NativeMgr's pay JSON (itemPrice in fen), with the channel's uid and the role added. */
public class DHPlatformPayInfo {
    private Integer accountId, areaId, itemNum, itemPrice, rate;
    private String accountName, roleId, itemId, itemName, itemDesc, memo, remark, currency;
    private String sdk_memo;
    private DHPlatformGameUserInfo gameUserInfo;

    public void setSdk_memo(String sdk_memo) {
        this.sdk_memo = sdk_memo;
    }

    public void setGameUserInfo(DHPlatformGameUserInfo gameUserInfo) {
        this.gameUserInfo = gameUserInfo;
    }
}
