/*
 * Abstract holder of capture-session settings: a LinkedHashSet of output surfaces (insertion order
 * kept, duplicates dropped), a result sink, four listener lists and an input configuration that
 * stays null until assigned.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class CaptureSessionConfig {
   public final LinkedHashSet outputSurfaces = new LinkedHashSet();
   public final CaptureResultSink stateCallbacks = new CaptureResultSink();
   public final ArrayList listenersA = new ArrayList();
   public final ArrayList listenersB = new ArrayList();
   public final ArrayList listenersC = new ArrayList();
   public final ArrayList listenersD = new ArrayList();
   public InputConfiguration inputConfiguration;
}
