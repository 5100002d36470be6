/*
 * Holds a camera2 session setup: an optional input configuration, an insertion-ordered outputs set
 * that drops duplicates, one capture config builder, and device, session, error and capture
 * callback lists.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class CameraSessionConfig {
   public InputConfiguration inputConfiguration;
   public final LinkedHashSet outputs = new LinkedHashSet();
   public final CaptureConfigBuilder captureConfigBuilder = new CaptureConfigBuilder();
   public final ArrayList deviceCallbacks = new ArrayList();
   public final ArrayList sessionCallbacks = new ArrayList();
   public final ArrayList errorListeners = new ArrayList();
   public final ArrayList captureCallbacks = new ArrayList();
}
