package unnamed;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ContentReceiveCompat {

    public static gs receiveContent(View view,
            gs payload) {
        // Unwrap the platform payload.
        ContentInfo platPayload = (ContentInfo) payload.a.i();
        // Throws if the wrapper holds no platform payload.
        Objects.requireNonNull(platPayload);
        // Hand the payload to the view.
        ContentInfo platPayloadReceived = view.performReceiveContent(platPayload);
        // Compare the payload we passed and received.
        if (platPayloadReceived == null) {
            // The payload was consumed completely.
            return null;
        } else if (platPayloadReceived == platPayload) {
            // The things didn't change so just return the payload that was passed.
            return payload;
        } else {
            // The payload either was changed or some parts of it wasn't consumed.
            // Wrap it into a new one and return it.
            return new gs(new ContentInfoWrapper(platPayloadReceived));
        }
    }

    public static void setReceiveContentListener(View view,
            String[] mimeTypes,
            sy0 listener) {
        // A null listener clears receiving for the view; otherwise the listener is wrapped in an
        // adapter.
        if (listener == null) {
            view.setOnReceiveContentListener(mimeTypes, null);
        } else {
            view.setOnReceiveContentListener(
                    mimeTypes, new OnReceiveContentAdapter(listener));
        }
    }

    public static String[] getMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }
}
