package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Size;
import android.view.Display;

import java.util.Locale;

/**
 * Shared provider of one landscape screen size taken from the largest display. The size is raised
 * to a per-model or default size when tiny, capped at full HD, then possibly raised by an
 * override.
 */
public final class ScreenSizeProvider {

  public static final Size FULL_HD_SIZE = new Size(1920, 1080);
  public static final Size SMALL_SIZE = new Size(320, 240);
  public static final Size DEFAULT_SIZE = new Size(640, 480);
  public static final Object instanceLock = new Object();

  public static volatile ScreenSizeProvider instance;

  public final SizeOverrideQuirks sizeCache;
  public final DisplaySizeQuirks sizeCounter;
  public final DisplayManager displayManager;
  public volatile Size cachedSize = null;

  public ScreenSizeProvider(final Context context) {
    sizeCache = new SizeOverrideQuirks(0);
    sizeCounter = new DisplaySizeQuirks(13);
    displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
  }

  /**
   * @param context the current context
   * @return the shared instance, created if one is not already available
   */
  public static ScreenSizeProvider getInstance(final Context context) {
    // Later calls ignore their context, because the instance keeps the display manager taken from
    // the first one.
    if (instance == null) {
      synchronized (instanceLock) {
        if (instance == null) {
          instance = new ScreenSizeProvider(context);
        }
      }
    }
    return instance;
  }

  /**
   * Gets the biggest display.
   *
   * @param displays an array of {@link Display}s
   * @param onlyOn a flag to indicate if only check displays that are on
   * @return the largest {@link Display}, or null if none qualifies
   */
  public static Display findLargestDisplay(final Display[] displays, final boolean onlyOn) {
    Display bestDisplay = null;
    // Starts at -1 so that a display with area 0 can still be chosen. On equal areas the earlier
    // display is kept.
    int largestDisplaySize = -1;
    for (final Display aDisplay : displays) {
      if (!onlyOn || aDisplay.getState() != Display.STATE_OFF) {
        final Point displaySize = new Point();
        aDisplay.getRealSize(displaySize);
        final int displayArea = displaySize.x * displaySize.y;
        if (displayArea > largestDisplaySize) {
          largestDisplaySize = displayArea;
          bestDisplay = aDisplay;
        }
      }
    }
    return bestDisplay;
  }

  /**
   * Computes the best screen size from the largest display, in landscape orientation and capped at
   * full HD.
   *
   * @return the best screen size
   */
  public Size computeBestSize() {

    // Get the largest display, which is the display that has the largest area among all displays available.
    final Point displaySize = new Point();
    // Passes false, so displays that are switched off still count.
    getDefaultDisplay(false).getRealSize(displaySize);
    Size size = new Size(displaySize.x, displaySize.y);

    // Abnormally small sizes are replaced by a per-model size, or by the default size.
    if (size.getWidth() * size.getHeight() < SMALL_SIZE.getWidth() * SMALL_SIZE.getHeight()) {
      // The per-model table is consulted only when the quirk is present. An unknown model gives
      // null and falls back to DEFAULT_SIZE.
      size = sizeCounter.quirk != null
          ? (Size) ModelDisplaySizes.sizesByModel.get(Build.MODEL.toUpperCase(Locale.US))
          : null;
      if (size == null) {
        size = DEFAULT_SIZE;
      }
    }

    // Swaps to landscape so that the width is never smaller than the height.
    if (size.getHeight() > size.getWidth()) {
      size = new Size(size.getHeight(), size.getWidth());
    }

    // Making sure that the resolution does not exceed full HD.
    if (size.getWidth() * size.getHeight() > FULL_HD_SIZE.getWidth() * FULL_HD_SIZE.getHeight()) {
      size = FULL_HD_SIZE;
    }

    // An override replaces the size only when its area is larger, so it can exceed full HD.
    if (sizeCache.quirk != null) {
      final Size sizeOverride = SizeOverrides.sizeFor(1);
      if (sizeOverride != null
          && sizeOverride.getWidth() * sizeOverride.getHeight() > size.getWidth() * size.getHeight()) {
        size = sizeOverride;
      }
    }
    return size;
  }

  /**
   * @param onlyOn a flag to indicate if only check displays that are on
   * @return the default display for general use
   */
  public Display getDefaultDisplay(final boolean onlyOn) {

    final Display[] displayList = displayManager.getDisplays();

    // A single display is returned without checking its state.
    if (displayList.length == 1) {
      return displayList[0];
    }

    // Attempts to find the biggest display.
    Display defaultDisplay = findLargestDisplay(displayList, onlyOn);

    // If no display that is on was found, consider all displays.
    if (defaultDisplay == null && onlyOn) {
      defaultDisplay = findLargestDisplay(displayList, false);
    }

    if (defaultDisplay == null) {
      throw new IllegalArgumentException(
          "No display can be found from the input display manager!");
    }
    return defaultDisplay;
  }

  /** Cache the best screen size to avoid a re-computation. */
  public Size getCachedSize() {
    // Not synchronized: concurrent first calls may each compute, and the last write wins. Once
    // set, the size is never recomputed, even if displays change.
    if (cachedSize != null) {
      return cachedSize;
    }
    cachedSize = computeBestSize();
    return cachedSize;
  }
}
