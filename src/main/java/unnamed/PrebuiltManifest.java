package unnamed;

/**
 * Which prebuilt file groups to download: flag1 background videos (bgv), flag2 background photos
 * (bgphoto), flag3 sound fonts, flag4 everything else (songs).
 */
public final class PrebuiltManifest {
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public boolean flag4;
}
