/*
 * One click listener serves five kinds of target, chosen by action: alert dialog buttons (0), a
 * toolbar (1), a track selection view (2), a dialog closed by touching outside it (3) and a
 * material calendar (any other value). Each branch casts the target to its own type, so an action
 * paired with the wrong target throws ClassCastException.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.ui.TrackSelectionView;

import com.google.android.material.datepicker.MaterialCalendar;

import java.util.ArrayList;
import java.util.HashMap;

public final class ClickActionListener implements View.OnClickListener {
   /**
    * Not final, so the branch can be switched after construction while the target stays fixed.
    */
   public int action;
   public final Object target;

   public ClickActionListener(int action, Object target) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      CollapsibleMenuItem menuItem = null;
      Message message = null;
      int action = this.action;
      Object target = this.target;
      switch (action) {
         case 0: {
            DialogHolder holder = (DialogHolder) target;
            Message positive;
            // Message.obtain copies the stored message, so the template survives sendToTarget and
            // fires again on the next click; a button with no message sends nothing here.
            if (view == holder.positiveButton && (positive = holder.positiveMessage) != null) {
               message = Message.obtain(positive);
            } else {
               Message negative;
               if (view == holder.negativeButton && (negative = holder.negativeMessage) != null) {
                  message = Message.obtain(negative);
               } else if (view == holder.neutralButton) {
                  Message neutral = holder.neutralMessage;
                  if (neutral != null) {
                     message = Message.obtain(neutral);
                  }
               }
            }

            if (message != null) {
               message.sendToTarget();
            }

            // Sent on every click, even when no button message was found, with what set to 1 and
            // holder.which as obj.
            holder.handler.obtainMessage(1, holder.which).sendToTarget();
            return;
         }
         case 1: {
            ExpandedHolder holder = ((Toolbar) target).A0;
            if (holder != null) {
               menuItem = holder.menuItem;
            }

            // A missing holder, or a holder without a menu item, leaves the toolbar unchanged.
            if (menuItem != null) {
               menuItem.collapseActionView();
            }
            return;
         }
         case 2: {
            TrackSelectionView selectionView = (TrackSelectionView) target;
            CheckedTextView disableView = selectionView.N;
            HashMap overrides = selectionView.R;
            // Clicking disableView sets W true, clicking view O sets it false, and both clear
            // every override.
            if (view == disableView) {
               selectionView.W = true;
               overrides.clear();
            } else if (view == selectionView.O) {
               selectionView.W = false;
               overrides.clear();
            } else {
               selectionView.W = false;
               Object tag = view.getTag();
               // Throws NullPointerException for a view without a tag, before the cast.
               tag.getClass();
               TypedIndex typedIndex = (TypedIndex) tag;
               TrackGroupEntry entry = typedIndex.value;
               MediaInfo mediaInfo = entry.mediaInfo;
               SelectedTracks selected = (SelectedTracks) overrides.get(mediaInfo);
               int index = typedIndex.index;
               // First pick in this group: unless T is set, any override for another group is
               // dropped, so the new single-track entry is the only one.
               if (selected == null) {
                  if (!selectionView.T && overrides.size() > 0) {
                     overrides.clear();
                  }

                  overrides.put(mediaInfo, new SelectedTracks(mediaInfo, Adapters.singleItemList(index)));
               } else {
                  ArrayList tracks = new ArrayList<>(selected.tracks);
                  boolean checked = ((CheckedTextView) view).isChecked();
                  boolean multiSelect = selectionView.S && entry.adaptiveSupported;
                  // a checked track may only be unchecked when another selection remains possible
                  boolean removable = multiSelect || selectionView.T && selectionView.Q.size() > 1;

                  // Example: the group holds tracks [0, 2]; clicking checked track 2 while
                  // removable leaves [0], and clicking checked 0 then empties the list and removes
                  // the group's entry. A checked track that is not removable changes nothing; an
                  // unchecked one is added when multi-select applies, else it replaces the list.
                  if (checked && removable) {
                     // Integer.valueOf makes this remove by value, not by list position.
                     tracks.remove(Integer.valueOf(index));
                     if (tracks.isEmpty()) {
                        overrides.remove(mediaInfo);
                     } else {
                        overrides.put(mediaInfo, new SelectedTracks(mediaInfo, tracks));
                     }
                  } else if (!checked) {
                     if (multiSelect) {
                        tracks.add(Integer.valueOf(index));
                        overrides.put(mediaInfo, new SelectedTracks(mediaInfo, tracks));
                     } else {
                        overrides.put(mediaInfo, new SelectedTracks(mediaInfo, Adapters.singleItemList(index)));
                     }
                  }
               }
            }

            // Called after every branch, including clicks that changed nothing.
            selectionView.a();
            return;
         }
         case 3: {
            OutsideTouchDialog dialog = (OutsideTouchDialog) target;
            if (dialog.cancelable && dialog.isShowing()) {
               // The theme attribute is read once and cached; when the theme lacks it, the dialog
               // cancels on outside touch.
               if (!dialog.outsideAttrRead) {
                  TypedArray attributes = dialog.getContext()
                        .obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                  dialog.cancelOnOutside = attributes.getBoolean(0, true);
                  attributes.recycle();
                  dialog.outsideAttrRead = true;
               }

               if (dialog.cancelOnOutside) {
                  dialog.cancel();
               }
            }
            return;
         }
         default: {
            MaterialCalendar calendar = (MaterialCalendar) target;
            int selector = calendar.I0;
            // Switches between selector values 2 and 1 through M; any other I0 leaves the calendar
            // as it is.
            if (selector == 2) {
               calendar.M(1);
            } else if (selector == 1) {
               calendar.M(2);
            }
            return;
         }
      }
   }

   /**
    * Shortcut that fixes action 2 for a track selection view.
    */
   public ClickActionListener(TrackSelectionView view) {
      this(2, view);
   }
}
