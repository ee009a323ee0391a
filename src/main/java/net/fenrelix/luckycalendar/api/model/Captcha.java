package net.fenrelix.luckycalendar.api.model;

/**
 * An image captcha: image is a data URL ("data:image/png;base64,...").
 */
public class Captcha {
    public String scene;
    public String image;
}
