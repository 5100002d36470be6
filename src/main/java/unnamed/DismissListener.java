package unnamed;

/** Told when a panel closes itself. */
public interface DismissListener {
    void onDismiss();
}
