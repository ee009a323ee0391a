/**
 * Stand-in for the Aliyun device security SDK (a risk service these machines lack): the result of
 * a session request.
 */
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;
}
