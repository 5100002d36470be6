/*
 * Implements FutureUtil's field-update hooks with plain writes and synchronized blocks. Each
 * compareAndSet method locks the given State object, compares the current field by reference, and
 * writes the update only on a match, returning whether it did. This is atomic only against other
 * code that locks the same State object. casNext and putThread write without any lock.
 */
package unnamed;

public final class AtomicStateHelper extends FutureUtil {
  @Override
  public final void casNext(Waiter node, Waiter newValue) {
    node.next = newValue;
  }

  @Override
  public final void putThread(Waiter node, Thread newValue) {
    node.thread = newValue;
  }

  @Override
  public final boolean compareAndSetFirst(
      State future, Listener expect, Listener update) {
    synchronized (future) {
      // Identity (!=) decides the match, not equals, so an equal but distinct object counts as a
      // mismatch.
      if (future.first != expect) {
        return false;
      }
      future.first = update;
      return true;
    }
  }

  @Override
  public final boolean compareAndSetValue(State future, Object expect, Object update) {
    synchronized (future) {
      if (future.value != expect) {
        return false;
      }
      future.value = update;
      return true;
    }
  }

  @Override
  public final boolean compareAndSetTail(State future, Waiter expect, Waiter update) {
    synchronized (future) {
      if (future.tail != expect) {
        return false;
      }
      future.tail = update;
      return true;
    }
  }
}
