package unnamed;

/**
 * The "Stardenburdenhardenbart" row (kind 15): crashes the app on purpose, to test crash
 * handling.
 */
public final class GenericAction implements DiagnosticRunner {
    public final int kind;

    public GenericAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void apply(boolean enabled) {
        // Always throws, whatever the flag.
        throw new RuntimeException("Stardenburdenhardenbart! (User triggered crash)");
    }
}
