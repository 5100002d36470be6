package unnamed;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mivotro.android.MediaListFragment;
import com.mivotro.android.MediaPlayerActivity;

/**
 * D-pad on a media tab: down moves focus to the first row of the page shown, up to the search
 * field. Other keys keep their normal handling.
 */
public final class TabKeyListener implements View.OnKeyListener {
    public final MediaPlayerActivity activity;
    public final ViewPager2 viewPager;

    public TabKeyListener(MediaPlayerActivity activity, ViewPager2 viewPager) {
        this.activity = activity;
        this.viewPager = viewPager;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && activity.searchEntry != null) {
            return activity.searchEntry.requestFocus();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            MediaType shown = MediaType.values()[viewPager.getCurrentItem()];
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MediaListFragment && ((MediaListFragment) f).mediaType == shown) {
                    RecyclerView list = ((MediaListFragment) f).recyclerView;
                    // An empty page keeps the focus on the tab.
                    return list != null && list.getChildCount() > 0 && list.getChildAt(0).requestFocus();
                }
            }
        }
        return false;
    }
}
