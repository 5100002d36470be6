/*
 * Animator listener that, when a fragment's animation ends, finishes the parent's view transition
 * and clears the fragment's stored animator. It tells the AnimationEndHandler to complete the
 * fragment only if an animator had been recorded and the view has left its parent.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class TransitionEndListener extends AnimatorListenerAdapter
{
	public final ViewGroup parent;
	public final View view;
	public final HostedFragment fragment;
	public final AnimationEndHandler transition;
	public final ListenerGate callback;

	public TransitionEndListener(ViewGroup parent, View view, HostedFragment fragment, AnimationEndHandler transition, ListenerGate callback)
	{
		this.parent = parent;
		this.view = view;
		this.fragment = fragment;
		this.transition = transition;
		this.callback = callback;
	}

	public final void onAnimationEnd(Animator animation)
	{
		parent.endViewTransition(view);
		AnimInfo info = fragment.animInfo;
		// The animator is read before it is cleared, since clearing first would lose the check
		// below.
		Animator a = (null == info ? null : info.animator);
		fragment.ensureAnimInfo().animator = null;
		if (null != a)
		{
			// Completion runs only if the view is no longer a child of the parent.
			if (parent.indexOfChild(view) < 0)
				transition.complete(fragment, callback);
		}
	}
}
