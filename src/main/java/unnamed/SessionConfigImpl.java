/*
 * Builds an android SessionConfiguration of session type 0 from the given list, executor and state
 * callback, and exposes it through SessionConfigApi. The constructor converts the input list with
 * OutputConfigUtils, reads the platform's output configurations back, and wraps each in a
 * version-specific OutputConfigImpl inside an OutputConfigWrapper, keeping the result as a fixed
 * list. Every other getter and setter passes straight through to the wrapped SessionConfiguration,
 * and equality and hashing depend on it alone.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class SessionConfigImpl implements SessionConfigApi {
    public final SessionConfiguration configuration;
    /**
     * Holds one entry per platform output configuration, in the same order. An entry is null when
     * its source was null or no branch matched the SDK level.
     */
    public final List outputConfigurations;

    public SessionConfigImpl(ArrayList list, Executor executor, SessionStateCallback stateCallback) {
        this.configuration = new SessionConfiguration(0, OutputConfigUtils.toOutputConfigurations(list), executor, stateCallback);
        final List<OutputConfiguration> outputConfigurations = this.configuration.getOutputConfigurations();
        // Presized to the platform list, so indexes line up with it.
        ArrayList list2 = new ArrayList(outputConfigurations.size());
        for (final OutputConfiguration object : outputConfigurations) {
            OutputConfigWrapper outputConfigImplApi33 = null;
            OutputConfigImpl outputConfigImpl = null;
            if (object == null) {
                outputConfigImplApi33 = null;
            }
            else {
                // Picks the newest matching branch. On SDK 30, for example, the 33 test fails and
                // the 28 test builds an Api28OutputConfig.
                if (Build.VERSION.SDK_INT >= 33) {
                    outputConfigImpl = new Api33OutputConfig(object);
                }
                else if (Build.VERSION.SDK_INT >= 28) {
                    outputConfigImpl = new Api28OutputConfig(new Api28Helper(object));
                }
                else if (Build.VERSION.SDK_INT >= 26) {
                    outputConfigImpl = new Api26OutputConfig(new Api26Helper(object));
                }
                else if (Build.VERSION.SDK_INT >= 24) {
                    outputConfigImpl = new OutputConfigImpl(new Api24Helper(object));
                }
                // Below SDK 24 no branch runs, so a null entry is kept in place rather than
                // dropped.
                if (outputConfigImpl != null) {
                    outputConfigImplApi33 = new OutputConfigWrapper(outputConfigImpl);
                }
            }
            list2.add(outputConfigImplApi33);
        }
        // Read-only view, so callers of getOutputConfigurations cannot change the list.
        this.outputConfigurations = Collections.unmodifiableList((List<?>)list2);
    }

    @Override
    public final Object getSessionConfiguration() {
        return this.configuration;
    }

    @Override
    public final InputConfigWrapper getInputConfiguration() {
        return InputConfigWrapper.wrap(this.configuration.getInputConfiguration());
    }

    @Override
    public final int getSessionType() {
        return this.configuration.getSessionType();
    }

    @Override
    public final Executor getExecutor() {
        return this.configuration.getExecutor();
    }

    @Override
    public final void setSessionParameters(final CaptureRequest captureRequest) {
        this.configuration.setSessionParameters(captureRequest);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean equals = true;
        if (!(o instanceof SessionConfigImpl)) {
            return false;
        }
        // The same SessionConfiguration object short-circuits to true; otherwise Objects.equals
        // compares the two.
        if (((SessionConfigImpl)o).configuration != this.configuration) {
            equals = Objects.equals(this.configuration, ((SessionConfigImpl)o).configuration);
        }
        return equals;
    }

    @Override
    public final CameraCaptureSession.StateCallback getStateCallback() {
        return this.configuration.getStateCallback();
    }

    @Override
    public final void setInputConfiguration(final InputConfigWrapper inputConfigWrapper) {
        // Unwraps the platform InputConfiguration held in the wrapper's impl before handing it on.
        final InputConfiguration frameExporter$InputConfig = inputConfigWrapper.impl.configuration;
        this.configuration.setInputConfiguration(frameExporter$InputConfig);
    }

    @Override
    public final List getOutputConfigurations() {
        return this.outputConfigurations;
    }

    @Override
    public final int hashCode() {
        // Hashes the same object that equals compares, which keeps the two consistent.
        return this.configuration.hashCode();
    }
}
