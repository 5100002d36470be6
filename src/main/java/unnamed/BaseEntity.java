package unnamed;

/** Base type of AbstractBaseHolder; it declares no members. */
public abstract class BaseEntity {
}
