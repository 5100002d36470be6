/*
 * Labels the tabs of the media pager, one tab per page.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Names each media tab after the MediaType of its page.
 */
public final class TabConfigStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;

    public TabConfigStrategy(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Position indexes MediaType.values() in declaration order, so page 0 gets the first
        // constant's label and the pager needs no more pages than there are constants.
        tab.setText(MediaType.values()[position].label);
    }
}
