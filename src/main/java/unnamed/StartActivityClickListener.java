package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK of a dialog that leads on to the next screen. Kind 5: the splash "Warning" about an
 * unofficial song file starts the menu and finishes the splash, keeping it off the back stack.
 */
public final class StartActivityClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;
    public final Intent intent;

    public StartActivityClickListener(Activity activity, int kind, Intent intent) {
        this.activity = activity;
        this.kind = kind;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(intent);
        activity.finish();
    }
}
