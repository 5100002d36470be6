/*
 * Wraps a ResourceHolder so that equality and hashing delegate to it, and two wrappers are equal
 * exactly when their values are. Loading the class runs ValueBuilder(1).build() and
 * MathUtil.prepare(0) once, and the built result is discarded.
 */
package unnamed;

public final class ValueWrapper {
	public final ResourceHolder value;

	public ValueWrapper(ResourceHolder resourceHolder) {
		this.value = resourceHolder;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ValueWrapper)) {
			return false;
		}
		ValueWrapper valueWrapper = (ValueWrapper) other;
		// value must not be null, or equals and hashCode throw a NullPointerException.
		return this.value.equals(valueWrapper.value);
	}

	@Override
	public final int hashCode() {
		return this.value.hashCode();
	}

	static {
		new ValueBuilder(1).build();
		MathUtil.prepare(0);
	}
}
