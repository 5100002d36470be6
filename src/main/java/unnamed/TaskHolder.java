package unnamed;

/** A finished task's callback and result, dropped by BitmapTarget kind 8 so both can be freed. */
public final class TaskHolder {
    public Object callback;
    public Object value;
}
