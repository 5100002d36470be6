/*
 * Routes a click to one of fifteen branches chosen by the action number fixed at construction,
 * casting target to the type that branch needs. Actions 0 and 2 reset track choices on a control
 * view's player, 3 to 5 drive text-field end icons, 6 and 9 start activities, 7 and 12 flip
 * switches, 10 shows or hides a keypad, 11 opens a drop-down, 8 and 13 forward to a runner or
 * dismiss listener, and every other number toggles voice input. A target of the wrong type throws
 * ClassCastException only when clicked, not when built.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.AudioPlayerActivity;
import com.mivotro.android.MediaPlayerActivity;
import com.mivotro.android.SettingsActivity;
import com.mivotro.android.VideoPlayerActivity;

import java.util.Objects;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value below 0 or above 13 falls to the voice-input branch.
     */
    public final int action;
    /**
     * Cast on each click to what the action expects; only action 13 tolerates a null target, every
     * other branch dereferences it.
     */
    public final Object target;

    public ClickDispatcher(int action, Object obj) {
        this.action = action;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // setVisibility and x are used only by action 10: x starts at 1, meaning show, and
        // setVisibility at 0, View.VISIBLE.
        int switchCase = action;
        int setVisibility = 0;
        int x = 1;
        switch (switchCase) {
            case 0:
                PlayerControlView playerControlView = (PlayerControlView) this.target;
                Player player = playerControlView.getPlayer();
                // With no player, or when it reports command 29 unavailable, the click does
                // nothing.
                if (player != null && player.isCommandAvailable(29)) {
                    TrackSelectionParameters newMediaItem = player.getTrackSelectionParameters();
                    // A null parameter object throws here, before any builder is made.
                    Objects.requireNonNull(newMediaItem);
                    TrackSelectionParameters.Builder responseInfo = newMediaItem.buildUpon();
                    // Drops overrides for track type 1 (audio) and re-enables that type. The control
                    // view relabels its audio entry and closes its settings window itself.
                    responseInfo.clearOverridesOfType(1);
                    responseInfo.setTrackTypeDisabled(1, false);
                    player.setTrackSelectionParameters(responseInfo.build());
                    break;
                }
                break;
            case 1:
                // A row of the control view's settings list: the control view itself opens the
                // speed or audio-track list for it, or closes the settings window.
                ((RecyclerView.ViewHolder) this.target).getClass();
                break;
            case 2:
                PlayerControlView playerControlView3 = (PlayerControlView) this.target;
                Player player2 = playerControlView3.getPlayer();
                if (player2 != null && player2.isCommandAvailable(29)) {
                    TrackSelectionParameters responseInfo2 = player2.getTrackSelectionParameters();
                    Objects.requireNonNull(responseInfo2);
                    TrackSelectionParameters.Builder response = responseInfo2.buildUpon();
                    // Drops overrides for track type 3 (text) and ignores every selection flag but
                    // forced (-3) before applying the params.
                    response.clearOverridesOfType(3);
                    response.setIgnoredTextSelectionFlags(-3);
                    player2.setTrackSelectionParameters(response.build());
                    break;
                }
                break;
            case 3:
                TextInputLayout resource = (TextInputLayout) this.target;
                EditText object = resource.getEditText();
                if (object != null) {
                    Editable editable = object.getText();
                    if (editable != null) {
                        // Clears the text in place, then refreshes the end icon so its drawable
                        // state matches the now empty field; a null EditText skips both.
                        editable.clear();
                    }
                    resource.refreshEndIconDrawableState();
                    break;
                }
                break;
            case 4:
                // The drop-down end icon opens the field's list, or closes it when it is open.
                AutoCompleteTextView dropdown = (AutoCompleteTextView) ((TextInputLayout) this.target).getEditText();
                // The cast above requires a non-null AutoCompleteTextView; unlike actions 3 and 5
                // this branch has no null check.
                if (dropdown.isPopupShowing()) {
                    dropdown.dismissDropDown();
                } else {
                    dropdown.showDropDown();
                }
                break;
            case 5:
                TextInputLayout parser = (TextInputLayout) this.target;
                EditText view2 = parser.getEditText();
                if (view2 != null) {
                    // The selection end is saved before swapping the transformation method, which
                    // can reset the cursor, and restored after; -1 means no selection and is
                    // skipped.
                    int end = view2.getSelectionEnd();
                    // Masked text is unmasked with a null method; any other method, or none,
                    // becomes masked.
                    if (view2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        view2.setTransformationMethod(null);
                    } else {
                        view2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (end >= 0) {
                        view2.setSelection(end);
                    }
                    parser.refreshEndIconDrawableState();
                    break;
                }
                break;
            case 6:
                ArtistListActivity songListActivity = (ArtistListActivity) this.target;
                songListActivity.getClass();
                // Starts SettingsActivity carrying the activity's mgokPath under the "mgok_path"
                // extra.
                Intent eventLength = new Intent(songListActivity, SettingsActivity.class);
                eventLength.putExtra("mgok_path", songListActivity.mgokPath);
                songListActivity.startActivity(eventLength);
                break;
            case 7:
                Switch view3 = (Switch) this.target;
                // setChecked with the inverse fires the switch's change listener as a user toggle
                // would.
                view3.setChecked(!view3.isChecked());
                break;
            case 8:
                ExperimentalSetting viewHolder2 = (ExperimentalSetting) this.target;
                DiagnosticRunner cls = viewHolder2.runner;
                // apply(true) runs only when the setting has a runner; a null runner makes the
                // click a no-op.
                if (cls != null) {
                    cls.apply(true);
                    break;
                }
                break;
            case 9:
                MediaFileItem file = (MediaFileItem) this.target;
                // Only VIDEO opens the video player; every other type goes to the audio player,
                // each getting the absolute path under its own key, video_uri or audio_path.
                if (file.type == MediaType.VIDEO) {
                    Intent graphView = new Intent(view.getContext(), VideoPlayerActivity.class);
                    graphView.putExtra("video_uri", file.file.getAbsolutePath());
                    view.getContext().startActivity(graphView);
                } else {
                    Intent text = new Intent(view.getContext(), AudioPlayerActivity.class);
                    text.putExtra("audio_path", file.file.getAbsolutePath());
                    view.getContext().startActivity(text);
                }
                break;
            case 10:
                MediaPlayerActivity eventLength2 = (MediaPlayerActivity) this.target;
                View playerView = eventLength2.keypadGrid;
                if (playerView != null) {
                    // Toggle: hide when visible, show otherwise.
                    if (playerView.getVisibility() == 0) {
                        x = 0;
                    }
                    View other = eventLength2.keypadGrid;
                    // Worked: visible (0) sets x to 0, so the keypad gets 8, View.GONE; gone or
                    // invisible leaves x at 1 and it gets 0, VISIBLE.
                    if (x == 0) {
                        setVisibility = 8;
                    }
                    other.setVisibility(setVisibility);
                    break;
                }
                break;
            case 11:
                ((MaterialAutoCompleteTextView) this.target).showDropDown();
                break;
            case 12:
                MaterialSwitch textView = (MaterialSwitch) this.target;
                textView.setChecked(!textView.isChecked());
                break;
            case 13:
                DismissListener observer = (DismissListener) this.target;
                // The null check lets action 13 be built with no listener.
                if (observer != null) {
                    observer.onDismiss();
                    break;
                }
                break;
            default:
                VoiceInputController voiceInputHandler = (VoiceInputController) this.target;
                // While listening a click stops recognition; otherwise it starts it.
                if (voiceInputHandler.listening) {
                    SpeechRecognizer recognizer = (SpeechRecognizer) voiceInputHandler.recognizer;
                    if (recognizer != null) {
                        // Errors from stopListening are swallowed so listening is still cleared
                        // and voice input stopped on the host, which must be an Activity.
                        try {
                            recognizer.stopListening();
                        } catch (Exception e) {
                        }
                    }
                    voiceInputHandler.listening = false;
                    SpeechHelper.stopVoiceInput((Activity) voiceInputHandler.host);
                    break;
                } else {
                    voiceInputHandler.startVoiceRecognition();
                    break;
                }
        }
    }
}
