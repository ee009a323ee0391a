package net.fenrelix.luckycalendar.model;

import java.util.List;

/**
 * Package names whose install and running state is reported with the device black box.
 */
public class CheckAppList {
    public List<String> list;
}
