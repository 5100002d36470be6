/*
 * Handles a dialog button press in one of two ways, chosen by kind. Kind 0 empties the activity's
 * song queue, schedules a refresh and finishes the activity. Any other kind puts the activity into
 * picture-in-picture.
 */
package unnamed;

import android.app.PictureInPictureParams;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Rational;

import com.mivotro.android.PlayerActivity;

import java.util.List;

public final class DialogClickListener2 implements DialogInterface.OnClickListener
{
    public final int kind;
    public final PlayerActivity activity;

    public DialogClickListener2(PlayerActivity playerActivity, int kind)
    {
        this.kind = kind;
        activity = playerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind)
        {
            case 0:
                EventQueue queue = activity.songQueue;
                if (queue != null)
                {
                    // Clearing under the queue's own monitor keeps this from interleaving with
                    // other code that locks the same queue.
                    synchronized (queue)
                    {
                        ((List) queue.items).clear();
                    }
                    activity.scheduleRefresh();
                }
                activity.finish();
                break;
            default:
                try
                {
                    // PictureInPictureParams, which sets the 16:9 ratio, exists from API 26. Older
                    // devices use the no-argument call instead.
                    if (Build.VERSION.SDK_INT >= 26)
                    {
                        activity.enterPictureInPictureMode(
                                new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
                        return;
                    }

                    activity.enterPictureInPictureMode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
