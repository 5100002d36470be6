package unnamed;

import android.content.DialogInterface;

/**
 * Cancel and button handler for several dialogs; kind picks the case and the type target must have.
 * 1: the menu's cancelable disclaimer. 5: the splash disclaimer, shown non-cancelable: were it
 * cancelled, the app does not go on without it. 6: Cancel of the app update download.
 * 3: Clear of the rankings confirmation: empties the stored rankings and reloads the list.
 * 2: OK of the TV player's exit dialog: clears the song queue and closes the player.
 */
public final class CancelButtonListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public CancelButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        handle(dialog);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handle(dialog);
    }

    private void handle(DialogInterface dialog) {
        switch (kind) {
            case 1:
                // Cancelling saves nothing, so the disclaimer shows again on the next start.
                dialog.dismiss();
                return;
            case 2: {
                // OK of the TV player's exit dialog: the reserved songs go with it.
                com.mivotro.android.PlayerActivityATV activity = (com.mivotro.android.PlayerActivityATV) target;
                EventQueue queue = activity.songQueue;
                if (queue != null) {
                    synchronized (queue) {
                        queue.items.clear();
                    }
                    activity.scheduleRefresh();
                }
                activity.finish();
                return;
            }
            case 3: {
                com.mivotro.android.RankingListActivity activity = (com.mivotro.android.RankingListActivity) target;
                new java.io.File(activity.getFilesDir(), "rankings.json").delete();
                new java.io.File(activity.getFilesDir(), "rankings_points.json").delete();
                activity.loadRankings();
                return;
            }
            case 5:
                ((com.mivotro.android.SplashActivity) target).finish();
                return;
            case 6:
                // The download loop checks this flag and deletes the partial file.
                ((UpdateClient) target).cancelled = true;
                return;
            default:
                return;
        }
    }
}
