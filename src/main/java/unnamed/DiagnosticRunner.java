package unnamed;

/**
 * The action of one experimental setting row: a switch passes its new state, a plain row true.
 */
public interface DiagnosticRunner {
    void apply(boolean enabled);
}
