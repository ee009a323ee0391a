/**
 * Stand-in for JShare (JiGuang share SDK, not served; WeChat is not on these machines): a share
 * platform, known by its name.
 */
package cn.jiguang.share.android.api;

public class Platform {
    private final String name;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
