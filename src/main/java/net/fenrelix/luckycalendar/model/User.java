/*
 * Holds the user record that the server sends. The fields are filled by JSON mapping and read
 * through getters, and only risk_level can be changed afterwards. hasBindWx turns the numeric
 * bind_wx flag into a boolean.
 */
package net.fenrelix.luckycalendar.model;

/**
 * The signed-in user as the server sends it; timestamp is the server clock in seconds.
 */
public class User {
    String uid;
    String token;
    String skey;
    long timestamp;
    String nickname;
    String avatar;
    String invite_qrcode;
    int risk_level;
    int bind_wx;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getSkey() {
        return skey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInvite_qrcode() {
        return invite_qrcode;
    }

    public int getRisk_level() {
        return risk_level;
    }

    /**
     * The only setter, so the risk level is the one field local code can update after mapping.
     */
    public void setRisk_level(int risk_level) {
        this.risk_level = risk_level;
    }

    public boolean hasBindWx() {
        // Only exactly 1 counts as bound; 0, 2 or any other value gives false.
        return bind_wx == 1;
    }
}
