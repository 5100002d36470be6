/*
 * A ResultSink whose behavior depends on kind, which is fixed by the constructor that ran. Kind 0
 * holds an index with old and new state snapshots, and each object passed to accept must be a
 * StateListener, which gets onLegacyChange and then onChange with those values. Kind 1 stores a
 * channel token and a media item and only checks that it receives a SessionToken.
 */
package unnamed;

public final class ResultConsumer implements ResultSink {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int index;

    public ResultConsumer(int index, StateSnapshot oldState, StateSnapshot newState) {
        this.kind = 0;
        this.index = index;
        this.target = oldState;
        this.argument = newState;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                StateSnapshot oldState = (StateSnapshot) this.target;
                StateSnapshot newState = (StateSnapshot) this.argument;
                StateListener stateListener = (StateListener) obj;
                stateListener.onLegacyChange();
                stateListener.onChange(this.index, oldState, newState);
                return;
            default:
                // Only checks that the argument is a non-null session token
                ((SessionToken) obj).getClass();
                return;
        }
    }

    public ResultConsumer(ChannelToken channelToken, MediaItem mediaItem, int index) {
        this.kind = 1;
        this.target = channelToken;
        this.argument = mediaItem;
        this.index = index;
    }
}
