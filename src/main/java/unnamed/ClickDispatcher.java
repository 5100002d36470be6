package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.AudioPlayerActivity;
import com.mivotro.android.MediaPlayerActivity;
import com.mivotro.android.R;
import com.mivotro.android.SettingsActivity;
import com.mivotro.android.VideoPlayerActivity;

import java.util.Objects;

/**
 * One listener type multiplexed by action. The target's expected class depends on action, and a
 * mismatch throws ClassCastException.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickDispatcher(int action, Object obj) {
        this.action = action;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int switchCase = action;
        int setVisibility = 0;
        int x = 1;
        switch (switchCase) {
            case 0:
                TrackListAdapter trackAdapter = (TrackListAdapter) this.target;
                PlayerControlView playerControlView = trackAdapter.controlView;
                PlayerBase player = playerControlView.S0;
                // This does nothing when there is no player or command 29 isn't available.
                if (player != null && ((AbstractPlayer) player).isCommandAvailable(29)) {
                    PlayerBase exoPlayer = playerControlView.S0;
                    TrackParams newMediaItem = ((PlayerEngine) exoPlayer).getTrackParams();
                    Objects.requireNonNull(newMediaItem);
                    TrackParamsBuilder responseInfo = new TrackParamsBuilder(newMediaItem);
                    // Drops overrides for track type 1 and re-enables that type, then relabels
                    // entry 1 with the auto-selection string.
                    responseInfo.clearOverrides(1);
                    responseInfo.enableTrackType(1);
                    ((PlayerEngine) exoPlayer).setTrackParams(new TrackParams(responseInfo));
                    playerControlView.Q.e[1] = playerControlView.getResources().getString(R.string.exo_track_selection_auto);
                    playerControlView.V.dismiss();
                    break;
                }
                break;
            case 1:
                SettingsRowHolder holder = (SettingsRowHolder) this.target;
                // Position of the holder within its binding adapter, or -1.
                int intValue = -1;
                RecyclerAdapter bindingAdapter = holder.bindingAdapter;
                if (bindingAdapter != null) {
                    RecyclerView recyclerView = holder.ownerRecyclerView;
                    if (recyclerView != null) {
                        RecyclerAdapter currentAdapter = (RecyclerAdapter) recyclerView.getAdapter();
                        if (currentAdapter != null) {
                            int index = holder.ownerRecyclerView.H(holder);
                            // A holder no longer attached to the recycler's current adapter keeps
                            // -1, which falls through to dismiss.
                            if (index != -1 && holder.bindingAdapter == currentAdapter) {
                                intValue = index;
                            }
                        }
                    }
                }
                PlayerControlView playerControlView2 = holder.controlView;
                View orElse = playerControlView2.n0;
                if (intValue == 0) {
                    orElse.getClass();
                    playerControlView2.e(com.mivotro.android.R, orElse);
                } else if (intValue == 1) {
                    orElse.getClass();
                    playerControlView2.e(playerControlView2.T, orElse);
                } else {
                    playerControlView2.V.dismiss();
                }
                break;
            case 2:
                TrackListAdapter trackAdapter2 = (TrackListAdapter) this.target;
                PlayerControlView playerControlView3 = trackAdapter2.controlView;
                PlayerBase player2 = playerControlView3.S0;
                if (player2 != null && ((AbstractPlayer) player2).isCommandAvailable(29)) {
                    PlayerBase player3 = playerControlView3.S0;
                    TrackParams responseInfo2 = ((PlayerEngine) player3).getTrackParams();
                    Objects.requireNonNull(responseInfo2);
                    TrackParamsBuilder response = new TrackParamsBuilder(responseInfo2);
                    // Drops overrides for track type 3 and sets ignoredTextFlags before applying
                    // the params.
                    response.clearOverrides(3);
                    response.ignoredTextFlags = -3;
                    ((PlayerEngine) player3).setTrackParams(new TrackParams(response));
                    playerControlView3.V.dismiss();
                    break;
                }
                break;
            case 3:
                ClearTextHandler resource = (ClearTextHandler) this.target;
                EditText object = resource.editText;
                if (object != null) {
                    Editable editable = object.getText();
                    if (editable != null) {
                        // The existing Editable is cleared in place rather than replaced, then the
                        // icon is refreshed.
                        editable.clear();
                    }
                    resource.refreshIconState();
                    break;
                }
                break;
            case 4:
                ((ClickHandler) this.target).handleClick();
                break;
            case 5:
                PasswordToggleHandler parser = (PasswordToggleHandler) this.target;
                EditText view2 = parser.editText;
                if (view2 != null) {
                    // The selection end is read before the swap and restored after it, so the
                    // caret stays where it was. It is -1 when there is no selection.
                    int end = view2.getSelectionEnd();
                    EditText editText = parser.editText;
                    if (editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        parser.editText.setTransformationMethod(null);
                    } else {
                        parser.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (end >= 0) {
                        parser.editText.setSelection(end);
                    }
                    parser.refreshIconState();
                    break;
                }
                break;
            case 6:
                ArtistListActivity songListActivity = (ArtistListActivity) this.target;
                songListActivity.getClass();
                Intent eventLength = new Intent(songListActivity, SettingsActivity.class);
                // Forwards the activity's mgokPath to the settings screen.
                eventLength.putExtra("mgok_path", songListActivity.mgokPath);
                songListActivity.startActivity(eventLength);
                break;
            case 7:
                Switch view3 = (Switch) this.target;
                view3.setChecked(!view3.isChecked());
                break;
            case 8:
                ExperimentalSetting viewHolder2 = (ExperimentalSetting) this.target;
                DiagnosticRunner cls = viewHolder2.runner;
                if (cls != null) {
                    cls.apply(true);
                    break;
                }
                break;
            case 9:
                MediaFileItem file = (MediaFileItem) this.target;
                // Only VIDEO opens the video player. Every other type goes to the audio player.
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
                    if (x == 0) {
                        // GONE (8) rather than INVISIBLE, so the hidden overlay takes no layout
                        // space.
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
                DismissCallback observer = ((VjProcessor) this.target).dismissCallback;
                // With no dismiss callback set, the click does nothing.
                if (observer != null) {
                    observer.onDismiss();
                    break;
                }
                break;
            default:
                // Every action not matched above, including any value of 14 or more, lands here.
                VoiceInputController voiceInputHandler = (VoiceInputController) this.target;
                if (voiceInputHandler.listening) {
                    SpeechRecognizer recognizer = (SpeechRecognizer) voiceInputHandler.recognizer;
                    if (recognizer != null) {
                        try {
                            // Failures from stopListening are ignored so the listening flag and
                            // the host are still reset.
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
