/*
 * Mutable description of one playback window: its media item, positions and duration, seek and
 * live flags, and period range. It starts out with a placeholder uid and a placeholder MediaItem
 * built once in the static block. set overwrites every field, so one instance can describe
 * successive windows. equals and hashCode compare the same fields and leave out manifest and
 * hasLiveConfig.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class TimelineWindow {
    /**
     * Shared identity used as the uid by every window built here; set resets uid to it as well.
     */
    public static final Object placeholderUid = new Object();
    public static final MediaItem placeholderTimeline;
    public Object uid;
    public MediaItem mediaItem;
    public long windowStartMs;
    public long durationUs;
    public long ptsUs;
    public long ptsEndUs;
    public int firstPeriodIndex;
    public int lastPeriodIndex;
    public long positionInFirstPeriodUs;
    public long defaultPositionUs;
    public Object tag;
    /**
     * Mirrors whether liveConfiguration is non-null; set keeps the two in step, and
     * hasLiveConfiguration checks that they agree.
     */
    public boolean hasLiveConfig;
    public LiveConfiguration liveConfiguration;
    public Object manifest;
    public boolean isSeekable;
    public boolean isDynamic;
    public boolean isPlaceholder;

    public TimelineWindow() {
        this.uid = placeholderUid;
        this.mediaItem = placeholderTimeline;
    }

    @Override
    public final int hashCode() {
        // 217 is 7 * 31, the seed times the multiplier. Each long below is folded to an int by
        // xoring its high 32 bits into its low ones, the same scheme Long.hashCode uses.
        int n = (this.uid.hashCode() + 217) * 31;
        int n2 = (this.mediaItem.hashCode() + n) * 31;
        n = (n2 + (this.tag == null ? 0 : this.tag.hashCode())) * 31;
        n = (n + (this.liveConfiguration != null ? this.liveConfiguration.hashCode() : 0)) * 31;
        long defaultPosition = this.defaultPositionUs;
        long windowStart = this.windowStartMs;
        long duration = this.durationUs;
        int n3 = ((((((n + (int)(defaultPosition ^ (defaultPosition >>> 32))) * 31 + (int)(windowStart ^ (windowStart >>> 32))) * 31
                + (int)(duration ^ (duration >>> 32))) * 31 + (this.isSeekable ? 1 : 0)) * 31 + (this.isDynamic ? 1 : 0)) * 31
                + (this.isPlaceholder ? 1 : 0)) * 31;
        long pts = this.ptsUs;
        long ptsEnd = this.ptsEndUs;
        int n4 = ((((n3 + (int)(pts ^ (pts >>> 32))) * 31 + (int)(ptsEnd ^ (ptsEnd >>> 32))) * 31 + this.firstPeriodIndex) * 31
                + this.lastPeriodIndex) * 31;
        long position = this.positionInFirstPeriodUs;
        return n4 + (int)(position ^ (position >>> 32));
    }

    public final boolean hasLiveConfiguration() {
        // Fails the argument check when the flag and the field disagree, for example when
        // liveConfiguration was assigned directly without updating hasLiveConfig.
        boolean bl = this.hasLiveConfig == (this.liveConfiguration != null);
        Assertions.checkArgument(bl);
        return this.liveConfiguration != null;
    }

    static {
        ClipConfigBuilder metaBuilder = new ClipConfigBuilder();
        DrmConfigBuilder drmBuilder = new DrmConfigBuilder();
        List list = Collections.emptyList();
        DefaultSettings settings = DefaultSettings.DEFAULT;
        LiveConfigBuilder liveBuilder = new LiveConfigBuilder();
        PlaybackInfo playbackParams = PlaybackInfo.EMPTY;
        Uri uri = Uri.EMPTY;
        UUID cachedUuid = drmBuilder.schemeUuid;
        // A license URI is accepted only together with a scheme UUID.
        boolean bl = drmBuilder.licenseUri == null || cachedUuid != null;
        Assertions.checkArgument(bl);
        MediaLocalConfiguration localConfig;
        // Uri.EMPTY is a non-null constant, so the local configuration is always built; a DRM
        // request is attached only when the builder has a scheme UUID.
        if (uri != null) {
            localConfig = new MediaLocalConfiguration(uri, null, cachedUuid != null ? new DrmRequest(drmBuilder) : null, list, null, settings, null, -9223372036854775807L);
        } else {
            localConfig = null;
        }
        placeholderTimeline = new MediaItem("androidx.media3.common.Timeline", new ClipConfig(metaBuilder), localConfig, new LiveConfiguration(liveBuilder), MetadataInfo.EMPTY, playbackParams);
        MiscUtils.checkAll(1, 2, 3, 4, 5);
        MiscUtils.checkAll(6, 7, 8, 9, 10);
        MathUtil.keyOf(11);
        MathUtil.keyOf(12);
        MathUtil.keyOf(13);
    }

    public final void set(MediaItem mediaItem, Object tag, long defaultPositionUs, long windowStartMs, long durationUs, boolean isSeekable, boolean isDynamic, LiveConfiguration liveConfiguration, long ptsUs, long ptsEndUs, long positionInFirstPeriodUs) {
        this.uid = placeholderUid;
        // A null item falls back to the placeholder, which keeps mediaItem non-null for hashCode,
        // since it calls mediaItem's hashCode without a null check.
        this.mediaItem = mediaItem != null ? mediaItem : placeholderTimeline;
        MediaLocalConfiguration localConfig;
        Object manifestValue;
        if (mediaItem != null && (localConfig = mediaItem.localConfiguration) != null) {
            // manifest comes from the item's local configuration tag, and stays null when the item
            // or its local configuration is absent.
            manifestValue = localConfig.tag;
        } else {
            manifestValue = null;
        }
        this.manifest = manifestValue;
        this.tag = tag;
        this.defaultPositionUs = defaultPositionUs;
        this.windowStartMs = windowStartMs;
        this.durationUs = durationUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.hasLiveConfig = liveConfiguration != null;
        this.liveConfiguration = liveConfiguration;
        this.ptsUs = ptsUs;
        this.ptsEndUs = ptsEndUs;
        // Period indices are reset to 0 and isPlaceholder is cleared, so every call to set
        // describes a real, single-period window.
        this.firstPeriodIndex = 0;
        this.lastPeriodIndex = 0;
        this.positionInFirstPeriodUs = positionInFirstPeriodUs;
        this.isPlaceholder = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so only another TimelineWindow can compare equal.
        if (obj == null || !TimelineWindow.class.equals(obj.getClass())) {
            return false;
        }
        TimelineWindow timelineWindow = (TimelineWindow)obj;
        boolean bl = MathUtil.areEqual(this.uid, timelineWindow.uid) && MathUtil.areEqual(this.mediaItem, timelineWindow.mediaItem) && MathUtil.areEqual(this.tag, timelineWindow.tag) && MathUtil.areEqual(this.liveConfiguration, timelineWindow.liveConfiguration) && this.defaultPositionUs == timelineWindow.defaultPositionUs && this.windowStartMs == timelineWindow.windowStartMs && this.durationUs == timelineWindow.durationUs && this.isSeekable == timelineWindow.isSeekable && this.isDynamic == timelineWindow.isDynamic && this.isPlaceholder == timelineWindow.isPlaceholder && this.ptsUs == timelineWindow.ptsUs && this.ptsEndUs == timelineWindow.ptsEndUs && this.firstPeriodIndex == timelineWindow.firstPeriodIndex && this.lastPeriodIndex == timelineWindow.lastPeriodIndex && this.positionInFirstPeriodUs == timelineWindow.positionInFirstPeriodUs;
        return bl;
    }
}
