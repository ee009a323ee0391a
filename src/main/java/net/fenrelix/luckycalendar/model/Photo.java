package net.fenrelix.luckycalendar.model;

/**
 * An uploaded file, as the server serves it.
 */
public class Photo {
    public String url;
}
