/*
 * Defers work until a view is attached to a window, in one of two modes chosen by the constructor.
 * Mode 0 works on a fragment's parent container, and mode 1 asks a given view for window insets.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Acts once, on attach, and ignores detach; kind picks the branch, and target is either a
 * FragmentHolder or a View to match.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final Object target;
    public final androidx.fragment.app.a owner;
    public final int kind;

    public AttachStateListener(FragmentHolder linker, androidx.fragment.app.a mgr) {
        kind = 0;
        this.target = linker;
        this.owner = mgr;
    }

    public AttachStateListener(androidx.fragment.app.a mgr, View fv) {
        kind = 1;
        owner = mgr;
        target = fv;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Kind 1 unregisters itself first, so the insets request runs only on the first attach.
        if (kind != 0) {
            ((View) target).removeOnAttachStateChangeListener(this);
            WeakHashMap wm = ViewCompatTags.viewMap;
            ViewUtils.requestApplyInsets((View) target);
            return;
        }
        Fragment f = owner.c;
        owner.k();
        // The fragment is read before the owner call, then every pending operation queued on the
        // container that holds the fragment's view is completed.
        PendingList.getOrCreate((ViewGroup) f.view.getParent(), ((FragmentHolder) target).manager.getControllerFactory())
                .completeAll();
    }

    @Override
    public void onViewDetachedFromWindow(View v) { }
}
