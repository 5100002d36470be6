/*
 * Supplies a Bundle in one of two modes. Kind 1 registers itself under the
 * androidx.savedstate.Restarter key and saves its insertion-ordered set of class names under
 * classes_to_restore. Kind 0 calls n on its activity and returns an empty Bundle.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SavedStateRestorer implements md1 {

    public final int kind;
    public final Object state;

    public SavedStateRestorer(nd1 savedStateRegistry) {
        this.kind = 1;
        ol.o(savedStateRegistry, "registry");
        // The set is created before registration, so a() never reads a null set.
        state = new LinkedHashSet();
        savedStateRegistry.c("androidx.savedstate.Restarter", this);
    }

    public SavedStateRestorer(ce baseActivity) {
        this.kind = 0;
        this.state = baseActivity;
    }

    @Override
    public final Bundle a() {

        int kind = this.kind;
        Object state = this.state;
        switch (kind) {
            case 0:
                Bundle bundle = new Bundle();
                ((n5) state).n();
                return bundle;

            default:
                Bundle outState = new Bundle();
                Set<String> classes = (Set<String>) state;
                outState.putStringArrayList("classes_to_restore",
                        new ArrayList<>(classes));
                return outState;
        }
    }
}
