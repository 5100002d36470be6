/*
 * Click handler that copies one fixed color into three sliders and then runs a callback. On click,
 * the color is split into its red, green and blue channels, each channel goes to its slider, and
 * the callback runs only after all three are set.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.mivotro.android.SettingsActivity;

public final class ColorSliderClickListener implements View.OnClickListener {
   public final Slider redSlider;
   public final int color;
   public final Slider greenSlider;
   public final Slider blueSlider;
   public final Runnable callback;

   public ColorSliderClickListener(Slider redSlider, int color, Slider greenSlider, Slider blueSlider, BackgroundTask3 callback) {
      this.redSlider = redSlider;
      this.color = color;
      this.greenSlider = greenSlider;
      this.blueSlider = blueSlider;
      this.callback = callback;
   }

   @Override
	public final void onClick(View view) {
      String[] fontNames = SettingsActivity.FONT_NAMES;
      int presetColor = this.color;
      // Color.red, Color.green and Color.blue each return an int from 0 to 255, widened to float
      // for Slider.setValue; for example 0xFF3366CC gives 51, 102 and 204.
      float red = Color.red(presetColor);
      this.redSlider.setValue(red);
      float green = Color.green(presetColor);
      this.greenSlider.setValue(green);
      float blue = Color.blue(presetColor);
      this.blueSlider.setValue(blue);
      // Runs last, so the callback reads the three new slider values rather than the old ones.
      this.callback.run();
   }
}
