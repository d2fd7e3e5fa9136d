package com.torberio.font.extended.campaign.bean;

/**
 * A campaign user as registered with internal/addUserInfo: this device and its nickname.
 */
public class User {

    private String deviceId;
    private String nickname;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
