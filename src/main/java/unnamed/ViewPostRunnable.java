/*
 * A Runnable whose mode is fixed by the constructor used. In mode 0 it hands the stored Executor
 * an ExecutorTask wrapping this runnable. In mode 1 it reposts itself on the view's animation
 * frame for as long as the swipe behavior's drag helper is active.
 */
package unnamed;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public final class ViewPostRunnable implements Runnable {
  public final int mode;
  public final Object target;

  public final Object view;
  public boolean scheduled;


  public ViewPostRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean dismiss) {
    this.mode = 1;
    this.target = swipeDismissBehavior;
    this.view = view;
    this.scheduled = dismiss;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        ((Executor)this.view).execute(new ExecutorTask(5, this));
        return;
      }
      default:
        // Reposting this same runnable repeats the check on each frame; once the helper is null or
        // inactive the loop ends.
        DragHelper viewDragHelper = ((SwipeDismissBehavior) this.target).a;
        if (viewDragHelper != null && viewDragHelper.isActive()) {
          View view = (View) this.view;
          WeakHashMap weakHashMap = ViewCompatTags.viewTags;
          ViewAnimationCompat.postOnAnimation(view, this);
        }
        return;
    }
  }

  public ViewPostRunnable(ExecutionQueue queue, Executor executor) {
    this.mode = 0;
    this.target = queue;
    this.scheduled = false;
    this.view = executor;
  }
}
