package unnamed;

import android.view.View;

import com.mivotro.android.PlayerActivity;

/**
 * Click handler of the PlayerControls buttons; kind picks the button: 0 toggle, 1 BGV, 2 REC,
 * 3 RSV, 4 K-, 5 K+, 6 T-, 7 T+, 8 MEL, 9 PREV, 10 PLAY, 11 NEXT, 12 STOP. All but the toggle act
 * on the player through the controls' listener and do nothing while it is unset.
 */
public final class RemoteButtonListener implements View.OnClickListener {
    public final PlayerControls controls;
    public final int kind;

    public RemoteButtonListener(PlayerControls controls, int kind) {
        this.controls = controls;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            controls.toggleControls();
            return;
        }
        if (controls.listener == null) return;
        ActivityCommandHandler handler = (ActivityCommandHandler) controls.listener;
        PlayerActivity activity = handler.activity;
        switch (kind) {
            case 1:
                activity.cycleCamera();
                return;
            case 2:
                PlayerActivity.toggleRecording(activity);
                return;
            case 3:
                handler.onShowPanel();
                return;
            case 4:
                activity.adjustKeyShift(-1);
                return;
            case 5:
                activity.adjustKeyShift(1);
                return;
            case 6:
                activity.adjustTempo(-1);
                return;
            case 7:
                activity.adjustTempo(1);
                return;
            case 8:
                activity.cycleMelodyLevel();
                return;
            case 9:
                activity.skipTrack(-1);
                return;
            case 10:
                activity.togglePlayPause();
                return;
            case 11:
                activity.skipTrack(1);
                return;
            default:
                activity.showLibrary();
                return;
        }
    }
}
