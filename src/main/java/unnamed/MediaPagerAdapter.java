/*
 * Supplies one page per MediaType constant to a ViewPager2: the page position picks the constant
 * in declaration order, and each page is a new MediaListFragment whose argument bundle carries
 * that type and the activity's mediaPath. The page count comes from the same values() array, so
 * every position maps to a type.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mivotro.android.MediaListFragment;
import com.mivotro.android.MediaPlayerActivity;

/**
 * One page per MediaType, each a MediaListFragment over the activity's MivoTro folder.
 */
public final class MediaPagerAdapter extends FragmentStateAdapter {
    public final MediaPlayerActivity activity;

    public MediaPagerAdapter(FragmentActivity host, MediaPlayerActivity activity) {
        super(host);
        this.activity = activity;
    }

    @Override
    public final Fragment createFragment(int position) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", MediaType.values()[position]);
        // The path is read when each fragment is created and stored in its arguments.
        args.putString("path", activity.mediaPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getItemCount() {
        return MediaType.values().length;
    }
}
