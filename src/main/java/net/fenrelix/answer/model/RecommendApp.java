package net.fenrelix.answer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The recommended app offered by the server; localPath is set once its APK is downloaded.
 */
public class RecommendApp {
    public String aid;
    public String app_name;
    public String logo;
    public String download_url;
    public String max_reward_yuan;
    @SerializedName("package")
    public String packageX;
    public String localPath;
}
