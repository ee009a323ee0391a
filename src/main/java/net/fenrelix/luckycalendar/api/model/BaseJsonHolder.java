package net.fenrelix.luckycalendar.api.model;

/**
 * The status part of every API reply: code 200 means success, msg explains any other code.
 */
public class BaseJsonHolder {
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
