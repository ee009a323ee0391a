package net.fenrelix.luckycalendar.model;

/**
 * Answer of the version check (also called the upgrade info).
 */
public class CheckVersionResp {
    public String version_name;
    public int version_code;
    public String download_url;
}
