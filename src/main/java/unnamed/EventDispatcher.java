package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.provider.DocumentFile;

import com.mivotro.android.ui.ActivationDialogFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * One callback object for several screens; kind picks the case and the type target must have.
 * 5: activation listener that runs the menu action. 10: result of the licence folder picker.
 * 3: row callback of the artist list, whose rows are artists; KeypadClickListener reads target
 * to open the song list, so dispatch does nothing. 4, 6, 9: row callback of a list screen
 * (favourites, new songs, song list); dispatch(item) opens the tapped song in the player.
 * 7, 8: score screen listener of PlayerActivity / PlayerActivityATV (read by
 * ScoreScreenView.dismiss).
 */
public final class EventDispatcher implements ActivationListener, ActivityResultCallback<ActivityResult>, ScoreListener {
    public final int kind;
    public final Object target;

    public EventDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivated() {
        switch (kind) {
            case 5:
                ((ActivatedAction) target).run();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 10: {
                ActivationDialogFragment fragment = (ActivationDialogFragment) target;
                Context context = fragment.getActivity();
                if (context == null || result.getResultCode() != Activity.RESULT_OK
                        || result.getData() == null || result.getData().getData() == null) {
                    return;
                }
                // The first *.lic file in the chosen folder holds the key; it passes the same
                // check as a typed key.
                Uri treeUri = result.getData().getData();
                DocumentFile folder = DocumentFile.fromTreeUri(context, treeUri);
                String key = null;
                if (folder != null) {
                    for (DocumentFile file : folder.listFiles()) {
                        String name = file.getName();
                        if (file.isFile() && name != null && name.toLowerCase(Locale.ROOT).endsWith(".lic")) {
                            try (InputStream in = context.getContentResolver().openInputStream(file.getUri())) {
                                String line = in != null ? new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine() : null;
                                key = line != null ? line.trim() : null;
                            } catch (Exception e) {
                                Log.e("ActivationDialog", "Cannot read licence file", e);
                            }
                            break;
                        }
                    }
                }
                LicenseManager licenseManager = LicenseManager.getInstance(context);
                if (key != null && licenseManager.validateLicenseKey(key)) {
                    licenseManager.activateLicense(key);
                    if (fragment.listener != null) {
                        fragment.listener.onActivated();
                    }
                } else {
                    Toast.makeText(context, "Invalid License Key", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                return;
        }
    }

    public final void dispatch(Object item) {
        switch (kind) {
            case 4:
                ((com.mivotro.android.FavoriteSongsActivity) target).playSong((CacheEntryMetadata) item);
                return;
            case 6:
                ((com.mivotro.android.NewSongsActivity) target).openPlayer((CacheEntryMetadata) item);
                return;
            case 9:
                ((com.mivotro.android.SongListActivity) target).openSong((CacheEntryMetadata) item);
                return;
            default:
                return;
        }
    }
}
