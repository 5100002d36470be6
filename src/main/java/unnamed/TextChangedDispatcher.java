package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.MediaListFragment;
import com.mivotro.android.MediaPlayerActivity;
import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.SongListActivity;

import java.util.List;

/**
 * One watcher class serves several hosts. `kind` picks the type `target` is cast to, so the pair
 * must match or the cast throws ClassCastException.
 */
public final class TextChangedDispatcher implements TextWatcher {
   public final int kind;
   public final KeyEvent.Callback target;

   public TextChangedDispatcher(KeyEvent.Callback hostView, int kind) {
      this.kind = kind;
      this.target = hostView;
   }

   /**
    * Only kind 1 reacts after a change. Its case has no break, but the default it falls into is
    * empty, so nothing further runs.
    */
   public final void afterTextChanged(Editable editable) {
      switch (this.kind) {
         case 1:
            TextInputLayout layout = (TextInputLayout)this.target;
            // The layout's own watcher updates the counter and placeholder; refreshing its drawable
            // state brings the floating label in line with the new text.
            layout.refreshDrawableState();
         default:
      }
   }

   public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
   }

   /**
    * Kind 1 does nothing here. Any kind outside 0 to 5, negative values included, reaches the
    * default branch and is treated as a VoiceSearchView.
    */
   public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      switch (this.kind) {
         case 0: {
            SearchView searchView = (SearchView)this.target;
            // Setting the submit option again makes SearchView update its submit, voice and close
            // buttons from the text in its field, not from the charSequence argument.
            searchView.setSubmitButtonEnabled(searchView.isSubmitButtonEnabled());
            break;
         }
         case 1:
            break;
         case 2: {
            ArtistListActivity activity = (ArtistListActivity)this.target;
            int initialIndex = ArtistListActivity.initialIndex;
            activity.startSearch();
            break;
         }
         case 3: {
            MediaPlayerActivity activity = (MediaPlayerActivity)this.target;
            // The activity keeps the trimmed text. Each fragment gets a copy lower-cased with the
            // default locale and trimmed again.
            activity.searchText = charSequence.toString().trim();
            // Push the new query to every media list fragment currently attached
            for (Fragment host : activity.getSupportFragmentManager().getFragments()) {
               if (host instanceof MediaListFragment) {
                  MediaListFragment fragment = (MediaListFragment)host;
                  String searchText = activity.searchText;
                  fragment.searchQuery = searchText.toLowerCase().trim();
                  fragment.applyFilter();
               }
            }
            break;
         }
         case 4: {
            NewSongsActivity activity = (NewSongsActivity)this.target;
            int defaultFlag = NewSongsActivity.defaultFlag;
            activity.runSearch();
            break;
         }
         case 5: {
            SongListActivity activity = (SongListActivity)this.target;
            int defaultRequestCode = SongListActivity.NO_FLAGS;
            activity.runSearch();
            break;
         }
         default: {
            VoiceSearchView voiceSearchView = (VoiceSearchView)this.target;
            voiceSearchView.query = charSequence.toString();
            Handler mainHandler = voiceSearchView.mainHandler;
            SearchViewRunnable focusRunnable = voiceSearchView.deferredRunnable;
            // Debounce: restart the delayed task on every change
            mainHandler.removeCallbacks(focusRunnable);
            // Example: three keystrokes 100 ms apart run focusRunnable once, 300 ms after the last
            // one.
            mainHandler.postDelayed(focusRunnable, 300L);
         }
      }

   }
}
