/*
 * Handles two buttons on the rankings screen, chosen by the action code passed to the constructor.
 * Action 0 formats up to three ranking entries as plain text and offers them through the system
 * share chooser. Any other value asks for confirmation before the rankings are cleared. Entries
 * are taken from the activity's rankings list in its current order.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.RankingListActivity;

import java.util.ArrayList;

public final class RankingClickListener implements View.OnClickListener {
    public final int action;
    public final RankingListActivity activity;

    public RankingClickListener(RankingListActivity rankingListActivity, int i) {
        this.action = i;
        this.activity = rankingListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                RankingListActivity rankingListActivity = this.activity;
                ArrayList<RankingEntry> list = rankingListActivity.rankings;
                // With no rankings, only a short toast is shown and no share intent is built.
                if (list.isEmpty()) {
                    Toast.makeText(rankingListActivity, "No rankings available to share", 0).show();
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("🏆 My Top Songs on TuneStage 🏆\n\n");
                // The medal emojis are indexed by position; the loop is capped at 3, so the index
                // never passes 2.
                String[] strArr = {"🥇", "🥈", "🥉"};
                // For example, 5 entries give 3 lines and 2 entries give 2 lines.
                int iMin = Math.min(list.size(), 3);
                for (int i = 0; i < iMin; i++) {
                    RankingEntry rankingEntry = list.get(i);
                    sb.append(strArr[i]);
                    sb.append(" ");
                    String str = rankingEntry.songTitle;
                    // A null or blank title becomes "Unknown Song", while a blank artist is left
                    // out along with its separator.
                    if (str == null || str.trim().isEmpty()) {
                        sb.append("Unknown Song");
                    } else {
                        sb.append(rankingEntry.songTitle);
                    }
                    String str2 = rankingEntry.artist;
                    if (str2 != null && !str2.trim().isEmpty()) {
                        sb.append(" - ");
                        sb.append(rankingEntry.artist);
                    }
                    sb.append(" (");
                    // Each line ends like "🥇 Title - Artist (42 pts)".
                    sb.append(rankingEntry.points);
                    sb.append(" pts)");
                    sb.append("\n");
                }
                sb.append("\nSing your heart out with TuneStage! 🎤🎶");
                sb.append("\nDownload TuneStage now!: https://tunestage.example/karaoke");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "My Top Ranked Songs on TuneStage 🎤");
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // The chooser makes the user pick a target app each time instead of using a saved
                // default.
                rankingListActivity.startActivity(Intent.createChooser(intent, "Share Top 3 Songs via"));
                return;
            default:
                RankingListActivity rankingListActivity2 = this.activity;
                // Only the positive button acts, through CancelButtonListener with code 3 and this
                // activity; Cancel passes no listener and just closes the dialog.
                new AlertDialog.Builder(rankingListActivity2).setTitle("Clear Rankings").setMessage("Are you sure you want to clear all rankings?")
                        .setPositiveButton("Clear", new CancelButtonListener(3, rankingListActivity2)).setNegativeButton("Cancel", null).show();
                return;
        }
    }
}
