/*
 * Holds a failure Throwable. The two shared instances with no failure are created only when
 * ResultFuture.generateCauses is false; otherwise both stay null.
 */
package unnamed;

public final class ResultHolder {
  public static ResultHolder NO_RETAIN;
  public static ResultHolder RETAIN;
  static {
    if (ResultFuture.generateCauses) {
      NO_RETAIN = null;
      RETAIN = null;
    } else {
      NO_RETAIN = new  ResultHolder(null, false);
      RETAIN = new ResultHolder(null, true);
    }
  }
  public final Throwable failure;

  public ResultHolder(final Throwable failure, final boolean retain) {
    this.failure = failure;
  }
}
