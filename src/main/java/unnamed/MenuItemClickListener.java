package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.MediaPlayerActivity;
import com.mivotro.android.MenuActivity;
import com.mivotro.android.R;
import com.mivotro.android.RankingListActivity;
import com.mivotro.android.SettingsActivity;

/**
 * Handles the [MenuActivity] button clicks; the index picks the action
 * (activation-gated screens, media player, settings, disclaimer or ranking list).
 */
public final class MenuItemClickListener implements View.OnClickListener {
    /**
     * Chooses the action in onClick.
     */
    public final int index;
    public final MenuActivity activity;

    public MenuItemClickListener(MenuActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 1, 3 and 5 open activities, and 4 shows the disclaimer. Indexes 0, 2, 7 and 8
        // run ActivatedAction with codes 2, 4, 1 and 3, and any other index (6, artist search)
        // runs it with code 0; each needs an activated licence.
        switch (index) {
            case 0:
                activity.runIfActivated(new ActivatedAction(activity, 2));
                return;
            case 1: {
                Intent intent = new Intent(activity, MediaPlayerActivity.class);
                // Each launched activity receives the current mivotroPath under "mgok_path".
                intent.putExtra("mgok_path", activity.mivotroPath);
                activity.startActivity(intent);
                return;
            }
            case 2:
                activity.runIfActivated(new ActivatedAction(activity, 4));
                return;
            case 3: {
                Intent intent = new Intent(activity, SettingsActivity.class);
                intent.putExtra("mgok_path", activity.mivotroPath);
                activity.startActivity(intent);
                return;
            }
            case 4:
                activity.showDisclaimer(true);
                return;
            case 5: {
                Intent intent = new Intent(activity, RankingListActivity.class);
                intent.putExtra("mgok_path", activity.mivotroPath);
                activity.startActivity(intent);
                return;
            }
            case 7:
                activity.runIfActivated(new ActivatedAction(activity, 1));
                return;
            case 8:
                activity.runIfActivated(new ActivatedAction(activity, 3));
                return;
            default:
                activity.runIfActivated(new ActivatedAction(activity, 0));
                return;
        }
    }

    /**
     * From the older menu card set; no card of this menu opens it.
     * Show the donation QR code: a scrollable dialog with a centred note
     * and the QR image. The image scales to the available space while keeping
     * its square shape. In landscape the QR sits in a row beside the note
     * text, which stays centred.
     */
    private void donate() {
        final MenuActivity a = activity;

        // Outer padding for the content. Half of it separates the note, QR and info text.
        int pad = (int) DisplayUtils.dpToPx(a, DisplayUtils.getScale(a) * 16f);
        boolean landscape = a.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics metrics = a.getResources().getDisplayMetrics();

        // Short note, centred on whatever line it ends up on.
        TextView note = new TextView(a);
        note.setText("Enjoying MivoTro? You can buy me a coffee. Thank you!");
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, 0, 0, pad / 2);

        ImageView qr = new ImageView(a);
        qr.setImageResource(R.drawable.donate_qr);
        qr.setAdjustViewBounds(true);
        qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int max;
        if (landscape) {
            // Side by side: a square as tall as the screen allows.
            int chrome = (int) DisplayUtils.dpToPx(a, 170f);
            max = (int) Math.max(DisplayUtils.dpToPx(a, 120f),
                    Math.min(metrics.heightPixels - chrome, DisplayUtils.dpToPx(a, 320f)));
        } else {
            // Portrait square side is 70% of the shorter screen side, capped at dpToPx(320). A 1080
            // px wide screen gives 756 before the cap.
            max = (int) Math.min(Math.min(metrics.widthPixels, metrics.heightPixels)
                    * 0.7f, DisplayUtils.dpToPx(a, 320f));
        }

        TextView info = new TextView(a);
        info.setText("Scan with Maya (InstaPay QR).\n"
                + "You can also transfer using GCash, Maribank or GoTyme.");
        info.setGravity(Gravity.CENTER);

        LinearLayout content = new LinearLayout(a);
        content.setGravity(Gravity.CENTER);
        if (landscape) {
            // QR on the left, the note above the wrapped info text on the right.
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setPadding(pad, pad / 2, pad, 0);
            // Added first, so the QR sits at the start of the row as a max-by-max square.
            // FIT_CENTER with adjustViewBounds keeps the image's proportions inside it.
            content.addView(qr, new LinearLayout.LayoutParams(max, max));

            LinearLayout right = new LinearLayout(a);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.CENTER);
            right.setPadding(pad, 0, 0, 0);
            right.addView(note);
            info.setPadding(0, pad / 2, 0, 0);
            right.addView(info);
            // Zero width with weight 1 gives the text column whatever width the QR leaves.
            content.addView(right, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        } else {
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(pad, pad / 2, pad, 0);
            content.addView(note);
            content.addView(qr, new LinearLayout.LayoutParams(max, max));
            info.setPadding(0, pad / 2, 0, 0);
            content.addView(info);
        }

        // Scrolling lets an over-tall layout stay reachable on short screens.
        ScrollView scroll = new ScrollView(a);
        scroll.addView(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(a)
                .setTitle("Donate")
                .setView(scroll);
        builder.setPositiveButton("Close", null);
        builder.show();
    }
}
