package unnamed;

/** The "appUpdate" entry of the update manifest. */
public final class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String changelog;
    public boolean forceUpdate;
}
