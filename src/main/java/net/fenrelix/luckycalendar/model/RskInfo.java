package net.fenrelix.luckycalendar.model;

/**
 * Risk answer of userChk: action (ra), level (rl) and the notice text.
 */
public class RskInfo {
    public String ra;
    public int rl;
    public String raTitle;
    public String raContent;
}
