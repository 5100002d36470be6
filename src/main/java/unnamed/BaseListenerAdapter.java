/*
 * Routes index-change callbacks to onChanged and discards the index value.
 */
package unnamed;

public abstract class BaseListenerAdapter extends BaseListener {

    @Override
    public final void onIndexChanged(int index) {
        onChanged();
    }

}
