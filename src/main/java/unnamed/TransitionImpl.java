/*
 * Lets callers build, combine, clone and retarget transitions passed as plain Objects by casting
 * them to ActionHost or TransitionSet. Target edits recurse through a TransitionSet's children and
 * change only leaf transitions. addTargets fills leaves that have no target ids or targets, and
 * retainTargets swaps views only in leaves whose targets equal a given list. The merge methods
 * wrap their inputs in new TransitionSet objects, and the epicenter and listener setters attach
 * callback objects to the given transition.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionImpl extends TransitionSupport {
    @Override
    public final void addTarget(View view, Object obj) {
        if (obj != null) {
            ((ActionHost) obj).addTarget(view);
        }
    }

    @Override
    public final void addTargets(Object obj, ArrayList arrayList) {
        ActionHost transition = (ActionHost) obj;
        if (transition == null) {
            return;
        }
        boolean isSet = transition instanceof TransitionSet;
        int size = 0;
        if (isSet) {
            TransitionSet set = (TransitionSet) transition;
            int size2 = set.transitions.size();
            while (size < size2) {
                Object child = null;
                // An index past the list's current end yields a null child, which the recursive
                // call ignores.
                if (size >= 0 && size < set.transitions.size()) {
                    child = set.transitions.get(size);
                }
                addTargets(child, arrayList);
                size++;
            }
        } else if (isNullOrEmpty(transition.targetIds) && isNullOrEmpty(null) && isNullOrEmpty(null) && isNullOrEmpty(transition.targets)) {
            int size3 = arrayList.size();
            while (size < size3) {
                transition.addTarget((View) arrayList.get(size));
                size++;
            }
        }
    }

    @Override
    public final void beginDelayedTransition(ViewGroup viewGroup, Object obj) {
        TransitionManager.beginDelayedTransition(viewGroup, (ActionHost) obj);
    }

    @Override
    public final boolean isTransition(Object obj) {
        return obj instanceof ActionHost;
    }

    @Override
    public final Object cloneTransition(Object obj) {
        return obj != null ? ((ActionHost) obj).clone() : null;
    }

    @Override
    public final void replaceTargets(Object obj, View view, ArrayList arrayList) {
        // Resets the set's own targets to whatever collectViews gathers for each shared view. It
        // then appends the given view to both that list and the caller's list before addTargets,
        // so untargeted leaves also receive the view.
        ActionHost transition = (TransitionSet) obj;
        ArrayList arrayList2 = transition.targets;
        arrayList2.clear();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            collectViews((View) arrayList.get(i), arrayList2);
        }
        arrayList2.add(view);
        arrayList.add(view);
        addTargets(transition, arrayList);
    }

    @Override
    public final void replaceTargetsWith(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        ActionHost transition = (TransitionSet) obj;
        if (transition == null) {
            return;
        }
        ArrayList arrayList3 = transition.targets;
        arrayList3.clear();
        arrayList3.addAll(arrayList2);
        // Once the set's targets become arrayList2, retainTargets swaps old views for new ones in
        // each leaf whose targets equal arrayList.
        retainTargets(transition, arrayList, arrayList2);
    }

    @Override
    public final Object copyTransition(Object obj) {
        if (obj == null) {
            return null;
        }
        // Even a single transition is wrapped in a new set, so the caller gets a container
        // distinct from the input.
        TransitionSet set = new TransitionSet();
        set.addTransition((ActionHost) obj);
        return set;
    }

    @Override
    public final Object mergeTransitionsTogether(Object obj, Object obj2, Object obj3) {
        ActionHost merged;
        ActionHost actionHost = (ActionHost) obj;
        ActionHost actionHost2 = (ActionHost) obj2;
        ActionHost actionHost3 = (ActionHost) obj3;
        // Traces: a and b without c give a new set of a then b with playTogether false; b alone
        // gives b itself; all three null gives null. A non-null c wraps whatever was merged,
        // followed by c, in another set.
        if (actionHost != null && actionHost2 != null) {
            TransitionSet pair = new TransitionSet();
            pair.addTransition(actionHost);
            pair.addTransition(actionHost2);
            pair.playTogether = false;
            merged = pair;
        } else if (actionHost == null) {
            merged = actionHost2 != null ? actionHost2 : null;
        } else {
            merged = actionHost;
        }
        if (actionHost3 != null) {
            TransitionSet set = new TransitionSet();
            if (merged != null) {
                set.addTransition(merged);
            }
            set.addTransition(actionHost3);
            return set;
        }
        return merged;
    }

    @Override
    public final Object mergeTransitionsInSequence(Object obj, Object obj2, Object obj3) {
        // Unlike mergeTransitionsTogether, this always returns a new set, which is empty when all
        // three inputs are null.
        TransitionSet set = new TransitionSet();
        if (obj != null) {
            set.addTransition((ActionHost) obj);
        }
        if (obj2 != null) {
            set.addTransition((ActionHost) obj2);
        }
        if (obj3 != null) {
            set.addTransition((ActionHost) obj3);
        }
        return set;
    }

    public final void retainTargets(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        ActionHost transition = (ActionHost) obj;
        boolean isSet = transition instanceof TransitionSet;
        int size = 0;
        if (isSet) {
            TransitionSet set = (TransitionSet) transition;
            int size2 = set.transitions.size();
            while (size < size2) {
                Object child = null;
                if (size >= 0 && size < set.transitions.size()) {
                    child = set.transitions.get(size);
                }
                retainTargets(child, arrayList, arrayList2);
                size++;
            }
        } else if (isNullOrEmpty(transition.targetIds) && isNullOrEmpty(null) && isNullOrEmpty(null)) {
            ArrayList arrayList3 = transition.targets;
            if (arrayList3.size() == arrayList.size() && arrayList3.containsAll(arrayList)) {
                // A null replacement list counts as empty, so the old views are simply removed.
                int size3 = arrayList2 == null ? 0 : arrayList2.size();
                for (int i = 0; i < size3; i++) {
                    transition.addTarget((View) arrayList2.get(i));
                }
                for (int size4 = arrayList.size() - 1; size4 >= 0; size4--) {
                    transition.removeTarget((View) arrayList.get(size4));
                }
            }
        }
    }

    @Override
    public final void setEpicenter(View view, Object obj) {
        // A null view leaves the epicenter unchanged. Otherwise the view's on-screen bounds,
        // filled by getBoundsOnScreen, become a fixed epicenter.
        if (view != null) {
            ActionHost transition = (ActionHost) obj;
            Rect epicenter = new Rect();
            TransitionSupport.getBoundsOnScreen(view, epicenter);
            transition.setEpicenterCallback(new EpicenterCallback(epicenter));
        }
    }

    @Override
    public final void setEpicenterRect(Object obj, Rect rect) {
        if (obj != null) {
            ((ActionHost) obj).setEpicenterCallback(new EpicenterCallback(rect));
        }
    }

    /**
     * One listener carries this impl and the three transition and view-list pairs. It is added to
     * obj, which must be non-null because it is dereferenced without a check.
     */
    @Override
    public final void setListenerForTransitions(Object obj, Object obj2, ArrayList arrayList, Object obj3, ArrayList arrayList2, Object obj4, ArrayList arrayList3) {
        ((ActionHost) obj).addListener(new TransitionCallbacks(this, obj2, arrayList, obj3, arrayList2, obj4, arrayList3));
    }

    @Override
    public final void setTransitionEndListener(Object obj, View view, ArrayList arrayList) {
        ((ActionHost) obj).addListener(new TargetListener(view, arrayList));
    }
}
