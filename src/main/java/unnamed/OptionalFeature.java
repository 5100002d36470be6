/*
 * A base class whose two checks report false unless a subclass overrides them.
 */
package unnamed;

public abstract class OptionalFeature {
	public boolean isEnabled() {
		return false;
	}

	public boolean isEnabledFor(int[] iArr) {
		return false;
	}
}
