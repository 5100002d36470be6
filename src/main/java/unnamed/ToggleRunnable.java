/*
 * Runnable whose mode picks the action on a ToggleTarget: mode 0 collapses it with
 * setExpanded(false), and any other mode calls refresh.
 */
package unnamed;

public final class ToggleRunnable implements Runnable {
  public final int mode;
  public final ToggleTarget target;

  public ToggleRunnable(ToggleTarget target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0 -> target.setExpanded(false);
      default -> target.refresh();
    }
  }
}
