package unnamed;

/** Listener of the portrait TransportBar. */
public interface TransportListener {
    void onIdle();

    void onRefresh();

    void onUpdate();
}
