/*
 * Immutable holder for a start position, an end position and three flags, copied from a builder
 * whose positions go through MediaUtil.verify first. Equality and the hash both use all five
 * fields, so configs built from matching builder values compare equal and hash alike.
 */
package unnamed;

public class PlaybackConfig {
  public final long endPositionUs;
  public final boolean isLive;
  public final boolean isAvailable;
  public final boolean isDynamic;
  public final long startPositionUs;

  static {
    new PlaybackConfig(new PlaybackConfigBuilder());
    MediaUtil.keyOf(0);
    MediaUtil.keyOf(1);
    MediaUtil.keyOf(2);
    MediaUtil.keyOf(3);
    MediaUtil.keyOf(4);
    MediaUtil.keyOf(5);
    MediaUtil.keyOf(6);
  }

  public PlaybackConfig(PlaybackConfigBuilder builder) {
    // If verify throws for either position, no object is built, because no field has been assigned
    // yet.
    MediaUtil.verify(builder.startPositionUs);
    long end = builder.endPositionUs;
    MediaUtil.verify(end);
    this.startPositionUs = builder.startPositionUs;
    this.endPositionUs = end;
    this.isAvailable = builder.isAvailable;
    this.isDynamic = builder.isDynamic;
    this.isLive = builder.isLive;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PlaybackConfig)) {
      return false;
    }
    PlaybackConfig playbackConfig = (PlaybackConfig) obj;
    return this.startPositionUs == playbackConfig.startPositionUs
            && this.endPositionUs == playbackConfig.endPositionUs
            && this.isAvailable == playbackConfig.isAvailable
            && this.isDynamic == playbackConfig.isDynamic
            && this.isLive == playbackConfig.isLive;
  }

  @Override
  public final int hashCode() {
    long start = this.startPositionUs;
    // Uses the usual 31-multiplier hash: each long is folded to an int by XORing its high and low
    // halves, and each flag adds 1 or 0.
    int hash = ((int) (start ^ (start >>> 32))) * 31;
    long end = this.endPositionUs;
    return ((((((hash + ((int) (end ^ (end >>> 32)))) * 31) + (this.isAvailable ? 1 : 0)) * 31)
            + (this.isDynamic ? 1 : 0))
            * 31)
            + (this.isLive ? 1 : 0);
  }
}
