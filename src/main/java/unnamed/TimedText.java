package unnamed;

/**
 * A time paired with a text.
 */
public final class TimedText {

  /** The time. */
  public final long timeUs;
  /** The text. */
  public final String text;

  /**
   * The text is stored as given; null is not rejected.
   */
  public TimedText(long timeUs, String event) {
    this.timeUs = timeUs;
    this.text = event;
  }

}
