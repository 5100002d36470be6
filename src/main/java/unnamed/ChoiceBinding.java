package unnamed;

import android.widget.TextView;

import com.mivotro.android.SettingsActivity;

/**
 * Shows the stored choice of one Pitch Detection row again, after something else changed it.
 */
public final class ChoiceBinding implements Runnable {
    public final TextView valueView;
    public final String[] labels;
    public final SettingsActivity activity;
    public final String key;

    public ChoiceBinding(TextView valueView, String[] labels, SettingsActivity activity, String key) {
        this.valueView = valueView;
        this.labels = labels;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        valueView.setText(labels[SettingsViews.getChoiceIndex(activity, key)]);
    }
}
