package unnamed;

/** Base type of BaseWrapper; it declares no members. */
public abstract class AbstractBase {
}
