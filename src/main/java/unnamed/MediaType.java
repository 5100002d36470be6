package unnamed;

/**
 * The tabs of the media browser, in tab order: the tab label and the folder under the MivoTro
 * folder that the tab lists.
 */
public enum MediaType {
    AUDIO("Audio", "mp3s"),
    VIDEO("Video", "videos");

    public final String label;
    public final String folder;

    MediaType(String label, String folder) {
        this.label = label;
        this.folder = folder;
    }
}
