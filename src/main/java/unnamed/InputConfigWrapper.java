/*
 * Wraps a camera2 InputConfiguration so that wrappers compare and hash by the configuration they
 * hold.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.Objects;

public class InputConfigWrapper {

	public final InputConfiguration config;

	public InputConfigWrapper(InputConfiguration config) {
		this.config = config;
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof InputConfigWrapper)) {
			return false;
		} else {
			InputConfiguration otherConfig = ((InputConfigWrapper) other).config;
			// Two wrappers holding null configurations count as equal.
			return Objects.equals(this.config, otherConfig);
		}
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(this.config);
	}

	@Override
	public final String toString() {
		// Unlike equals and hashCode, this throws NullPointerException when config is null.
		return this.config.toString();
	}
}
