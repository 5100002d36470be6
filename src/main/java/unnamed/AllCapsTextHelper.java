/*
 * Keeps a TextView's transformation method and input filters in step with one enabled flag.
 * setEnabled stores the flag, re-wraps the view's current transformation method and rebuilds its
 * filter array from the view's current filters. When enabled, updateFilters appends this helper's
 * own LockFilter once, and wrapTransformationMethod wraps the method in an AllCapsTransformation.
 * When disabled, updateFilters strips every LockFilter and wrapTransformationMethod unwraps one
 * AllCapsTransformation layer.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class AllCapsTextHelper extends LayoutConfig {
    /**
     * Starts true in the constructor and is read by updateFilters and wrapTransformationMethod;
     * change it through setEnabled so the view is updated at the same time.
     */
    public boolean enabled;
    public final TextView textView;
    public final LockFilter lockFilter;

    public AllCapsTextHelper(TextView textView) {
        super(4, null);
        this.textView = textView;
        enabled = true;
        // One filter instance per helper; the enabled branch of updateFilters looks for this exact
        // object by identity, so it is never appended twice.
        lockFilter = new LockFilter(textView);
    }

    @Override
    public final InputFilter[] updateFilters(InputFilter[] filters) {
        InputFilter[] includeableFilter = filters;
        if (!enabled) {
            // Disabled: records the position of every filter that is a LockFilter. The test is
            // instanceof, not identity, so any LockFilter instance is removed, not only this
            // helper's.
            SparseArray remove = new SparseArray(1);
            for (int i = 0; i < includeableFilter.length; ++i) {
                InputFilter filter = includeableFilter[i];
                if (filter instanceof LockFilter) {
                    remove.put(i, filter);
                }
            }

            // With nothing to remove, the input array itself is returned without copying.
            if (remove.size() != 0) {
                int length = includeableFilter.length;
                // Example: three filters with a LockFilter at index 1 give a two-slot array
                // holding the old indexes 0 and 2 in their original order.
                InputFilter[] array = new InputFilter[includeableFilter.length - remove.size()];
                int index = 0;
                for (int i = 0; i < length; ++i) {
                    if (remove.indexOfKey(i) < 0) {
                        array[index] = includeableFilter[i];
                        ++index;
                    }
                }
                includeableFilter = array;
            }
        } else {
            int length = includeableFilter.length;
            int i = 0;
            // Enabled: scans for this helper's own filter. If the end is reached without finding
            // it, the filters are copied into an array one slot longer with lockFilter last, so
            // [a, b] becomes [a, b, lockFilter] while [a, lockFilter] is returned unchanged.
            while (true) {
                if (i >= length) {
                    InputFilter[] array = new InputFilter[includeableFilter.length + 1];
                    System.arraycopy(includeableFilter, 0, array, 0, length);
                    array[length] = lockFilter;
                    includeableFilter = array;
                    break;
                }
                if (includeableFilter[i] == lockFilter) {
                    break;
                }
                ++i;
            }
        }
        return includeableFilter;
    }

    @Override
    public final boolean isTransformationEnabled() {
        return this.enabled;
    }

    @Override
    public final void onEnabledChanged(boolean isEnabled) {
        // Only enabling re-wraps here; a false argument leaves the current transformation method
        // as it is.
        if (isEnabled) {
            textView.setTransformationMethod(this.wrapTransformationMethod(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        // Both steps start from the view's current values and skip work already done (an existing
        // AllCapsTransformation, an existing lockFilter), so repeated calls with the same flag
        // leave the view unchanged.
        textView.setTransformationMethod(this.wrapTransformationMethod(textView.getTransformationMethod()));
        textView.setFilters(this.updateFilters(textView.getFilters()));
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        TransformationMethod transformation = transformationMethod;
        if (this.enabled) {
            // A PasswordTransformationMethod is returned as is rather than wrapped, and an
            // existing AllCapsTransformation is not wrapped again. A null method is not an
            // instance of either type, so it gets wrapped too.
            if (!((transformation instanceof AllCapsTransformation) || transformation instanceof PasswordTransformationMethod)) {
                transformation = new AllCapsTransformation(transformationMethod);
            }
        } else if (transformationMethod instanceof AllCapsTransformation) {
            // Unwraps exactly one layer, giving back the method that was passed into the
            // AllCapsTransformation; any other method is returned untouched.
            transformation = ((AllCapsTransformation) transformationMethod).original;
        }
        return transformation;
    }
}
