/*
 * Handles each delivered FrameResult according to kind, with payload holding the object that kind
 * works on. Kind 0 records the frame's info by timestamp in a FrameMatcher and asks it to match
 * pending entries. Kind 2 forwards the frame to every callback of every member of a CallbackGroup.
 * Other kinds ignore frames.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public final class FrameListener extends TrackSink {
    public final int kind;
    public final Object payload;

    public FrameListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onFrame(FrameResult result) {
        switch (kind) {
            case 0 -> {
                FrameMatcher pendingFrameData = (FrameMatcher) this.payload;
                // Works under the matcher's lock so the closed check, the insert and the matching
                // happen as one step. Once the matcher is closed, frames are dropped.
                synchronized (pendingFrameData.lock) {
                    if (!pendingFrameData.closed) {
                        pendingFrameData.pendingInfos.put(result.getTimestamp(), new FrameInfo(result));
                        pendingFrameData.matchPending();
                    }
                }
            }
            case 2 -> {
                for (CallbackEntry entry : (Set<CallbackEntry>) ((CallbackGroup) this.payload).members) {
                    SessionConfigHolder holder = entry.owner;
                    for (TrackSink sink : (List<TrackSink>) holder.config.callbacks) {
                        // Each sink gets its own TaggedFrameResult, carrying the tag of the
                        // member's config that holds that sink.
                        sink.onFrame(new TaggedFrameResult(result, holder.config.tag));
                    }
                }
            }
            default -> {}
        }
    }
}
