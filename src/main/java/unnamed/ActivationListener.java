package unnamed;

/**
 * Told by the activation dialog when a licence key was accepted.
 */
public interface ActivationListener {
    void onActivated();
}
