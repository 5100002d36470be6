package unnamed;

/**
 * A thumbnail load for one list row: the file it reads and the row holder it was started for.
 */
public final class ThumbTask {
    public final Object request;
    public final Object holder;

    public ThumbTask(Object request, Object holder) {
        this.request = request;
        this.holder = holder;
    }
}
