/*
 * Checks the rankings screen against scores stored through DisplayUtils.saveScoreRecord. Each test
 * seeds storage and opens RankingListActivity through openWith, which also forces the list to lay
 * out so every row exists as a child view. Assertions then read row texts, icon tints and the
 * visibility of buttons and the empty text. Share and clear are driven by clicks, with Robolectric
 * shadows reporting the started chooser, toasts and dialogs. The clear test also watches
 * rankings.json in the app's files folder directly.
 */
package com.mivotro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DisplayUtils;
import unnamed.ScoreRecord;

/** Jobs of the rankings screen on scores saved the way the player's score screen saves them. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    /**
     * Robolectric's application; openWith saves scores into its storage, and the screen under test
     * reads them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Saves each {number, title, artist, score, player} through the score screen's writer; opens the screen. */
    private RankingListActivity openWith(String[]... scores) {
        for (String[] s : scores) {
            // Fields 0 to 4 are number, title, artist, score and player; difficulty is always
            // MEDIUM, which is why player lines end in " • MEDIUM". Integer.parseInt throws on a
            // non-numeric score field.
            DisplayUtils.saveScoreRecord(app, new ScoreRecord(s[0], s[1], s[2], Integer.parseInt(s[3]), s[4], "MEDIUM",
                    "2024-05-01 20:00"));
        }
        // setup() runs create, start and resume, so the screen has loaded the saved scores before
        // the list is measured.
        RankingListActivity screen = Robolectric.buildActivity(RankingListActivity.class,
                new Intent(app, RankingListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.ranking_list);
        // A RecyclerView binds no rows until it is measured and laid out; an exact 1080 by 20000
        // px pass gives room for all 50 rows, so getChildAt(i) is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return screen;
    }

    /**
     * Text of the view with the id inside a row; the view must be a TextView or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks only the view's own visibility flag, not its parents'.
     */
    private static boolean shown(RankingListActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rankingsShowTheFiftyBestScoresWithMedalsAndPlaces() {
        // Score i goes to "Song i" with number i+1 and player "Pi", for i from 0 to 50: 51 scores,
        // one more than the 50 kept, so score 0 (Song 0) drops out.
        String[][] scores = new String[51][];
        for (int i = 0; i < 51; i++) {
            scores[i] = new String[] {String.valueOf(i + 1), "Song " + i, "Singer", String.valueOf(i), "P" + i};
        }
        // The row with score 49 gets a blank number and no player, to show how those parts are
        // left out of the title and player lines.
        scores[49] = new String[] {" ", "Song 49", "Singer", "49", null};
        RankingListActivity screen = openWith(scores);
        RecyclerView list = screen.findViewById(R.id.ranking_list);

        assertEquals(50, list.getChildCount());
        View first = list.getChildAt(0);
        // Best score 50 comes first: number 51 and title joined by a bullet, and player and
        // difficulty joined the same way.
        assertEquals("51 • Song 50", text(first, R.id.txt_song_title));
        assertEquals("P50 • MEDIUM", text(first, R.id.txt_player_name));
        assertEquals("50", text(first, R.id.txt_score));
        assertEquals(Color.parseColor("#FFD700"),
                ((ImageView) first.findViewById(R.id.img_rank_icon)).getImageTintList().getDefaultColor());
        // Medal rows show the tinted icon and hide the place text.
        assertEquals(View.GONE, first.findViewById(R.id.txt_rank_number).getVisibility());
        // Blank number gives the bare title; a null player leaves the difficulty alone on its
        // line.
        assertEquals("Song 49", text(list.getChildAt(1), R.id.txt_song_title));
        assertEquals("MEDIUM", text(list.getChildAt(1), R.id.txt_player_name));
        // Row index 9, tenth place, still shows a medal icon, tinted differently from first place.
        assertEquals(Color.parseColor("#A0522D"),
                ((ImageView) list.getChildAt(9).findViewById(R.id.img_rank_icon)).getImageTintList().getDefaultColor());
        // Teens take "th" (11th to 13th) while 21 to 23 take st, nd, rd; positions are zero-based
        // row indexes, one below the place.
        String[] places = {"11th", "12th", "13th", "21st", "22nd", "23rd"};
        int[] positions = {10, 11, 12, 20, 21, 22};
        for (int i = 0; i < places.length; i++) {
            View row = list.getChildAt(positions[i]);
            assertEquals(places[i], text(row, R.id.txt_rank_number));
            assertEquals(View.VISIBLE, row.findViewById(R.id.txt_rank_number).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.img_rank_icon).getVisibility());
        }
        // With rankings present both action buttons show and the empty text is hidden.
        assertTrue(shown(screen, R.id.btn_share_rankings) && shown(screen, R.id.btn_clear_rankings));
        assertFalse(shown(screen, R.id.txt_empty_rankings));
    }

    @Test
    public void noRankingsShowOnlyTheEmptyTextAndShareNothing() {
        RankingListActivity screen = openWith();

        assertTrue(shown(screen, R.id.txt_empty_rankings));
        assertFalse(shown(screen, R.id.ranking_list) || shown(screen, R.id.btn_share_rankings)
                || shown(screen, R.id.btn_clear_rankings));
        // performClick runs the listener even though the button is hidden, so the share handler's
        // empty-list branch is reached.
        screen.findViewById(R.id.btn_share_rankings).performClick();
        assertEquals("No rankings available to share", ShadowToast.getTextOfLatestToast());
        // No chooser or other activity was started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTopThreeThroughAChooser() {
        // Scores 70, 97, 10 and 80 are saved in mixed order; share ranks by score, not by save
        // order.
        RankingListActivity screen = openWith(new String[] {"3", "Test", "", "70", "Ann"},
                new String[] {"2", "Blue Moon", "Anna", "97", "Ann"}, new String[] {"9", "Low", "X", "10", "Ann"},
                new String[] {"4", " ", "Me", "80", "Ann"});

        screen.findViewById(R.id.btn_share_rankings).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Top 3 Songs via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Line order is 97, 80, 70. A blank title becomes "Unknown Song", and an empty artist
        // drops the " - artist" part, as in the third line.
        assertTrue(text, text.contains("🥇 Blue Moon - Anna (97 pts)\n🥈 Unknown Song - Me (80 pts)\n🥉 Test (70 pts)\n"));
        // The fourth score, 10, is left out of the top three.
        assertFalse(text.contains("Low"));
    }

    @Test
    public void clearAsksFirstThenEmptiesTheRankings() {
        RankingListActivity screen = openWith(new String[] {"2", "Blue Moon", "Anna", "97", "Ann"});
        // The file the rankings are kept in; confirming clear must delete it.
        File stored = new File(app.getFilesDir(), "rankings.json");

        screen.findViewById(R.id.btn_clear_rankings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to clear all rankings?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel leaves the file and the list in place; idle runs any posted work before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored.exists());
        assertTrue(shown(screen, R.id.ranking_list));

        screen.findViewById(R.id.btn_clear_rankings).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second dialog is confirmed this time.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored.exists());
        assertTrue(shown(screen, R.id.txt_empty_rankings));
        assertFalse(shown(screen, R.id.ranking_list));
        // A freshly opened screen reads storage again and also finds nothing.
        assertTrue(Robolectric.buildActivity(RankingListActivity.class).setup().get()
                .findViewById(R.id.txt_empty_rankings).getVisibility() == View.VISIBLE);
    }
}
