/*
 * A ContentObserver that, on every change, recomputes a value with db.c from the owner's a, i and
 * h fields and passes it to owner.a.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class UriChangeObserver extends ContentObserver {
    public final gb owner;

    public final ContentResolver resolver;

    public final Uri uri;

    public UriChangeObserver(gb owner, Handler handler,
            ContentResolver resolver, Uri uri) {
        // ContentObserver delivers onChange through this handler when one is given.
        super(handler);
        this.owner = owner;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // selfChange is ignored; every notification triggers the same recomputation.
        owner.a(db.c(owner.a, owner.i, owner.h));
    }
}
