/**
 * Stand-in for the Tongdun device-risk SDK (a risk service these machines lack): receives the
 * device black box.
 */
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackbox);
}
