/*
 * Presents each value of a Material Slider to accessibility services as its own node. A point maps
 * to the index whose rectangle contains it, and node ids are the value indices. Scroll and
 * set-progress actions change one value; node setup fills in range info, the SeekBar class name, a
 * spoken text and bounds.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.google.android.material.slider.Slider;
import com.mivotro.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SliderAccessibilityHelper extends k70 {
   /**
    * One scratch rectangle, overwritten for each index in n and u.
    */
   public final Rect tempRect = new Rect();
   public final qe slider;

   public SliderAccessibilityHelper(Slider slider) {
      super(slider);
      this.slider = slider;
   }

   /**
    * Returns the first index whose rectangle from the slider's t call contains the point, with
    * coordinates cut to ints. Returns -1 when none does or the slider has no values.
    */
   public final int n(float x, float y) {
      for(int index = 0; index < this.slider.getValues().size(); ++index) {
         qe current = this.slider;
         Rect bounds = this.tempRect;
         current.t(index, bounds);
         if (this.tempRect.contains((int)x, (int)y)) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Adds ids 0 to size-1, so each id is an index into getValues().
    */
   public final void o(ArrayList ids) {
      for(int index = 0; index < this.slider.getValues().size(); ++index) {
         ids.add(index);
      }

   }

   /**
    * Returns true only after r accepts a new value. A disabled slider, any other action or a
    * rejected value returns false.
    */
   public final boolean s(int virtualViewId, int action, Bundle arguments) {
      if (!this.slider.isEnabled()) {
         return false;
      }

      // 4096 / 8192 are scroll forward / scroll backward
      if (action != 4096 && action != 8192) {
         if (action != android.R.id.accessibilityActionSetProgress) {
            return false;
         }

         // Null arguments or a missing progress key return false and leave the value unchanged.
         if (arguments != null
               && arguments.containsKey("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE")
               && this.slider.r(virtualViewId, arguments.getFloat("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE"))) {
            this.slider.u();
            this.slider.postInvalidate();
            this.p(virtualViewId);
            return true;
         }

         return false;
      }

      float step = this.slider.B0;
      // A zero B0 would divide by zero in the step count below, so 1 is used instead.
      if (step == 0.0F) {
         step = 1.0F;
      }

      // Large ranges move in bigger jumps so that about 20 actions cover the whole range
      float stepCount = (this.slider.x0 - this.slider.w0) / step;
      float maxSteps = 20;
      // Example: B0 = 1 and x0 - w0 = 100 gives stepCount 100, so step becomes 1 * round(5) = 5;
      // with x0 - w0 = 10 it stays 1.
      if (!(stepCount <= maxSteps)) {
         step *= (float)Math.round(stepCount / maxSteps);
      }

      if (action == 8192) {
         step = -step;
      }

      // When j() is true the sign flips again, so the same action moves the value the other way.
      float delta = this.slider.j() ? -step : step;
      // The old value plus delta goes through ViewDragCallback.g with valueFrom and valueTo before
      // r receives it.
      float value = ViewDragCallback.g((Float)this.slider.getValues().get(virtualViewId) + delta, this.slider.getValueFrom(), this.slider.getValueTo());
      if (this.slider.r(virtualViewId, value)) {
         this.slider.u();
         this.slider.postInvalidate();
         this.p(virtualViewId);
         return true;
      }

      return false;
   }

   public final void u(int virtualViewId, k1 node) {
      node.b(e1.m);
      List values = this.slider.getValues();
      float value = (Float)values.get(virtualViewId);
      float valueFrom = this.slider.getValueFrom();
      float valueTo = this.slider.getValueTo();
      // Scroll actions are offered only on an enabled slider, and only toward a side with room
      // left: none backward at valueFrom, none forward at valueTo.
      if (this.slider.isEnabled()) {
         if (value > valueFrom) {
            node.a(8192);
         }

         if (value < valueTo) {
            node.a(4096);
         }
      }

      AccessibilityNodeInfo info = node.a;
      // Range type 1 is the float type, reporting the bounds and this value.
      AccessibilityNodeInfo.RangeInfo rangeInfo = AccessibilityNodeInfo.RangeInfo.obtain(1, valueFrom, valueTo, value);
      info.setRangeInfo(rangeInfo);
      node.i(SeekBar.class.getName());
      StringBuilder description = new StringBuilder();
      if (this.slider.getContentDescription() != null) {
         description.append(this.slider.getContentDescription());
         description.append(",");
      }

      String valueText;
      // Whole values print with no decimals and others with two, so 5.0 becomes "5" and 2.5
      // becomes "2.50".
      if ((int)value == value) {
         valueText = "%.0f";
      } else {
         valueText = "%.2f";
      }

      valueText = String.format(valueText, value);
      String label = this.slider.getContext().getString(R.string.material_slider_value);
      // With more than one value, the last index is read as range end, index 0 as range start, and
      // middle ones get an empty label; a single value keeps the plain value label.
      if (values.size() > 1) {
         if (virtualViewId == this.slider.getValues().size() - 1) {
            label = this.slider.getContext().getString(R.string.material_slider_range_end);
         } else if (virtualViewId == 0) {
            label = this.slider.getContext().getString(R.string.material_slider_range_start);
         } else {
            label = "";
         }
      }

      // For example, content description "Vol" and value 5 give "Vol," followed by the label, ", "
      // and "5".
      label = String.format(Locale.US, "%s, %s", label, valueText);
      node.j(description.append(label).toString());
      Rect bounds = this.tempRect;
      qe current = this.slider;
      current.t(virtualViewId, bounds);
      info = node.a;
      info.setBoundsInParent(this.tempRect);
   }
}
