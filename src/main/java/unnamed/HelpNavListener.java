/*
 * Click handler for the help screen, built with a fixed action code: 0 closes the activity, 1
 * calls setTagalog(false), and any other code calls setTagalog(true).
 */
package unnamed;

import android.view.View;

import com.mivotro.android.HelpActivity;

public final class HelpNavListener implements android.view.View.OnClickListener {
   public final int action;
   public final HelpActivity activity;

   public HelpNavListener(HelpActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      HelpActivity activity = this.activity;
      int state;
      // The view argument is ignored, so the outcome depends only on the action code given to the
      // constructor.
      switch(action) {
      case 0:
         state = HelpActivity.DEFAULT_STATE;
         activity.finish();
         return;
      case 1:
         state = HelpActivity.DEFAULT_STATE;
         activity.setTagalog(false);
         return;
      default:
         state = HelpActivity.DEFAULT_STATE;
         activity.setTagalog(true);
      }
   }
}
