package unnamed;

/** One entry of the manifest's "files" list. */
public final class DownloadItem {
    public String folder;
    public String fileName;
    public String url;
    public long size;
}
