/*
 * Runnable that updates a download's UI from a DownloadState. Kind 0 dismisses the progress dialog
 * and shows a Download Failed alert whose message is the text. Any other kind sets the progress
 * bar to indeterminate at zero and shows the text in the status view.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.SettingsActivity;

public final class SettingsUpdateTask implements Runnable {
   public final int kind;
   public final DownloadState holder;
   public final String text;

   public SettingsUpdateTask(int kind, DownloadState holder, String text) {
      this.kind = kind;
      this.holder = holder;
      this.text = text;
   }

   @Override
   public final void run() {
      int currentKind = this.kind;
      String message = this.text;
      DownloadState state = this.holder;
      switch(currentKind) {
      case 0:
         // The dialog is dismissed before the alert is built on the settings activity.
         state.dialog.dismiss();
         AlertDialog.Builder builder = new AlertDialog.Builder((SettingsActivity)state.activity).setTitle("Download Failed");
         builder.setMessage(message);
         builder.setPositiveButton("OK", null);
         builder.show();
         return;
      default:
         ((ProgressBar)state.progressBar).setIndeterminate(true);
         ((ProgressBar)state.progressBar).setProgress(0);
         ((TextView)state.statusView).setText(message);
      }
   }
}
