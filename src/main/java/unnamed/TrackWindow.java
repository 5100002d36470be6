package unnamed;

/**
 * A period paired with a start time and an end time.
 */
public final class TrackWindow {

  /** The start time. */
  public final long startTime;
  
  /** The end time. */
  public final long endTime;
  
  /** The associated period. */
  public final o01 period;

  /**
   * Stored as given; startTime is not checked against endTime.
   */
  public TrackWindow(o01 period, long startTime, long endTime) {
    this.period = period;
    this.startTime = startTime;
    this.endTime = endTime;
  }
}
