/*
 * Maps a server version payload through Gson, renaming version_number and
 * version_number_deprecated to versionCode and versionDeprecated.
 */
package sa.ixroro.winchprovider.Model;

import com.google.gson.annotations.SerializedName;

public class AppVersionModel {
    /**
     * If the key is absent from the JSON, the field keeps Java's default of 0.
     */
    @SerializedName("version_number")
    int versionCode;

    @SerializedName("version_number_deprecated")
    int versionDeprecated;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionDeprecated() {
        return versionDeprecated;
    }

    public void setVersionDeprecated(int versionDeprecated) {
        this.versionDeprecated = versionDeprecated;
    }
}
