package net.fenrelix.luckycalendar.api.model;

/**
 * Instructions the server adds to a reply; IDataBack turns each into an EventBus event.
 */
public class ExtInfo {
    public String refresh_td;
    public String refresh_aliyun;
    public String get_own_app;
    public String user_chk;
}
