package unnamed;

/**
 * Exposes a DelegateState to whoever holds this provider.
 */
public interface DelegateProvider {

  /** Gets the delegate. */
  DelegateState getDelegate();
}
