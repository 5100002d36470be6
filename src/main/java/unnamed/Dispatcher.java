package unnamed;

/**
 * Each subclass supplies dispatch(); listener and handler are held for its use.
 */
public abstract class Dispatcher {

    public PlayerMessageTarget listener;
    public EventHandler handler;

    public abstract void dispatch();

}
