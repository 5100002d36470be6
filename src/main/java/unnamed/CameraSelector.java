/*
 * Narrows a set of available cameras with an ordered chain of filters and picks one. BACK holds a
 * single LensFacingFilter built with 0 and FRONT one built with 1. The filters run over each
 * camera's info, not the cameras themselves. The surviving infos are then mapped back to cameras
 * in the input order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class CameraSelector {
    public static final CameraSelector BACK;
    public static final CameraSelector FRONT;
    public LinkedHashSet filters;

    static {
        LinkedHashSet backFilters = new LinkedHashSet();
        backFilters.add(new LensFacingFilter(0));
        CameraSelector backSelector = new CameraSelector();
        backSelector.filters = backFilters;
        BACK = backSelector;
        LinkedHashSet frontFilters = new LinkedHashSet();
        frontFilters.add(new LensFacingFilter(1));
        CameraSelector frontSelector = new CameraSelector();
        frontSelector.filters = frontFilters;
        FRONT = frontSelector;
    }

    /**
     * Collects each camera's info, filters that list, and keeps every camera whose info survived.
     * The result keeps the iteration order of the input set, and an empty input gives an empty
     * result.
     */
    public final LinkedHashSet filterCameras(LinkedHashSet cameras) {
        ArrayList cameraInfos = new ArrayList();
        Iterator iterator = cameras.iterator();
        while (iterator.hasNext()) {
            cameraInfos.add(((AvailableCamera) iterator.next()).getInfo());
        }
        List filteredInfos = applyFilters(cameraInfos);
        LinkedHashSet result = new LinkedHashSet();
        Iterator iterator2 = cameras.iterator();
        while (iterator2.hasNext()) {
            CameraEntry camera = (AvailableCamera) iterator2.next();
            if (filteredInfos.contains(camera.getInfo())) {
                result.add(camera);
            }
        }
        return result;
    }

    public final List applyFilters(ArrayList cameraInfos) {
        // Each filter gets an unmodifiable view of the previous filter's output and returns the
        // next list. With no filters, the result is just a copy of the input.
        List result = new ArrayList(cameraInfos);
        Iterator iterator = this.filters.iterator();
        while (iterator.hasNext()) {
            result = ((SessionProvider) iterator.next()).filter(Collections.unmodifiableList(result));
        }
        // Drops any info a filter returned that was not in the input, so filters can only remove
        // entries.
        result.retainAll(cameraInfos);
        return result;
    }

    /**
     * Returns null when no LensFacingFilter is present. Repeated filters with equal values are
     * accepted, but two different values throw.
     */
    public final Integer getLensFacing() {
        Iterator iterator = this.filters.iterator();
        Integer lensFacing = null;
        while (iterator.hasNext()) {
            SessionProvider filter = (SessionProvider) iterator.next();
            if (filter instanceof LensFacingFilter) {
                LensFacingFilter lensFilter = (LensFacingFilter) filter;
                if (lensFacing == null) {
                    lensFacing = lensFilter.lensFacing;
                } else if (!lensFacing.equals(lensFilter.lensFacing)) {
                    throw new IllegalStateException(
                            "Multiple conflicting lens facing requirements exist.");
                }
            }
        }
        return lensFacing;
    }

    /**
     * Takes the first match in the input set's order and throws rather than returning null when
     * nothing passes.
     */
    public final AvailableCamera selectCamera(LinkedHashSet cameras) {
        Iterator iterator = filterCameras(cameras).iterator();
        if (!iterator.hasNext()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        return (AvailableCamera) iterator.next();
    }
}
