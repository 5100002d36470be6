package unnamed;

/** Base of classes that differ only by a kind number given at construction. */
public class BaseSettings {
    public final int kind;

    public BaseSettings(int kind) {
        this.kind = kind;
    }
}
