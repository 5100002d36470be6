package unnamed;

/**
 * A time paired with a text.
 */
public final class TimedText {

  /** The time, in ticks. */
  public final long timeUs;
  /** The same time in milliseconds. */
  public final double time;
  /** The text. */
  public final String text;

  /**
   * The text is stored as given; null is not rejected.
   */
  public TimedText(long timeUs, double time, String event) {
    this.timeUs = timeUs;
    this.time = time;
    this.text = event;
  }

}
