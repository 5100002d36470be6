/*
 * Builds a set of tone palettes from one hue-and-chroma source color. Primary uses the source as
 * is, secondary uses reduced chroma, and accent and neutral use small chroma values. Tertiary
 * comes from a hue picked by walking the hue circle. HueTemperatures supplies one color per
 * whole-degree hue and a temperature for each. Six hues are collected at equal steps of
 * accumulated temperature change, and the one just after the source is adjusted by ColorFixer. All
 * palettes are built inside the constructor, and every field is final.
 */
package unnamed;

import java.util.ArrayList;

public final class ColorWheel
{
	public final int size;
	public final double hue;
	public final TonePalette primary;
	public final TonePalette secondary;
	public final TonePalette tertiary;
	public final TonePalette accent;
	public final TonePalette neutral;
	public final TonePalette highlight;
	public final HueChromaColor center;
	public final boolean dark;

	public ColorWheel(HueChromaColor source, boolean isDark)
	{
		TonePalette primaryPalette = TonePalette.of(source.hue, source.chroma);
		double offset = ((double) 32);
		double chroma = source.chroma;
		// Chroma drops by 32 but never below half. For example, chroma 48 gives max(16, 24) = 24,
		// and chroma 80 gives max(48, 40) = 48.
		double secondaryChroma = Math.max(chroma - offset, chroma * 0.5d);
		double sourceHue = source.hue;
		TonePalette secondaryPalette = TonePalette.of(sourceHue, secondaryChroma);

		HueTemperatures temperatures = new HueTemperatures();
		temperatures.input = source;
		// The source hue is rounded to a whole degree, which is used to index the per-degree color
		// list.
		int hueIndex = (int) Math.round(source.hue);
		HueChromaColor hueColor = (HueChromaColor) temperatures.colorsByHue().get(hueIndex);

		double previousTemperature = temperatures.temperatureOf(hueColor);
		ArrayList hues = new ArrayList();
		hues.add(hueColor);
		double totalDelta = (double) 0;

		// Sum of temperature changes around the whole hue circle
		for (int step = 0; step < 360; step++)
		{
			// Step 0 reads the starting hue itself, so the first delta is zero; the next 359 steps
			// measure the full circle.
			int index = (hueIndex + step) % 360;
			// The modulo result is never negative here, but a negative index would be shifted back
			// into 0..359.
			index = index >= 0 ? index : index + 360;
			double temperature = temperatures.temperatureOf((HueChromaColor) temperatures.colorsByHue().get(index));
			totalDelta += Math.abs(temperature - previousTemperature);
			previousTemperature = temperature;
		}
		// Dividing the total change by six gives the temperature distance between collected hues.
		double stepSize = totalDelta / 6;
		double lastTemperature = temperatures.temperatureOf(hueColor);

		double accumulated = 0.0d;
		int i = 1;

		// Pick six hues spaced evenly by temperature change
		while (hues.size() < 6)
		{
			int index = (hueIndex + i) % 360;
			index = index >= 0 ? index : index + 360;
			HueChromaColor candidate = (HueChromaColor) temperatures.colorsByHue().get(index);
			double candidateTemperature = temperatures.temperatureOf(candidate);
			accumulated = accumulated + (Math.abs(candidateTemperature - lastTemperature));
			// A candidate qualifies once the running change reaches stepSize times the number of
			// hues collected so far. With stepSize 10 and two hues collected, 20 is needed.
			boolean reached = accumulated >= stepSize * ((double) hues.size());

			for (int extra = 1; reached && hues.size() < 6; extra++)
			{
				hues.add(candidate);
				// After each add, further copies of the same candidate are added only while the
				// accumulated change also covers the larger threshold.
				reached = accumulated >= ((double) (hues.size() + extra)) * stepSize;
			}

			i++;
			// After a full turn with fewer than six hues, the last candidate fills the rest, so
			// the loop always ends.
			if (i > 360)
			{
				while (hues.size() < 6)
				{
					hues.add(candidate);
				}
				break;
			}
			lastTemperature = candidateTemperature;
		}

		ArrayList picked = new ArrayList();
		HueChromaColor input = (HueChromaColor) temperatures.input;
		picked.add(input);
		// Evaluates to 1, so one hue is placed before the input.
		int count = (int) Math.floor((((double) 3) - 1.0d) / 2.0d);
		for (int before = 1; before < count + 1; before++)
		{
			// Index -1 wraps to the last collected hue, index 5 of six.
			int index = 0 - before;
			while (index < 0)
			{
				index += hues.size();
			}

			index = ((index >= hues.size()) ? (index % hues.size()) : index);

			HueChromaColor previousColor = (HueChromaColor) hues.get(index);
			picked.add(0, previousColor);
		}

		// Count becomes 2, so the loop below runs only for after = 1 and appends hues[1]. The
		// result is [hues[5], input, hues[1]].
		count = 3 - count;
		for (int after = 1; after < count; after++)
		{
			int index = after;
			while (index < 0)
			{
				index += hues.size();
			}

			index = ((index >= hues.size()) ? (index % hues.size()) : index);

			HueChromaColor nextColor = (HueChromaColor) hues.get(index);
			picked.add(nextColor);
		}

		// Index 2 is the hue following the input, which ColorFixer may adjust before the tertiary
		// palette is built from it.
		HueChromaColor fixed = ColorFixer.fixIfNeeded((HueChromaColor) picked.get(2));
		TonePalette tertiaryPalette = TonePalette.of(fixed.hue, fixed.chroma);
		TonePalette accentPalette = TonePalette.of(source.hue, (source.chroma / 8.0d));
		// With source chroma 48, accent gets chroma 6 and neutral gets 10.
		TonePalette neutralPalette = TonePalette.of(source.hue, (4.0d + (source.chroma / 8.0d)));

		this.center = source;
		// Size, hue and highlight are fixed values that do not depend on the source.
		this.size = 7;
		this.dark = isDark;
		this.hue = 0.0;
		this.primary = primaryPalette;
		this.secondary = secondaryPalette;
		this.tertiary = tertiaryPalette;
		this.accent = accentPalette;
		this.neutral = neutralPalette;
		this.highlight = TonePalette.of(25.0, 84.0);
	}
}
