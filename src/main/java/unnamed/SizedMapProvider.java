/*
 * Supplies maps from MapFactory.create, always with the variant value 8.
 */
package unnamed;

import java.util.Map;

public final class SizedMapProvider extends DisplayUtils {
	public final int variant;

	public SizedMapProvider() {
		variant = 8;
	}

	@Override
	public final Map createMap() {
		return MapFactory.create(variant);
	}
}
